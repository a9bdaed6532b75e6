/*
 * Keeps per-user block and allow domain rules in a shared Room database, applies incoming list
 * deltas to it, and answers which rule applies to a domain. initializeDatabaseForUser must run
 * first: it sets up the database, the global user and the current user, and every other method
 * depends on them. getUserId picks the global or current user for each write, so one table holds
 * both kinds of rules. applyDelta writes rows and a per-user version, which getVersionSnapshot
 * reads back. getBlockTypeForDomain matches the domain and its parent domains, and prefers the
 * longest match before precedence.
 */
package com.obridex.androidservice.filter

import android.content.Context
import androidx.room.Room
import app.blocklist.BlockAllowListDelta
import app.blocklist.BlockAllowListItem
import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.CEBlockAllowDatabase
import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.Domain
import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.User
import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.VersionData
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Local block/allow list calls. Hits the local database and applies local changes.
 */
@Singleton
class BlockAllowListRepository @Inject constructor(private val context: Context) {

    /**
     * Precedence matches rawValue for every entry, so when matches tie on length, user rules beat
     * global rules and blocks beat allows.
     */
    enum class BlockType(val rawValue: Int, val precedence: Int) {
        Neutral(0, 0),
        GlobalAllow(1, 1),
        GlobalBlock(2, 2),
        UserAllow(3, 3),
        UserBlock(4, 4);

        companion object {
            // Read by the DAO query callables to turn a stored rawValue back into a BlockType.
            @JvmField
            val map = values().associateBy(BlockType::rawValue)

            @JvmStatic
            fun isAllowed(type: BlockType) = type == GlobalAllow || type == UserAllow
            @JvmStatic
            fun isBlocked(type: BlockType) = type == GlobalBlock || type == UserBlock
            /**
             * Any action other than exactly "Block" maps to an allow type, e.g. "Allow" with
             * isGlobal false gives UserAllow.
             */
            fun fromApiAction(apiAction: String, isGlobal: Boolean): BlockType =
                if (isGlobal) {
                    if (apiAction == "Block") GlobalBlock else GlobalAllow
                } else {
                    if (apiAction == "Block") UserBlock else UserAllow
                }
        }
    }

    data class VersionSnapshot(val userVersion: Int, val globalVersion: Int)

    /**
     * Both are set only by initializeDatabaseForUser; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var globalUser: User
    private lateinit var currentDBUser: User

    private var database: CEBlockAllowDatabase? = null

    /**
     * Only rows that getDomain finds for the name, user and block type are returned, and items
     * with no stored row are skipped. The leading dot is stripped the same way applyDelta strips
     * it when storing names.
     */
    private suspend fun collectDomains(items: List<BlockAllowListItem>, isGlobal: Boolean): List<Domain> =
        mutableListOf<Domain>().apply {
            for (item in items) {
                val userIdForDomain = getUserId(isGlobal)
                val blockTypeForDomain = BlockType.fromApiAction(item.action, isGlobal)
                val domainResult = getDatabase().domainDao().getDomain(
                    item.name.removePrefix("."), userIdForDomain, blockTypeForDomain.rawValue
                )
                domainResult?.let {
                    add(it)
                }
            }
        }

    suspend fun applyDelta(delta: BlockAllowListDelta, isGlobal: Boolean) {
        val domainsToAdd = mutableListOf<Domain>()
        for (itemToAdd in delta.toAdd) {
            val userId = getUserId(isGlobal)
            val blockType = BlockType.fromApiAction(itemToAdd.action, isGlobal)
            val domain = Domain(
                userID = userId,
                name = itemToAdd.name.removePrefix("."),
                blockType = blockType)
            domainsToAdd.add(domain)
            Timber.i("Local DB processed domain: %s, with status: %s", domain.name, domain.blockType)
        }

        // Rows to remove are looked up before the fromVersion 0 wipe below.
        val domainsToDelete = collectDomains(delta.toRemove, isGlobal)
        val userId = getUserId(isGlobal)

        // A delta starting from version 0 is a full list, so all existing rows for this user are
        // cleared before the inserts.
        if(delta.fromVersion == 0) {
            getDatabase().domainDao().deleteAllForUser(userId)
        }
        getDatabase().domainDao().insertAll(domainsToAdd)
        getDatabase().domainDao().deleteDomains(domainsToDelete)

        // The version is keyed by user, so global and user list versions are tracked separately.
        val versionData = VersionData().apply {
            this.userID = userId
            this.version = delta.currentVersion
        }
        getDatabase().versionDataDao().upsert(versionData)
    }


