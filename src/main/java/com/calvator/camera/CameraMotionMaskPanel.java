/*
 * Shows a camera image in a label and lets the user mark rectangular blocks of a fixed patch grid
 * as masked for motion detection. A left-button drag records a grid-snapped rectangle, and
 * releasing it opens a popup whose items are enabled from doTestSelection. The chosen item stages
 * toggles in _changemask rather than editing _mask directly. Painting shows the staged result,
 * _mask XOR _changemask, as red crosses; applyChangeMask commits the toggles, and getMask/setMask
 * convert the committed mask to and from packed bytes. setMotionCapabilities must run before any
 * non-null icon is set, since it supplies the patch size that resizing divides by and the arrays
 * it copies from.
 */
package com.calvator.camera;

import com.calvator.nls.NLS;
import com.calvator.widgets.ImageDisplayer;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.zookitec.event.EventInitializer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CameraMotionMaskPanel extends JLabel implements ImageDisplayer, Scrollable {
    /**
     * Bit flags combined by doTestSelection: MASKED and UNMASKED report what the selection covers,
     * and NONZERO_MASK reports a masked cell anywhere in the grid.
     */
    private static int RSLT_NONE = 0;
    private static int RSLT_MASKED = 1;
    private static int RSLT_UNMASKED = 2;
    private static int RSLT_NONZERO_MASK = 4; // anything in the mask set
    /**
     * Both selection flags together (3); the scan in doTestSelection stops once this is reached.
     */
    private static int RSLT_BOTH = RSLT_MASKED + RSLT_UNMASKED;
    /**
     * Pixel size of the current image, taken from the icon; used to clamp selection coordinates
     * and to size the grid.
     */
    private int _width;
    private int _height;
    /**
     * Selection corners as grid-snapped pixel offsets from the insets; _x1/_y1 is the drag anchor,
     * and -1 there marks no selection.
     */
    private int _x1;
    private int _x2;
    private int _y1;
    private int _y2;
    /**
     * Patch width and height in pixels, the divisor for every pixel-to-cell conversion.
     */
    private int _gridX;
    private int _gridY;
    /**
     * Cell counts; _gridRows is rounded up to an even number, so an image height giving an odd
     * count gets one padding row below the image.
     */
    private int _gridCols;
    private int _gridRows;
    /**
     * Committed mask, one flag per cell, column-major: the cell at column c, row r is at c *
     * _gridRows + r.
     */
    private boolean[] _mask;
    /**
     * Pending toggles over _mask with the same indexing; a set flag flips that cell's shown and
     * reported state until applyChangeMask commits it or clearChangeMask drops it.
     */
    private boolean[] _changemask;
    /**
     * Captured once after the 10-pixel empty border is set, so every paint and snap offset assumes
     * that border.
     */
    private Insets _insets;
    private NBMenuItem _maskMenuItem;
    private NBMenuItem _unmaskMenuItem;
    private NBMenuItem _clearMenuItem;
    private NBMenuItem _cancelMenuItem;
    /**
     * MaskChangeListener instances, notified after each mask, unmask or clear action.
     */
    private ArrayList _changeListeners;

    public CameraMotionMaskPanel() {
        super(NLS.getString("config.camera.loading"), SwingConstants.LEFT);
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.setVerticalAlignment(SwingConstants.TOP);
        // Read after setBorder so the empty border's 10-pixel margins are included.
        _insets = this.getInsets();
        _changeListeners = new ArrayList();

        _maskMenuItem =
            new NBMenuItem(NLS.getString("config.motion.mask"),
                           0);
        _unmaskMenuItem =
            new NBMenuItem(NLS.getString("config.motion.unmask"),
                           1);
        _clearMenuItem =
            new NBMenuItem(NLS.getString("config.motion.clear"),
                           100);
        _cancelMenuItem =
            new NBMenuItem(NLS.getString("config.motion.cancel"),
                           200);

        // handlers are bound by their this_* / <field>_* method names
        EventInitializer.addEventListeners(this);
    }

    /**
     * Returns the preferred size of the viewport.  This implementation
     * always returns this component's preferredSize().
     *
     * @return The value of this component's preferredSize().
     */
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * Returns 15, the number of pixels to scroll when the user
     * presses an arrow key.
     *
     * @see #getScrollableBlockIncrement
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation,
                                          int direction) {
        return 15;
    }

    /**
     * Returns 5, the number of pixels to scroll when the user
     * presses the PgUp or PgDn key, or clicks next to the scroll bar.
     *
     * @see #getScrollableUnitIncrement
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                          int orientation,
                                          int direction) {
        return 5;
    }

    /**
     * Returns <code>false</code> to force this component to
     * use its preferredSize as its size.
     *
     * @return <code>false</code>
     */
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    /**
     * Returns <code>false</code> to force this component to
     * use its preferredSize as its size.
     *
     * @return <code>false</code>
     */
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    /**
     * Derives the grid from the camera mode size and patch size and allocates fresh, all-unmasked
     * arrays, discarding any earlier mask. For example, a 320x240 mode with 16x16 patches gives 20
     * columns and 15 rows, rounded up to 16 rows, so 320 cells, which getMask packs into 40 bytes.
     */
    public void setMotionCapabilities(CameraMotionCapabilities caps) {
        Dimension size = caps.getMode().getSize();
        Dimension patch = caps.getPatchSize();
        _gridX = patch.width;
        _gridY = patch.height;
        _gridCols = size.width / patch.width;
        _gridRows = size.height / patch.height;
        if(_gridRows % 2 == 1)
            _gridRows++;
        _mask = new boolean[_gridCols * _gridRows];
        _changemask = new boolean[_gridCols * _gridRows];
        // Preferred size is the mode size plus insets; because the Scrollable methods return false
        // for tracking, the enclosing scroll pane keeps this size and scrolls.
        setPreferredSize(new
            Dimension(size.width + _insets.left + _insets.right,
                      size.height + _insets.top + _insets.bottom));
    }

    /**
     * Recomputes the grid from the displayed image size with the same even-row rule. The arrays
     * are replaced only when the new cell count is larger; otherwise the longer existing arrays
     * are kept, along with their flags beyond the new grid.
     */
    private void adjustMotionCapabilities() {
        _gridCols = _width / _gridX;
        _gridRows = _height / _gridY;
        if(_gridRows % 2 == 1)
            _gridRows++;

        boolean[] mask = new boolean[_gridCols * _gridRows];
        boolean[] changemask = new boolean[_gridCols * _gridRows];

        // resizeMasks copies by flat index, so when the row count changes, existing flags keep
        // their array positions rather than their cells.
        if(mask.length > _mask.length)
            resizeMasks(mask, changemask);

        setPreferredSize(new
            Dimension(_width + _insets.left + _insets.right,
                      _height + _insets.top + _insets.bottom));
    }

    /**
     * Packs the committed mask eight cells per byte, with the lowest bit holding the lowest index.
     * Pending toggles are ignored, so callers run applyChangeMask first. The length rounds down,
     * so cells past the last full group of eight are not written; 320 cells give 40 bytes.
     */
    public byte[] getMask() {
        byte[] bits = new byte[_mask.length / 8];
        int b;
        for(int i = 0; i < _mask.length; i += 8) {
            b = i / 8;
            // Keeps a trailing partial group out: bits.length * 8 never exceeds _mask.length, so
            // indexes i through i + 7 stay in range whenever this holds.
            if(b < bits.length) {
                bits[b] = (byte)(((_mask[i] ? 1 : 0)) |
                                 ((_mask[i + 1] ? 1 : 0) << 1) |
                                 ((_mask[i + 2] ? 1 : 0) << 2) |
                                 ((_mask[i + 3] ? 1 : 0) << 3) |
                                 ((_mask[i + 4] ? 1 : 0) << 4) |
                                 ((_mask[i + 5] ? 1 : 0) << 5) |
                                 ((_mask[i + 6] ? 1 : 0) << 6) |
                                 ((_mask[i + 7] ? 1 : 0) << 7)
                                );
            }
        }
        return bits;
    }

    /**
     * Drops pending toggles, then loads a committed mask from packed bytes in the bit order
     * getMask writes. A null argument instead runs the clear action, which stages every masked
     * cell for unmasking and notifies listeners.
     */
    public void setMask(byte[] bits) {
        clearChangeMask();

        if(bits == null)
            _clearMenuItem_actionPerformed(null);
        else {
            // Grows both arrays when the bytes hold more cells than the grid; for example, 48
            // bytes against 320 cells gives 384-cell arrays whose new cells start unmasked.
            if((bits.length * 8) > _mask.length)
                resizeMasks(new boolean[bits.length * 8],
                            new boolean[bits.length * 8]);

            // m counts cells while i counts bytes, and the check after each bit stops the loop as
            // soon as the last cell has been written.
            for(int i = 0, m = 0; i < bits.length; i++) {
                _mask[m++] = (bits[i] & 0x01) == 0x01;
                if(m >= _mask.length)
                    break;
                _mask[m++] = (bits[i] & 0x02) == 0x02;
                if(m >= _mask.length)
                    break;
                _mask[m++] = (bits[i] & 0x04) == 0x04;
                if(m >= _mask.length)
                    break;
                _mask[m++] = (bits[i] & 0x08) == 0x08;
                if(m >= _mask.length)
                    break;
                _mask[m++] = (bits[i] & 0x10) == 0x10;
                if(m >= _mask.length)
                    break;
                _mask[m++] = (bits[i] & 0x20) == 0x20;
                if(m >= _mask.length)
                    break;
                _mask[m++] = (bits[i] & 0x40) == 0x40;
                if(m < _mask.length) {
                    _mask[m++] = (bits[i] & 0x80) == 0x80;
                    if(m >= _mask.length)
                        break;
                } else
                    break;
            }

            // Ends any drag and repaints; listeners are not notified when a mask is loaded.
            clearSelection();
        }
    }

    /**
     * When the same Image object arrives again, only a repaint is needed; otherwise a new icon
     * replaces the loading text shown since construction.
     */
    public void setImage(Image image) {
        ImageIcon icon = (ImageIcon)getIcon();
        if(icon != null && icon.getImage() == image)
            repaint();
        else {
            icon = new ImageIcon(image);
            setText(null);
            setIcon(icon);
            if(_width != icon.getIconWidth() ||
               _height != icon.getIconHeight()) {
                _width = icon.getIconWidth();
                _height = icon.getIconHeight();
                adjustMotionCapabilities();
                revalidate();
            }
        }
    }

    /**
     * Overridden so every icon change, including one made through JLabel itself, resizes the grid
     * to the icon's pixel size; a null icon leaves the grid as it is.
     */
    public void setIcon(Icon icon) {
        if(icon != null &&
           (_width != icon.getIconWidth() || _height != icon.getIconHeight())) {
            _width = icon.getIconWidth();
            _height = icon.getIconHeight();
            adjustMotionCapabilities();
        }
        super.setIcon(icon);
    }

    /**
     * Draws the label, then a red cross through each cell whose shown state (_mask XOR
     * _changemask) is masked, then the yellow selection rectangle if an anchor exists.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int x1, x2, y1, y2;

        int startX = _insets.left;
        int startY = _insets.top;

        g.setColor(Color.red);
        for(int r = 0; r < _gridRows; r++)
            for(int c = 0; c < _gridCols; c++) {
                // Column-major index matching _mask; with 16 rows, the cell at column 2, row 3 is
                // index 35.
                int idx = c * _gridRows + r;
                boolean redX = _mask[idx] ^ _changemask[idx];
                if(redX) {
                    g.drawLine(c * _gridX + startX,
                               r * _gridY + startY,
                               (c + 1) * _gridX + startX,
                               (r + 1) * _gridY + startY);
                    g.drawLine((c + 1) * _gridX + startX,
                               r * _gridY + startY, c * _gridX + startX,
                               (r + 1) * _gridY + startY);
                }
            }

        // Corners are stored relative to the insets, so they are shifted back into component
        // coordinates before drawing.
        if(_x1 != -1 && _y1 != -1) {
            x1 = _x1 + startX;
            x2 = _x2 + startX;
            y1 = _y1 + startY;
            y2 = _y2 + startY;
            g.setColor(Color.yellow);
            g.drawLine(x1, y1, x2, y1);
            g.drawLine(x2, y1, x2, y2);
            g.drawLine(x2, y2, x1, y2);
            g.drawLine(x1, y2, x1, y1);
        }
    }

    /**
     * Converts a mouse x to the nearest grid line in image pixels: the inset is removed, negatives
     * become 0, and values at or past the width clamp to width - 1 before rounding. With 16-pixel
     * patches, 23 gives 16 and 24 gives 32; on a 320-wide image, 400 gives 320, the right edge.
     */
    private int snapToGridX(int x) {
        x -= _insets.left;
        if(x < 0)
            return 0;
        if(x >= _width)
            x = _width - 1;
        x = (x + (_gridX / 2)) / _gridX; // determine grid block
        return x * _gridX;
    }

    /**
     * Same rounding as snapToGridX, but a y at or past the height returns the height itself
     * without rounding; on a 240-high image with 16-pixel patches that is 240, row boundary 15.
     */
    private int snapToGridY(int y) {
        y -= _insets.top;
        if(y < 0)
            return 0;
        if(y >= _height)
            return _height;
        y = (y + (_gridY / 2)) / _gridY; // determine grid block
        return y * _gridY;
    }

    /**
     * Stages the selection as masked (true) or unmasked (false). Each cell in the rectangle gets a
     * pending toggle only if its committed state differs from the target, and a cell already
     * matching loses any earlier toggle. The selection is then cleared and listeners are notified;
     * a zero-width or zero-height selection returns with nothing changed.
     */
    private void doSetSelection(boolean mask) {
        int xmin, xmax, ymin, ymax;
        if(_x1 != -1 && _y1 != -1) {
            // Normalize the coords
            if(_x1 > _x2) {
                // Dividing snapped pixels by the patch size gives cell boundaries; the larger
                // boundary is exclusive in the loops below.
                xmin = _x2 / _gridX;
                xmax = _x1 / _gridX;
            } else
                if(_x1 < _x2) {
                    xmin = _x1 / _gridX;
                    xmax = _x2 / _gridX;
                } else
                    return; // nothing selected -- can't mask no pixels!

            if(_y1 > _y2) {
                ymin = _y2 / _gridY;
                ymax = _y1 / _gridY;
            } else
                if(_y1 < _y2) {
                    ymin = _y1 / _gridY;
                    ymax = _y2 / _gridY;
                } else
                    return; // nothing selected -- can't mask no pixels!

            // With a 240-pixel height and 16-pixel patches, the image has 15 rows and the grid 16,
            // so a selection reaching boundary 15 is extended to 16.
            if(_height / _gridY == ymax && ymax % 2 == 1)
                ymax++;     // include the padding row added to make the row count even

            for(int r = ymin; r < ymax; r++)
                for(int c = xmin; c < xmax; c++) {
                    int index = c * _gridRows + r;
                    if(_mask[index] != mask)
                        _changemask[index] = true;
                    else
                        _changemask[index] = false;
                }

            // Reset coords
            _y2 = -1;
            _x2 = -1;
            _y1 = -1;
            _x1 = -1;
            repaint();

            notifyChangeListeners();
        }
    }

    /**
     * Classifies the shown state of the selected cells: RSLT_MASKED if any is shown masked and
     * RSLT_UNMASKED if any is shown unmasked, scanning until both are found. RSLT_NONZERO_MASK is
     * added when a shown-masked cell exists anywhere, reusing the selection result when it already
     * proves one. With no selection or an empty rectangle, only that last flag can be set.
     */
    private int doTestSelection() {
        int xmin = 0, xmax = 0, ymin = 0, ymax = 0;
        int rslt = RSLT_NONE;
        boolean null_area = false;
        if(_x1 != -1 && _y1 != -1) {
            if(_x1 > _x2) {
                xmin = _x2 / _gridX;
                xmax = _x1 / _gridX;
            } else if(_x1 < _x2) {
                xmin = _x1 / _gridX;
                xmax = _x2 / _gridX;
            } else
                null_area = true;

            if(_y1 > _y2) {
                ymin = _y2 / _gridY;
                ymax = _y1 / _gridY;
            } else if(_y1 < _y2) {
                ymin = _y1 / _gridY;
                ymax = _y2 / _gridY;
            } else
                null_area = true;

            if(_height / _gridY == ymax && ymax % 2 == 1) 
                ymax++;     // include the padding row added to make the row count even

            if(!null_area) {
                for(int r = ymin; r < ymax && rslt != RSLT_BOTH; r++)
                    for(int c = xmin; c < xmax && rslt != RSLT_BOTH; c++) {
                        int index = c * _gridRows + r;
                        // This condition equals _mask XOR _changemask, the same state
                        // paintComponent draws.
                        if((_mask[index] && !_changemask[index]) ||
                           (!_mask[index] && _changemask[index]))
                            rslt |= RSLT_MASKED;
                        else
                            rslt |= RSLT_UNMASKED;
                    }
            }
        }
        if((rslt & RSLT_MASKED) == 0) {
            for(int i = 0; i < _mask.length; i++) {
                if((_mask[i] && !_changemask[i]) ||
                   (!_mask[i] && _changemask[i])) {
                    rslt |= RSLT_NONZERO_MASK;
                    break;
                }
            }
        } else
            rslt |= RSLT_NONZERO_MASK;
        return rslt;
    }

    /**
     * Mask is offered only if the selection has an unmasked cell, and unmask only if it has a
     * masked cell. Clear is offered only if anything is shown masked, and cancel is always
     * enabled.
     */
    private void showPopup(int x, int y) {
        int rslt = doTestSelection();
        _maskMenuItem.setEnabled((rslt & RSLT_UNMASKED) != 0);
        _unmaskMenuItem.setEnabled((rslt & RSLT_MASKED) != 0);
        _clearMenuItem.setEnabled((rslt & RSLT_NONZERO_MASK) != 0);
        NBPopupMenu popup = new NBPopupMenu();
        popup.add(_maskMenuItem);
        popup.add(_unmaskMenuItem);
        popup.add(_clearMenuItem);
        popup.add(_cancelMenuItem);
        popup.show(this, x, y);
    }

    private void clearSelection() {
        _y2 = -1;
        _x2 = -1;
        _y1 = -1;
        _x1 = -1;
        repaint();
    }

    /**
     * Reached through the name-based binding in the constructor. A left press drops any previous
     * selection so the next drag sets a new anchor; otherwise a platform popup trigger opens the
     * menu at the click point.
     */
    private void this_mousePressed(MouseEvent ev) {
        if(SwingUtilities.isLeftMouseButton(ev)) {
            _y2 = -1;
            _x2 = -1;
            _y1 = -1;
            _x1 = -1;
            repaint();
        } else if(ev.isPopupTrigger())
            showPopup(ev.getX(), ev.getY());
    }

    /**
     * The first left-button drag event after a press fixes the snapped anchor as a zero-size
     * rectangle; later events move only the opposite corner.
     */
    private void this_mouseDragged(MouseEvent ev) {
        if(SwingUtilities.isLeftMouseButton(ev)) {
            if(_x1 == -1 && _y1 == -1) {
                _x1 = snapToGridX(ev.getX());
                _y1 = snapToGridY(ev.getY());
                _x2 = _x1;
                _y2 = _y1;
            } else {
                _x2 = snapToGridX(ev.getX());
                _y2 = snapToGridY(ev.getY());
            }
            repaint();
        }
    }

    private void this_mouseReleased(MouseEvent ev) {
        // Opens the menu after a completed drag, and also on platforms where the popup trigger
        // arrives on release.
        if(ev.isPopupTrigger() || (_x1 > -1 && _y1 > -1))
            showPopup(ev.getX(), ev.getY());
    }

    private void _maskMenuItem_actionPerformed(ActionEvent ev) {
        doSetSelection(true);
    }

    private void _unmaskMenuItem_actionPerformed(ActionEvent ev) {
        doSetSelection(false);
    }

    /**
     * Copying _mask into _changemask makes every shown state false, so all cells appear unmasked,
     * while the committed mask changes only when applyChangeMask runs.
     */
    private void _clearMenuItem_actionPerformed(ActionEvent ev) {
        for(int i = 0; i < _mask.length; i++)
            _changemask[i] = _mask[i];
        clearSelection();
        notifyChangeListeners();
    }

    /**
     * Drops the selection and leaves pending toggles untouched.
     */
    private void _cancelMenuItem_actionPerformed(ActionEvent ev) {
        clearSelection();
    }

    /**
     * Calls each registered listener in registration order on the calling thread.
     */
    public void notifyChangeListeners() {
        for(int i = 0; i < _changeListeners.size(); i++) {
            MaskChangeListener mcl = (MaskChangeListener)_changeListeners.get(i);
            mcl.maskChanged();
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice.
     */
    public void addChangeListener(MaskChangeListener listener) {
        _changeListeners.add(listener);
    }

    /**
     * Discards all pending toggles, reverting the display to the committed mask; listeners are not
     * notified.
     */
    public synchronized void clearChangeMask() {
        for(int i = 0; i < _changemask.length; i++)
            _changemask[i] = false;
        repaint();
    }

    /**
     * Commits pending toggles by flipping each marked cell in _mask and clearing its flag, so the
     * shown state stays the same.
     */
    public synchronized void applyChangeMask() {
        for(int i = 0; i < _changemask.length; i++)
            if(_changemask[i]) {
                _mask[i] = !_mask[i];
                _changemask[i] = false;
            }
    }

    private void reloadImage() {
        repaint();
    }

    /**
     * Copies the current flags into the supplied arrays by flat index, fills the remaining entries
     * with false and installs the arrays; callers pass arrays longer than the current ones.
     */
    private void resizeMasks(boolean[] mask, boolean[] changemask) {
        for(int i = 0; i < mask.length; i++)
            if(i < _mask.length) {
                mask[i] = _mask[i];
                changemask[i] = _changemask[i];
            } else {
                mask[i] = false;
                changemask[i] = false;
            }
        _mask = mask;
        _changemask = changemask;
    }
}
