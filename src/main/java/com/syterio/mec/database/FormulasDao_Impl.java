/*
 * Implements FormulasDao over the `formulas` table using Room. The constructor builds three
 * statement adapters, for INSERT OR REPLACE, DELETE by id and UPDATE by id, and each one turns a
 * FormulasItem into bound SQL parameters. The five write methods run these adapters inside a
 * transaction on the shared RoomDatabase. The four read methods bind their argument into a pooled
 * RoomSQLiteQuery, find each column's index by name, and rebuild every row into a FormulasItem
 * through the same twenty-argument constructor. The list-valued fields input_fields and
 * formula_details go through one shared Converters instance in both directions, and is_favourite
 * is stored as the integer 1 or 0.
 */
package com.syterio.mec.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syterio.mec.api.response.FormulaDescription;
import com.syterio.mec.api.response.FormulasItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FormulasDao_Impl implements FormulasDao {
  // Database that every adapter and query runs against; its beginTransaction and endTransaction
  // calls bracket each write method, and each method first calls assertNotSuspendingTransaction on
  // it.
  private final RoomDatabase __db;

  // Insert adapter shared by add and addAll, so single and batch inserts use the same statement
  // text and the same binding order.
  private final EntityInsertionAdapter<FormulasItem> __insertionAdapterOfFormulasItem;

  // Shared by all three adapters and all four read methods. It turns inputFields and
  // formulaDetails into the String stored in columns 6 and 9, and turns those Strings back into
  // lists when rows are read.
  private final Converters __converters = new Converters();

  // Delete adapter that uses only the item's id; every other field of the item it is given is
  // ignored.
  private final EntityDeletionOrUpdateAdapter<FormulasItem> __deletionAdapterOfFormulasItem;

  // Update adapter that rewrites all twenty columns of the row whose id matches the item's id.
  private final EntityDeletionOrUpdateAdapter<FormulasItem> __updateAdapterOfFormulasItem;

  // Builds the three adapters over the given database. In each adapter, the placeholder positions
  // used in bind must match the column order in its createQuery string, or values land in the
  // wrong columns without any error.
  public FormulasDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFormulasItem = new EntityInsertionAdapter<FormulasItem>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, SQLite deletes an existing row that conflicts on a uniqueness
        // constraint and then inserts the new one. Re-adding an item that clashes with a stored
        // one therefore overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `formulas` (`card_details`,`calculation_sheet_hint`,`presentation_front`,`input_variables`,`input_units`,`input_fields`,`calculation_sheet_back`,`formula`,`formula_details`,`type`,`remarks`,`book`,`wikipedia_link`,`result_units`,`id`,`ser_id`,`result_calculation_javascript`,`result_variables`,`card_name`,`is_favourite`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormulasItem value) {
        if (value.getCardDetails() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCardDetails());
        }
        if (value.getCalculationSheetHint() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCalculationSheetHint());
        }
        if (value.getPresentationFront() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPresentationFront());
        }
        if (value.getInputVariables() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInputVariables());
        }
        if (value.getInputUnits() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getInputUnits());
        }
        // Input fields are a list, not a String. They are converted first, and a null result from
        // the converter becomes SQL NULL in column 6.
        final String _tmp = __converters.stringToJson(value.getInputFields());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getCalculationSheetBack() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCalculationSheetBack());
        }
        if (value.getFormula() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFormula());
        }
        // Formula details are converted the same way into column 9, and a null converter result is
        // stored as NULL.
        final String _tmp_1 = __converters.formulaDescriptionToJson(value.getFormulaDetails());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        if (value.getRemarks() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRemarks());
        }
        if (value.getBook() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getBook());
        }
        if (value.getWikipediaLink() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getWikipediaLink());
        }
        if (value.getResultUnits() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getResultUnits());
        }
        if (value.getId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getId());
        }
        // ser_id is bound with bindLong and has no null branch. The read methods take it back with
        // getInt.
        stmt.bindLong(16, value.getSer_id());
        if (value.getResultCalculationJavascript() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getResultCalculationJavascript());
        }
        if (value.getResultVariables() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getResultVariables());
        }
        if (value.getCardName() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCardName());
        }
        // The boolean is stored as an integer, 1 for true and 0 for false. The read methods treat
        // any nonzero value as true.
        final int _tmp_2 = value.isFavourite() ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
      }
    };
    this.__deletionAdapterOfFormulasItem = new EntityDeletionOrUpdateAdapter<FormulasItem>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched. If the item's id is null, NULL is bound, and `id = NULL` is
        // never true in SQL, so no row is deleted.
        return "DELETE FROM `formulas` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormulasItem value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfFormulasItem = new EntityDeletionOrUpdateAdapter<FormulasItem>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, including id itself, on the row whose id equals placeholder 21. With
        // OR ABORT, a constraint violation aborts this statement and raises an error instead of
        // replacing rows.
        return "UPDATE OR ABORT `formulas` SET `card_details` = ?,`calculation_sheet_hint` = ?,`presentation_front` = ?,`input_variables` = ?,`input_units` = ?,`input_fields` = ?,`calculation_sheet_back` = ?,`formula` = ?,`formula_details` = ?,`type` = ?,`remarks` = ?,`book` = ?,`wikipedia_link` = ?,`result_units` = ?,`id` = ?,`ser_id` = ?,`result_calculation_javascript` = ?,`result_variables` = ?,`card_name` = ?,`is_favourite` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormulasItem value) {
        if (value.getCardDetails() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCardDetails());
        }
        if (value.getCalculationSheetHint() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCalculationSheetHint());
        }
        if (value.getPresentationFront() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPresentationFront());
        }
        if (value.getInputVariables() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInputVariables());
        }
        if (value.getInputUnits() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getInputUnits());
        }
        final String _tmp = __converters.stringToJson(value.getInputFields());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getCalculationSheetBack() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCalculationSheetBack());
        }
        if (value.getFormula() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFormula());
        }
        final String _tmp_1 = __converters.formulaDescriptionToJson(value.getFormulaDetails());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        if (value.getRemarks() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRemarks());
        }
        if (value.getBook() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getBook());
        }
        if (value.getWikipediaLink() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getWikipediaLink());
        }
        if (value.getResultUnits() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getResultUnits());
        }
        if (value.getId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getId());
        }
        stmt.bindLong(16, value.getSer_id());
        if (value.getResultCalculationJavascript() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getResultCalculationJavascript());
        }
        if (value.getResultVariables() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getResultVariables());
        }
        if (value.getCardName() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCardName());
        }
        final int _tmp_2 = value.isFavourite() ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        // The id is bound a second time, for the WHERE clause. Because it equals the value set at
        // position 15, the matched row keeps its id and only its other columns change. For
        // example, an item with id "a1" overwrites the row whose id is "a1".
        if (value.getId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getId());
        }
      }
    };
  }

  @Override
  public List<Long> addAll(final List<FormulasItem> formulas) {
    // Called before opening a transaction, so a blocking write is never started inside a
    // coroutine-style transaction on the same database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfFormulasItem.insertAndReturnIdsList(formulas);
      // Marks the transaction for commit only after the inserts returned normally. The
      // endTransaction call in the finally block commits or rolls back depending on this flag.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long add(final FormulasItem formula) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFormulasItem.insertAndReturnId(formula);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<FormulasItem> formulas) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFormulasItem.handleMultiple(formulas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FormulasItem formula) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFormulasItem.handle(formula);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FormulasItem formula) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFormulasItem.handle(formula);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FormulasItem> getFormulas(final String book) {
    final String _sql = "SELECT * from formulas where book = ? ORDER BY id";
    // Takes a pooled statement sized for one argument. The release call in the finally block
    // returns it to the pool, so every path must reach that block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (book == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, book);
    }
    __db.assertNotSuspendingTransaction();
    // The assertion runs before the query. DBUtil.query then executes the bound statement against
    // the database and returns a cursor over the matching rows.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, so each row only reads by
      // index. If a column is missing, the lookup throws here, and the finally block still closes
      // the cursor.
      final int _cursorIndexOfCardDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "card_details");
      final int _cursorIndexOfCalculationSheetHint = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation_sheet_hint");
      final int _cursorIndexOfPresentationFront = CursorUtil.getColumnIndexOrThrow(_cursor, "presentation_front");
      final int _cursorIndexOfInputVariables = CursorUtil.getColumnIndexOrThrow(_cursor, "input_variables");
      final int _cursorIndexOfInputUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "input_units");
      final int _cursorIndexOfInputFields = CursorUtil.getColumnIndexOrThrow(_cursor, "input_fields");
      final int _cursorIndexOfCalculationSheetBack = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation_sheet_back");
      final int _cursorIndexOfFormula = CursorUtil.getColumnIndexOrThrow(_cursor, "formula");
      final int _cursorIndexOfFormulaDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "formula_details");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfBook = CursorUtil.getColumnIndexOrThrow(_cursor, "book");
      final int _cursorIndexOfWikipediaLink = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia_link");
      final int _cursorIndexOfResultUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "result_units");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ser_id");
      final int _cursorIndexOfResultCalculationJavascript = CursorUtil.getColumnIndexOrThrow(_cursor, "result_calculation_javascript");
      final int _cursorIndexOfResultVariables = CursorUtil.getColumnIndexOrThrow(_cursor, "result_variables");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
      // The list is pre-sized to the cursor's row count. An empty result gives an empty list,
      // never null.
      final List<FormulasItem> _result = new ArrayList<FormulasItem>(_cursor.getCount());
      // Each row becomes one FormulasItem. The list order follows the ORDER BY id in the query.
      while(_cursor.moveToNext()) {
        final FormulasItem _item;
        final String _tmpCardDetails;
        _tmpCardDetails = _cursor.getString(_cursorIndexOfCardDetails);
        final String _tmpCalculationSheetHint;
        _tmpCalculationSheetHint = _cursor.getString(_cursorIndexOfCalculationSheetHint);
        final String _tmpPresentationFront;
        _tmpPresentationFront = _cursor.getString(_cursorIndexOfPresentationFront);
        final String _tmpInputVariables;
        _tmpInputVariables = _cursor.getString(_cursorIndexOfInputVariables);
        final String _tmpInputUnits;
        _tmpInputUnits = _cursor.getString(_cursorIndexOfInputUnits);
        final ArrayList<String> _tmpInputFields;
        final String _tmp;
        // A NULL column comes back as null from getString and is still handed to the converter.
        // The converter's result becomes the item's input fields list.
        _tmp = _cursor.getString(_cursorIndexOfInputFields);
        _tmpInputFields = __converters.jsonToString(_tmp);
        final String _tmpCalculationSheetBack;
        _tmpCalculationSheetBack = _cursor.getString(_cursorIndexOfCalculationSheetBack);
        final String _tmpFormula;
        _tmpFormula = _cursor.getString(_cursorIndexOfFormula);
        final ArrayList<FormulaDescription> _tmpFormulaDetails;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFormulaDetails);
        _tmpFormulaDetails = __converters.jsonToFormulaDescription(_tmp_1);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpRemarks;
        _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        final String _tmpBook;
        _tmpBook = _cursor.getString(_cursorIndexOfBook);
        final String _tmpWikipediaLink;
        _tmpWikipediaLink = _cursor.getString(_cursorIndexOfWikipediaLink);
        final String _tmpResultUnits;
        _tmpResultUnits = _cursor.getString(_cursorIndexOfResultUnits);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpSerId;
        // ser_id is read as an int, the same type the constructor takes.
        _tmpSerId = _cursor.getInt(_cursorIndexOfSerId);
        final String _tmpResultCalculationJavascript;
        _tmpResultCalculationJavascript = _cursor.getString(_cursorIndexOfResultCalculationJavascript);
        final String _tmpResultVariables;
        _tmpResultVariables = _cursor.getString(_cursorIndexOfResultVariables);
        final String _tmpCardName;
        _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
        final boolean _tmpIsFavourite;
        final int _tmp_2;
        // Any nonzero integer becomes true and 0 becomes false. For example, 1 gives true and 0
        // gives false.
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp_2 != 0;
        // The constructor arguments follow the same field order as the adapters' column lists.
        // Swapping two String arguments would still compile but would silently cross the fields.
        _item = new FormulasItem(_tmpCardDetails,_tmpCalculationSheetHint,_tmpPresentationFront,_tmpInputVariables,_tmpInputUnits,_tmpInputFields,_tmpCalculationSheetBack,_tmpFormula,_tmpFormulaDetails,_tmpType,_tmpRemarks,_tmpBook,_tmpWikipediaLink,_tmpResultUnits,_tmpId,_tmpSerId,_tmpResultCalculationJavascript,_tmpResultVariables,_tmpCardName,_tmpIsFavourite);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and then the statement is released, both even when reading or
      // converting a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FormulasItem> getFormulas() {
    final String _sql = "SELECT * from formulas ORDER BY id";
    // Pooled with no arguments, and handed back by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCardDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "card_details");
      final int _cursorIndexOfCalculationSheetHint = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation_sheet_hint");
      final int _cursorIndexOfPresentationFront = CursorUtil.getColumnIndexOrThrow(_cursor, "presentation_front");
      final int _cursorIndexOfInputVariables = CursorUtil.getColumnIndexOrThrow(_cursor, "input_variables");
      final int _cursorIndexOfInputUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "input_units");
      final int _cursorIndexOfInputFields = CursorUtil.getColumnIndexOrThrow(_cursor, "input_fields");
      final int _cursorIndexOfCalculationSheetBack = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation_sheet_back");
      final int _cursorIndexOfFormula = CursorUtil.getColumnIndexOrThrow(_cursor, "formula");
      final int _cursorIndexOfFormulaDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "formula_details");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfBook = CursorUtil.getColumnIndexOrThrow(_cursor, "book");
      final int _cursorIndexOfWikipediaLink = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia_link");
      final int _cursorIndexOfResultUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "result_units");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ser_id");
      final int _cursorIndexOfResultCalculationJavascript = CursorUtil.getColumnIndexOrThrow(_cursor, "result_calculation_javascript");
      final int _cursorIndexOfResultVariables = CursorUtil.getColumnIndexOrThrow(_cursor, "result_variables");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
      // Pre-sized to the row count, so an empty table yields an empty list.
      final List<FormulasItem> _result = new ArrayList<FormulasItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FormulasItem _item;
        final String _tmpCardDetails;
        _tmpCardDetails = _cursor.getString(_cursorIndexOfCardDetails);
        final String _tmpCalculationSheetHint;
        _tmpCalculationSheetHint = _cursor.getString(_cursorIndexOfCalculationSheetHint);
        final String _tmpPresentationFront;
        _tmpPresentationFront = _cursor.getString(_cursorIndexOfPresentationFront);
        final String _tmpInputVariables;
        _tmpInputVariables = _cursor.getString(_cursorIndexOfInputVariables);
        final String _tmpInputUnits;
        _tmpInputUnits = _cursor.getString(_cursorIndexOfInputUnits);
        final ArrayList<String> _tmpInputFields;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfInputFields);
        // Turns the stored input_fields String back into a list through the shared converter, the
        // reverse of the conversion done in the adapters.
        _tmpInputFields = __converters.jsonToString(_tmp);
        final String _tmpCalculationSheetBack;
        _tmpCalculationSheetBack = _cursor.getString(_cursorIndexOfCalculationSheetBack);
        final String _tmpFormula;
        _tmpFormula = _cursor.getString(_cursorIndexOfFormula);
        final ArrayList<FormulaDescription> _tmpFormulaDetails;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFormulaDetails);
        // Formula details are rebuilt the same way from column formula_details.
        _tmpFormulaDetails = __converters.jsonToFormulaDescription(_tmp_1);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpRemarks;
        _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        final String _tmpBook;
        _tmpBook = _cursor.getString(_cursorIndexOfBook);
        final String _tmpWikipediaLink;
        _tmpWikipediaLink = _cursor.getString(_cursorIndexOfWikipediaLink);
        final String _tmpResultUnits;
        _tmpResultUnits = _cursor.getString(_cursorIndexOfResultUnits);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpSerId;
        _tmpSerId = _cursor.getInt(_cursorIndexOfSerId);
        final String _tmpResultCalculationJavascript;
        _tmpResultCalculationJavascript = _cursor.getString(_cursorIndexOfResultCalculationJavascript);
        final String _tmpResultVariables;
        _tmpResultVariables = _cursor.getString(_cursorIndexOfResultVariables);
        final String _tmpCardName;
        _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
        final boolean _tmpIsFavourite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavourite);
        // Nonzero means favourite, the same rule as in the other read methods.
        _tmpIsFavourite = _tmp_2 != 0;
        _item = new FormulasItem(_tmpCardDetails,_tmpCalculationSheetHint,_tmpPresentationFront,_tmpInputVariables,_tmpInputUnits,_tmpInputFields,_tmpCalculationSheetBack,_tmpFormula,_tmpFormulaDetails,_tmpType,_tmpRemarks,_tmpBook,_tmpWikipediaLink,_tmpResultUnits,_tmpId,_tmpSerId,_tmpResultCalculationJavascript,_tmpResultVariables,_tmpCardName,_tmpIsFavourite);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement is released even if mapping a row fails.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FormulasItem> getFavouriteFormulas(final boolean value) {
    final String _sql = "SELECT * from formulas where is_favourite = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The boolean is converted to the same integer encoding the adapters write, so true matches
    // rows stored with 1.
    final int _tmp = value ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCardDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "card_details");
      final int _cursorIndexOfCalculationSheetHint = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation_sheet_hint");
      final int _cursorIndexOfPresentationFront = CursorUtil.getColumnIndexOrThrow(_cursor, "presentation_front");
      final int _cursorIndexOfInputVariables = CursorUtil.getColumnIndexOrThrow(_cursor, "input_variables");
      final int _cursorIndexOfInputUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "input_units");
      final int _cursorIndexOfInputFields = CursorUtil.getColumnIndexOrThrow(_cursor, "input_fields");
      final int _cursorIndexOfCalculationSheetBack = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation_sheet_back");
      final int _cursorIndexOfFormula = CursorUtil.getColumnIndexOrThrow(_cursor, "formula");
      final int _cursorIndexOfFormulaDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "formula_details");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfBook = CursorUtil.getColumnIndexOrThrow(_cursor, "book");
      final int _cursorIndexOfWikipediaLink = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia_link");
      final int _cursorIndexOfResultUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "result_units");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ser_id");
      final int _cursorIndexOfResultCalculationJavascript = CursorUtil.getColumnIndexOrThrow(_cursor, "result_calculation_javascript");
      final int _cursorIndexOfResultVariables = CursorUtil.getColumnIndexOrThrow(_cursor, "result_variables");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
      final List<FormulasItem> _result = new ArrayList<FormulasItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FormulasItem _item;
        final String _tmpCardDetails;
        _tmpCardDetails = _cursor.getString(_cursorIndexOfCardDetails);
        final String _tmpCalculationSheetHint;
        _tmpCalculationSheetHint = _cursor.getString(_cursorIndexOfCalculationSheetHint);
        final String _tmpPresentationFront;
        _tmpPresentationFront = _cursor.getString(_cursorIndexOfPresentationFront);
        final String _tmpInputVariables;
        _tmpInputVariables = _cursor.getString(_cursorIndexOfInputVariables);
        final String _tmpInputUnits;
        _tmpInputUnits = _cursor.getString(_cursorIndexOfInputUnits);
        final ArrayList<String> _tmpInputFields;
        final String _tmp_1;
        // The query argument already uses _tmp, so the converter temporaries in this method are
        // numbered one higher; the mapping itself is the same as in the other read methods.
        _tmp_1 = _cursor.getString(_cursorIndexOfInputFields);
        _tmpInputFields = __converters.jsonToString(_tmp_1);
        final String _tmpCalculationSheetBack;
        _tmpCalculationSheetBack = _cursor.getString(_cursorIndexOfCalculationSheetBack);
        final String _tmpFormula;
        _tmpFormula = _cursor.getString(_cursorIndexOfFormula);
        final ArrayList<FormulaDescription> _tmpFormulaDetails;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFormulaDetails);
        _tmpFormulaDetails = __converters.jsonToFormulaDescription(_tmp_2);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpRemarks;
        _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        final String _tmpBook;
        _tmpBook = _cursor.getString(_cursorIndexOfBook);
        final String _tmpWikipediaLink;
        _tmpWikipediaLink = _cursor.getString(_cursorIndexOfWikipediaLink);
        final String _tmpResultUnits;
        _tmpResultUnits = _cursor.getString(_cursorIndexOfResultUnits);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpSerId;
        _tmpSerId = _cursor.getInt(_cursorIndexOfSerId);
        final String _tmpResultCalculationJavascript;
        _tmpResultCalculationJavascript = _cursor.getString(_cursorIndexOfResultCalculationJavascript);
        final String _tmpResultVariables;
        _tmpResultVariables = _cursor.getString(_cursorIndexOfResultVariables);
        final String _tmpCardName;
        _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
        final boolean _tmpIsFavourite;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsFavourite);
        // Any nonzero value reads as true, so every row returned by a call with true reads back
        // with isFavourite set.
        _tmpIsFavourite = _tmp_3 != 0;
        _item = new FormulasItem(_tmpCardDetails,_tmpCalculationSheetHint,_tmpPresentationFront,_tmpInputVariables,_tmpInputUnits,_tmpInputFields,_tmpCalculationSheetBack,_tmpFormula,_tmpFormulaDetails,_tmpType,_tmpRemarks,_tmpBook,_tmpWikipediaLink,_tmpResultUnits,_tmpId,_tmpSerId,_tmpResultCalculationJavascript,_tmpResultVariables,_tmpCardName,_tmpIsFavourite);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are cleaned up on every exit path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FormulasItem getFormula(final String value) {
    final String _sql = "SELECT * from formulas where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (value == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, value);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCardDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "card_details");
      final int _cursorIndexOfCalculationSheetHint = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation_sheet_hint");
      final int _cursorIndexOfPresentationFront = CursorUtil.getColumnIndexOrThrow(_cursor, "presentation_front");
      final int _cursorIndexOfInputVariables = CursorUtil.getColumnIndexOrThrow(_cursor, "input_variables");
      final int _cursorIndexOfInputUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "input_units");
      final int _cursorIndexOfInputFields = CursorUtil.getColumnIndexOrThrow(_cursor, "input_fields");
      final int _cursorIndexOfCalculationSheetBack = CursorUtil.getColumnIndexOrThrow(_cursor, "calculation_sheet_back");
      final int _cursorIndexOfFormula = CursorUtil.getColumnIndexOrThrow(_cursor, "formula");
      final int _cursorIndexOfFormulaDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "formula_details");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfBook = CursorUtil.getColumnIndexOrThrow(_cursor, "book");
      final int _cursorIndexOfWikipediaLink = CursorUtil.getColumnIndexOrThrow(_cursor, "wikipedia_link");
      final int _cursorIndexOfResultUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "result_units");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ser_id");
      final int _cursorIndexOfResultCalculationJavascript = CursorUtil.getColumnIndexOrThrow(_cursor, "result_calculation_javascript");
      final int _cursorIndexOfResultVariables = CursorUtil.getColumnIndexOrThrow(_cursor, "result_variables");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
      final FormulasItem _result;
      // Only the first row the cursor yields is mapped, and the query has no ORDER BY. An empty
      // cursor makes moveToFirst return false, which leads to the null result.
      if(_cursor.moveToFirst()) {
        final String _tmpCardDetails;
        _tmpCardDetails = _cursor.getString(_cursorIndexOfCardDetails);
        final String _tmpCalculationSheetHint;
        _tmpCalculationSheetHint = _cursor.getString(_cursorIndexOfCalculationSheetHint);
        final String _tmpPresentationFront;
        _tmpPresentationFront = _cursor.getString(_cursorIndexOfPresentationFront);
        final String _tmpInputVariables;
        _tmpInputVariables = _cursor.getString(_cursorIndexOfInputVariables);
        final String _tmpInputUnits;
        _tmpInputUnits = _cursor.getString(_cursorIndexOfInputUnits);
        final ArrayList<String> _tmpInputFields;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfInputFields);
        _tmpInputFields = __converters.jsonToString(_tmp);
        final String _tmpCalculationSheetBack;
        _tmpCalculationSheetBack = _cursor.getString(_cursorIndexOfCalculationSheetBack);
        final String _tmpFormula;
        _tmpFormula = _cursor.getString(_cursorIndexOfFormula);
        final ArrayList<FormulaDescription> _tmpFormulaDetails;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFormulaDetails);
        _tmpFormulaDetails = __converters.jsonToFormulaDescription(_tmp_1);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpRemarks;
        _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        final String _tmpBook;
        _tmpBook = _cursor.getString(_cursorIndexOfBook);
        final String _tmpWikipediaLink;
        _tmpWikipediaLink = _cursor.getString(_cursorIndexOfWikipediaLink);
        final String _tmpResultUnits;
        _tmpResultUnits = _cursor.getString(_cursorIndexOfResultUnits);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpSerId;
        _tmpSerId = _cursor.getInt(_cursorIndexOfSerId);
        final String _tmpResultCalculationJavascript;
        _tmpResultCalculationJavascript = _cursor.getString(_cursorIndexOfResultCalculationJavascript);
        final String _tmpResultVariables;
        _tmpResultVariables = _cursor.getString(_cursorIndexOfResultVariables);
        final String _tmpCardName;
        _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
        final boolean _tmpIsFavourite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp_2 != 0;
        // Built with the same argument order as in the list-returning queries.
        _result = new FormulasItem(_tmpCardDetails,_tmpCalculationSheetHint,_tmpPresentationFront,_tmpInputVariables,_tmpInputUnits,_tmpInputFields,_tmpCalculationSheetBack,_tmpFormula,_tmpFormulaDetails,_tmpType,_tmpRemarks,_tmpBook,_tmpWikipediaLink,_tmpResultUnits,_tmpId,_tmpSerId,_tmpResultCalculationJavascript,_tmpResultVariables,_tmpCardName,_tmpIsFavourite);
      } else {
        // No matching row gives null rather than an exception, so callers must check the result
        // before using it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool whether a row was found, none
      // was found, or mapping threw.
      _cursor.close();
      _statement.release();
    }
  }
}