    /**
     * For "a.b.com" the list is ["a.b.com", "b.com", "com"]; an empty domain yields an empty list.
     */
    suspend fun getBlockTypeForDomain(userName: String, domain: String): BlockType {
        // must include all possible domains to check: the domain itself and every parent domain
        val domains = if(domain.isEmpty()) emptyList() else mutableListOf(domain).apply {
            var currentDomain = domain
            var dotIndex = currentDomain.indexOf('.')
            while (dotIndex != -1) {
                currentDomain = currentDomain.substring(dotIndex + 1)
                add(currentDomain)
                dotIndex = currentDomain.indexOf('.')
            }
        }

        val dao = getDatabase().domainDao()
        val domainsForNames = dao.findDomainsForNames(domains, userName)

        // The longest matched name is the most specific rule and wins first. For "a.b.com", a
        // GlobalBlock on "a.b.com" beats a UserAllow on "b.com", even though UserAllow has higher
        // precedence.
        val maxNameLength = domainsForNames.maxByOrNull { it.name?.length ?: 0 }?.name?.length ?: 0

        // Choose highest precedence
        val blockTypeForDomains = domainsForNames
            .filter { it.name?.length == maxNameLength }
            .maxByOrNull { it.blockType?.precedence ?: 0 }

        // If no name matches, the domain is Neutral.
        return blockTypeForDomains?.blockType ?: BlockType.Neutral
    }

    @Synchronized
    private fun getDatabase(): CEBlockAllowDatabase {
        // Throws until initializeDatabaseForUser has assigned database.
        return database ?: throw IllegalStateException("Initialize the database before using it")
    }

    suspend fun getVersionSnapshot(): VersionSnapshot {
        val userVersion = getDatabase().versionDataDao().getVersion(currentDBUser.id)
        val globalVersion = getDatabase().versionDataDao().getVersion(globalUser.id)
        return VersionSnapshot(userVersion, globalVersion)
    }

    /**
     * The first call creates the Room instance, or reuses the one in
     * CEBlockAllowDatabase.instance, under its LOCK so only one instance is built. Later calls
     * only switch currentDBUser.
     */
    suspend fun initializeDatabaseForUser(userName: String) {
        if (database == null) {
            Timber.i("Initializing BlockAllowDatabase")
            var newDatabase: CEBlockAllowDatabase? = null
            withContext(coroutineContext) {
                newDatabase = synchronized(CEBlockAllowDatabase.LOCK) {
                    if (CEBlockAllowDatabase.instance == null) {
                        Timber.d("Creating Room database instance")
                        CEBlockAllowDatabase.instance = Room.databaseBuilder(
                            context,
                            CEBlockAllowDatabase::class.java,
                            "block-allow-database"
                        ).build()
                    }
                    CEBlockAllowDatabase.instance as CEBlockAllowDatabase
                }
                // database is assigned only after block types and the global user are set up, so
                // getDatabase keeps throwing until those steps succeed.
                newDatabase?.upsertBlockTypes() // now the database instance is initialized
                globalUser = newDatabase?.addUserIfNeeded("ObriDexGlobalBlockAllowListUser")
                    ?: throw IllegalStateException("Couldn't initialize global DB User")
            }
            database = newDatabase
        }
        currentDBUser = getDatabase().addUserIfNeeded(userName)
    }

    /**
     * With isGlobal true, rules are stored under the global user; otherwise they go to the current
     * user.
     */
    private fun getUserId(isGlobal: Boolean) = if (isGlobal) globalUser.id else currentDBUser.id
}
