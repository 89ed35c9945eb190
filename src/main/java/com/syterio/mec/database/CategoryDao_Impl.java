/*
 * Maps the categories table and its formulas to Room queries: writes go through insertion,
 * deletion and update adapters, and reads turn cursor rows into Categories or CategoryWithFormulas
 * objects. Every reader that returns CategoryWithFormulas runs in two passes over one cursor. The
 * first pass collects distinct category names into an ArrayMap of empty lists, the relation helper
 * at the end fills those lists from the formulas table, and the second pass pairs each row with
 * its list. The only shared state is the database handle, the prepared adapters built once in the
 * constructor, and the JSON converter used while reading formula rows.
 */
package com.syterio.mec.database;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syterio.mec.api.response.Categories;
import com.syterio.mec.api.response.FormulaDescription;
import com.syterio.mec.api.response.FormulasItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class CategoryDao_Impl implements CategoryDao {
  /**
   * Database every adapter and query runs against; it also provides the transaction calls and the
   * invalidation tracker that drives the LiveData reader.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by both add methods, so the insert SQL is compiled
   * per statement use rather than per call.
   */
  private final EntityInsertionAdapter<Categories> __insertionAdapterOfCategories;

  /**
   * Deletes by matching category_name, the only column the categories adapters bind.
   */
  private final EntityDeletionOrUpdateAdapter<Categories> __deletionAdapterOfCategories;

  /**
   * Used by update; it binds the same name to both the SET value and the WHERE match.
   */
  private final EntityDeletionOrUpdateAdapter<Categories> __updateAdapterOfCategories;

  /**
   * Shared statement for deleteAll; it must be acquired and released around each use so other
   * callers can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Turns the JSON text stored in input_fields and formula_details into lists while formula rows
   * are read in the relation helper.
   */
  private final Converters __converters = new Converters();

  public CategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each adapter binds parameters from a Categories object by position, starting at 1, in the
    // order the placeholders appear in its SQL.
    this.__insertionAdapterOfCategories = new EntityInsertionAdapter<Categories>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a constraint conflict replaces the existing row instead of failing, so
        // re-adding a name does not throw.
        return "INSERT OR REPLACE INTO `categories` (`category_name`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Categories value) {
        // A null name is bound as SQL NULL, because bindString does not accept null.
        if (value.getCategory_name() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategory_name());
        }
      }
    };
    this.__deletionAdapterOfCategories = new EntityDeletionOrUpdateAdapter<Categories>(__db) {
      @Override
      public String createQuery() {
        // Only one placeholder, so a Categories object is matched by name alone.
        return "DELETE FROM `categories` WHERE `category_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Categories value) {
        if (value.getCategory_name() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategory_name());
        }
      }
    };
    this.__updateAdapterOfCategories = new EntityDeletionOrUpdateAdapter<Categories>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and raise an error rather
        // than replacing rows.
        return "UPDATE OR ABORT `categories` SET `category_name` = ? WHERE `category_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Categories value) {
        // Parameter 1 is the new value and parameter 2 is the row to match; both come from
        // getCategory_name, so the row is matched by its current name.
        if (value.getCategory_name() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategory_name());
        }
        if (value.getCategory_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategory_name());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are not case sensitive, so this clears the same table the lower-case
        // queries use.
        final String _query = "DELETE FROM Categories";
        return _query;
      }
    };
  }

  @Override
  public List<Long> addAll(final List<Categories> categoryList) {
    // Each write runs inside its own transaction: changes commit only if setTransactionSuccessful
    // is reached, and an exception leaves endTransaction to roll them back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per input element, in list order; an empty list gives an empty result
      // and inserts nothing.
      final List<Long> _result = __insertionAdapterOfCategories.insertAndReturnIdsList(categoryList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long add(final Categories categories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id from the single insert.
      final long _result = __insertionAdapterOfCategories.insertAndReturnId(categories);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<Categories> categoryList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete once per element inside one transaction, so a failure partway rolls back
      // all the deletes.
      __deletionAdapterOfCategories.handleMultiple(categoryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Categories category) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A category whose name matches no row deletes nothing and does not raise an error.
      __deletionAdapterOfCategories.handle(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Categories category) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches the row by name and rewrites the name with the same value.
      __updateAdapterOfCategories.handle(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction starts and released in finally, so the shared statement is
    // returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // No WHERE clause, so every category row is removed; formula rows are left alone by this
      // statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Categories getCategory(final String categoryName) {
    final String _sql = "SELECT * from categories where category_name = ?";
    // The pooled query object is sized for one argument and must be released in finally once the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (categoryName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryName);
    }
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread; the cursor is read and closed before returning.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the result has no category_name column instead of silently returning a blank
      // category.
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      final Categories _result;
      // Only the first row is read; when no row matches, the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpCategory_name;
        _tmpCategory_name = _cursor.getString(_cursorIndexOfCategoryName);
        _result = new Categories(_tmpCategory_name);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an observable list of every category, each paired with all formulas whose book equals
   * the category name.
   */
  @Override
  public LiveData<List<CategoryWithFormulas>> getCategoryWithFormulas() {
    final String _sql = "SELECT * from categories";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker reruns the callable whenever either listed table changes, so edits to formulas
    // refresh the list as well as edits to categories; false means the query does not run inside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"formulas","categories"}, false, new Callable<List<CategoryWithFormulas>>() {
      @Override
      public List<CategoryWithFormulas> call() throws Exception {
        // Passing true allows the cursor to be copied, since it is walked twice; the first walk is
        // for the keys and the second for the results.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
          // collect the category names whose formulas are loaded in one pass
          final ArrayMap<String, ArrayList<FormulasItem>> _collectionformulas = new ArrayMap<String, ArrayList<FormulasItem>>();
          // First pass only gathers keys; null names are skipped, so those rows later get an empty
          // formula list.
          while (_cursor.moveToNext()) {
            final String _tmpKey = _cursor.isNull(_cursorIndexOfCategoryName) ? null : _cursor.getString(_cursorIndexOfCategoryName);
            if (_tmpKey != null) {
              if (!_collectionformulas.containsKey(_tmpKey)) {
                _collectionformulas.put(_tmpKey, new ArrayList<FormulasItem>());
              }
            }
          }
          // Rewinds to before the first row so the second while loop starts at row zero.
          _cursor.moveToPosition(-1);
          // Must run after the key pass and before the build pass, because it fills the very lists
          // the second pass hands out.
          __fetchRelationshipformulasAscomTssMecApiResponseFormulasItem(_collectionformulas);
          // Sized to the row count because each category row yields exactly one result item.
          final List<CategoryWithFormulas> _result = new ArrayList<CategoryWithFormulas>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CategoryWithFormulas _item;
            final Categories _tmpCategories;
            // A null name gives a null categories field but still produces an item.
            if (! (_cursor.isNull(_cursorIndexOfCategoryName))) {
              final String _tmpCategory_name;
              _tmpCategory_name = _cursor.getString(_cursorIndexOfCategoryName);
              _tmpCategories = new Categories(_tmpCategory_name);
            }  else  {
              _tmpCategories = null;
            }
            ArrayList<FormulasItem> _tmpFormulasCollection;
            final String _tmpKey_1;
            _tmpKey_1 = _cursor.isNull(_cursorIndexOfCategoryName) ? null : _cursor.getString(_cursorIndexOfCategoryName);
            // Lookup by name returns the list the relation helper filled; several rows with the
            // same name share one list object.
            if (! (_cursor.isNull(_cursorIndexOfCategoryName))) {
              _tmpFormulasCollection = _collectionformulas.get(_tmpKey_1);
            }  else  {
              _tmpFormulasCollection = null;
            }
            // Guarantees formulasList is never null, so callers can iterate it without a null
            // check.
            if(_tmpFormulasCollection == null) {
              _tmpFormulasCollection = new ArrayList<FormulasItem>();
            }
            _item = new CategoryWithFormulas();
            _item.categories=_tmpCategories;
            _item.formulasList=_tmpFormulasCollection;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is released only when the LiveData's callable is garbage collected,
      // because the callable reuses the same statement on every rerun.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Single-category form of the LiveData reader that runs synchronously and returns null when no
   * category has that name.
   */
  @Override
  public CategoryWithFormulas getCategoryWithFormula(final String category_name) {
    // LIMIT 1 keeps the key map to at most one entry, so the relation helper issues a single small
    // query.
    final String _sql = "SELECT * from categories where category_name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (category_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category_name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      // collect the category names whose formulas are loaded in one pass
      final ArrayMap<String, ArrayList<FormulasItem>> _collectionformulas = new ArrayMap<String, ArrayList<FormulasItem>>();
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.isNull(_cursorIndexOfCategoryName) ? null : _cursor.getString(_cursorIndexOfCategoryName);
        if (_tmpKey != null) {
          if (!_collectionformulas.containsKey(_tmpKey)) {
            _collectionformulas.put(_tmpKey, new ArrayList<FormulasItem>());
          }
        }
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipformulasAscomTssMecApiResponseFormulasItem(_collectionformulas);
      final CategoryWithFormulas _result;
      // Uses moveToFirst after the rewind because only one result is built from this query.
      if(_cursor.moveToFirst()) {
        final Categories _tmpCategories;
        if (! (_cursor.isNull(_cursorIndexOfCategoryName))) {
          final String _tmpCategory_name;
          _tmpCategory_name = _cursor.getString(_cursorIndexOfCategoryName);
          _tmpCategories = new Categories(_tmpCategory_name);
        }  else  {
          _tmpCategories = null;
        }
        ArrayList<FormulasItem> _tmpFormulasCollection;
        final String _tmpKey_1;
        _tmpKey_1 = _cursor.isNull(_cursorIndexOfCategoryName) ? null : _cursor.getString(_cursorIndexOfCategoryName);
        if (! (_cursor.isNull(_cursorIndexOfCategoryName))) {
          _tmpFormulasCollection = _collectionformulas.get(_tmpKey_1);
        }  else  {
          _tmpFormulasCollection = null;
        }
        if(_tmpFormulasCollection == null) {
          _tmpFormulasCollection = new ArrayList<FormulasItem>();
        }
        _result = new CategoryWithFormulas();
        _result.categories=_tmpCategories;
        _result.formulasList=_tmpFormulasCollection;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The search string is bound as given into LIKE, so the caller must add any wildcard; for
   * example, "%ohm%" matches card names containing ohm, while "ohm" alone needs an exact match
   * apart from letter case.
   */
  @Override
  public List<CategoryWithFormulas> getCategoryWiseFormulasWithSearch(
      final String searchQuery) {
    // The inner join yields one row per matching formula, so a category with three matching
    // formulas appears three times, ordered by formula id.
    final String _sql = "SELECT * from categories INNER JOIN formulas ON formulas.book = category_name WHERE card_name LIKE ? ORDER BY formulas.id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (searchQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchQuery);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      // With categories and formulas both selected, the name is still read from the category_name
      // column.
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      // collect the category names whose formulas are loaded in one pass
      final ArrayMap<String, ArrayList<FormulasItem>> _collectionformulas = new ArrayMap<String, ArrayList<FormulasItem>>();
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.isNull(_cursorIndexOfCategoryName) ? null : _cursor.getString(_cursorIndexOfCategoryName);
        if (_tmpKey != null) {
          if (!_collectionformulas.containsKey(_tmpKey)) {
            _collectionformulas.put(_tmpKey, new ArrayList<FormulasItem>());
          }
        }
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipformulasAscomTssMecApiResponseFormulasItem(_collectionformulas);
      // One item is built per joined row. The relation helper loads every formula of that
      // category, not only the ones matching the search, and repeated items for the same category
      // share that list.
      final List<CategoryWithFormulas> _result = new ArrayList<CategoryWithFormulas>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CategoryWithFormulas _item;
        final Categories _tmpCategories;
        if (! (_cursor.isNull(_cursorIndexOfCategoryName))) {
          final String _tmpCategory_name;
          _tmpCategory_name = _cursor.getString(_cursorIndexOfCategoryName);
          _tmpCategories = new Categories(_tmpCategory_name);
        }  else  {
          _tmpCategories = null;
        }
        ArrayList<FormulasItem> _tmpFormulasCollection;
        final String _tmpKey_1;
        _tmpKey_1 = _cursor.isNull(_cursorIndexOfCategoryName) ? null : _cursor.getString(_cursorIndexOfCategoryName);
        if (! (_cursor.isNull(_cursorIndexOfCategoryName))) {
          _tmpFormulasCollection = _collectionformulas.get(_tmpKey_1);
        }  else  {
          _tmpFormulasCollection = null;
        }
        if(_tmpFormulasCollection == null) {
          _tmpFormulasCollection = new ArrayList<FormulasItem>();
        }
        _item = new CategoryWithFormulas();
        _item.categories=_tmpCategories;
        _item.formulasList=_tmpFormulasCollection;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same two-pass structure as the search reader, with the join filtered on the favourite flag
   * instead of the card name.
   */
  @Override
  public List<CategoryWithFormulas> getCategoryWiseFormulasWithFavourite() {
    // is_favourite is stored as an integer, so 1 is the stored form of true; the rows are ordered
    // by formula id.
    final String _sql = "SELECT * from categories INNER JOIN formulas ON formulas.book = category_name WHERE is_favourite = 1 ORDER BY formulas.id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      // collect the category names whose formulas are loaded in one pass
      final ArrayMap<String, ArrayList<FormulasItem>> _collectionformulas = new ArrayMap<String, ArrayList<FormulasItem>>();
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.isNull(_cursorIndexOfCategoryName) ? null : _cursor.getString(_cursorIndexOfCategoryName);
        if (_tmpKey != null) {
          if (!_collectionformulas.containsKey(_tmpKey)) {
            _collectionformulas.put(_tmpKey, new ArrayList<FormulasItem>());
          }
        }
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipformulasAscomTssMecApiResponseFormulasItem(_collectionformulas);
      final List<CategoryWithFormulas> _result = new ArrayList<CategoryWithFormulas>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CategoryWithFormulas _item;
        final Categories _tmpCategories;
        if (! (_cursor.isNull(_cursorIndexOfCategoryName))) {
          final String _tmpCategory_name;
          _tmpCategory_name = _cursor.getString(_cursorIndexOfCategoryName);
          _tmpCategories = new Categories(_tmpCategory_name);
        }  else  {
          _tmpCategories = null;
        }
        ArrayList<FormulasItem> _tmpFormulasCollection;
        final String _tmpKey_1;
        _tmpKey_1 = _cursor.isNull(_cursorIndexOfCategoryName) ? null : _cursor.getString(_cursorIndexOfCategoryName);
        if (! (_cursor.isNull(_cursorIndexOfCategoryName))) {
          _tmpFormulasCollection = _collectionformulas.get(_tmpKey_1);
        }  else  {
          _tmpFormulasCollection = null;
        }
        if(_tmpFormulasCollection == null) {
          _tmpFormulasCollection = new ArrayList<FormulasItem>();
        }
        _item = new CategoryWithFormulas();
        _item.categories=_tmpCategories;
        _item.formulasList=_tmpFormulasCollection;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fills each list in the map with the formulas whose book equals that list's key; callers pass a
   * map whose lists start empty.
   */
  private void __fetchRelationshipformulasAscomTssMecApiResponseFormulasItem(
      final ArrayMap<String, ArrayList<FormulasItem>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // No keys means nothing to look up, so no SQL runs and an empty IN () list is never built.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // too many keys for one statement: query in batches of the bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Each batch map holds the same ArrayList objects as the full map, so rows added during a
      // batch land in the caller's lists.
      ArrayMap<String, ArrayList<FormulasItem>> _tmpInnerMap = new ArrayMap<String, ArrayList<FormulasItem>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Keys are copied by index in map order; for a limit of 999 and 2,100 keys, recursive
        // calls get 999, 999 and then 102 keys.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // Once a batch reaches the limit it is queried at once, and a fresh map is started so that
        // no key is sent twice.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipformulasAscomTssMecApiResponseFormulasItem(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<FormulasItem>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the leftover partial batch; with an exact multiple of the limit, _tmpIndex is zero
      // here and nothing more runs.
      if (_tmpIndex > 0) {
        __fetchRelationshipformulasAscomTssMecApiResponseFormulasItem(_tmpInnerMap);
      }
      // Returns after the batches, because the single-query path below would overflow the bind
      // limit for this map.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Columns are listed by name in the SELECT, so the index lookups below find them by name
    // rather than by position.
    _stringBuilder.append("SELECT `card_details`,`calculation_sheet_hint`,`presentation_front`,`input_variables`,`input_units`,`input_fields`,`calculation_sheet_back`,`formula`,`formula_details`,`type`,`remarks`,`book`,`wikipedia_link`,`result_units`,`id`,`ser_id`,`result_calculation_javascript`,`result_variables`,`card_name`,`is_favourite` FROM `formulas` WHERE `book` IN (");
    final int _inputSize = __mapKeySet.size();
    // Adds one comma-separated placeholder per key, for example "?,?,?" for three keys, which
    // matches the argument count used below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in key-set iteration order starting at index 1, so each placeholder receives
    // exactly one key.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Read once and closed in finally; no copy is needed, since this cursor is walked in a single
    // pass.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Book is the join key; without it no row can be matched to a list, so the method returns
      // and leaves all lists empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "book");
      if (_itemKeyIndex == -1) {
        return;
      }
      // getColumnIndex returns -1 for an absent column rather than throwing, and each field below
      // then falls back to null, 0 or false.
      final int _cursorIndexOfCardDetails = CursorUtil.getColumnIndex(_cursor, "card_details");
      final int _cursorIndexOfCalculationSheetHint = CursorUtil.getColumnIndex(_cursor, "calculation_sheet_hint");
      final int _cursorIndexOfPresentationFront = CursorUtil.getColumnIndex(_cursor, "presentation_front");
      final int _cursorIndexOfInputVariables = CursorUtil.getColumnIndex(_cursor, "input_variables");
      final int _cursorIndexOfInputUnits = CursorUtil.getColumnIndex(_cursor, "input_units");
      final int _cursorIndexOfInputFields = CursorUtil.getColumnIndex(_cursor, "input_fields");
      final int _cursorIndexOfCalculationSheetBack = CursorUtil.getColumnIndex(_cursor, "calculation_sheet_back");
      final int _cursorIndexOfFormula = CursorUtil.getColumnIndex(_cursor, "formula");
      final int _cursorIndexOfFormulaDetails = CursorUtil.getColumnIndex(_cursor, "formula_details");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndex(_cursor, "remarks");
      final int _cursorIndexOfBook = CursorUtil.getColumnIndex(_cursor, "book");
      final int _cursorIndexOfWikipediaLink = CursorUtil.getColumnIndex(_cursor, "wikipedia_link");
      final int _cursorIndexOfResultUnits = CursorUtil.getColumnIndex(_cursor, "result_units");
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfSerId = CursorUtil.getColumnIndex(_cursor, "ser_id");
      final int _cursorIndexOfResultCalculationJavascript = CursorUtil.getColumnIndex(_cursor, "result_calculation_javascript");
      final int _cursorIndexOfResultVariables = CursorUtil.getColumnIndex(_cursor, "result_variables");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndex(_cursor, "card_name");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndex(_cursor, "is_favourite");
      while(_cursor.moveToNext()) {
        // Rows with a null book are skipped because no list key can equal null.
        if (! _cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey;
          _tmpKey = _cursor.getString(_itemKeyIndex);
          // A book value that is not a key in this map gives null and the row is ignored; this
          // matters when a batch map is passed in.
          final ArrayList<FormulasItem> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final FormulasItem _item_1;
            final String _tmpCardDetails;
            if (_cursorIndexOfCardDetails == -1) {
              _tmpCardDetails = null;
            } else {
              _tmpCardDetails = _cursor.getString(_cursorIndexOfCardDetails);
            }
            final String _tmpCalculationSheetHint;
            if (_cursorIndexOfCalculationSheetHint == -1) {
              _tmpCalculationSheetHint = null;
            } else {
              _tmpCalculationSheetHint = _cursor.getString(_cursorIndexOfCalculationSheetHint);
            }
            final String _tmpPresentationFront;
            if (_cursorIndexOfPresentationFront == -1) {
              _tmpPresentationFront = null;
            } else {
              _tmpPresentationFront = _cursor.getString(_cursorIndexOfPresentationFront);
            }
            final String _tmpInputVariables;
            if (_cursorIndexOfInputVariables == -1) {
              _tmpInputVariables = null;
            } else {
              _tmpInputVariables = _cursor.getString(_cursorIndexOfInputVariables);
            }
            final String _tmpInputUnits;
            if (_cursorIndexOfInputUnits == -1) {
              _tmpInputUnits = null;
            } else {
              _tmpInputUnits = _cursor.getString(_cursorIndexOfInputUnits);
            }
            final ArrayList<String> _tmpInputFields;
            if (_cursorIndexOfInputFields == -1) {
              _tmpInputFields = null;
            } else {
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfInputFields);
              // input_fields is stored as JSON text and turned into a list of strings by the
              // converter.
              _tmpInputFields = __converters.jsonToString(_tmp);
            }
            final String _tmpCalculationSheetBack;
            if (_cursorIndexOfCalculationSheetBack == -1) {
              _tmpCalculationSheetBack = null;
            } else {
              _tmpCalculationSheetBack = _cursor.getString(_cursorIndexOfCalculationSheetBack);
            }
            final String _tmpFormula;
            if (_cursorIndexOfFormula == -1) {
              _tmpFormula = null;
            } else {
              _tmpFormula = _cursor.getString(_cursorIndexOfFormula);
            }
            final ArrayList<FormulaDescription> _tmpFormulaDetails;
            if (_cursorIndexOfFormulaDetails == -1) {
              _tmpFormulaDetails = null;
            } else {
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfFormulaDetails);
              // formula_details is stored as JSON text and decoded into a list of
              // FormulaDescription objects.
              _tmpFormulaDetails = __converters.jsonToFormulaDescription(_tmp_1);
            }
            final String _tmpType;
            if (_cursorIndexOfType == -1) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpRemarks;
            if (_cursorIndexOfRemarks == -1) {
              _tmpRemarks = null;
            } else {
              _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
            }
            final String _tmpBook;
            if (_cursorIndexOfBook == -1) {
              _tmpBook = null;
            } else {
              _tmpBook = _cursor.getString(_cursorIndexOfBook);
            }
            final String _tmpWikipediaLink;
            if (_cursorIndexOfWikipediaLink == -1) {
              _tmpWikipediaLink = null;
            } else {
              _tmpWikipediaLink = _cursor.getString(_cursorIndexOfWikipediaLink);
            }
            final String _tmpResultUnits;
            if (_cursorIndexOfResultUnits == -1) {
              _tmpResultUnits = null;
            } else {
              _tmpResultUnits = _cursor.getString(_cursorIndexOfResultUnits);
            }
            final String _tmpId;
            if (_cursorIndexOfId == -1) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            // A primitive int cannot be null, so a missing ser_id column yields 0; getInt also
            // returns 0 for a SQL NULL.
            final int _tmpSerId;
            if (_cursorIndexOfSerId == -1) {
              _tmpSerId = 0;
            } else {
              _tmpSerId = _cursor.getInt(_cursorIndexOfSerId);
            }
            final String _tmpResultCalculationJavascript;
            if (_cursorIndexOfResultCalculationJavascript == -1) {
              _tmpResultCalculationJavascript = null;
            } else {
              _tmpResultCalculationJavascript = _cursor.getString(_cursorIndexOfResultCalculationJavascript);
            }
            final String _tmpResultVariables;
            if (_cursorIndexOfResultVariables == -1) {
              _tmpResultVariables = null;
            } else {
              _tmpResultVariables = _cursor.getString(_cursorIndexOfResultVariables);
            }
            final String _tmpCardName;
            if (_cursorIndexOfCardName == -1) {
              _tmpCardName = null;
            } else {
              _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
            }
            final boolean _tmpIsFavourite;
            final int _tmp_2;
            if (_cursorIndexOfIsFavourite == -1) {
              _tmp_2 = 0;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavourite);
            }
            // Any nonzero stored value counts as favourite; 0, a missing column or a NULL read as
            // false.
            _tmpIsFavourite = _tmp_2 != 0;
            _item_1 = new FormulasItem(_tmpCardDetails,_tmpCalculationSheetHint,_tmpPresentationFront,_tmpInputVariables,_tmpInputUnits,_tmpInputFields,_tmpCalculationSheetBack,_tmpFormula,_tmpFormulaDetails,_tmpType,_tmpRemarks,_tmpBook,_tmpWikipediaLink,_tmpResultUnits,_tmpId,_tmpSerId,_tmpResultCalculationJavascript,_tmpResultVariables,_tmpCardName,_tmpIsFavourite);
            // Appends to the list shared with the caller's map, which is how results reach the
            // CategoryWithFormulas objects built later.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closing here also runs on the early return when the book column is absent.
      _cursor.close();
    }
  }
}
