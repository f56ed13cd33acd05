/*
 * Shows sensor time series on one JFreeChart XY plot, with a detail legend table below it. Both
 * sit in a vertical split that stays hidden until showGraph(true). addTimeSeries computes the max,
 * min and mean of a data series and its alert series. It then adds them to an existing dataset
 * whose range axis fits the sensor, or builds a new dataset, renderer and range axis at index
 * _dataSetCount. _dataSetCount is the state these methods share, and clear() resets it together
 * with the chart and the legend rows.
 */
package com.calvator.plugins.nbc.reports;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.NumberSensor;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.StateSensor;
import com.calvator.gui.ViewHelpAction;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.nls.NLS;
import com.calvator.util.Disposable;
import com.calvator.widgets.NBAction;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBSortedTable;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;

public class GraphPanel extends JPanel implements Disposable, MouseListener
{
	private ChartPanel		   _chartPanel;
	private GraphDetailLegendPanel _detailLegend;
	private GraphFrame		   _view;

	/**
	 * Counts datasets, and so range axes, added since the last clear. It is also the index where
	 * the next new dataset goes, and isEmpty is true only when it is zero.
	 */
	private int			   _dataSetCount = 0;

	public GraphPanel(GraphFrame view)
	{
		super(new BorderLayout());

		_view		  = view;
		
		// The panel and the legend both send popup-trigger events to showPopupMenu, while the
		// chart panel uses the menu set at the end of the constructor.
		addMouseListener(this);
		
		_detailLegend = new  GraphDetailLegendPanel();
		_detailLegend.addMouseListener(this);

		_chartPanel   = new ChartPanel(new JFreeChart(new XYPlot()), true);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _chartPanel, _detailLegend);
		// showGraph reaches this split as the chart panel's parent, so the chart panel must stay a
		// direct child of it.
		split.setVisible(false);
		split.setBorder(null);
		split.setOneTouchExpandable(true);
		split.setDividerLocation(0.85);
		// Gives the chart 85% of any extra height when the split grows, so the legend stays small.
		split.setResizeWeight(0.85);

		add(split, BorderLayout.CENTER);

