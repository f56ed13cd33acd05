/*
 * Table model over Pairs whose first element is a Sensor; it exposes the label, reading and
 * severity as columns 0 to 2, and null for any other column.
 */
package com.calvator.gui.av;

import com.calvator.gui.Sensor;
import com.calvator.nls.NLS;
import com.calvator.util.Pair;
import com.calvator.widgets.NBTableModel;

class SensorTableModel extends NBTableModel
{
	public SensorTableModel()
	{
		super(new String[] {
				NLS.getString("av.sensor.sensor"),
				NLS.getString("av.sensor.reading"),
				NLS.getString("av.sensor.status")
		});
	}

	public Object getValueAt(int row, int col)
	{
		Sensor sensor = (Sensor)((Pair)get(row)).first;

		if (col == 0)
			// sensor name
			return(sensor.getLabel());
		else if (col == 1)
			// sensor reading
			return(sensor.getValue());
		else if (col == 2)
			// sensor alert status
			return(sensor.getSeverity());

		return(null);
	}
}
