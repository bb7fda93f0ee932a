/*
 * Stores and reads score rows in the toeic_score table through a shared RoomDatabase handle. The
 * insert path binds every field of an entity into one INSERT OR REPLACE statement inside a
 * transaction. Both getLast overloads run a SELECT, find each column by name and rebuild each row
 * as an entity through its constructor, then set the id separately. Each read closes its cursor
 * and releases its pooled query in a finally block. The database handle and insertion adapter are
 * set once in the constructor and shared by every call.
 */
package com.garrino.toeicworld.data.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garrino.toeicworld.data.entity.ToeicScoreEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ToeicScoreDao_Impl implements ToeicScoreDao {
  /**
   * Database every query and the insert run against, fixed at construction.
   */
  private final RoomDatabase __db;

  /**
   * Holds the insert SQL and the binding rules; it is built in the constructor because it needs
   * the database handle.
   */
  private final EntityInsertionAdapter<ToeicScoreEntity> __insertionAdapterOfToeicScoreEntity;

  public ToeicScoreDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfToeicScoreEntity = new EntityInsertionAdapter<ToeicScoreEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that clashes on a unique key replaces the stored row instead of
        // failing the insert. The 18 placeholders match the 18 bind positions used below.
        return "INSERT OR REPLACE INTO `toeic_score` (`id`,`user_id`,`quiz_id`,`created_at`,`score_part_1`,`score_max_part_1`,`score_part_2`,`score_max_part_2`,`score_part_3`,`score_max_part_3`,`score_part_4`,`score_max_part_4`,`score_part_5`,`score_max_part_5`,`score_part_6`,`score_max_part_6`,`score_part_7`,`score_max_part_7`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ToeicScoreEntity value) {
        // A null id is bound as SQL NULL, since bindLong cannot take a null Integer.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Positions are 1-based and follow the column list, so the user id is 2. Each part then
        // takes a score and its max in turn: part 1 uses 5 and 6, and part 7 ends at 17 and 18.
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getQuizId());
        stmt.bindLong(4, value.getCreatedAt());
        stmt.bindDouble(5, value.getScorePart1());
        stmt.bindDouble(6, value.getScoreMaxPart1());
        stmt.bindDouble(7, value.getScorePart2());
        stmt.bindDouble(8, value.getScoreMaxPart2());
        stmt.bindDouble(9, value.getScorePart3());
        stmt.bindDouble(10, value.getScoreMaxPart3());
        stmt.bindDouble(11, value.getScorePart4());
        stmt.bindDouble(12, value.getScoreMaxPart4());
        stmt.bindDouble(13, value.getScorePart5());
        stmt.bindDouble(14, value.getScoreMaxPart5());
        stmt.bindDouble(15, value.getScorePart6());
        stmt.bindDouble(16, value.getScoreMaxPart6());
        stmt.bindDouble(17, value.getScorePart7());
        stmt.bindDouble(18, value.getScoreMaxPart7());
      }
    };
  }

  @Override
  public long insert(ToeicScoreEntity toeicScore) {
    // Room throws here if the call is made inside a suspending transaction, before any transaction
    // is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfToeicScoreEntity.insertAndReturnId(toeicScore);
      // Only this marks the transaction to commit. If insertAndReturnId throws, endTransaction in
      // the finally block rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the row with the highest created_at for this user and quiz, or null when none exists.
   */
  @Override
  public ToeicScoreEntity getLast(int userId, int quizId) {
    final String _sql = "SELECT * FROM toeic_score  WHERE user_id=? AND quiz_id=? ORDER BY created_at DESC LIMIT 1";
    // The query object comes from a pool, sized for two arguments, and is returned to it by
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Argument order must match the placeholders: user_id is 1 and quiz_id is 2.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, quizId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter. A missing
      // column throws at once.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfQuizId = CursorUtil.getColumnIndexOrThrow(_cursor, "quiz_id");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfScorePart1 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_1");
      final int _cursorIndexOfScoreMaxPart1 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_1");
      final int _cursorIndexOfScorePart2 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_2");
      final int _cursorIndexOfScoreMaxPart2 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_2");
      final int _cursorIndexOfScorePart3 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_3");
      final int _cursorIndexOfScoreMaxPart3 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_3");
      final int _cursorIndexOfScorePart4 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_4");
      final int _cursorIndexOfScoreMaxPart4 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_4");
      final int _cursorIndexOfScorePart5 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_5");
      final int _cursorIndexOfScoreMaxPart5 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_5");
      final int _cursorIndexOfScorePart6 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_6");
      final int _cursorIndexOfScoreMaxPart6 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_6");
      final int _cursorIndexOfScorePart7 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_7");
      final int _cursorIndexOfScoreMaxPart7 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_7");
      final ToeicScoreEntity _result;
      // LIMIT 1 means at most one row is returned. An empty result makes moveToFirst false, so the
      // method returns null.
      if (_cursor.moveToFirst()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpQuizId;
        _tmpQuizId = _cursor.getInt(_cursorIndexOfQuizId);
        final int _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
        final float _tmpScorePart1;
        _tmpScorePart1 = _cursor.getFloat(_cursorIndexOfScorePart1);
        final float _tmpScoreMaxPart1;
        _tmpScoreMaxPart1 = _cursor.getFloat(_cursorIndexOfScoreMaxPart1);
        final float _tmpScorePart2;
        _tmpScorePart2 = _cursor.getFloat(_cursorIndexOfScorePart2);
        final float _tmpScoreMaxPart2;
        _tmpScoreMaxPart2 = _cursor.getFloat(_cursorIndexOfScoreMaxPart2);
        final float _tmpScorePart3;
        _tmpScorePart3 = _cursor.getFloat(_cursorIndexOfScorePart3);
        final float _tmpScoreMaxPart3;
        _tmpScoreMaxPart3 = _cursor.getFloat(_cursorIndexOfScoreMaxPart3);
        final float _tmpScorePart4;
        _tmpScorePart4 = _cursor.getFloat(_cursorIndexOfScorePart4);
        final float _tmpScoreMaxPart4;
        _tmpScoreMaxPart4 = _cursor.getFloat(_cursorIndexOfScoreMaxPart4);
        final float _tmpScorePart5;
        _tmpScorePart5 = _cursor.getFloat(_cursorIndexOfScorePart5);
        final float _tmpScoreMaxPart5;
        _tmpScoreMaxPart5 = _cursor.getFloat(_cursorIndexOfScoreMaxPart5);
        final float _tmpScorePart6;
        _tmpScorePart6 = _cursor.getFloat(_cursorIndexOfScorePart6);
        final float _tmpScoreMaxPart6;
        _tmpScoreMaxPart6 = _cursor.getFloat(_cursorIndexOfScoreMaxPart6);
        final float _tmpScorePart7;
        _tmpScorePart7 = _cursor.getFloat(_cursorIndexOfScorePart7);
        final float _tmpScoreMaxPart7;
        _tmpScoreMaxPart7 = _cursor.getFloat(_cursorIndexOfScoreMaxPart7);
        // The constructor takes no id, so the id is filled in afterwards by setId.
        _result = new ToeicScoreEntity(_tmpUserId,_tmpQuizId,_tmpCreatedAt,_tmpScorePart1,_tmpScoreMaxPart1,_tmpScorePart2,_tmpScoreMaxPart2,_tmpScorePart3,_tmpScoreMaxPart3,_tmpScorePart4,_tmpScoreMaxPart4,_tmpScorePart5,_tmpScoreMaxPart5,_tmpScorePart6,_tmpScoreMaxPart6,_tmpScorePart7,_tmpScoreMaxPart7);
        final Integer _tmpId;
        // A NULL id becomes a null Integer instead of being passed through getInt.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both steps run on every exit, whether the method returns a row, returns null or throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the user's latest row for each quiz, oldest first. The list is empty, never null, when
   * nothing matches.
   */
  @Override
  public List<ToeicScoreEntity> getLast(int userId) {
    // The subquery keeps the largest id per quiz_id for this user, and the outer query sorts those
    // rows by created_at ascending. For example, rows id 3 and 7 for quiz 1 and id 4 for quiz 2
    // give ids 7 and 4, ordered by their created_at.
    final String _sql = "SELECT * FROM toeic_score WHERE id IN (SELECT max(id) FROM toeic_score WHERE user_id = ? GROUP BY quiz_id) ORDER BY created_at";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfQuizId = CursorUtil.getColumnIndexOrThrow(_cursor, "quiz_id");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfScorePart1 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_1");
      final int _cursorIndexOfScoreMaxPart1 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_1");
      final int _cursorIndexOfScorePart2 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_2");
      final int _cursorIndexOfScoreMaxPart2 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_2");
      final int _cursorIndexOfScorePart3 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_3");
      final int _cursorIndexOfScoreMaxPart3 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_3");
      final int _cursorIndexOfScorePart4 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_4");
      final int _cursorIndexOfScoreMaxPart4 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_4");
      final int _cursorIndexOfScorePart5 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_5");
      final int _cursorIndexOfScoreMaxPart5 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_5");
      final int _cursorIndexOfScorePart6 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_6");
      final int _cursorIndexOfScoreMaxPart6 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_6");
      final int _cursorIndexOfScorePart7 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_part_7");
      final int _cursorIndexOfScoreMaxPart7 = CursorUtil.getColumnIndexOrThrow(_cursor, "score_max_part_7");
      // Sized from getCount, one row per quiz.
      final List<ToeicScoreEntity> _result = new ArrayList<ToeicScoreEntity>(_cursor.getCount());
      // The cursor starts before the first row, so this loop visits every row. With no rows it
      // exits at once and returns the empty list.
      while(_cursor.moveToNext()) {
        final ToeicScoreEntity _item;
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpQuizId;
        _tmpQuizId = _cursor.getInt(_cursorIndexOfQuizId);
        final int _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
        final float _tmpScorePart1;
        _tmpScorePart1 = _cursor.getFloat(_cursorIndexOfScorePart1);
        final float _tmpScoreMaxPart1;
        _tmpScoreMaxPart1 = _cursor.getFloat(_cursorIndexOfScoreMaxPart1);
        final float _tmpScorePart2;
        _tmpScorePart2 = _cursor.getFloat(_cursorIndexOfScorePart2);
        final float _tmpScoreMaxPart2;
        _tmpScoreMaxPart2 = _cursor.getFloat(_cursorIndexOfScoreMaxPart2);
        final float _tmpScorePart3;
        _tmpScorePart3 = _cursor.getFloat(_cursorIndexOfScorePart3);
        final float _tmpScoreMaxPart3;
        _tmpScoreMaxPart3 = _cursor.getFloat(_cursorIndexOfScoreMaxPart3);
        final float _tmpScorePart4;
        _tmpScorePart4 = _cursor.getFloat(_cursorIndexOfScorePart4);
        final float _tmpScoreMaxPart4;
        _tmpScoreMaxPart4 = _cursor.getFloat(_cursorIndexOfScoreMaxPart4);
        final float _tmpScorePart5;
        _tmpScorePart5 = _cursor.getFloat(_cursorIndexOfScorePart5);
        final float _tmpScoreMaxPart5;
        _tmpScoreMaxPart5 = _cursor.getFloat(_cursorIndexOfScoreMaxPart5);
        final float _tmpScorePart6;
        _tmpScorePart6 = _cursor.getFloat(_cursorIndexOfScorePart6);
        final float _tmpScoreMaxPart6;
        _tmpScoreMaxPart6 = _cursor.getFloat(_cursorIndexOfScoreMaxPart6);
        final float _tmpScorePart7;
        _tmpScorePart7 = _cursor.getFloat(_cursorIndexOfScorePart7);
        final float _tmpScoreMaxPart7;
        _tmpScoreMaxPart7 = _cursor.getFloat(_cursorIndexOfScoreMaxPart7);
        _item = new ToeicScoreEntity(_tmpUserId,_tmpQuizId,_tmpCreatedAt,_tmpScorePart1,_tmpScoreMaxPart1,_tmpScorePart2,_tmpScoreMaxPart2,_tmpScorePart3,_tmpScoreMaxPart3,_tmpScorePart4,_tmpScoreMaxPart4,_tmpScorePart5,_tmpScoreMaxPart5,_tmpScorePart6,_tmpScoreMaxPart6,_tmpScorePart7,_tmpScoreMaxPart7);
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Every column maps to a number, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
