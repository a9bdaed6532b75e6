/*
 * Stores per-user block and allow domain lists in a Room database, with a shared global user whose
 * rows apply to every user. Each domain row points to a user row and to a block_type row keyed by
 * the BlockType rawValue. Each user has a single version_data row. The database class creates a
 * user on first use and writes every BlockType constant into block_type through upsertBlockTypes.
 * A domain's fk_block_type_id refers to block_type.enum_id.
 */
package com.obridex.androidservice.filter

import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNUSED_PARAMETER", "UNUSED_VARIABLE")
object BlockAllowDatabaseWrapper {
    private const val CURRENT_VERSION = 1
    private const val DB_NAME = "block-allow-database"

    @Entity(
        tableName = "user",
        indices = [Index(value = ["id"], unique = true), Index(value = ["username"], unique = true)])
    /**
     * The unique username index means findByUsername returns at most one row. SQLite still lets
     * several rows hold a NULL username.
     */
    data class User(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0,

        @ColumnInfo(name = "username")
        var username: String?,
    ) {
        companion object {
            /**
             * The same literal is written into the findDomainsForNames query, so renaming it means
             * editing that SQL as well.
             */
            const val CE_GLOBAL_USERNAME = "ObriDexGlobalBlockAllowListUser"
        }
    }

    @Entity(
        tableName = "domain",
        foreignKeys = [
            ForeignKey(entity = User::class, parentColumns = ["id"], childColumns = ["fk_user_id"]),
            ForeignKey(entity = DBBlockType::class, parentColumns = ["enum_id"], childColumns = ["fk_block_type_id"])],
        indices = [
            Index(value = ["fk_user_id"]),
            Index(value = ["fk_block_type_id"]),
            Index(value = ["name", "fk_user_id", "fk_block_type_id"], unique = true)])
    /**
     * The unique index lets one name appear once per user and block type, so a name can be both
     * blocked and allowed for the same user. Rows with a NULL name never collide.
     */
    data class Domain(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0,

        @ColumnInfo(name = "name")
        var name: String?,

        @ColumnInfo(name = "fk_user_id")
        var userID: Long = 0,

        // Stored as the enum's rawValue; DomainInsertAdapter and the query callables convert it
        // (an unknown stored value reads back as Neutral).
        @ColumnInfo(name = "fk_block_type_id")
        var blockType: BlockAllowListRepository.BlockType?
    )

    @Entity(
        tableName = "block_type",
        indices = [Index(value = ["enum_id"], unique = true), Index(value = ["precedence"], unique = true)])
    /**
     * precedence is unique as well as enum_id, so two BlockType constants that share a precedence
     * cannot both be stored.
     */
    data class DBBlockType(
        @PrimaryKey
        @ColumnInfo(name = "enum_id")
        var enumId: Int = 0,
        var precedence: Int = 0
    )

    @Entity(
        tableName = "version_data",
        foreignKeys = [ForeignKey(entity = User::class, parentColumns = ["id"], childColumns = ["fk_user_id"])],
        indices = [Index(value = ["fk_user_id"], unique = true)])
    /**
     * The unique fk_user_id index is what lets VersionDataDao.upsert replace a user's earlier row.
     */
    data class VersionData(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0,

        @ColumnInfo(name = "fk_user_id")
        var userID: Long = 0,

        @ColumnInfo(name = "version")
        var version: Int = 0
    )


    @Dao
    interface UserDao {
        // With IGNORE, an existing username makes this return -1 instead of a row id.
        @Insert(onConflict = OnConflictStrategy.IGNORE)
        suspend fun insert(user: User): Long

        @Query("SELECT * FROM user WHERE username = :username;")
        suspend fun findByUsername(username: String?): User?
    }

    @Dao
    interface DomainDao {
        /**
         * Domains that clash with the name, user and type index are skipped silently, so repeated
         * inserts of a list add only the new rows.
         */
        @Insert(onConflict = OnConflictStrategy.IGNORE)
        suspend fun insertAll(domains: List<Domain>)

        /**
         * Room matches rows by primary key, so the passed Domain objects need ids read back from
         * the database.
         */
        @Delete
        suspend fun deleteDomains(domains: List<Domain>)

