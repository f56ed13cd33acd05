/*
 * Shows a camera image with a grid of rectangular cells over it, and lets the user block out cells
 * by dragging a rectangle and choosing mask, unmask, clear or cancel from a popup menu. Cell state
 * is held twice: in the committed mask, and in a change mask whose true entries mark cells to
 * flip, so the state shown to the user is the committed value XOR the pending flag.
 * setBlockOutCapabilities must run first because it sizes both arrays. setMask loads packed bits,
 * applyChangeMask commits pending flips, and getMask packs only the committed array.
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
import javax.swing.SwingUtilities;

public class CameraBlockOutMaskPanel
	extends JLabel
	implements ImageDisplayer, Scrollable
	{	

    /**
     * Bit flags combined by doTestSelection: 1 means the selection holds a cell shown as masked, 2
     * means it holds one shown as unmasked, and 4 means some cell anywhere is shown masked;
     * RSLT_BOTH is 3.
     */
    private static int RSLT_NONE = 0;
    private static int RSLT_MASKED = 1;
    private static int RSLT_UNMASKED = RSLT_MASKED + RSLT_MASKED;
    private static int RSLT_NONZERO_MASK = RSLT_UNMASKED + RSLT_UNMASKED;
    private static int RSLT_BOTH = RSLT_MASKED + RSLT_UNMASKED;

    private int _width;
    private int _height;

    /**
     * Selection corners in pixels relative to the image origin inside the border, already snapped
     * to grid lines; -1 in _x1 and _y1 means there is no selection.
     */
    private int _x1;
    private int _x2;
    private int _y1;
    private int _y2;

    /**
     * Cell size in pixels and cell counts; every index into the cell arrays is column-major, c *
     * _gridRows + r.
     */
    private int _gridX;
    private int _gridY;    
    private int _gridCols;
    private int _gridRows;

    /**
     * Parallel arrays of _gridCols * _gridRows cells holding the committed state and the pending
     * flips.
     */
    private boolean [] _mask;
    private boolean [] _changemask;
	private Insets _insets;

    private NBMenuItem _maskMenuItem;
    private NBMenuItem _unmaskMenuItem;
    private NBMenuItem _clearMenuItem;
    private NBMenuItem _cancelMenuItem;


    private ArrayList _changeListeners;



	public CameraBlockOutMaskPanel() {
		super(NLS.getString("config.camera.loading"), JLabel.LEFT);

        setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        setVerticalAlignment(TOP);

		// Read once, after the 10-pixel empty border is set, so mouse and paint offsets use those
		// margins; a later border change is not picked up here.
		_insets = getInsets();

        _changeListeners = new ArrayList();


        _maskMenuItem = new NBMenuItem(
            NLS.getString("config.motion.mask"),
            0);

        _unmaskMenuItem = new NBMenuItem(
            NLS.getString("config.motion.unmask"),
            1);

        _clearMenuItem = new NBMenuItem(
            NLS.getString("config.motion.clear"),
            100);

        _cancelMenuItem = new NBMenuItem(
            NLS.getString("config.motion.cancel"),
            200);


        EventInitializer.addEventListeners( this );
		}



	/**************************************************************************
	 ** Scrollable Methods.
	 ***************************************************************************/ 	
	public Dimension getPreferredScrollableViewportSize() {
		// Asks for a 640x480 viewport; since neither dimension tracks the viewport, larger images
		// scroll by 15 pixels per unit or block step.
		return(new Dimension(640,480));
		}
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) 
		{ return(15); }
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) 
		{ return(15); }
	public boolean getScrollableTracksViewportWidth() { return false; }
	public boolean getScrollableTracksViewportHeight() { return false; }



    /**
     * Packs eight committed cells per byte, lowest bit first, so cells 0 and 2 set with the rest
     * clear give byte 5; pending flips are not included, so callers apply them first.
     */
    public byte [] getMask() {
        byte [] bits = new byte [ _mask.length / 8 ];
        for (int i = 0; i < _mask.length; i += 8) {
            int b = i / 8;
            bits[b] =
                (byte)(
                    (_mask[ i + 0 ] ? 1 << 0 : 0) |
                    (_mask[ i + 1 ] ? 1 << 1 : 0) |
                    (_mask[ i + 2 ] ? 1 << 2 : 0) |
                    (_mask[ i + 3 ] ? 1 << 3 : 0) |
                    (_mask[ i + 4 ] ? 1 << 4 : 0) |
                    (_mask[ i + 5 ] ? 1 << 5 : 0) |
                    (_mask[ i + 6 ] ? 1 << 6 : 0) |
                    (_mask[ i + 7 ] ? 1 << 7 : 0)
                    );
            }
        return(bits);
        }

    /**
     * Discards pending flips, then unpacks the bytes lowest bit first into the committed mask;
     * null instead runs the clear action, which leaves every cell shown unmasked.
     */
    public void setMask(byte [] bits) {
        clearChangeMask();
        if ( bits == null ) {
            _clearMenuItem_actionPerformed(null);
            return;
            }
        int i = 0;
        int m = 0;
        for (; i < bits.length; i++) {
            
            // Stops once either the bytes or the cells run out; cells beyond bits.length * 8 keep
            // their earlier values.
            _mask[m++] = (bits[i] & 1) == 1;
            if (m >= _mask.length) break;
            
            _mask[m++] = (bits[i] & 2) == 2;
            if (m >= _mask.length) break;

            _mask[m++] = (bits[i] & 4) == 4;
            if (m >= _mask.length) break;
            
            _mask[m++] = (bits[i] & 8) == 8;
            if (m >= _mask.length) break;

            _mask[m++] = (bits[i] & 16) == 16;
            if (m >= _mask.length) break;
            
            _mask[m++] = (bits[i] & 32) == 32;
            if (m >= _mask.length) break;

            _mask[m++] = (bits[i] & 64) == 64;
            if (m >= _mask.length) break;

            _mask[m++] = (bits[i] & 128) == 128;
            if (m >= _mask.length) break;
            }
        // Any drag selection is dropped because the grid content was replaced.
        clearSelection();
        }


	public void setImage(Image image) {
        // try to reuse old icon -- it has been rendered already.
        ImageIcon icon = (ImageIcon)getIcon();
		// When the Image is the same object as the current icon's, only a repaint is done and the
		// existing icon is kept.
		if (icon != null && icon.getImage() == image) {
            repaint();
            }
		else {
			icon = new ImageIcon(image);
			// Removes the loading text so only the image shows.
			setText(null);
			setIcon(icon);
			// does the size need to change?
			if (_width != icon.getIconWidth() || _height != icon.getIconHeight()) {
				_width = icon.getIconWidth();
				_height = icon.getIconHeight();
				revalidate();
				}
			}
        }



	/**************************************************************************
	 ** Remembers the icon dimensions used to limit the selection.
	 ***************************************************************************/ 
	public void setIcon(Icon icon) {
		// does the size need to change?
		if (icon != null && (_width != icon.getIconWidth() || _height != icon.getIconHeight())) {
			// Stored before super.setIcon so that snapping clamps to the new image size.
			_width = icon.getIconWidth();
			_height = icon.getIconHeight();
			}
		super.setIcon(icon);
		}

	

    /**************************************************************************
     ** draw the mask image.
     **
     ***************************************************************************/
    protected void paintComponent( Graphics g ) {

        // nothing is drawn while disabled
        if ( !isEnabled() ) return;

        // make sure that the camera image is painted
        super.paintComponent(g);

        // Cells and the selection are offset by the border insets so they line up with the icon,
        // which the LEFT and TOP alignment places at the top-left corner inside the border.
        int startX = _insets.left;
        int startY = _insets.top;
        for ( int r = 0; r < _gridRows; r++ ) {
            for ( int c = 0; c < _gridCols; c++ ) {

                int idx = (c*_gridRows)+r;
                // Committed masked cells without a pending flip are filled gray; any cell with a
                // pending flip gets a red X instead, whichever way it will flip.
                boolean gray = (_mask[ idx ] && !_changemask[ idx ]);
                boolean red = (_changemask[ idx ]);

                if ( gray ) {
                    g.setColor( Color.GRAY );
                    g.fillRect(
                        c*_gridX + startX,
                        r*_gridY + startY,
                        _gridX,
                        _gridY );
                    }
                else
                if ( red ) {
                    g.setColor( Color.RED );
                    g.drawLine(
                        (c*_gridX) + startX,
                        (r*_gridY) + startY,
                        ((c+1)*_gridX) + startX,
                        ((r+1)*_gridY) + startY );
                    g.drawLine(
                        ((c+1)*_gridX) + startX,
                        (r*_gridY) + startY,
                        (c*_gridX) + startX,
                        ((r+1)*_gridY) + startY );
                    }
                }
            }

        // draw lines around selection region.
        if ( _x1 != -1 && _y1 != -1 ) {
            // Corners are stored relative to the image, so the insets are added back for drawing.
            int x1 = _x1 + startX;
            int x2 = _x2 + startX;
            int y1 = _y1 + startY;
            int y2 = _y2 + startY;
            g.setColor( Color.yellow );
            g.drawLine( x1, y1, x2, y1 );
            g.drawLine( x2, y1, x2, y2 );
            g.drawLine( x2, y2, x1, y2 );
            g.drawLine( x1, y2, x1, y1 );
            }
        }



    /**************************************************************************
     ** returns a coordinate that represents the closest point.
     **
     ***************************************************************************/
    private int snapToGridX( int x ) {
        // Converts to image coordinates, clamps to the image, then rounds to the nearest grid
        // line. Example with _gridX 8 and a left inset of 10: x = 23 gives 13, then (13 + 4) / 8 =
        // 2, so the result is 16. Points left of the image snap to 0.
        x = x - _insets.left;
        if ( x < 0 ) return 0;
        if ( x >= _width ) x = _width-1;
        x = ( x + (_gridX/2) ) / _gridX;
        return x * _gridX;
        }

    private int snapToGridY( int y ) {
        // Same rounding as snapToGridX, on the vertical axis with _gridY and the top inset.
        y = y - _insets.top;
        if ( y < 0 ) return 0;
        if ( y >= _height ) y = _height-1;
        y = ( y + (_gridY/2) ) / _gridY;
        return y * _gridY;
        }

    /**************************************************************************
     ** Marks the cells inside the selection to be masked or unmasked.
     **
     ***************************************************************************/
    private void doSetSelection( boolean mask ) {
        if ( _x1 == -1 || _y1 == -1 ) return;

        int xmin = 0;
        int xmax = 0;
        int ymin = 0;
        int ymax = 0;

        // Corners lie on grid lines, so dividing by the cell size gives line numbers, and the
        // loops below cover the cells between them with the upper bounds excluded. Example with
        // 8-pixel cells: x from 16 to 40 covers columns 2, 3 and 4. A selection of zero width or
        // height returns here and leaves the selection in place.
        if ( _x1 > _x2 ) {
            xmin = _x2 / _gridX;
            xmax = _x1 / _gridX;
            }
        else
        if ( _x1 < _x2 ) {
            xmin = _x1 / _gridX;
            xmax = _x2 / _gridX;
            }
        else {
            return;
            }

        if ( _y1 > _y2 ) {
            ymin = _y2 / _gridY;
            ymax = _y1 / _gridY;
            }
        else
        if ( _y1 < _y2 ) {
            ymin = _y1 / _gridY;
            ymax = _y2 / _gridY;
            }
        else {
            return;
            }
                    
        // turn on/off the mask in the mask array.
        for ( int r = ymin; r < ymax; r++ ) {
            for ( int c = xmin; c < xmax; c++ ) {
                int index = (c*_gridRows) + r;
                // Flags the cell only when its committed state differs from the request, so the
                // shown state ends up equal to mask whatever pending flips existed before.
                if ( _mask[ index ] != mask )  {
                    _changemask[ index ] = true;
                    }
                else {
                    // the cell already has the requested state, so it is
                    // removed from the change mask.
                    _changemask[ index ] = false;
                    }
                }
            }

        // The selection is consumed before listeners hear of the change.
        _y2 = -1;
        _x2 = -1;
        _y1 = -1;
        _x1 = -1;
        repaint();
        notifyChangeListeners();
        }


    /**
     * Builds the RSLT_ flags that decide which popup items are enabled, using the shown state,
     * mask XOR change, of each cell.
     */
    private int doTestSelection() {
        int xmin = 0;
        int xmax = 0;
        int ymin = 0;
        int ymax = 0;
        int rslt = 0;
        boolean null_area = false;

        // No selection, or one of zero width or height, skips the cell scan, so only the
        // whole-array scan below can set a flag.
        if ( _x1 == -1 || _y1 == -1 ) null_area = true;
		else {
            if ( _x1 > _x2 ) {
                xmin = _x2 / _gridX;
                xmax = _x1 / _gridX;
                }
            else
            if ( _x1 < _x2 ) {
                xmin = _x1 / _gridX;
                xmax = _x2 / _gridX;
                }
            else null_area = true;

            if ( _y1 > _y2 ) {
                ymin = _y2 / _gridY;
                ymax = _y1 / _gridY;
                }
            else
            if ( _y1 < _y2 ) {
                ymin = _y1 / _gridY;
                ymax = _y2 / _gridY;
                }
            else null_area = true;
            }
                    
        if ( !null_area ) {
            outer:
            for ( int r = ymin; r < ymax; r++ ) {
                for ( int c = xmin; c < xmax; c++ ) {
                    int index = (c*_gridRows) + r;

                    if ( (_mask[ index ] && !_changemask[ index ]) ||
                         (!_mask[ index ] && _changemask[ index ]) ) {
                        rslt |= RSLT_MASKED;
                        }
                    else {
                        rslt |= RSLT_UNMASKED;
                        }

                    // Once both flags are found, further cells cannot change the selection result.
                    if ( rslt == RSLT_BOTH ) {
                        break outer;
                        }
                    }
                }
            }

        // if we got to this point and there is no masked area, lets scan
        // the array to see if it is 100% null.
        if ( (rslt & RSLT_MASKED) == 0 ) {
            // When the selection holds no masked cell, every cell is checked for a shown mask,
            // which decides whether Clear is offered.
            for (int i = 0; i < _mask.length; i++) {
                if ( (_mask[ i ] && !_changemask[ i ]) ||
                     (!_mask[ i ] && _changemask[ i ]) ) {
                    rslt |= RSLT_NONZERO_MASK;
                    break;
                    }
                }
            }
        else {
            // A masked cell in the selection already proves that the mask is nonzero.
            rslt |= RSLT_NONZERO_MASK;
            }
            
        return rslt;
        }

    private void showPopup( int x, int y ) {
        int rslt = doTestSelection();
        // Mask is enabled only when the selection has a cell shown unmasked, Unmask only when it
        // has one shown masked, and Clear only when any cell is shown masked.
        _maskMenuItem.setEnabled( (rslt & RSLT_UNMASKED) != 0 );
        _unmaskMenuItem.setEnabled( (rslt & RSLT_MASKED) != 0 );
        _clearMenuItem.setEnabled( (rslt & RSLT_NONZERO_MASK) != 0 );

        NBPopupMenu popup = new NBPopupMenu(); 
		popup.add(_maskMenuItem);
		popup.add(_unmaskMenuItem);
		popup.add(_clearMenuItem);
		popup.add(_cancelMenuItem);

		popup.show( this, x, y );
        }

	private void clearSelection() {
        _y2 = -1;
        _x2 = -1;
        _y1 = -1;
        _x1 = -1;
        repaint();
        }

    /**************************************************************************
     ** Process mouse events.
     **
     ***************************************************************************/
	private void this_mousePressed(MouseEvent ev) {
        // A left press clears the old selection so the next drag starts a new one; the popup
        // trigger is also checked here because some platforms report it on press.
        if ( SwingUtilities.isLeftMouseButton( ev ) ) {
            // on mouse down -- clear all previous selections.
            _y2 = -1;
            _x2 = -1;
            _y1 = -1;
            _x1 = -1;
            repaint();
            }
        else
        if ( ev.isPopupTrigger() ) {
            showPopup( ev.getX(), ev.getY() );
            }
		}

	private void this_mouseDragged(MouseEvent ev) {
        if ( SwingUtilities.isLeftMouseButton( ev ) ) {

            // remember this as the first point.
            if ( _x1 == -1 && _y1 == -1 ) {
                // The first drag event fixes the anchor corner; later events move only the
                // opposite corner, and both are snapped to grid lines.
                _x1 = snapToGridX( ev.getX() );
                _y1 = snapToGridY( ev.getY() );
                _x2 = _x1;
                _y2 = _y1;
                }
            else {
                _x2 = snapToGridX( ev.getX() );
                _y2 = snapToGridY( ev.getY() );
                }
            repaint();
            }
        }

	private void this_mouseReleased(MouseEvent ev) {
        // The menu opens on the popup trigger or whenever a drag has set an anchor, so releasing
        // after a left drag brings up the menu at the release point.
        if ( ev.isPopupTrigger() || (_x1 > -1 && _y1 > -1) ) {
            showPopup( ev.getX(), ev.getY() );
            }
		}

	private void _maskMenuItem_actionPerformed(ActionEvent ev) {
        doSetSelection( true );
        }

	private void _unmaskMenuItem_actionPerformed(ActionEvent ev) {
        doSetSelection( false );
        }

    /**************************************************************************
     ** Clears THE ENTIRE selection from the screen.
     **
     ***************************************************************************/
	private void _clearMenuItem_actionPerformed(ActionEvent e) {
        // Setting each pending flag to the committed value makes every cell shown as unmasked,
        // while the committed mask stays unchanged until applyChangeMask.
        for (int i = 0; i < _mask.length; i++) {
            _changemask[i] = _mask[i];
            }
        clearSelection();
        notifyChangeListeners();
        }

    private void _cancelMenuItem_actionPerformed(ActionEvent ev) {
        clearSelection();
        }




	public void setBlockOutCapabilities(
		Dimension					imageSize,
		Dimension					patchSize) {

        // set grid size.
        _gridX = patchSize.width;
        _gridY = patchSize.height;
        // Integer division drops partial cells: a 640x512 image with 8x8 patches gives 80 columns
        // and 64 rows, which is 5120 cells and 640 bytes from getMask. Patch sizes must be
        // nonzero, or this throws ArithmeticException.
        _gridCols = imageSize.width / _gridX;
        _gridRows = imageSize.height / _gridY;
    
        // The new arrays start all false, so any previous mask and pending flips are discarded.
        _mask = new boolean [ _gridCols * _gridRows ];
        _changemask = new boolean [ _gridCols * _gridRows ];

        // The preferred size is the image plus the border insets, which the scroll pane uses as
        // its scroll range.
        setPreferredSize( new Dimension(
            (imageSize.width + _insets.left + _insets.right),
            (imageSize.height + _insets.top + _insets.bottom) ) );
        }

	public void setBlockOutCapabilities(
		CameraMode					camMode,
		CameraBlockOutCapabilities	caps ) {

        // caps is read only when camMode is given; otherwise a 640x512 grid of 8x8 cells is used.
        if ( camMode != null ) {
            setBlockOutCapabilities(
                camMode.getSize(),
                caps.getPatchSize() );
            }
        else {
            // default grid when no camera mode is known
            setBlockOutCapabilities(
                new Dimension(640,512), 
                new Dimension(8,8) );
            }
        }




    public void notifyChangeListeners() {
        // Listeners run in the order they were added; one added twice is called twice.
        for ( int i = 0; i < _changeListeners.size(); i++ ) {
            MaskChangeListener mcl = 
                (MaskChangeListener)_changeListeners.get( i );
            mcl.maskChanged();
            }
        }

    public void addChangeListener( MaskChangeListener listener ) {
        _changeListeners.add( listener );
        }

    public synchronized void clearChangeMask() {
        for ( int i = 0; i < _changemask.length; i++ )
            _changemask[ i ] = false;
        repaint();
        }

    /**
     * Flips each flagged committed cell and clears its flag, so the shown state stays the same but
     * is now held entirely in _mask.
     */
    public synchronized void applyChangeMask() {
        for ( int i = 0; i < _changemask.length; i++ ) {
            if ( _changemask[ i ] == true ) {
                _mask[ i ] = !_mask[ i ];
                _changemask[ i ] = false;
                }
            }
        }

	private void reloadImage() {
        repaint();
		}


	}