		_chartPanel.setPopupMenu(getPopupMenu());
	}

	public void setMultiple(boolean multiple)
	{
	}

	/**
	 * After dispose, clear, showGraph and the title accessors can no longer be used, because they
	 * all dereference _chartPanel.
	 */
	public void dispose()
	{
		removeAll();
		removeMouseListener(this);
		_chartPanel = null;
		_view = null;
	}

	public void addNotify()
	{
		super.addNotify();
	}

	public void removeNotify()
	{
		super.removeNotify();
	}

	public void clear()
	{
		showGraph(false);
		// The replacement chart has no title and no legend. The next addTimeSeries starts again at
		// dataset index 0 once the count is reset below.
		_chartPanel.setChart(new JFreeChart(null, null, new XYPlot(), false));
		_dataSetCount = 0;
		_detailLegend.clear();
	}

	public void showGraph(boolean visible)
	{
		// Hides or shows the whole split, chart and legend together. Showing also makes the owning
		// frame visible, while hiding leaves the frame as it is.
		_chartPanel.getParent().setVisible(visible);
		if (visible)
			_view.setVisible(visible);
	}
	
	public boolean isEmpty()
	{
		return _dataSetCount == 0;
	}
	
	public String getReportTitle()
	{
		// Both the constructor and clear build the chart without a title, so setReportTitle must
		// run before this is read.
		return _chartPanel.getChart().getTitle().getText();
	}

	public void setReportTitle(String title)
	{
		_chartPanel.getChart().setTitle(title);
	}
	
	/**
	 * Adds the data series to the plot, and the alert series only when it has items. The alert
	 * series is drawn with a 2.5 stroke in the data series' paint. Then one legend row is added,
	 * carrying the max, min and mean over the non-null, non-NaN values of both series.
	 */
	public void addTimeSeries(
		TimeSeries    data,
		TimeSeries    alert,
		Sensor		  sensor,
		Device		  device,
		Bot           bot)
	{
		// The bounds start at 0 and are reseeded only from a usable first data item. If the first
		// item is null, 0 stays inside the range: values null, 5, 7 give min 0 and max 7. With no
		// usable values at all, max, min and mean all stay 0.
		double max = 0;
		double min = 0;
		double val = 0;
		int count = 0;
		if (data.getItemCount() > 0)
		{
			// Seeding from the first value stops an all-positive series from reporting min 0. For
			// example, values 5, 7 give min 5 and max 7.
			if ((data.getItems().get(0) instanceof TimeSeriesDataItem) &&
				(((TimeSeriesDataItem)data.getItems().get(0)).getValue() != null) &&
				!Double.isNaN(((TimeSeriesDataItem)data.getItems().get(0)).getValue().doubleValue()))
			{
				max = ((TimeSeriesDataItem)data.getItems().get(0)).getValue().doubleValue();
				min = ((TimeSeriesDataItem)data.getItems().get(0)).getValue().doubleValue();
			}

			for(TimeSeriesDataItem tdi : (java.util.List<TimeSeriesDataItem>)data.getItems())
				if (tdi.getValue() != null && !Double.isNaN(tdi.getValue().doubleValue()))
				{
					max = Math.max(max, tdi.getValue().doubleValue());
					min = Math.min(min, tdi.getValue().doubleValue());
					// Running sum; divided by the count of summed values below to give the mean.
					val += tdi.getValue().doubleValue(); // average
					count++;
				}
		}
		// Alert values widen the same bounds and enter the same mean as the data values.
		if (alert.getItemCount() > 0)
		{
			for(TimeSeriesDataItem tdi : (java.util.List<TimeSeriesDataItem>)alert.getItems())
				if (tdi.getValue() != null && !Double.isNaN(tdi.getValue().doubleValue()))
				{
					max = Math.max(max, tdi.getValue().doubleValue());
					min = Math.min(min, tdi.getValue().doubleValue());
					val += tdi.getValue().doubleValue(); // average
					count++;
				}
		}
		// The divisor counts only the values added to the sum; e.g.
		// values 2, 4 and one NaN give 6 / 2 = 3.
		if (count > 0)
			val /= count;

		boolean added = false;
		XYPlot plot = _chartPanel.getChart().getXYPlot();
		for(int i = 0; i < plot.getDatasetCount(); i++)
		{
			// A dataset can be joined only once one exists, and the first match wins. The axis's
			// ceiling tick unit at 0 tells a state axis (StateSensorTickUnit) from a number axis.
			// A number axis matches when its first series' range description equals the sensor's
			// units label.
			if (_dataSetCount != 0 &&
				(
				// if number based sensor, check to make sure unit label matches
				(sensor instanceof NumberSensor &&
				 !(plot.getRangeAxis(i).getStandardTickUnits().getCeilingTickUnit(0) instanceof StateSensorTickUnit) &&
				 ((TimeSeriesCollection)plot.getDataset(i)).getSeries(0).getRangeDescription().equals(sensor.getUnitsShortLabel(UnitsCache.getInstance()))) ||
				// if state sensor, check if same sensor (hence if enum matches)
				(sensor instanceof StateSensor &&
				 // only a state sensor range can hold this sensor; a number sensor range falls under the case above
				 (plot.getRangeAxis(i).getStandardTickUnits().getCeilingTickUnit(0) instanceof StateSensorTickUnit) &&
				 Arrays.equals(((StateSensorTickUnit)plot.getRangeAxis(i).getStandardTickUnits().getCeilingTickUnit(0)).getSensor().getEnum(), ((StateSensor)sensor).getEnum())) ||
				// case where maybe a state sensor exists without enums, in which case it would reside in (as above) or there would be no data to graph
				(sensor instanceof StateSensor &&
				 ((StateSensor)sensor).getEnum().length == 0 && 
				 !(plot.getRangeAxis(i).getStandardTickUnits().getCeilingTickUnit(0) instanceof StateSensorTickUnit) &&
				 ((TimeSeriesCollection)plot.getDataset(i)).getSeries(0).getRangeDescription().equals(sensor.getUnitsShortLabel(UnitsCache.getInstance())))))
			{
				((TimeSeriesCollection)plot.getDataset(i)).addSeries(data);
				if (alert.getItemCount() > 0)
				{
					((TimeSeriesCollection)plot.getDataset(i)).addSeries(alert);
					// The alert series is now the last series and the data series sits just before
					// it. So index count-1 gets the thick stroke and copies the paint of index
					// count-2.
					plot.getRenderer(i).setSeriesStroke(plot.getDataset(i).getSeriesCount() - 1, new BasicStroke(2.5f)); 
					plot.getRenderer(i).setSeriesPaint(plot.getDataset(i).getSeriesCount() - 1, plot.getRenderer(i).getSeriesPaint(plot.getDataset(i).getSeriesCount() - 2));
				}
				added = true;
				break;
			}
		}
		if (!added)
		{
			// No-smooth and state sensors are drawn as steps, and every other sensor as a line. A
			// throwaway chart supplies the dataset, renderer and range axis placed at index
			// _dataSetCount, and all datasets share domain axis 0.
			if (sensor.isNoSmooth() || sensor instanceof StateSensor)
			{
				JFreeChart chart = ChartFactory.createXYStepChart(sensor.getUnitsShortLabel(UnitsCache.getInstance()), null, sensor.getUnitsShortLabel(UnitsCache.getInstance()), new TimeSeriesCollection(data), PlotOrientation.VERTICAL, false, true, false);

				plot.setDataset(_dataSetCount, chart.getXYPlot().getDataset());
				plot.setRenderer(_dataSetCount, chart.getXYPlot().getRenderer());
				// Gives the step renderer the tooltip generator that formats x values as dates.
				plot.getRenderer(_dataSetCount).setToolTipGenerator(StandardXYToolTipGenerator.getTimeSeriesInstance());
				plot.setRangeAxis(_dataSetCount, chart.getXYPlot().getRangeAxis());
				plot.mapDatasetToRangeAxis(_dataSetCount, _dataSetCount);
				// Each new dataset replaces the shared domain axis with the throwaway chart's
				// axis.
				plot.setDomainAxis(chart.getXYPlot().getDomainAxis());
				plot.mapDatasetToDomainAxis(_dataSetCount, 0);
				plot.setDomainCrosshairVisible(true);
				plot.setRangeCrosshairVisible(true);
				if (alert.getItemCount() > 0)
				{
					((TimeSeriesCollection)plot.getDataset(_dataSetCount)).addSeries(alert);
					plot.getRenderer(_dataSetCount).setSeriesStroke(plot.getDataset(_dataSetCount).getSeriesCount() - 1, new BasicStroke(2.5f)); 
					plot.getRenderer(_dataSetCount).setSeriesPaint(plot.getDataset(_dataSetCount).getSeriesCount() - 1, plot.getRenderer(_dataSetCount).getSeriesPaint(plot.getDataset(_dataSetCount).getSeriesCount() - 2));
				}
				if (sensor instanceof StateSensor)
				{
					StateSensor stateSensor = (StateSensor)sensor;
					TickUnits tickUnits = new TickUnits();
					// Adds one StateSensorTickUnit per enum index, so a three-state enum gives
					// units 0, 1 and 2. The unit at 0 is what later calls check to recognise this
					// as a state axis.
					for(int j = 0; j < stateSensor.getEnum().length; j++)
						tickUnits.add(new StateSensorTickUnit(j, stateSensor));
					plot.getRangeAxis(_dataSetCount).setStandardTickUnits(tickUnits);
				}
				// Increases only when a new dataset is made, so the count is of datasets, not
				// series.
				_dataSetCount++;
			}
			else
			{
				JFreeChart chart = ChartFactory.createTimeSeriesChart(sensor.getUnitsShortLabel(UnitsCache.getInstance()), null, sensor.getUnitsShortLabel(UnitsCache.getInstance()), new TimeSeriesCollection(data), false, true, false);

				plot.setDataset(_dataSetCount, chart.getXYPlot().getDataset());
				plot.setRenderer(_dataSetCount, chart.getXYPlot().getRenderer());
				plot.setRangeAxis(_dataSetCount, chart.getXYPlot().getRangeAxis());
				plot.mapDatasetToRangeAxis(_dataSetCount, _dataSetCount);
				plot.setDomainAxis(chart.getXYPlot().getDomainAxis());
				plot.mapDatasetToDomainAxis(_dataSetCount, 0);
				plot.setDomainCrosshairVisible(true);
				plot.setRangeCrosshairVisible(true);
				if (alert.getItemCount() > 0)
				{
					((TimeSeriesCollection)plot.getDataset(_dataSetCount)).addSeries(alert);
					plot.getRenderer(_dataSetCount).setSeriesStroke(plot.getDataset(_dataSetCount).getSeriesCount() - 1, new BasicStroke(2.5f)); 
					plot.getRenderer(_dataSetCount).setSeriesPaint(plot.getDataset(_dataSetCount).getSeriesCount() - 1, plot.getRenderer(_dataSetCount).getSeriesPaint(plot.getDataset(_dataSetCount).getSeriesCount() - 2));
				}
				_dataSetCount++;
			}
		}		

		LegendItem legend = null;
		// Looks for the legend item whose description equals the data series key. The last match
		// wins, and if none matches, null is passed to the legend panel.
		for(int i = 0; i < plot.getLegendItems().getItemCount(); i++)
			if (plot.getLegendItems().get(i).getDescription().equals(data.getKey()))
			{
				legend = plot.getLegendItems().get(i);
			}
		_detailLegend.addLegendValue(legend, sensor, device, bot, max, min, val);
		
	}

	/**
	 * Returns this same panel, so the "copy" shares all of its state.
	 */
	public GraphPanel copy()
	{
		return this;
	}

	public NBPopupMenu getPopupMenu()
	{
		// A new menu is built on each call. The chart panel keeps the one from the constructor,
		// and showPopupMenu builds another for each trigger.
		NBPopupMenu menu = new NBPopupMenu();
		menu.add(new NBMenuItem(new SaveGraphAction(this), 200));
		menu.add(new NBMenuItem(new ResetZoomAction(_chartPanel), 300));
		menu.add(new NBMenuItem(new ViewHelpAction(this), 500));
		return menu;
	}
	
	private void showPopupMenu(MouseEvent e)
	{
		getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
	}

	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
	}
	
	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		// Both press and release are checked because the event that is the popup trigger differs
		// by platform.
		if (e.isPopupTrigger()) showPopupMenu(e);
	}
	
	public void mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger()) showPopupMenu(e);
	}

	public NBSortedTable getDetailLegendTable()
	{
		return _detailLegend.getTable();
	}

	public ChartPanel getSimpleGraph()
	{
		return _chartPanel;
	}

	/**
	 * Enabled when the chart can zoom on either axis. Running it restores the auto bounds, which
	 * undoes any zoom.
	 */
	private class ResetZoomAction extends NBAction
	{
		private ChartPanel chart;

		public ResetZoomAction(ChartPanel chart)
		{
			super(NLS.tr("plugin.graph.menu.zoomout"));
			this.chart = chart;
		}

		public boolean isEnabled()
		{
			if(!chart.isRangeZoomable() && !chart.isDomainZoomable())
				return false;
			else
				return true;
		}

		public void actionPerformed(ActionEvent evt)
		{
			chart.restoreAutoBounds();
		}
	}
}
