/*
 * Checks, under Robolectric, that the app's file content provider serves a file from the files
 * directory through a content URI. The URI is built from the provider authority followed by the
 * file's absolute path. The provider returns the file's bytes in read mode and refuses write mode.
 */
package com.veltebex.android.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileContentProviderTest {

    @Test
    public void opensTheAskedFileReadOnlyAndRefusesWriting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "page.html");
        byte[] bytes = "<html>help</html>".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        ContentResolver resolver = context.getContentResolver();
        // The absolute path starts with a slash, so it becomes the URI path right after the
        // authority.
        Uri uri = Uri.parse("content://com.veltebex.android.pianotoneslite.fileprovider" + file.getAbsolutePath());

        try (InputStream in = new FileInputStream(resolver.openFileDescriptor(uri, "r").getFileDescriptor())) {
            byte[] read = new byte[bytes.length];
            // A single read must return all 17 bytes of the page, which the next line then
            // compares one by one.
            assertEquals(bytes.length, in.read(read));
            assertArrayEquals(bytes, read);
        }
        // Mode "w" on the same URI fails with FileNotFoundException, so the provider grants
        // reading only.
        assertThrows(FileNotFoundException.class, () -> resolver.openFileDescriptor(uri, "w"));
    }
}
