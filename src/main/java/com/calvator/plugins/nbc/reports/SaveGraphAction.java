package com.calvator.plugins.nbc.reports;

import com.calvator.image.ImageUtils;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBAction;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.PictureChooser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.table.JTableHeader;

import org.jfree.chart.ChartPanel;

/**
 * Shows the Save As dialog and saves a picture of the graph with its detail legend beneath, since
 * the chart itself has no legend.
 */
class SaveGraphAction extends NBAction
{
	private GraphPanel _graph;

	public SaveGraphAction(GraphPanel graph)
	{
		super(NLS.getString("plugin.graph.menu.save"));
		_graph = graph;
	}

	/**
	 * The menu item stays disabled while the graph has nothing to show.
	 */
	public boolean isEnabled()
	{
		return !_graph.isEmpty();
	}

	public void actionPerformed(ActionEvent ev)
	{
		ChartPanel chart = _graph.getSimpleGraph();
		NBSortedTable table = _graph.getDetailLegendTable();
		JTableHeader header = table.getTableHeader();
		// Sizes are made current before they are measured below.
		chart.validate();

		// The chart, header and table are stacked. For example, a 600x400 chart, a 20 high header
		// and a 560x100 table give a 600x520 image.
		int width = Math.max(chart.getWidth(), table.getWidth());
		int height = chart.getHeight() + header.getHeight() + table.getHeight();
		BufferedImage image = ImageUtils.createCompatibleImage(width, height);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		// The white fill covers the area beside the narrower part, which nothing else paints.
		g.fillRect(0, 0, width, height);
		g.drawImage(ImageUtils.screenshot(chart), 0, 0, chart);
		// The whole table is drawn, also the rows scrolled out of sight; a graph with series has a
		// legend row for each.
		g.drawImage(ImageUtils.screenshot(header), 0, chart.getHeight(), header);
		g.drawImage(ImageUtils.screenshot(table), 0, chart.getHeight() + header.getHeight(), table);
		g.dispose();

		PictureChooser chooser = new PictureChooser();
		chooser.setImagePreview(image);
		int rc = chooser.showSaveDialog(chart);
		// Nothing is saved unless the dialog is approved with a file chosen.
		if (rc == PictureChooser.APPROVE_OPTION && chooser.getSelectedFile() != null)
			chooser.saveFile();
	}
}
