/*
 * Checks the block and allow list store. Deltas are applied to the user list and the global list,
 * then domain lookups and the stored version numbers are compared. Each delta names its from and
 * to versions and the items to add and remove, built by delta from name-to-type pairs; passing
 * true to applyDelta sends the delta to the global list. The database is one shared instance, so
 * it is closed and its reference cleared after each test, and the next test does not reuse this
 * one's open instance.
 */
package com.obridex.androidservice.filter

import app.blocklist.BlockAllowListDelta
import app.blocklist.BlockAllowListItem
import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.CEBlockAllowDatabase
import com.obridex.androidservice.filter.BlockAllowListRepository.BlockType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BlockAllowListRepositoryTest {
    private val repository = BlockAllowListRepository(RuntimeEnvironment.getApplication())

    @After
    fun closeDatabase() {
        CEBlockAllowDatabase.instance?.close()
        CEBlockAllowDatabase.instance = null
    }

    /**
     * remove defaults to empty; both lists become ArrayLists of BlockAllowListItem, with the name
     * first and the type second.
     */
    private fun delta(from: Int, to: Int, add: List<Pair<String, String>>, remove: List<Pair<String, String>> = emptyList()) =
        BlockAllowListDelta(
            from, to,
            ArrayList(add.map { BlockAllowListItem(it.first, it.second) }),
            ArrayList(remove.map { BlockAllowListItem(it.first, it.second) }))

    @Test
    fun userDeltaAddsRemovesAndMovesTheVersion() = runBlocking {
        // Opens the store for the user before any delta is applied.
        repository.initializeDatabaseForUser("alice")
        repository.applyDelta(delta(0, 5, listOf("ads.example" to "Block", ".shop.example" to "Allow")), false)

        // The snapshot holds the user version first and the global version second; no global delta
        // has been applied, so that version stays 0.
        assertEquals(BlockAllowListRepository.VersionSnapshot(5, 0), repository.getVersionSnapshot())
        assertEquals(BlockType.UserBlock, repository.getBlockTypeForDomain("alice", "ads.example"))
        // The leading dot is dropped, and a rule covers every name under it.
        assertEquals(BlockType.UserAllow, repository.getBlockTypeForDomain("alice", "www.shop.example"))

        // A delta from 5 to 6 both adds and removes; removing ads.example makes it Neutral, and
        // the earlier allow rule is left as it was.
        repository.applyDelta(delta(5, 6, listOf("track.example" to "Block"), listOf("ads.example" to "Block")), false)

        assertEquals(6, repository.getVersionSnapshot().userVersion)
        assertEquals(BlockType.Neutral, repository.getBlockTypeForDomain("alice", "ads.example"))
        assertEquals(BlockType.UserBlock, repository.getBlockTypeForDomain("alice", "track.example"))
        assertEquals(BlockType.UserAllow, repository.getBlockTypeForDomain("alice", "shop.example"))
    }

    @Test
    fun userListsAnswerBlockedAndAllowedOverTheGlobalList() = runBlocking {
        repository.initializeDatabaseForUser("alice")
        // true applies this delta to the global list, from version 0 to 3; the next delta, with
        // false, goes to the user list, from 0 to 1.
        repository.applyDelta(delta(0, 3, listOf(
            "news.example" to "Block", "video.example" to "Allow", "safe.bad.example" to "Allow", "example.org" to "Block")), true)
        repository.applyDelta(delta(0, 1, listOf(
            "news.example" to "Allow", "video.example" to "Block", "bad.example" to "Block", "www.example.org" to "Allow")), false)

        val blocked = repository.getBlockTypeForDomain("alice", "video.example")
        val allowed = repository.getBlockTypeForDomain("alice", "news.example")
        assertTrue(BlockType.isBlocked(blocked))
        assertTrue(BlockType.isAllowed(allowed))
        // Same name: the user's rule beats the global one.
        assertEquals(BlockType.UserBlock, blocked)
        assertEquals(BlockType.UserAllow, allowed)
        // The longest matching name wins whatever its level.
        assertEquals(BlockType.GlobalAllow, repository.getBlockTypeForDomain("alice", "safe.bad.example"))
        assertEquals(BlockType.UserBlock, repository.getBlockTypeForDomain("alice", "x.bad.example"))
        assertEquals(BlockType.UserAllow, repository.getBlockTypeForDomain("alice", "www.example.org"))
        assertEquals(BlockType.GlobalBlock, repository.getBlockTypeForDomain("alice", "mail.example.org"))
        // Another user sees only the global list.
        assertEquals(BlockType.GlobalAllow, repository.getBlockTypeForDomain("bob", "video.example"))
        // The user list is at version 1 and the global list at 3.
        assertEquals(BlockAllowListRepository.VersionSnapshot(1, 3), repository.getVersionSnapshot())
    }
}
