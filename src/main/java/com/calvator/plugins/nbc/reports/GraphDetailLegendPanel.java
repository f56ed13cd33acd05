/*
 * Shows a graph legend as a sortable table with one row per plotted series: the line colour
 * sample, bot, pod, sensor, units, and the low, high and average values. Callers fill it through
 * addLegendValue, which wraps the data in a GraphTableValue row, and empty it with clear. The
 * table model maps each column index to a field of that row. It returns the colour as a
 * PaintSample component that StrokeCellRenderer draws directly, and numbers as DoubleFormatter
 * objects so they sort by value yet display at most two fraction digits.
 */
package com.calvator.plugins.nbc.reports;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.NumberSensor;
import com.apc.varlib.model.sensors.Sensor;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.jfree.chart.LegendItem;
import org.jfree.ui.PaintSample;

public class GraphDetailLegendPanel extends JPanel
{
    private NBSortedTable table;
    /**
     * Holds the legend rows; the table is built on it in the constructor.
     */
    private DetailLegendTableModel tableModel = new DetailLegendTableModel();

    /**
     * Construct a panel containing the table. No listener is installed, the user must implement this.
     */
    public GraphDetailLegendPanel()
    {
        super( new BorderLayout() );

        table = new NBSortedTable( tableModel );
        // The user may reorder columns, but row selection is turned off.
        table.getTableHeader().setReorderingAllowed( true );
        table.setBackground( getBackground() );
        table.setVisibleRowCount( 4 );
        table.setRowSelectionAllowed( false );

        TableColumn col = null;
        // Columns are looked up by their localized header text, so these keys must match the names
        // in COLUMNS.
        col = table.getColumn( NLS.getString( "plugin.graph.col.low" ) );
        col.setMaxWidth( 125 );
        col.setPreferredWidth( 50 );
        col = table.getColumn( NLS.getString( "plugin.graph.col.high" ) );
        col.setMaxWidth( 125 );
        col.setPreferredWidth( 50 );
        col = table.getColumn( NLS.getString( "plugin.graph.col.average" ) );
        col.setMaxWidth( 125 );
        col.setPreferredWidth( 75 );
        col = table.getColumn( NLS.getString( "plugin.graph.col.color" ) );
        col.setMaxWidth( 75 );
        col.setPreferredWidth( 45 );
        // The colour column holds PaintSample components, which this renderer shows as they are.
        col.setCellRenderer( new StrokeCellRenderer() );
        col = table.getColumn( NLS.getString( "plugin.graph.col.units" ) );
        col.setMaxWidth( 125 );
        col.setPreferredWidth( 50 );

        add( new JScrollPane( table ), BorderLayout.CENTER );
    }


