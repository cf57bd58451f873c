/*
 * Implements the HydraRoomDB Room database with four tables (ProfileEvent, UserEvent, UserProfile
 * and ClientSecret) at schema version 1. createOpenHelper supplies a delegate that creates, drops
 * and validates those tables and records the identity hash; Room's open helper calls this delegate
 * when the file is created, opened or migrated. Both DAOs are built lazily on first request and
 * then shared. clearAllTables empties every table in one transaction, and the last three overrides
 * tell Room there are no auto migrations and which type converters each DAO requires.
 */
package com.telverix.hydra.android.sdk.database.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.storage.ClientSecretDao;
import app.storage.ClientSecretDaoImpl;
import app.storage.UserEventDao;
import app.storage.UserEventDaoImpl;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HydraRoomDB_Impl extends HydraRoomDB {
    /**
     * Volatile so that a DAO assigned inside the synchronized block is seen fully constructed by
     * threads that read it on the unlocked fast path.
     */
    private volatile UserEventDao eventDao;

    private volatile ClientSecretDao profileDao;

    @Override
    public ClientSecretDao getProfileDao() {
        if (profileDao != null) {
            return profileDao;
        } else {
            synchronized(this) {
                if(profileDao == null) {
                    profileDao = new ClientSecretDaoImpl(this);
                }
                return profileDao;
            }
        }
    }

    @Override
    public UserEventDao getEventDao() {
        if (eventDao != null) {
            return eventDao;
        } else {
            synchronized(this) {
                if(eventDao == null) {
                    eventDao = new UserEventDaoImpl(this);
                }
                return eventDao;
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // No shadow or view tables are mapped, so the tracker watches exactly the four entity
        // tables, and writes to any of them invalidate observers of that table.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "ProfileEvent","UserEvent","UserProfile","ClientSecret");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, because the deletes and VACUUM below can block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All four DELETEs share one transaction, so on failure no table is left half-cleared;
            // endTransaction in finally commits only if setTransactionSuccessful was reached.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ProfileEvent`");
            _db.execSQL("DELETE FROM `UserEvent`");
            _db.execSQL("DELETE FROM `UserProfile`");
            _db.execSQL("DELETE FROM `ClientSecret`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A FULL checkpoint moves the write-ahead log into the main file before compaction;
            // the cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so compaction runs only when no outer
            // transaction is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version; a stored version that differs sends Room through migration,
        // or through dropAllTables when that is allowed.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `ProfileEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `data` TEXT, `created_at` INTEGER)");
                // UserEvent is keyed by the text event_id, and every column is NOT NULL, so an
                // insert missing any field fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS `UserEvent` (`event_id` TEXT NOT NULL, `request_id` TEXT NOT NULL, `cuid` TEXT NOT NULL, `event_category` TEXT NOT NULL, `event_name` TEXT NOT NULL, `event_data` TEXT NOT NULL, `created_at` TEXT NOT NULL, PRIMARY KEY(`event_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `UserProfile` (`id` INTEGER, `data` TEXT, PRIMARY KEY(`id`))");
                // One ClientSecret row per account_id; writing a second row for the same account
                // hits the primary key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ClientSecret` (`account_id` TEXT NOT NULL, `client_id` TEXT NOT NULL, `client_secret` TEXT NOT NULL, PRIMARY KEY(`account_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room reads this fixed row at id 42 on later opens and compares the stored hash
                // with the expected one to detect a schema changed without a version bump.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1d87fd26dbbb739a85c89389c467e8a9')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Runs on destructive migration; the tables are dropped first, and the registered
                // callbacks are told afterwards so they can react to the emptied database.
                db.execSQL("DROP TABLE IF EXISTS `ProfileEvent`");
                db.execSQL("DROP TABLE IF EXISTS `UserEvent`");
                db.execSQL("DROP TABLE IF EXISTS `UserProfile`");
                db.execSQL("DROP TABLE IF EXISTS `ClientSecret`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The open database is stored and the invalidation tracker started before user
                // callbacks run, so those callbacks already see a tracked connection.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Clears any full-text sync triggers left by migration; none of the four tables
                // here is a full-text table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each block builds the expected TableInfo from the entity definition, reads the
                // actual one from the file, and compares them; a primary key position of 1 marks
                // the key column, and the boolean marks NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsProfileEvent = new HashMap<String, TableInfo.Column>(3);
                _columnsProfileEvent.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProfileEvent.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProfileEvent.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysProfileEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesProfileEvent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoProfileEvent = new TableInfo("ProfileEvent", _columnsProfileEvent, _foreignKeysProfileEvent, _indicesProfileEvent);
                final TableInfo _existingProfileEvent = TableInfo.read(db, "ProfileEvent");
                // Returns on the first mismatch with both descriptions, so, for example, if
                // UserEvent lacked NOT NULL on cuid, the check stops at UserEvent and never
                // inspects UserProfile or ClientSecret.
                if (! _infoProfileEvent.equals(_existingProfileEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "ProfileEvent(com.telverix.hydra.android.sdk.database.entity.ProfileEvent).\n"
                            + " Expected:\n" + _infoProfileEvent + "\n"
                            + " Found:\n" + _existingProfileEvent);
                }
                final HashMap<String, TableInfo.Column> _columnsUserEvent = new HashMap<String, TableInfo.Column>(7);
                _columnsUserEvent.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEvent.put("request_id", new TableInfo.Column("request_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEvent.put("cuid", new TableInfo.Column("cuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEvent.put("event_category", new TableInfo.Column("event_category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEvent.put("event_name", new TableInfo.Column("event_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEvent.put("event_data", new TableInfo.Column("event_data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEvent.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserEvent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserEvent = new TableInfo("UserEvent", _columnsUserEvent, _foreignKeysUserEvent, _indicesUserEvent);
                final TableInfo _existingUserEvent = TableInfo.read(db, "UserEvent");
                if (! _infoUserEvent.equals(_existingUserEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "UserEvent(com.telverix.hydra.android.sdk.database.entity.UserEvent).\n"
                            + " Expected:\n" + _infoUserEvent + "\n"
                            + " Found:\n" + _existingUserEvent);
                }
                final HashMap<String, TableInfo.Column> _columnsUserProfile = new HashMap<String, TableInfo.Column>(2);
                _columnsUserProfile.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserProfile.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserProfile = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserProfile = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserProfile = new TableInfo("UserProfile", _columnsUserProfile, _foreignKeysUserProfile, _indicesUserProfile);
                final TableInfo _existingUserProfile = TableInfo.read(db, "UserProfile");
                if (! _infoUserProfile.equals(_existingUserProfile)) {
                    return new RoomOpenHelper.ValidationResult(false, "UserProfile(com.telverix.hydra.android.sdk.database.entity.UserProfile).\n"
                            + " Expected:\n" + _infoUserProfile + "\n"
                            + " Found:\n" + _existingUserProfile);
                }
                final HashMap<String, TableInfo.Column> _columnsClientSecret = new HashMap<String, TableInfo.Column>(3);
                _columnsClientSecret.put("account_id", new TableInfo.Column("account_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClientSecret.put("client_id", new TableInfo.Column("client_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsClientSecret.put("client_secret", new TableInfo.Column("client_secret", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysClientSecret = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesClientSecret = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoClientSecret = new TableInfo("ClientSecret", _columnsClientSecret, _foreignKeysClientSecret, _indicesClientSecret);
                final TableInfo _existingClientSecret = TableInfo.read(db, "ClientSecret");
                if (! _infoClientSecret.equals(_existingClientSecret)) {
                    return new RoomOpenHelper.ValidationResult(false, "ClientSecret(com.telverix.hydra.android.sdk.database.entity.ClientSecret).\n"
                            + " Expected:\n" + _infoClientSecret + "\n"
                            + " Found:\n" + _existingClientSecret);
                }
                // Reached only after all four tables match the expected schema.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1d87fd26dbbb739a85c89389c467e8a9", "400694c0873753656a3d5a6fbefde164");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        // The delegate is wrapped in the configured SQLite helper factory, so the file name and
        // factory come from the builder's configuration.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations are declared, so moving off version 1 depends on manually
        // supplied migrations or destructive fallback.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty because there are no auto migrations that need specs.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Lists the converters each DAO needs, so Room can verify at build time that the caller
        // supplied every one of them.
        _typeConvertersMap.put(UserEventDao.class, UserEventDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(ClientSecretDao.class, ClientSecretDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
