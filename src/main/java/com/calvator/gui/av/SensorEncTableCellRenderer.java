package com.calvator.gui.av;

import com.calvator.parser.Severity;
import com.calvator.gui.Sensor;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.util.Pair;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.PanelTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * A table renderer for sensor and enclosure pairs.
 */
class SensorEncTableCellRenderer
    extends PanelTableCellRenderer
{
    private JLabel _north = new JLabel();
    private JLabel _south = new JLabel();

    private final static Color WARN  = new Color(255, 255, 128);
    private final static Color ERROR  = new Color(255, 128, 128);

    public SensorEncTableCellRenderer()
    {
        super(new BorderLayout());
        // Null foreground and font make the labels inherit them from this panel, so selection and
        // base styling still apply.
        _north.setForeground(null);
        _south.setForeground(null);
        _north.setFont(null);
        _south.setFont(null);
        add(_north, BorderLayout.NORTH);
        add(_south, BorderLayout.SOUTH);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, 
                                                   int col)
    {
        // make sure our row height is big enough to show NorthSouth icons
        if ( table.getRowHeight() != 36 )
            table.setRowHeight(36);
        
        
        // we need to get the sensor
        NBSortedTableModel model = (NBSortedTableModel)table.getModel();
        // Each row is a Pair of a Sensor and its enclosure; the enclosure may be null.
        Sensor sensor = (Sensor) ((Pair)model.get(row)).first;
        NbEnclosure nbEnc = (NbEnclosure) ((Pair)model.get(row)).second;
        Severity sev = sensor.getSeverity();
        
        // translate column.
        col = table.convertColumnIndexToModel(col);
        
        // get the label, the encl label, the value and the severity
        if ( sev.isNone() ||
             sev.isOk()   || 
             sev.isInfo() )
        {
            
        	// match the backcolor
            super.setBackground(null);
            
            _north.setFont(GuiUtils.FONT_PLAIN);
            _south.setFont(GuiUtils.FONT_PLAIN);
        }
        else if ( sev.isWarn() )
        {
            // match the backcolor
            super.setBackground(WARN);
            _north.setFont(GuiUtils.FONT_BOLD);
            _south.setFont(GuiUtils.FONT_BOLD);
        }
        else if ( sev.isError()   || 
                  sev.isCritical()|| 
                  sev.isFail() ||
                  sensor.getNbSensor().getValue() == null)
        {
            super.setBackground(ERROR);
            _north.setFont(GuiUtils.FONT_BOLD);
            _south.setFont(GuiUtils.FONT_BOLD);
        }
        
        
        // The icon is cleared for every cell so that only column 0 shows one.
        _north.setIcon(null);
        
        // if the column is zero the label and icon are north and the enc
        // label is south
        if ( col == 0 )
        {
            // set Labels
            _north.setText(sensor.getLabel());
    
            if ( null != nbEnc )
                _south.setText(nbEnc.getLabel());
            else
                _south.setText("");
            
            // get the icon
            String icon = sensor.getNbSensor().getIconName();
            
            // draw
            if ( ImageMgr.contains(icon) )
            {
                ImageIcon orig_icon = ImageMgr.getImage(icon);
                // Shrunk icons are cached in ImageMgr under "_small_" plus the icon name, so each
                // icon is shrunk once. For example, an icon named "temp.png" is cached as
                // "_small_temp.png".
                ImageIcon small_icon = ImageMgr.getImage("_small_" + icon);
                
                // check for null shrunk icon
                if ( small_icon == null && orig_icon != null )
                {
                    small_icon = GuiUtils.shrinkIcon(orig_icon);
                    ImageMgr.put("_small_" + icon, small_icon);
                }
                
                _north.setIcon(small_icon);
            }
           
        }
        
        // we put the value in north and nothing in south
        else if ( col == 1 )
        {
            _north.setText(sensor.getValue());
            _south.setText("");
        }
        
        // we put the severity in north and nothing in south
        else if ( col == 2 )
        {
            _north.setText(sensor.getSeverity().toString());
            _south.setText("");
        }
        
        // Passes false for selection and focus so the severity colours are not covered by the
        // table's highlight.
        super.getTableCellRendererComponent(table, value,
                                            false, false, row, col);

        return this;
    }
}
