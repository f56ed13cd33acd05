/*
 * Checks that saving under a bare name with the PNG filter chosen asks before replacing an
 * existing pic.png. The save is queued on the event thread, and the test polls the open windows
 * for a visible AlertDialog. It then cancels that dialog on the event thread and compares the file
 * with the bytes it wrote first.
 */
package com.calvator.widgets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving a picture under a name typed without its extension. */
class PictureChooserTest {

    @Test
    void existingFileWithTheFilterExtensionIsNotOverwrittenUnasked(@TempDir Path dir) throws Exception {
        byte[] old = { 1, 2, 3 };
        Files.write(dir.resolve("pic.png"), old);
        PictureChooser chooser = new PictureChooser();
        chooser.setImagePreview(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB));
        chooser.addExtension("png", "PNG");
        chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);
        chooser.setSelectedFile(new File(dir.toFile(), "pic"));

        SwingUtilities.invokeLater(chooser::saveFile);
        AlertDialog alert = null;
        // The loop checks up to 50 times, 100 ms apart, so it waits about five seconds before
        // giving up.
        for (int i = 0; i < 50 && alert == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof AlertDialog && w.isVisible())
                    alert = (AlertDialog) w;
        }
        assertNotNull(alert, "no question before overwriting pic.png");
        SwingUtilities.invokeAndWait(alert::cancel);
        assertArrayEquals(old, Files.readAllBytes(dir.resolve("pic.png")));
    }
}
