/*
 * Checks that FileKit.writeToSDPATHFromInput returns the written file when the copy completes, and
 * null when the input stream throws partway through.
 */
package com.quaneno.three.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FileKitTest {

    @Test
    public void aCopyThatBreaksOffGivesNoFile() {
        FileKit kit = new FileKit();
        // Ten zero bytes in must give a file of length 10.
        assertEquals(10, kit.writeToSDPATHFromInput("kit/", "a.txt", new ByteArrayInputStream(new byte[10])).length());
        // This stream yields ten zero bytes and then throws instead of reporting end of stream, so
        // the copy fails after partial data.
        InputStream broken = new InputStream() {
            int left = 10;

            @Override
            public int read() throws IOException {
                if (left == 0) {
                    throw new IOException("broken");
                }
                left--;
                return 0;
            }
        };
        assertNull(kit.writeToSDPATHFromInput("kit/", "b.txt", broken));
    }
}