    // %%% renderer
    private static class StrokeCellRenderer extends NBTableCellRenderer
    {
        public StrokeCellRenderer()
        {
            super();
        }

        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int col )
        {
            // The cell value itself is returned as the component, so this renderer suits only the
            // colour column, whose values are PaintSample objects.
            return (Component) value;
        }
    }

    // %%% Table model
    public void addLegendValue( LegendItem item, Sensor sensor, Device device, Bot bot, double high, double low,
            double average )
    {
        // The device's own label goes to the pod column and the bot's label to the bot column.
        // Numbers are shown only for NumberSensor series; other sensors show "--" for low, high
        // and average. The row constructor takes high before low.
        tableModel.add( new GraphTableValue( RendererHelper.getDeviceLabel( bot ), device.getLabel(), 
            Sensor.getLabel( sensor ), sensor.getUnitsShortLabel( UnitsCache.getInstance() ), high, low, 
                                             average, new PaintSample( item.getLinePaint() ), 
                                             sensor instanceof NumberSensor ) );
    }

    public void clear()
    {
        tableModel.clear();
    }


    public NBSortedTable getTable()
    {
        return table;
    }

    private static class DetailLegendTableModel extends NBTableModel
    {
        private Collection<Device> deviceList = new ArrayList<Device>();

        /**
         * The order here fixes the case numbers in getValueAt: 0 colour, 1 bot, 2 pod, 3 sensor, 4
         * units, 5 low, 6 high, 7 average.
         */
        private static final String[] COLUMNS =
        { NLS.getString( "plugin.graph.col.color" ), NLS.getString( "plugin.graph.col.bot" ),
                NLS.getString( "plugin.graph.col.pod" ), NLS.getString( "plugin.graph.col.sensor" ),
                NLS.getString( "plugin.graph.col.units" ), NLS.getString( "plugin.graph.col.low" ),
                NLS.getString( "plugin.graph.col.high" ), NLS.getString( "plugin.graph.col.average" ) };

        public DetailLegendTableModel()
        {
            super( COLUMNS );
        }

        public Collection<Device> getDeviceList()
        {
            return deviceList;
        }

        @Override
        public int getColumnCount()
        {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName( int column )
        {
            return COLUMNS[ column ];
        }

        @Override
        public Object getValueAt( int row, int column )
        {
            // Rows are kept in the parent model as GraphTableValue objects.
            GraphTableValue value = (GraphTableValue) super.get( row );
            NumberFormat format = DecimalFormat.getInstance();
            format.setMaximumFractionDigits( 2 );
            switch( column )
            {
                case 0:
                    return value.getPaintSample();
                case 1:
                    return value.getBotLabel();
                case 2:
                    return value.getPodLabel();
                case 3:
                    return value.getsensorLabel();
                case 4:
                    return value.getUnitsLabel();
                case 5:
                    // Numeric cells are wrapped rather than turned into a String, so the sorted
                    // table compares them as numbers; "--" appears when the series has no numbers.
                    if( value.showNumbers )
                        return new DoubleFormatter( value.getLow() );
                    else
                        return "--";
                case 6:
                    if( value.showNumbers )
                        return new DoubleFormatter( value.getHigh() );
                    else
                        return "--";
                case 7:
                    if( value.showNumbers )
                        return new DoubleFormatter( value.getAverage() );
                    else
                        return "--";
                default:
                    return null;
            }
        }

        /**
         * Wraps a double so it sorts numerically but prints with at most two fraction digits in
         * the default locale; for example, 3.14159 prints as 3.14 with US formatting.
         */
        private class DoubleFormatter implements Comparable
        {
            double value;

            public DoubleFormatter( double value )
            {
                this.value = value;
            }

            public double getValue()
            {
                return value;
            }

            public String toString()
            {
                NumberFormat format = DecimalFormat.getInstance();
                format.setMaximumFractionDigits( 2 );
                return format.format( value );
            }

            public int compareTo( Object o )
            {
                if( o instanceof DoubleFormatter )
                {
                    DoubleFormatter other = (DoubleFormatter) o;
                    return Double.compare( getValue(), other.getValue() );
                }
                // Comparison with anything other than another DoubleFormatter, such as a "--"
                // string, reports equality.
                return 0;
            }
        }

    }

    private static class 
        GraphTableValue
    {
        /**
         * False for non-numeric sensors, which makes the model show "--" instead of the three
         * numbers.
         */
        boolean showNumbers;
        String botLabel;
        String podLabel;
        String sensorLabel;
        String unitsLabel;
        double high = 0.0d;
        double low = 0.0d;
        double average = 0.0d;
        PaintSample paintSample;

        public GraphTableValue( String botLabel, String podLabel, 
                                String sensorLabel, String unitsLabel, 
                                double high, double low, double average, 
                                PaintSample paintSample, boolean showNumbers )
        {
            this.botLabel = botLabel;
            this.podLabel = podLabel;
            this.sensorLabel = sensorLabel;
            this.unitsLabel = unitsLabel;
            this.high = high;
            this.low = low;
            this.average = average;
            this.paintSample = paintSample;
            this.showNumbers = showNumbers;
        }

        public String
            getBotLabel()
        {
            return botLabel;
        }


        public String
            getPodLabel()
        {
            return podLabel;
        }


        public String
            getsensorLabel()
        {
            return sensorLabel;
        }


        public String
            getUnitsLabel()
        {
            return unitsLabel;
        }


        public PaintSample
            getPaintSample()
        {
            return paintSample;
        }


        public double 
            getAverage()
        {
            return average;
        }


        public double getHigh()
        {
            return high;
        }


        public double getLow()
        {
            return low;
        }

        public boolean showNumbers()
        {
            return showNumbers;
        }

    };


    /**
     * Registers the listener on both the panel and the table, so clicks over the table reach it
     * too.
     */
    public void addMouseListener( MouseListener l )
    {
        super.addMouseListener( l );
        table.addMouseListener( l );
    }

}
