/*
 * Exercises DataFile as a store of named records. A record is created by name, written through its
 * DataOutput, committed, and read back after the file is reopened. A name that is not there gives
 * null, and creating a name that exists throws DuplicateException. A file whose contents the
 * filter does not accept is refused when it is opened.
 */
package com.calvator.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.DataOutput;
import java.io.File;
import java.io.InvalidObjectException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The record file behind the saved logins (.nbcache), with the plain filter. */
class DataFileTest {

    @Test
    void committedRecordIsReadBackAndItsNameCannotBeTakenTwice(@TempDir File dir) throws Exception {
        String name = new File(dir, "cache").getPath();
        // Written with a null filter and reopened with a plain Filter; the test expects both to
        // read the same stored bytes.
        DataFile file = new DataFile(name, null);
        Record rec = file.createRecord("10.0.0.1");
        DataOutput out = rec.getOutputStream();
        out.writeUTF("admin");
        // The record is committed before the file is closed, and the reopened file is expected to
        // find it under the same name.
        rec.commit();
        file.close();

        DataFile reopened = new DataFile(name, new Filter());
        try {
            assertEquals("admin", reopened.locateRecord("10.0.0.1").getInputStream().readUTF());
            assertNull(reopened.locateRecord("10.0.0.2"));
            assertThrows(DuplicateException.class, () -> reopened.createRecord("10.0.0.1"));
        } finally {
            // Closing in finally releases the file even when an assertion fails.
            reopened.close();
        }
    }

    @Test
    void aFileOfAnotherFilterIsRefusedAndLeftUnlocked(@TempDir File dir) throws Exception {
        File name = new File(dir, "cache");
        Files.write(name.toPath(), new byte[] {0, 0, 0, 1, 7});
        // These five bytes are not accepted as a data file, so the constructor throws.
        assertThrows(InvalidObjectException.class, () -> new DataFile(name.getPath(), null));
        // A second identical open throws the same InvalidObjectException rather than failing on a
        // lock, which shows the refused open left the file free.
        assertThrows(InvalidObjectException.class, () -> new DataFile(name.getPath(), null));
    }
}
