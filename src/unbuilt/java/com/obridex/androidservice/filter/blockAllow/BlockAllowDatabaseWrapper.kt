/*
 * Defines a Room database of users, the block/allow domains linked to them, precedence rows for
 * each BlockType and per-user version rows. Callers resolve a User through getUserAndAddIfNeeded,
 * and the resulting id is what Domain.userID and VersionData.userID refer to. upsertBlockTypes
 * hands the precedence rows for the three BlockType values to the block-type DAO.
 */
package com.obridex.androidservice.filter.blockAllow

import androidx.annotation.Keep
import androidx.room.Database
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.RoomDatabase
import blocking.BlockType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Keep
object BlockAllowDatabaseWrapper {
    private const val DB_NAME = "block-allow-database"
    private const val CURRENT_VERSION = 1

    /**
     * Keeping id at 0 lets Room assign a row id on insert, and userID ties the domain to a
     * User.id.
     */
    @Keep
    @Entity
    data class Domain(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0,

        var name: String?,

        var userID: Long = 0,

        var blockType: BlockType?
    )

    @Keep
    @Entity
    data class User(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0,

        var username: String?
    ) {
        companion object {
            const val CE_GLOBAL_USERNAME = "ObriDexGlobalBlockAllowListUser"
        }
    }

    /**
     * The primary key is the BlockType enumId and is not generated, so each enum value can have at
     * most one row.
     */
    @Keep
    @Entity
    data class DBBlockType(
        @PrimaryKey
        var enumId: Int = 0,

        var precedence: Int = 0,
    )

    /**
     * Holds a version number for the user given by userID.
     */
    @Keep
    @Entity
    data class VersionData(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0L,

        var userID : Long = 0L,

        var version : Int = 0,
    )

    /**
     * Room database holding the users and their block/allow domains.
     */
    @Keep
    @Database(
        entities = [Domain::class, User::class, DBBlockType::class, VersionData::class],
        version = CURRENT_VERSION,
        exportSchema = false
    )
    abstract class CEBlockAllowDatabase : RoomDatabase() {
        companion object {
            @Volatile private var instance: CEBlockAllowDatabase? = null
            private val LOCK = Any()
        }

        abstract fun userDao(): UserDao

        abstract fun domainDao(): DomainDao

        abstract fun dbBlockTypeDao(): DBBlockTypeDao

        abstract fun versionDataDao(): VersionDataDao

        /**
         * Looks up the username first and inserts only when nothing is found, so calling it again
         * with "alice" returns the stored row.
         */
        suspend fun getUserAndAddIfNeeded(
            username: String,
        ): User {
            return userDao().findUser(username) ?: run {
                val newUser = User(username = username)
                // The row id returned by insert is copied onto newUser, because otherwise it would
                // still carry the placeholder 0.
                newUser.id = userDao().insert(newUser)
                newUser
            }
        }

        suspend fun upsertBlockTypes() {
            withContext(Dispatchers.Default) {
                // Precedence values rise from ALLOW_OR_BLOCK (0) through FORCE_ALLOW (1) to
                // FORCE_BLOCK (2).
                dbBlockTypeDao().insert(listOf(
                    DBBlockType(BlockType.ALLOW_OR_BLOCK.enumId, 0),
                    DBBlockType(BlockType.FORCE_ALLOW.enumId, 1),
                    DBBlockType(BlockType.FORCE_BLOCK.enumId, 2)
                ))
            }
        }
    }
}
