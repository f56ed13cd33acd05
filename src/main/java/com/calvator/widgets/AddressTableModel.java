/*
 * Table model with an address column and a locale column, filled from the Address objects returned
 * by get(row); the second constructor takes the NLS key for the first column's title.
 */
package com.calvator.widgets;

import com.calvator.nls.NLS;

public class AddressTableModel extends NBTableModel
{
	public AddressTableModel()
	{
		super(new String[] {
			NLS.getString("emailAddressList.add.col1.title"),
			NLS.getString("emailAddressList.add.col2.title") });
	}

	public AddressTableModel(String col1)
	{
		super(new String[] {
			NLS.getString(col1),
			NLS.getString("emailAddressList.add.col2.title") });
	}

	public Object getValueAt(int row, int col)
	{
		Address address = (Address) get(row);
		switch (col)
		{
			case 0:
				return address.getAddress();

			case 1:
				return address.getLocale();
		}
		// Any column other than 0 or 1 gives null.
		return null;
	}
}
