/*
 * Builds the SQLite open helper for MecDatabase and hands out one instance of each DAO.
 * createOpenHelper wires a RoomOpenHelper delegate whose hooks Room calls when the file is
 * created, opened, migrated or validated, and it passes the identity hash as both the current and
 * the legacy hash. createInvalidationTracker names the two tables whose writes are observed.
 * clearAllTables empties both tables in one transaction. The DAO getters create CategoryDao_Impl
 * and FormulasDao_Impl on first use with double-checked locking on this instance, so every caller
 * shares the same objects.
 */
package com.syterio.mec.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room finds this class by name for MecDatabase. The tables are the ones the shipped DAO impls read
 * and write. The shipped asset databases/formulas.db carries the same schema, user_version 1 and
 * this identity hash in room_master_table, so the identity check passes on its first open.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MecDatabase_Impl extends MecDatabase {
  // RoomOpenHelper compares this value with the hash stored in room_master_table when it opens the
  // file and refuses a mismatch. Changing either table here therefore needs this value and the
  // stored hash to change with it.
  private static final String IDENTITY_HASH = "6533a2d5a4847da8500f93e6b00906cc";

  // volatile so that the unlocked first read in categoryDao sees an instance fully built by
  // another thread; _formulasDao is volatile for the same reason.
  private volatile CategoryDao _categoryDao;

  private volatile FormulasDao _formulasDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version Room expects the opened file to have, so a file at another
    // version goes through Room's migration handling.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // category_name is the only column and also the primary key, so each category name can
        // appear at most once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`category_name` TEXT NOT NULL, PRIMARY KEY(`category_name`))");
        // The columns follow FormulasItem's fields: its nullable String? fields become plain TEXT
        // and the rest become TEXT NOT NULL. The two list fields are stored as TEXT, and
        // is_favourite is an INTEGER holding 0 or 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `formulas` (`card_details` TEXT, `calculation_sheet_hint` TEXT NOT NULL, `presentation_front` TEXT, `input_variables` TEXT NOT NULL, `input_units` TEXT NOT NULL, `input_fields` TEXT, `calculation_sheet_back` TEXT, `formula` TEXT NOT NULL, `formula_details` TEXT NOT NULL, `type` TEXT, `remarks` TEXT, `book` TEXT NOT NULL, `wikipedia_link` TEXT, `result_units` TEXT NOT NULL, `id` TEXT NOT NULL, `ser_id` INTEGER NOT NULL, `result_calculation_javascript` TEXT NOT NULL, `result_variables` TEXT NOT NULL, `card_name` TEXT NOT NULL, `is_favourite` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 combined with INSERT OR REPLACE keeps exactly one hash row, which is
        // overwritten rather than duplicated when the tables are created again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // During a destructive recreation Room calls this method and then createAllTables, which
        // writes the hash row again; room_master_table itself is not dropped here.
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        _db.execSQL("DROP TABLE IF EXISTS `formulas`");
        // mCallbacks holds the callbacks added on the database builder and is null when none were
        // added, hence the check here and in onCreate and onOpen.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is stored and the invalidation tracker is set up before the builder
        // callbacks run, so those callbacks see a fully opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step and drops Room's FTS sync triggers; neither table here is
        // declared as FTS.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Also run on a pre-packaged database that has no room_master_table: every column's type,
      // NOT NULL and primary-key position must match what the DAO impls expect.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column holds a name, a declared type, a NOT NULL flag and a 1-based primary-key
        // position (0 means none). TableInfo.read builds the same description from the file, and
        // equals compares the two. For example, a category_name column declared TEXT without NOT
        // NULL in the file would fail this check.
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(1);
        _columnsCategories.put("category_name", new TableInfo.Column("category_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        // On a mismatch, false is returned with both descriptions, and RoomOpenHelper raises an
        // exception carrying this message instead of opening the database.
        if (! _infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories(com.syterio.mec.api.response.Categories).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        // There are 20 columns, one per FormulasItem field. Only id has primary-key position 1,
        // matching PRIMARY KEY(`id`) in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsFormulas = new HashMap<String, TableInfo.Column>(20);
        _columnsFormulas.put("card_details", new TableInfo.Column("card_details", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("calculation_sheet_hint", new TableInfo.Column("calculation_sheet_hint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("presentation_front", new TableInfo.Column("presentation_front", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("input_variables", new TableInfo.Column("input_variables", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("input_units", new TableInfo.Column("input_units", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("input_fields", new TableInfo.Column("input_fields", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("calculation_sheet_back", new TableInfo.Column("calculation_sheet_back", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("formula", new TableInfo.Column("formula", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("formula_details", new TableInfo.Column("formula_details", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("book", new TableInfo.Column("book", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("wikipedia_link", new TableInfo.Column("wikipedia_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("result_units", new TableInfo.Column("result_units", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("ser_id", new TableInfo.Column("ser_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("result_calculation_javascript", new TableInfo.Column("result_calculation_javascript", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("result_variables", new TableInfo.Column("result_variables", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("card_name", new TableInfo.Column("card_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormulas.put("is_favourite", new TableInfo.Column("is_favourite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, so an extra index on the file's table also
        // counts as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormulas = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormulas = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormulas = new TableInfo("formulas", _columnsFormulas, _foreignKeysFormulas, _indicesFormulas);
        final TableInfo _existingFormulas = TableInfo.read(_db, "formulas");
        if (! _infoFormulas.equals(_existingFormulas)) {
          return new RoomOpenHelper.ValidationResult(false, "formulas(com.syterio.mec.api.response.FormulasItem).\n"
                  + " Expected:\n" + _infoFormulas + "\n"
                  + " Found:\n" + _existingFormulas);
        }
        // Both tables match, so the database is allowed to open.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the builder's configuration, and the factory carried by that
    // configuration creates the actual helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty and only the two named
    // tables are tracked for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "categories","formulas");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed on the builder, because
    // the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `formulas`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction has ended. The checkpoint moves WAL content into the main file.
      // VACUUM cannot run inside a transaction, so it only runs when no outer transaction is still
      // open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CategoryDao categoryDao() {
    // Double-checked locking: the unlocked read avoids synchronizing once the DAO exists, and the
    // second check under the lock stops two threads from creating two instances.
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDao_Impl(this);
        }
        return _categoryDao;
      }
    }
  }

  @Override
  public FormulasDao formulasDao() {
    // Uses the same pattern as categoryDao and the same lock on this instance.
    if (_formulasDao != null) {
      return _formulasDao;
    } else {
      synchronized(this) {
        if(_formulasDao == null) {
          _formulasDao = new FormulasDao_Impl(this);
        }
        return _formulasDao;
      }
    }
  }
}
