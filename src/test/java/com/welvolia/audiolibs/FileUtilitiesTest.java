/*
 * Checks that the FileUtilities classes of both packages behave alike. Writing the same name twice
 * leaves only the newer content, existence checks follow the writes, the full path is
 * filesDir/AmaCP/name, and a URL's file name is the text after its last slash.
 */
package com.welvolia.audiolibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache files of both packages' FileUtilities, under filesDir/AmaCP/. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilitiesTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private String read(String path) throws Exception {
        // Decodes the raw bytes with the platform charset, which is enough for the ASCII contents
        // here.
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void saveFileReplacesTheCachedFile() throws Exception {
        assertFalse(FileUtilities.CheckFileExist(context, "a.txt"));
        // The longer first write shows that the second write replaces and truncates the file.
        // Writing new in place without truncating would read newer and longer.
        assertTrue(FileUtilities.SaveFile(context, "a.txt", "older and longer".getBytes()));
        assertTrue(FileUtilities.SaveFile(context, "a.txt", "new".getBytes()));
        assertTrue(FileUtilities.CheckFileExist(context, "a.txt"));
        String path = FileUtilities.GetFullLocalPathLink(context, "a.txt");
        assertEquals(new File(context.getFilesDir(), "AmaCP/a.txt").getPath(), path);
        assertEquals("new", read(path));

        assertFalse(com.welvolia.inhouseads2.FileUtilities.CheckFileExist(context, "b.txt"));
        assertTrue(com.welvolia.inhouseads2.FileUtilities.SaveFile(context, "b.txt", "older and longer".getBytes()));
        assertTrue(com.welvolia.inhouseads2.FileUtilities.SaveFile(context, "b.txt", "new".getBytes()));
        assertTrue(com.welvolia.inhouseads2.FileUtilities.CheckFileExist(context, "b.txt"));
        assertEquals("new", read(com.welvolia.inhouseads2.FileUtilities.GetFullLocalPathLink(context, "b.txt")));
    }

    @Test
    public void fileNameFromUrlIsTheTextAfterTheLastSlash() {
        assertEquals("c.mp4", FileUtilities.GetFileNameFromURL("http://127.0.0.1/b/c.mp4"));
        // A name with no slash at all comes back whole.
        assertEquals("c.mp4", FileUtilities.GetFileNameFromURL("c.mp4"));
        assertEquals("c.mp4", com.welvolia.inhouseads2.FileUtilities.GetFileNameFromURL("http://127.0.0.1/b/c.mp4"));
        assertEquals("c.mp4", com.welvolia.inhouseads2.FileUtilities.GetFileNameFromURL("c.mp4"));
    }
}
