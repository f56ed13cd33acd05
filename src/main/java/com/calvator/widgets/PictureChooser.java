/*
 * A file chooser that shows the selected image in a side preview panel and can save the previewed
 * image to disk. Choosing a file fires a property change that reads it into the preview, while
 * setImagePreview installs a fixed image and stops that listening. showDialog rebuilds the format
 * filters each time it opens, and saveFile takes the format from the chosen filter or the path's
 * extension before passing the preview image to an ImageWorker.
 */
package com.calvator.widgets;

import com.calvator.image.ImageFormat;
import com.calvator.image.ImageUtils;
import com.calvator.nls.NLS;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class PictureChooser extends NBFileChooser implements PropertyChangeListener {

    private BackgroundPanel _preview;

    /**
     * Decides in showDialog whether BMP is offered as a filter.
     */
    private boolean _includeBitmap;

    public PictureChooser() {
        this(true);
    }

    public PictureChooser(boolean includeBitmap) {
        super();
        _includeBitmap = includeBitmap;
        setMultiSelectionEnabled(false);
        addPropertyChangeListener(this);
        _preview = new BackgroundPanel();
        _preview.setPreferredSize(new Dimension(200, 200));
        _preview.setBackgroundStyle(2);
        setAccessory(_preview);
    }

    public void setImagePreview(Image image) {
        setImagePreview(new ImageIcon(image));
    }

    public void setImagePreview(ImageIcon icon) {
        _preview.setBackgroundImage(icon);
        // Detaching the listener keeps the supplied image in the preview when the selection
        // changes, so saveFile writes that image.
        removePropertyChangeListener(this);
    }

    public void saveFile() {
        String path = getSelectedFile().getPath();
        if (path != null) {
            // Stick the extension on if they didn't specify
            FileFilter filter = getFileFilter();
            String ext = null;
            if (filter instanceof NBFileFilter) {
                ext = ((NBFileFilter) filter).getExtension();
                // The path is lowercased before the comparison, so "photo" becomes "photo.png"
                // under a "png" filter while "photo.PNG" is kept as is.
                if (!path.toLowerCase().endsWith(ext)) {
                    path += '.' + ext;
                }
            } else if (ext == null) {
                ext = "";
                // Without a format filter the extension is the text after the last dot, so
                // "shot.jpg" gives "jpg" and a path with no dot gives an empty string.
                int index = path.lastIndexOf(".");
                if (index != -1) {
                    try {
                        ext = path.substring(index + 1);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }

            // Make sure this file doesn't exist first
            File f = new File(path);
            if (f.exists()) {
                int rc = AlertDialog.save(this, NLS.getString("alertDialog.save.fileExists"), NLS.getString("alertDialog.save.fileAnyway"));
                if (rc != AlertDialog.YES_OPTION) {
                    return;
                }
            }
            try {
                // The upper-cased extension must name an ImageFormat constant; an empty or unknown
                // one makes valueOf throw, which shows the error dialog instead.
                ImageFormat format = Enum.valueOf(ImageFormat.class, ext.toUpperCase());
                new ImageWorker(_preview.getBackgroundImage(), format, new File(path), null).start();
            } catch (Exception e) {
                AlertDialog.error(this, NLS.getString("config.backup.error.ioError", path));
            }
        }
    }

    public int showDialog(Component parent, String approveButtonText) {
        resetChoosableFileFilters();
        for (ImageFormat format : ImageFormat.values()) {
            boolean include = true;
            // BMP appears only when enabled at construction, and GIF only in open dialogs.
            if (format.equals(ImageFormat.BMP)) {
                include = _includeBitmap;
            } else if (format.equals(ImageFormat.GIF)) {
                include = getDialogType() == NBFileChooser.OPEN_DIALOG;
            }
            if (include) {
                addExtension(format.name().toLowerCase(), format.getDescription());
            }
        }
        // Save dialogs drop the accept-all filter, so the chosen filter is one of the format
        // filters whose extension saveFile appends.
        if (getDialogType() == NBFileChooser.OPEN_DIALOG) {
            setAcceptAllFileFilterUsed(true);
            setFileFilter(getAcceptAllFileFilter());
        } else {
            setAcceptAllFileFilterUsed(false);
        }
        return super.showDialog(parent, approveButtonText);
    }

    public void propertyChange(PropertyChangeEvent ev) {
        if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(ev.getPropertyName())) {
            File file = (File) ev.getNewValue();
            // A cleared selection or a directory leaves the current preview unchanged.
            if (file == null || file.isDirectory()) {
                return;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                Image image = ImageUtils.read(file);
                // A null image from the reader also keeps the previous preview.
                if (image != null) {
                    _preview.setBackgroundImage(image);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            setCursor(Cursor.getDefaultCursor());
        }
    }
}
