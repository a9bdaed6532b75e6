/*
 * Tests FileOperations on real files inside a JUnit temporary folder, which is new for each test.
 * The cases are: reads of missing paths and of directories, writes that replace and appends that
 * add, moves that refuse to overwrite, and separate file and directory checks.
 */
package app.io.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.di2.AndroidSdkVersionProvider;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final FileOperations files = new FileOperations(new AndroidSdkVersionProvider());

    @Test
    public void writeReplacesAppendAddsAndMissingReadsEmpty() throws Exception {
        File file = new File(folder.getRoot(), "log.txt");
        // A file that does not exist reads as an empty string, not as an exception.
        assertEquals("", files.readText(file));
        files.writeText(file, "first");
        files.writeText(file, "second");
        files.appendText(file, "+more");
        assertEquals("second+more", files.readText(file));
        // Reading a directory also gives an empty string.
        assertEquals("", files.readText(folder.getRoot()));
        File fresh = new File(folder.getRoot(), "fresh.txt");
        // Appending to a missing file creates it, so its whole content is the appended text.
        files.appendText(fresh, "first");
        assertEquals("first", files.readText(fresh));
    }

    @Test
    public void moveRefusesAnExistingTargetOrMissingParent() throws Exception {
        File src = folder.newFile("a");
        File taken = folder.newFile("b");
        // The move fails and the source stays in place, which is why the same source can still be
        // moved at the end.
        assertFalse(files.moveFile(src, taken));
        // The target's parent directories do not exist, and the move does not create them.
        assertFalse(files.moveFile(src, new File(folder.getRoot(), "no/such/c")));
        File dest = new File(folder.getRoot(), "c");
        assertTrue(files.moveFile(src, dest));
        assertFalse(src.exists());
    }

    @Test
    public void directoriesAreNotFilesAndAreNotDeletedAsFiles() throws Exception {
        File dir = new File(folder.getRoot(), "x/y");
        assertTrue(files.createDirectories(dir));
        // The second call returns false because the directories already exist, even though the
        // call does not fail.
        assertFalse(files.createDirectories(dir));
        assertTrue(files.directoryExists(dir));
        assertFalse(files.fileExists(dir));
        // deleteFile does not delete a directory; the next line checks that it is still there.
        files.deleteFile(dir);
        assertTrue(dir.isDirectory());
        File file = new File(dir, "f");
        assertTrue(files.createNewFile(file));
        // createNewFile returns false for an existing file.
        assertFalse(files.createNewFile(file));
        files.deleteFile(file);
        assertFalse(file.exists());
    }
}