        /**
         * Removes the user's rows of every block type, allowed and blocked alike.
         */
        @Query("DELETE FROM domain WHERE fk_user_id = :userID;")
        suspend fun deleteAllForUser(userID: Long)

        /**
         * The value passed as blockTypeID is compared with the fk_block_type_id column, that is
         * with a BlockType's rawValue.
         */
        @Query("""
                SELECT * FROM domain
                WHERE domain.name = :name
                    AND domain.fk_user_id = :userID
                    AND domain.fk_block_type_id = :blockTypeID;
            """)
        suspend fun getDomain(name: String?, userID: Long, blockTypeID: Int): Domain?

        /**
         * Rows of the named user and of the global user whose name is in the list. An empty list
         * matches nothing.
         */
        @Query("""
                SELECT domain.id, domain.name, fk_user_id, fk_block_type_id
                FROM domain
                INNER JOIN block_type ON block_type.enum_id = domain.fk_block_type_id
                INNER JOIN user ON user.id = domain.fk_user_id
                WHERE (user.username = :username OR user.username = 'ObriDexGlobalBlockAllowListUser')
                    AND LOWER(domain.name) in (:names);
            """)
        /**
         * LOWER applies only to the stored name, so callers must pass lower-case names. A stored
         * "Example.com" matches "example.com" but not "Example.com". The same name can come back
         * twice, once from the user and once from the global user.
         */
        suspend fun findDomainsForNames(names: List<String>, username: String?): List<Domain>
    }

    @Dao
    interface DBBlockTypeDao {
        @Insert(onConflict = OnConflictStrategy.IGNORE)
        suspend fun insert(type: DBBlockType): Long

        @Update(onConflict = OnConflictStrategy.IGNORE)
        suspend fun update(type: DBBlockType)

        // Insert first; an ignored insert (-1) means the row exists, so update it instead
        @Transaction
        suspend fun upsert(type: DBBlockType) {
            // An insert can also be ignored for a clash on the unique precedence index. The IGNORE
            // update then skips that row as well.
            if (insert(type) == -1L) {
                update(type)
            }
        }
    }

    @Dao
    interface VersionDataDao {
        // Replaces on the unique fk_user_id, so each user keeps one row with the latest version.
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        suspend fun upsert(versionData: VersionData)

        // 0 when the user has no row yet.
        @Query("""
                SELECT IFNULL(
                    (SELECT version FROM version_data WHERE fk_user_id = :userId), 0) AS version;
            """)
        suspend fun getVersion(userId: Long): Int
    }


    @Database(
        entities = [
            User::class,
            Domain::class,
            DBBlockType::class,
            VersionData::class], version = CURRENT_VERSION, exportSchema = false)
    abstract class CEBlockAllowDatabase : RoomDatabase() {

        companion object {

            @Volatile
            var instance: CEBlockAllowDatabase? = null
            val LOCK = Object()
        }


        abstract fun userDao(): UserDao
        abstract fun domainDao(): DomainDao
        abstract fun dbBlockTypeDao(): DBBlockTypeDao
        abstract fun versionDataDao(): VersionDataDao

        // User Functions

        suspend fun addUserIfNeeded(username: String?): User = withContext(Dispatchers.IO) {
            // A null username never matches, since "username = NULL" is never true in SQL, so each
            // call with null inserts a fresh user.
            var user = userDao().findByUsername(username)
            if (user != null) return@withContext user
            user =
                User(username = username)

            val newRowId: Long = userDao().insert(user)
            user!!.id = newRowId
            user
        }

        // Block Type Functions
        suspend fun upsertBlockTypes() {
            withContext(Dispatchers.IO) {
                // Runs on every call: new constants are inserted, and existing rows keep their
                // rawValue key while their precedence is overwritten with the current value.
                for (blockType: BlockAllowListRepository.BlockType in BlockAllowListRepository.BlockType.values()) {
                    dbBlockTypeDao().upsert(
                        DBBlockType(
                            blockType.rawValue,
                            blockType.precedence
                        ))
                }
            }
        }

    }

}
