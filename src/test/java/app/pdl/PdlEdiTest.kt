/*
 * Tests PdlManager and the PDL file cleaners against the app's real storage directories under
 * Robolectric. setUp builds a PdlManager by hand from the application's component. startPdl
 * follows the start-up order: model files are copied before initialize() runs. One test sets the
 * system property cenative.notifyPdlResult to make notifyAndRecover see a failure with that
 * message; the property is cleared after every test. Transaction directories are named by
 * millisecond timestamps, and the tests make them stale with setLastModified.
 */
package app.pdl

import analytics.AnalyticsLogger
import android.content.Context
import app.coroutine.IoCoroutineDispatcherProvider
import app.di2.AndroidSdkVersionProvider
import app.io.files.FileOperations
import app.pdl.cleaner.PdlFileCleaner
import app.pdl.edi.CleanerDependencies
import app.pdl.edi.FileCleanerDependencies
import app.pdl.edi.createPdlTransactionDir
import app.pdl.edi.getAppStorageDir
import app.pdl.edi.invoke
import app.pdl2.PdlModelFileCopier
import app.preferences.PreferenceRepository
import com.google.firebase.analytics.FirebaseAnalytics
import com.obridex.androidservice.CEApplication
import com.obridex.androidservice.pdl.edi.suggestion.Suggestion
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@Config(application = CEApplication::class)
class PdlEdiTest {
    private lateinit var context: Context
    private lateinit var prefs: PreferenceRepository
    private lateinit var cleaner: CleanerDependencies
    private lateinit var manager: PdlManager
    private val files = FileOperations(AndroidSdkVersionProvider())
    /**
     * 3 × 24 × 3,600,000 = 259,200,000 ms, that is, three days before the test instance was
     * created.
     */
    private val threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3_600_000L

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        context = CEApplication.instance
        val component = CEApplication.instance.getAppComponent()
        prefs = component.preferenceRepository
        cleaner = CleanerDependencies(context, prefs, IoCoroutineDispatcherProvider())
        manager = PdlManager(context, PdlModelFileCopier(context), AnalyticsLogger(context, prefs), prefs,
            component.appCoroutineScopeProvider, IoCoroutineDispatcherProvider(), cleaner, files)
    }

    @After
    fun engineReportsSuccessAgain() {
        // Clearing the property makes later tests see a successful notify again.
        System.clearProperty("cenative.notifyPdlResult")
    }

    /** The PDL step of AppStartupTaskExecutor. */
    private fun startPdl() {
        manager.pdlModelFileCopier.copyModelFiles()
        manager.initialize()
    }

    private fun waitUntil(condition: () -> Boolean) {
        // 100 checks 50 ms apart give about 5 s, matching the failure message.
        repeat(100) {
            if (condition()) return
            Thread.sleep(50)
        }
        fail("condition not met in 5 s")
    }

    @Test
    fun pdlIsInitializedThroughTheNativeEngineAtStartUp() {
        startPdl()

        assertEquals(PdlMode.PDL_EDI_MODE, manager.mode)
        assertTrue(File(context.filesDir, "pdl_cache").isDirectory)
        assertTrue(getAppStorageDir(context).isDirectory)
        assertTrue(manager.pdlModelFileCopier.getModelsDirectory().isDirectory)
    }

    @Test
    fun aNotifyErrorIsReportedAndPdlIsSetUpAgain() {
        startPdl()
        // Records one API error timestamp, so the test can check that recovery empties the list.
        prefs.addPdlApiErrorResponseTimestamp()
        // The cache directory is deleted, so finding it again afterwards shows that setup ran
        // again.
        File(context.filesDir, "pdl_cache").deleteRecursively()
        System.setProperty("cenative.notifyPdlResult", "edi queue corrupt")

        manager.notifyAndRecover()

        // The last analytics event must be the failure report: its name is first, and its bundle
        // holds error_message.
        val event = FirebaseAnalytics.getInstance(context).events.last()
        assertEquals("ce_pdl_edi_notify_pdl_catastrophic_fail", event.first)
        assertEquals("edi queue corrupt", event.second.getString("error_message"))
        assertTrue(prefs.pdlApiErrorResponseTimestampList.isEmpty())
        // Set up again: the cache directory is back and the mode is recorded.
        assertTrue(File(context.filesDir, "pdl_cache").isDirectory)
        assertEquals(PdlMode.PDL_EDI_MODE, manager.mode)
    }

    @Test
    fun afterANotifyStaleTransactionsAreDeletedAndTheFiveNewestKept() {
        startPdl()
        val pdlDir = File(getAppStorageDir(context), "pdl")
        // Seven stale directories, 1700000000001 to 1700000000007, all three days old; a fresh
        // 1700000000100 is added next to them.
        val stale = (1..7).map { n ->
            File(pdlDir, "170000000000$n").apply { mkdirs(); setLastModified(threeDaysAgo) }
        }
        File(pdlDir, "1700000000100").mkdirs()
        // The event count before the call; a notify that succeeds must log no new event.
        val events = FirebaseAnalytics.getInstance(context).events.size

        manager.notifyAndRecover()

        waitUntil { !stale[0].exists() && !stale[1].exists() }
        // The expected result keeps the five higher-named stale directories plus the fresh one;
        // the two lowest are gone. All names have 13 digits, so sorting them as strings sorts them
        // by number.
        assertEquals(stale.drop(2).map { it.name } + "1700000000100", pdlDir.list()!!.sorted())
        assertEquals(events, FirebaseAnalytics.getInstance(context).events.size)
    }

    @Test
    fun theIncomingScanCleanupDeletesEveryStaleOrSymlinkedTransaction() = runBlocking {
        val clientDir = File(getAppStorageDir(context), "client").apply { mkdirs() }
        File(clientDir, "txn-a").apply { mkdirs(); setLastModified(threeDaysAgo) }
        File(clientDir, "txn-b").mkdirs()
        val target = File(context.filesDir, "elsewhere").apply { mkdirs() }
        // txn-c is a symbolic link to a directory outside the client directory; the cleaner is
        // expected to remove the link, even though the link is new.
        Files.createSymbolicLink(File(clientDir, "txn-c").toPath(), target.toPath())

        cleaner.invoke(false)

        // Only the fresh, real directory is left; the stale txn-a and the link are gone.
        assertEquals(listOf("txn-b"), clientDir.list()!!.toList())
    }

    @Test
    fun aSwitchUserSuggestionIsHandedToPdlInANewTransaction() {
        startPdl()
        val component = CEApplication.instance.getAppComponent()
        val fileCleaner = PdlFileCleaner(FileCleanerDependencies(context, prefs, IoCoroutineDispatcherProvider(), files),
            component.appCoroutineScopeProvider, IoCoroutineDispatcherProvider(), manager, files)
        val json = Suggestion("1.0.0", "alice%40example.com", Suggestion.SA_REPORT_ASAP_REQUEST).asJson()
        val before = System.currentTimeMillis()

        // The write is expected to produce a new transaction directory holding su.dat.
        fileCleaner.writeFile("su.dat", json)

        val pdlDir = File(getAppStorageDir(context), "pdl")
        // singleOrNull requires exactly one transaction directory, whose su.dat must hold exactly
        // the JSON that was written.
        waitUntil { pdlDir.listFiles()?.singleOrNull()?.let { File(it, "su.dat").takeIf(File::exists)?.readText() } == json }
        // The directory name is a millisecond timestamp no earlier than the moment just before the
        // write.
        assertTrue(pdlDir.listFiles()!!.single().name.toLong() >= before)
    }

    @Test
    fun transactionDirCreationGivesUpWhenTenNamesAreTaken() {
        val pdlDir = File(getAppStorageDir(context), "pdl")
        val now = System.currentTimeMillis()
        // Creates 2,000 directories named now to now + 1,999 ms, so every timestamp name tried in
        // the next two seconds is already taken.
        for (millis in now until now + 2_000) File(pdlDir, millis.toString()).mkdirs()

        try {
            runBlocking { createPdlTransactionDir(FileCleanerDependencies(context, prefs, IoCoroutineDispatcherProvider(), files)) }
            fail("expected IllegalStateException")
        } catch (e: IllegalStateException) {
            // The creation gives up after ten attempts with this exact message.
            assertEquals("Problem creating directory in 10 tries", e.message)
        }
    }
}
