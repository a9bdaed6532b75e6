package com.obridex.androidservice.filter

import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Entity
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

    @Entity(tableName = "users")
    data class User(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0,

        @ColumnInfo(name = "username")
        var username: String?,
    ) {
        companion object {
            const val CE_GLOBAL_USERNAME = "ObriDexGlobalBlockAllowListUser"
        }
    }

    @Entity(tableName = "domains")
    data class Domain(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0,

        @ColumnInfo(name = "name")
        var name: String?,

        @ColumnInfo(name = "userID")
        var userID: Long = 0,

        @ColumnInfo(name = "blockType")
        var blockType: BlockAllowListRepository.BlockType?
    )

    @Entity(tableName = "blockTypes")
    data class DBBlockType(
        @PrimaryKey
        var enumId: Int = 0,
        var precedence: Int = 0
    )

    @Entity(tableName = "versionData")
    data class VersionData(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0,

        @ColumnInfo(name = "userID")
        var userID: Long = 0,

        @ColumnInfo(name = "version")
        var version: Int = 0
    )


    @Dao
    interface UserDao {
        @Insert(onConflict = OnConflictStrategy.ABORT)
        suspend fun insert(user: User): Long

        @Query("SELECT * FROM users WHERE username = :username LIMIT 1")
        suspend fun findByUsername(username: String?): User?
    }

    @Dao
    interface DomainDao {
        @Insert(onConflict = OnConflictStrategy.ABORT)
        suspend fun insertAll(domains: List<Domain>)

        @Delete
        suspend fun deleteAll(domains: List<Domain>)

        @Query("SELECT * FROM domains WHERE id = :id")
        suspend fun getDomain(id: Long): Domain

        /**
         * The value passed as precedence is compared with the blockType column, not with the
         * precedence stored in blockTypes.
         */
        @Query("SELECT * FROM domains WHERE name = :name AND userID = :userId AND blockType = :precedence")
        suspend fun getDomainByName(name: String, userId: Long, precedence: Int): List<Domain>

        /**
         * Deletes only rows whose name is both in the list and ends with the given suffix. An
         * empty list matches nothing. SQLite LIKE ignores ASCII case, so the suffix check does
         * too.
         */
        @Query("DELETE FROM domains WHERE name IN (:domains) AND name LIKE '%' || :name")
        suspend fun deleteByName(domains: List<String>, name: String)
    }

    @Dao
    interface DBBlockTypeDao {
        @Insert(onConflict = OnConflictStrategy.IGNORE)
        suspend fun insertBlockType(type: DBBlockType): Long

        @Update(onConflict = OnConflictStrategy.ABORT)
        suspend fun updateBlockType(type: DBBlockType): Int

        // Insert first; an ignored insert (-1) means the row exists, so update it instead
        @Transaction
        suspend fun upsertBlockType(type: DBBlockType) {
            // An IGNORE insert returns -1 when enumId already exists, so only then is the row
            // updated with the new precedence.
            if (insertBlockType(type) == -1L) {
                updateBlockType(type)
            }
        }
    }

    @Dao
    interface VersionDataDao {
        @Insert(onConflict = OnConflictStrategy.ABORT)
        suspend fun insert(data: VersionData)

        @Query("SELECT * FROM versionData WHERE userID = :userId")
        suspend fun getByUserId(userId: Long): VersionData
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
            // SQL never matches `= NULL`, so a null username finds nothing and inserts a new row
            // on every call.
            var user = userDao().findByUsername(username)
            if (user != null) return@withContext user
            user =
                User(username = username)

            val newRowId: Long = userDao().insert(user)
            // Room does not write the generated key back into the object, so the returned User
            // would otherwise keep id 0.
            user!!.id = newRowId
            user
        }

        // Block Type Functions
        suspend fun upsertBlockTypes() {
            withContext(Dispatchers.IO) {
                // Writes one row per enum constant keyed by rawValue. Running it again refreshes
                // each precedence rather than failing on existing keys.
                for (blockType: BlockAllowListRepository.BlockType in BlockAllowListRepository.BlockType.values()) {
                    dbBlockTypeDao().upsertBlockType(
                        DBBlockType(
                            blockType.rawValue,
                            blockType.precedence
                        ))
                }
            }
        }

    }

}
