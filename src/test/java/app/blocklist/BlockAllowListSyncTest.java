/*
 * Checks that the block/allow synchronizer fills the local database from the backend run by the
 * RunningBackend rule. The backend serves a per-user list and a global list, and after the first
 * sync it is asked only for changes. Before each test the user is authenticated and the database
 * is initialized for that user, in that order; the sync and lookups come after. run() blocks the
 * JUnit thread on each suspend call. After each test the CEBlockAllowDatabase singleton is closed
 * and set to null, so the next test does not find the closed instance still installed.
 */
package app.blocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obridex.androidservice.base.auth.AuthenticationCredentials;
import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.CEBlockAllowDatabase;
import com.obridex.androidservice.filter.BlockAllowListRepository;
import com.obridex.androidservice.filter.BlockAllowListRepository.BlockType;
import com.obridex.androidservice.filter.BlockAllowListRepository.VersionSnapshot;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.coroutines.Continuation;

import start.AppTestComponent;
import start.DaggerAppTestComponent;
import start.RunningBackend;
import stubs.keystore.AndroidKeyStoreStandIn;

/** The user's and the global block/allow lists synced from the backend stand-in into the local database. */
@RunWith(RobolectricTestRunner.class)
public class BlockAllowListSyncTest {
    /**
     * The backend's per-user list is keyed by this name, and so are the request paths asserted at
     * the end.
     */
    private static final String USER = "active.user";
    @ClassRule
    public static final RunningBackend backend = new RunningBackend();

    private AppTestComponent component;
    private BlockAllowListRepository repository;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        // A new component for each test; the repository, the authenticator and the synchronizer
        // are all taken from it.
        component = DaggerAppTestComponent.factory().create(RuntimeEnvironment.getApplication());
        repository = component.blockAllowListRepository();
        // The two null arguments fill the remaining credential parameters; only the user name and
        // password are given.
        run((scope, c) -> component.commonAuthenticator().authenticate(new AuthenticationCredentials(USER, "active-pass-1", null, null), c));
        // As the VPN start does: the database is set up for the user before the lists are synced.
        run((scope, c) -> repository.initializeDatabaseForUser(USER, c));
    }

    @After
    public void closeDatabase() {
        // Closes and then clears the shared instance; clearing alone would leave the connection
        // open, and closing alone would leave a closed instance installed.
        CEBlockAllowDatabase.Companion.getInstance().close();
        CEBlockAllowDatabase.Companion.setInstance(null);
    }

    /**
     * The lambda is a Kotlin suspend block as seen from Java: it gets the scope and the
     * continuation to pass on to the suspend function. runBlocking returns that function's result
     * as T.
     */
    private static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    private void sync() throws InterruptedException {
        run((scope, c) -> component.blockAllowListSynchronizer().syncLists(USER, c));
    }

    private BlockType blockType(String domain) throws InterruptedException {
        return run((scope, c) -> repository.getBlockTypeForDomain(USER, domain, c));
    }

    @Test
    public void deltasAddAndRemoveDomainsAndMoveBothVersions() throws Exception {
        // No versions are stored yet, so this first sync applies the backend's seed lists in full.
        sync();

        // The first value is the user list's version and the second is the global list's; the seed
        // data leaves both at 2.
        assertEquals(new VersionSnapshot(2, 2), run((scope, c) -> repository.getVersionSnapshot(c)));
        assertEquals(BlockType.UserBlock, blockType("games.example"));
        assertEquals(BlockType.UserBlock, blockType("voice.chat.example"));
        assertEquals(BlockType.UserAllow, blockType("school.example"));
        // This domain is blocked through the global entry ".proxy-site.example", which covers the
        // www subdomain; that is why it turns Neutral once the entry is removed.
        assertEquals(BlockType.GlobalBlock, blockType("www.proxy-site.example"));
        // After the second sync the same domain reads GlobalBlock, because the put below replaces
        // its type rather than adding a second entry.
        assertEquals(BlockType.GlobalAllow, blockType("bank.example"));

        backend.server.userList(USER).remove("games.example");
        // put returns the user list's new version, and the stored snapshot must then equal it.
        int userVersion = backend.server.userList(USER).put("news.example", "Block");
        backend.server.globalList().remove(".proxy-site.example");
        int globalVersion = backend.server.globalList().put("bank.example", "Block");
        sync();

        assertEquals(new VersionSnapshot(userVersion, globalVersion), run((scope, c) -> repository.getVersionSnapshot(c)));
        assertEquals(BlockType.Neutral, blockType("games.example"));
        assertEquals(BlockType.UserBlock, blockType("news.example"));
        // This entry was not touched, so a delta sync has to leave it in place rather than
        // rebuilding the list from the changes alone.
        assertEquals(BlockType.UserBlock, blockType("voice.chat.example"));
        assertEquals(BlockType.Neutral, blockType("www.proxy-site.example"));
        assertEquals(BlockType.GlobalBlock, blockType("bank.example"));
        // The second sync asked both lists for the changes since the versions stored by the first.
        assertTrue(backend.server.requests().stream().anyMatch(r -> r.path.endsWith("/user/" + USER + "/filter/settings/domains.json/2")));
        // The global list's delta path has no user segment; its "/2" is the global version stored
        // by the first sync.
        assertTrue(backend.server.requests().stream().anyMatch(r -> r.path.endsWith("/client/filter/settings/domains.json/2")));
    }
}
