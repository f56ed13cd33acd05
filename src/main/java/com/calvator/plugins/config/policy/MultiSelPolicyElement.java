/*
 * Lets the user pick several variables of one class for a policy parameter and returns their ids
 * as one space-separated string. The constructor takes the class name after the colon in the
 * parameter's subtype and gathers the matching policy parameters into a sorted model. It then
 * builds check boxes for fewer than six items, or a multi-select list otherwise. setInitialValue
 * fills _initialValue from the policy block, the sensor's suggested cameras or the class default,
 * and then calls reset, which ticks the matching widgets; addToPanel places whichever widget
 * exists and getValue reads it back.
 */
package com.calvator.plugins.config.policy;

import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;

import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class MultiSelPolicyElement extends PolicyElement {
	private String[] _initialValue;
	private JCheckBox[] _checkBoxes;
	private NBList _list;
	private NBListModel _model;
	/**
	 * Set when the subtype's class name is "nbCamera"; it makes setInitialValue take the sensor's
	 * suggested camera ids and lets addToPanel swap in a single-selection label.
	 */
	private boolean _isCameraList;

	/**
	 * Starts at 1 and is changed only by addToPanel in the camera fallback.
	 */
	private int numTargets = 1;

	public MultiSelPolicyElement(NbSensor sensor,
								 NbPolicyClass.Parameter classParm,
								 List policyParms) {
		super(sensor, classParm, policyParms);
		String subtype = classParm.getSubType();
		int colon = subtype.indexOf(':');
		// The colon must be present and not the last character, e.g. "x:nbCamera" gives class
		// "nbCamera"; otherwise no model or widget is built, and getValue returns null.
		if ((colon != -1) && (colon < subtype.length() - 1)) {
			String varClass = subtype.substring(colon+1);
			if (varClass.equals("nbCamera")) {
				_isCameraList = true;
			}
			_model = new NBListModel();
			if (policyParms != null) {
				for (int i=0; i<policyParms.size(); i++) {
					Variable var = (Variable)policyParms.get(i);
					// A substring test, so any class path that contains the class name qualifies.
					if (var.getClassPath().indexOf(varClass) != -1) {
						_model.add(new Item(var));
					}
				}
			}
			// Sorting comes before the widgets are built, so model index i, check box i and list
			// row i all name the same variable; indexOf, getValue and reset depend on that
			// pairing.
			_model.sort();
			// An empty model is dropped and no widget is built, so getValue returns null and reset
			// does nothing.
			if (_model.size() == 0) {
				_model = null;
			}
			else if (_model.size() < 6) {
				_checkBoxes = new JCheckBox[_model.size()];
				for (int i=0; i<_model.size(); i++) {
					Item item = (Item)_model.get(i);
					_checkBoxes[i] = new JCheckBox(item.toString());
				}
			}
			else {
				_list = new NBList(_model);
				_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				_list.setVisibleRowCount(3);
			}
		}
	}

	public void addToPanel(FormPanel pane, int numTargets, boolean isOwl) {
		// With several targets a camera list becomes a fixed label; both widgets are cleared, so
		// afterwards getValue returns null and reset does nothing.
		if ((numTargets != 1) && (_isCameraList)) {
			this.numTargets = numTargets;
			pane.addRow(new JLabel(getLabel()), new JLabel(NLS.getString("config.policy.singleSelDev")), false, true);
			_checkBoxes = null;
			_list = null;
		}
		else if (_checkBoxes != null) {
			Box checks = Box.createVerticalBox();
			for (int i=0; i<_model.size(); i++) {
				checks.add(_checkBoxes[i]);
			}
			pane.addRow(new JLabel(getLabel()), checks, false, true);
		}
		else if (_list != null) {
			pane.addRow(new JLabel(getLabel()), new JScrollPane(_list), false, true);
		}
	}

	public DataType getValue() {
		if (_checkBoxes != null) {
			// Checked ids are joined with single spaces, e.g. ids "a" and "c" checked give "a c";
			// nothing checked gives an empty string, not null.
			StringBuffer buf = new StringBuffer();
			for (int i=0; i<_model.size(); i++) {
				if (_checkBoxes[i].isSelected()) {
					Item item = (Item)_model.get(i);
					buf.append(item.getId()).append(' ');
				}
			}
			return new StringType(buf.toString().trim());
		}
		else if (_list != null) {
			int[] indices = _list.getSelectedIndices(); 
			// An empty list selection falls through to null, unlike the check box case.
			if (indices.length > 0) {
				StringBuffer buf = new StringBuffer();
				for (int i=0; i<indices.length; i++) {
					Item item = (Item)_model.get(indices[i]);
					buf.append(item.getId()).append(' ');
				}
				return new StringType(buf.toString().trim());
			}
		}
	
		return null;
	}

	public void reset() {
		if (_checkBoxes != null) {
			for (int i=0; i<_model.size(); i++) {
				_checkBoxes[i].setSelected(false);
			}

			// setInitialValue must have filled _initialValue first; ids that are not in the model
			// are skipped.
			for (int i=0; i<_initialValue.length; i++) {
				int toAdd = indexOf(_initialValue[i]);
				if (toAdd >= 0) {
					_checkBoxes[toAdd].setSelected(true);
				}
			}
		}
		else if (_list != null) {
			_list.clearSelection();
			for (int i=0; i<_initialValue.length; i++) {
				int toAdd = indexOf(_initialValue[i]);
				_list.addSelectionInterval(toAdd, toAdd);
			}
		}
	}

	public void setInitialValue(Map units, NbSensor sensor, NbPolicyBlock.Parameter blockParm) {

		// either get it from policy block or from sensor
		String value = null;
		if (blockParm != null) {
			// The block setting is read as a space-separated id list, the same form that getValue
			// produces.
			value = ((StringType)blockParm.getSetting()).getValue();
		}
		else {
			// Without a block parameter, camera lists take the sensor's suggestions (null becomes
			// an empty array) and return early, so the class default is never read.
			if (_isCameraList) {
				String[] list = sensor.getSuggestedCameraIdList();
				if (list != null) {
					_initialValue = list;
				}
				else {
					_initialValue = new String[0];
				}
				reset();
				return;
			}
			StringType def = (StringType)getClassParameter().getDefault();
			value = (def != null) ? def.getValue() : null;
		}
		if ((value != null) && (value.length() != 0)) {
			// Splits on single spaces, e.g. "a b" gives ["a", "b"].
			_initialValue = value.split(" ");
		}
		else {
			_initialValue = new String[0];
		}
		reset();
	}

	/**
	 * Linear search returning the first model position whose id matches, or -1.
	 */
	private int indexOf(String varid) {
		for (int i=0; i<_model.size(); i++) {
			Item item = (Item)_model.get(i);
			if (item.getId().equals(varid)) {
				return i;
			}
		}
		return -1;
	}

	//------------------------------------------------------------
	// Item
	//------------------------------------------------------------

	private static class Item implements Comparable {
		/**
		 * The wrapped variable supplies the id, the display label shown through toString, and the
		 * sort order through its own compareTo.
		 */
		private Variable _var;

		public Item(Variable var) {
			super();
			_var = var;
		}

		public String getId() {
			return _var.getId();
		}

		public String toString() {
			return _var.getDisplayLabel();
		}

		//------------------------------------------------------------
		// Comparable
		//------------------------------------------------------------

		public int compareTo(Object obj) {
			Item other = (Item)obj;
			return _var.compareTo(other._var);
		}

	} // class Item
}
