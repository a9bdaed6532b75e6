/*
 * Room-backed implementation of the block/allow database with four tables: `user`, `block_type`,
 * `domain` and `version_data`. `createOpenHelper` supplies the callback that creates the schema on
 * first open, enables foreign keys and checks the on-disk schema against the expected one on every
 * open. DAO accessors lazily build one DAO per database object, sharing this instance as their
 * executor of SQL. `clearAllTables` empties every table in one transaction and then compacts the
 * file.
 */
package com.obridex.androidservice.filter;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BlockAllowDatabaseWrapper_CEBlockAllowDatabase_Impl extends BlockAllowDatabaseWrapper.CEBlockAllowDatabase {
    /**
     * Each DAO field is volatile so a DAO assigned inside the synchronized block is fully visible
     * to threads that read it without taking the lock.
     */
    public volatile DBBlockTypeDaoImpl dbBlockTypeDaoInstance;

    public volatile DomainDao_Impl domainDaoInstance;

    public volatile UserDao_Impl userDaoInstance;

    public volatile VersionDataDao_Impl versionDataDaoInstance;

    @Override
    public final void clearAllTables() {
        // This is blocking disk I/O, so calling it on the main thread is rejected.
        assertNotMainThread();
        SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            // Deferring foreign-key checks to commit lets the deletes run in any order without
            // failing on a row that still references a parent within the transaction.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            // Child tables `domain` and `version_data` are emptied before their parents `user` and
            // `block_type`.
            _db.execSQL("DELETE FROM `domain`");
            _db.execSQL("DELETE FROM `version_data`");
            _db.execSQL("DELETE FROM `user`");
            _db.execSQL("DELETE FROM `block_type`");
            setTransactionSuccessful();
        } finally {
            // `endTransaction` runs in `finally`, so a failed delete rolls back instead of leaving
            // the transaction open.
            endTransaction();
            // The full WAL checkpoint writes committed pages back into the main file, so the
            // following VACUUM can shrink it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when a caller's outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views exist, so both maps stay empty; only the four listed
        // tables are observed for changes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","block_type","domain","version_data");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1 is passed to the delegate. RoomOpenHelper compares the identity hash
        // given at the end of this constructor with the one stored in `room_master_table` to
        // detect a schema change.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // The `user` row id is autoincremented. The unique index on `username` allows each
                // non-null name once.
                db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT)");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_id` ON `user` (`id`)");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_username` ON `user` (`username`)");
                // `enum_id` is supplied by the caller, not generated. The unique `precedence`
                // index means two block types can never share a precedence value.
                db.execSQL("CREATE TABLE IF NOT EXISTS `block_type` (`enum_id` INTEGER NOT NULL, `precedence` INTEGER NOT NULL, PRIMARY KEY(`enum_id`))");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_block_type_enum_id` ON `block_type` (`enum_id`)");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_block_type_precedence` ON `block_type` (`precedence`)");
                // Each domain row belongs to one user and optionally one block type. Both foreign
                // keys use NO ACTION, so deleting a referenced parent fails while foreign keys are
                // enforced.
                db.execSQL("CREATE TABLE IF NOT EXISTS `domain` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `fk_user_id` INTEGER NOT NULL, `fk_block_type_id` INTEGER, FOREIGN KEY(`fk_user_id`) REFERENCES `user`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`fk_block_type_id`) REFERENCES `block_type`(`enum_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_domain_fk_user_id` ON `domain` (`fk_user_id`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_domain_fk_block_type_id` ON `domain` (`fk_block_type_id`)");
                // Uniqueness covers the triple (name, user, block type). SQLite treats NULLs as
                // distinct here, so rows with a null name or null block type can repeat.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_domain_name_fk_user_id_fk_block_type_id` ON `domain` (`name`, `fk_user_id`, `fk_block_type_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `version_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fk_user_id` INTEGER NOT NULL, `version` INTEGER NOT NULL, FOREIGN KEY(`fk_user_id`) REFERENCES `user`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                // The unique `fk_user_id` index allows at most one version row per user.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_version_data_fk_user_id` ON `version_data` (`fk_user_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity hash that later opens compare against to decide
                // whether a migration is needed.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ce97a1b0d20bdc9a739b791057490c91')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `user`");
                db.execSQL("DROP TABLE IF EXISTS `block_type`");
                db.execSQL("DROP TABLE IF EXISTS `domain`");
                db.execSQL("DROP TABLE IF EXISTS `version_data`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // The database handle is stored before anything else, so later steps and callbacks
                // see an open database.
                mDatabase = db;
                // SQLite leaves foreign keys off per connection, so they must be switched on at
                // each open for the NO ACTION constraints to apply.
                db.execSQL("PRAGMA foreign_keys = ON");
                // The invalidation tracker is set up before user callbacks run, so a callback that
                // queries already gets change tracking.
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes full-text-search sync triggers before migrating; this schema declares no
                // FTS tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public final void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(2);
                // Column arguments are name, type, NOT NULL and primary-key position. For example,
                // `id` is INTEGER, NOT NULL and key position 1, while `username` is nullable with
                // position 0, meaning not part of the key.
                _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(2);
                _indicesUser.add(new TableInfo.Index("index_user_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
                _indicesUser.add(new TableInfo.Index("index_user_username", true, Arrays.asList("username"), Arrays.asList("ASC")));
                final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
                // `TableInfo.read` inspects the live table. A table created by an older schema
                // without the `username` index, for example, would fail this equality.
                final TableInfo _existingUser = TableInfo.read(db, "user");
                if (!_infoUser.equals(_existingUser)) {
                    return new RoomOpenHelper.ValidationResult(false, "user(com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.User).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
                final HashMap<String, TableInfo.Column> _columnsBlockType = new HashMap<String, TableInfo.Column>(2);
                _columnsBlockType.put("enum_id", new TableInfo.Column("enum_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBlockType.put("precedence", new TableInfo.Column("precedence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBlockType = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBlockType = new HashSet<TableInfo.Index>(2);
                _indicesBlockType.add(new TableInfo.Index("index_block_type_enum_id", true, Arrays.asList("enum_id"), Arrays.asList("ASC")));
                _indicesBlockType.add(new TableInfo.Index("index_block_type_precedence", true, Arrays.asList("precedence"), Arrays.asList("ASC")));
                final TableInfo _infoBlockType = new TableInfo("block_type", _columnsBlockType, _foreignKeysBlockType, _indicesBlockType);
                final TableInfo _existingBlockType = TableInfo.read(db, "block_type");
                if (!_infoBlockType.equals(_existingBlockType)) {
                    return new RoomOpenHelper.ValidationResult(false, "block_type(com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.DBBlockType).\n"
                            + " Expected:\n" + _infoBlockType + "\n"
                            + " Found:\n" + _existingBlockType);
                }
                final HashMap<String, TableInfo.Column> _columnsDomain = new HashMap<String, TableInfo.Column>(4);
                _columnsDomain.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDomain.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDomain.put("fk_user_id", new TableInfo.Column("fk_user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // `fk_block_type_id` is nullable, matching the optional block-type link in the
                // CREATE statement.
                _columnsDomain.put("fk_block_type_id", new TableInfo.Column("fk_block_type_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDomain = new HashSet<TableInfo.ForeignKey>(2);
                _foreignKeysDomain.add(new TableInfo.ForeignKey("user", "NO ACTION", "NO ACTION", Arrays.asList("fk_user_id"), Arrays.asList("id")));
                _foreignKeysDomain.add(new TableInfo.ForeignKey("block_type", "NO ACTION", "NO ACTION", Arrays.asList("fk_block_type_id"), Arrays.asList("enum_id")));
                final HashSet<TableInfo.Index> _indicesDomain = new HashSet<TableInfo.Index>(3);
                _indicesDomain.add(new TableInfo.Index("index_domain_fk_user_id", false, Arrays.asList("fk_user_id"), Arrays.asList("ASC")));
                _indicesDomain.add(new TableInfo.Index("index_domain_fk_block_type_id", false, Arrays.asList("fk_block_type_id"), Arrays.asList("ASC")));
                // The composite unique index lists its three columns in the same order as the
                // CREATE statement; a different order would not compare equal.
                _indicesDomain.add(new TableInfo.Index("index_domain_name_fk_user_id_fk_block_type_id", true, Arrays.asList("name", "fk_user_id", "fk_block_type_id"), Arrays.asList("ASC", "ASC", "ASC")));
                final TableInfo _infoDomain = new TableInfo("domain", _columnsDomain, _foreignKeysDomain, _indicesDomain);
                final TableInfo _existingDomain = TableInfo.read(db, "domain");
                if (!_infoDomain.equals(_existingDomain)) {
                    return new RoomOpenHelper.ValidationResult(false, "domain(com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.Domain).\n"
                            + " Expected:\n" + _infoDomain + "\n"
                            + " Found:\n" + _existingDomain);
                }
                final HashMap<String, TableInfo.Column> _columnsVersionData = new HashMap<String, TableInfo.Column>(3);
                _columnsVersionData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVersionData.put("fk_user_id", new TableInfo.Column("fk_user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVersionData.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVersionData = new HashSet<TableInfo.ForeignKey>(1);
                _foreignKeysVersionData.add(new TableInfo.ForeignKey("user", "NO ACTION", "NO ACTION", Arrays.asList("fk_user_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesVersionData = new HashSet<TableInfo.Index>(1);
                _indicesVersionData.add(new TableInfo.Index("index_version_data_fk_user_id", true, Arrays.asList("fk_user_id"), Arrays.asList("ASC")));
                final TableInfo _infoVersionData = new TableInfo("version_data", _columnsVersionData, _foreignKeysVersionData, _indicesVersionData);
                final TableInfo _existingVersionData = TableInfo.read(db, "version_data");
                if (!_infoVersionData.equals(_existingVersionData)) {
                    return new RoomOpenHelper.ValidationResult(false, "version_data(com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.VersionData).\n"
                            + " Expected:\n" + _infoVersionData + "\n"
                            + " Found:\n" + _existingVersionData);
                }
                // Reached only when all four tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ce97a1b0d20bdc9a739b791057490c91", "b13fd2df490ddcdb9b8ba7e594fea906");
        // The callback above is wrapped into a configuration for this database's context and name.
        // The configured factory then builds the actual helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false, false);
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public final BlockAllowDatabaseWrapper.DBBlockTypeDao dbBlockTypeDao() {
        // Double-checked creation: the unlocked read covers the common case, and the second check
        // under the lock makes concurrent first callers share one instance.
        if (dbBlockTypeDaoInstance != null) {
            return dbBlockTypeDaoInstance;
        } else {
            synchronized(this) {
                if(dbBlockTypeDaoInstance == null) {
                    dbBlockTypeDaoInstance = new DBBlockTypeDaoImpl(this);
                }
                return dbBlockTypeDaoInstance;
            }
        }
    }

    @Override
    public final BlockAllowDatabaseWrapper.DomainDao domainDao() {
        if (domainDaoInstance != null) {
            return domainDaoInstance;
        } else {
            synchronized(this) {
                if(domainDaoInstance == null) {
                    domainDaoInstance = new DomainDao_Impl(this);
                }
                return domainDaoInstance;
            }
        }
    }

    @Override
    public final List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No auto-migrations are declared.
        return Arrays.asList();
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are required, so the returned set is empty.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO interface maps to an empty list, because none of the DAOs needs a type
        // converter.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(BlockAllowDatabaseWrapper.UserDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(BlockAllowDatabaseWrapper.DBBlockTypeDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(BlockAllowDatabaseWrapper.DomainDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(BlockAllowDatabaseWrapper.VersionDataDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final BlockAllowDatabaseWrapper.UserDao userDao() {
        // Follows the same lazily created, locked single-instance pattern as the other DAO
        // accessors.
        if (userDaoInstance != null) {
            return userDaoInstance;
        } else {
            synchronized(this) {
                if(userDaoInstance == null) {
                    userDaoInstance = new UserDao_Impl(this);
                }
                return userDaoInstance;
            }
        }
    }

    @Override
    public final BlockAllowDatabaseWrapper.VersionDataDao versionDataDao() {
        // Follows the same lazily created, locked single-instance pattern as the other DAO
        // accessors.
        if (versionDataDaoInstance != null) {
            return versionDataDaoInstance;
        } else {
            synchronized(this) {
                if(versionDataDaoInstance == null) {
                    versionDataDaoInstance = new VersionDataDao_Impl(this);
                }
                return versionDataDaoInstance;
            }
        }
    }
}
