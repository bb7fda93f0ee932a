/*
 * Opens and manages the SQLite database that holds the toeic_score and quiz_score tables at schema
 * version 1. createOpenHelper wires a RoomOpenHelper delegate that creates, drops and checks the
 * tables and relays lifecycle events to any registered callbacks, then asks the configured factory
 * for the helper. createInvalidationTracker registers both tables for change tracking. The DAO
 * getters create one shared instance each on first use, and clearAllTables empties both tables and
 * then compacts the file.
 */
package com.garrino.toeicworld.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScoreDatabase_Impl extends ScoreDatabase {
  // volatile lets the unlocked null check in the getter see a fully constructed DAO published by
  // another thread.
  private volatile ToeicScoreDao _toeicScoreDao;

  private volatile QuizScoreDao _quizScoreDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1, which the open helper uses as the database version
    // when deciding whether to create or migrate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS keeps a rerun from failing on tables that already exist. id is the only
        // nullable column, so inserts may leave it out and get an AUTOINCREMENT key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `toeic_score` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_id` INTEGER NOT NULL, `quiz_id` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `score_part_1` REAL NOT NULL, `score_max_part_1` REAL NOT NULL, `score_part_2` REAL NOT NULL, `score_max_part_2` REAL NOT NULL, `score_part_3` REAL NOT NULL, `score_max_part_3` REAL NOT NULL, `score_part_4` REAL NOT NULL, `score_max_part_4` REAL NOT NULL, `score_part_5` REAL NOT NULL, `score_max_part_5` REAL NOT NULL, `score_part_6` REAL NOT NULL, `score_max_part_6` REAL NOT NULL, `score_part_7` REAL NOT NULL, `score_max_part_7` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `quiz_score` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_id` INTEGER NOT NULL, `quiz_id` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `score` REAL NOT NULL, `score_max` REAL NOT NULL)");
        // room_master_table records the schema identity hash. On later opens Room compares it with
        // the first hash passed to RoomOpenHelper below, which is the same string.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ca5ebbd350ebf32e83388d0f2f6eed4e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped, not room_master_table, and callbacks hear of the
        // destructive migration after the drops.
        _db.execSQL("DROP TABLE IF EXISTS `toeic_score`");
        _db.execSQL("DROP TABLE IF EXISTS `quiz_score`");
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
        // The database handle is stored and the invalidation tracker initialised before any
        // callback's onOpen runs.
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
        // Removes FTS sync triggers before migrations run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, not-null flag and primary key position. id is nullable
        // with position 1, and every other column is NOT NULL with position 0. This layout must
        // describe the same columns as the CREATE TABLE statement above, since TableInfo.read
        // reports what that statement built.
        final HashMap<String, TableInfo.Column> _columnsToySRPT = new HashMap<String, TableInfo.Column>(18);
        _columnsToySRPT.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("quiz_id", new TableInfo.Column("quiz_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_part_1", new TableInfo.Column("score_part_1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_max_part_1", new TableInfo.Column("score_max_part_1", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_part_2", new TableInfo.Column("score_part_2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_max_part_2", new TableInfo.Column("score_max_part_2", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_part_3", new TableInfo.Column("score_part_3", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_max_part_3", new TableInfo.Column("score_max_part_3", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_part_4", new TableInfo.Column("score_part_4", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_max_part_4", new TableInfo.Column("score_max_part_4", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_part_5", new TableInfo.Column("score_part_5", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_max_part_5", new TableInfo.Column("score_max_part_5", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_part_6", new TableInfo.Column("score_part_6", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_max_part_6", new TableInfo.Column("score_max_part_6", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_part_7", new TableInfo.Column("score_part_7", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToySRPT.put("score_max_part_7", new TableInfo.Column("score_max_part_7", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysToySRPT = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesToySRPT = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoToySRPT = new TableInfo("toeic_score", _columnsToySRPT, _foreignKeysToySRPT, _indicesToySRPT);
        final TableInfo _existingToySRPT = TableInfo.read(_db, "toeic_score");
        // toeic_score is checked first; on a mismatch quiz_score is never checked, and the result
        // carries the expected and found descriptions for Room to report.
        if (! _infoToySRPT.equals(_existingToySRPT)) {
          return new RoomOpenHelper.ValidationResult(false, "toeic_score(com.garrino.toeicworld.data.entity.ToeicScoreEntity).\n"
                  + " Expected:\n" + _infoToySRPT + "\n"
                  + " Found:\n" + _existingToySRPT);
        }
        // Same check for quiz_score, with the six columns from its CREATE TABLE statement.
        final HashMap<String, TableInfo.Column> _columnsWjmKbN = new HashMap<String, TableInfo.Column>(6);
        _columnsWjmKbN.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWjmKbN.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWjmKbN.put("quiz_id", new TableInfo.Column("quiz_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWjmKbN.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWjmKbN.put("score", new TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWjmKbN.put("score_max", new TableInfo.Column("score_max", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWjmKbN = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWjmKbN = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWjmKbN = new TableInfo("quiz_score", _columnsWjmKbN, _foreignKeysWjmKbN, _indicesWjmKbN);
        final TableInfo _existingWjmKbN = TableInfo.read(_db, "quiz_score");
        if (! _infoWjmKbN.equals(_existingWjmKbN)) {
          return new RoomOpenHelper.ValidationResult(false, "quiz_score(com.garrino.toeicworld.data.entity.QuizScoreEntity).\n"
                  + " Expected:\n" + _infoWjmKbN + "\n"
                  + " Found:\n" + _existingWjmKbN);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ca5ebbd350ebf32e83388d0f2f6eed4e", "cd5a9812e07caa053e036f89cbbc699d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no FTS shadow tables or views, both maps are empty and only the two named tables are
    // watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "toeic_score","quiz_score");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction, so a failure in either leaves both tables unchanged.
      _db.execSQL("DELETE FROM `toeic_score`");
      _db.execSQL("DELETE FROM `quiz_score`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending pages back to the main
      // file, and VACUUM then shrinks it. VACUUM is skipped while an outer transaction is still
      // open because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converters its implementation needs; both lists are empty.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ToeicScoreDao.class, ToeicScoreDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(QuizScoreDao.class, QuizScoreDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ToeicScoreDao getToeicScoreDao() {
    if (_toeicScoreDao != null) {
      return _toeicScoreDao;
    } else {
      synchronized(this) {
        if(_toeicScoreDao == null) {
          _toeicScoreDao = new ToeicScoreDao_Impl(this);
        }
        return _toeicScoreDao;
      }
    }
  }

  @Override
  public QuizScoreDao getQuizScoreDao() {
    if (_quizScoreDao != null) {
      return _quizScoreDao;
    } else {
      synchronized(this) {
        if(_quizScoreDao == null) {
          _quizScoreDao = new QuizScoreDao_Impl(this);
        }
        return _quizScoreDao;
      }
    }
  }
}
