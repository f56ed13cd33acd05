/*
 * Builds one device-filter expression from a row of combo boxes and text fields, and parses such
 * an expression back into those controls. The user picks an attribute, a logic option and a value.
 * The set*Selected methods choose which value control is visible, the check* methods validate
 * input, and toString turns the current selections into text like "location['city'] like
 * '.*abc.*'". createExpressionSelector works the other way: it splits an expression string and
 * calls setAttribute, setOperation and setValue in that order, because each later step reads
 * selections the earlier one made. A shared regex flag decides, in both directions, how values are
 * escaped and which operator is written.
 */
package com.calvator.gui.nbc.inventory;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.nls.NLS;
import com.calvator.util.StringUtil;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBTextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

public class ExpressionSelector 
{
	private static final Logger log = Logger.getLogger(ExpressionSelector.class);

	private static final int ATTR_TEXTFIELD_SIZE = 15;

	/**
	 * Localized attribute labels. toString and the check methods compare the selected item with
	 * these same NLS.tr results, so the label text is the only link between the box and the syntax
	 * it emits.
	 */
	private static final String DEVICE_ATTRIBUTES[] = new String [] {
	    NLS.tr("nbc.inventory.ipAddress"),
		NLS.tr("nbc.inventory.hostname"),
		NLS.tr("nbc.inventory.type"),
		NLS.tr("nbc.inventory.model"),
		NLS.tr("nbc.inventory.location"),
		NLS.tr("nbc.inventory.other") };

	private static final String LOGIC_OPTIONS[] = new String[] {
		NLS.tr("nbc.inventory.equals"),
		NLS.tr("nbc.inventory.notEquals"),
		NLS.tr("nbc.inventory.contains"),
		NLS.tr("nbc.inventory.doesNotContain") };

	/**
	 * Localized position labels, shown when the location sub-attribute is the enclosure position.
	 * getValueString writes the selected label verbatim as the value, and setValue selects it back
	 * by equal text.
	 */
	private static final String ENCLOSURE_POSITION_VALUES[] = new String[] {
		NLS.tr("nbc.inventory.none"),
		NLS.tr("location.ENCLOSURERELLOC.0"),
		NLS.tr("location.ENCLOSURERELLOC.1"),
		NLS.tr("location.ENCLOSURERELLOC.9"),
		NLS.tr("location.ENCLOSURERELLOC.8"),
		NLS.tr("location.ENCLOSURERELLOC.13"),
		NLS.tr("location.ENCLOSURERELLOC.14"),
		NLS.tr("location.ENCLOSURERELLOC.12"),
		NLS.tr("location.ENCLOSURERELLOC.11"),
		NLS.tr("location.ENCLOSURERELLOC.2"),
		NLS.tr("location.ENCLOSURERELLOC.5"),
		NLS.tr("location.ENCLOSURERELLOC.10"),
		NLS.tr("location.ENCLOSURERELLOC.6"),
		NLS.tr("location.ENCLOSURERELLOC.3"),
		NLS.tr("location.ENCLOSURERELLOC.7"),
		NLS.tr("location.ENCLOSURERELLOC.4") };

	/**
	 * Maps expression keys such as "city" to their localized labels. toString looks a label up in
	 * reverse to get the key, and parsing looks the key up to select the label.
	 */
	private HashMap<String,String> _locationMap = new HashMap<String,String>();
	private NBComboBox _attributeBox;
	private NBComboBox _logicBox;
	private NBComboBox _locationBox;
	private NBComboBox _typeValueBox;
	private NBComboBox _modelValueBox;
	private NBComboBox _enclosurePosBox;
	private NBTextField _otherField;
	private NBTextField _valueField;
	/**
	 * Type and model choices built by getBotData or getPodData. They stay null after construction
	 * when the device class is neither Bot nor Pod, and the base arrays are shown instead.
	 */
	private Object[] _types;
	private Object[] _models;
	/**
	 * When true, values are written as typed, without wildcard translation or escaping. When
	 * false, a '*' in the value is treated as a wildcard.
	 */
	private boolean _isRegExValue;

	public ExpressionSelector(Class<? extends Device> deviceClass, Collection<? extends Device> devices, String[] baseModels, String[] baseTypes)
	{
		// Must run before the location box is built, because the box's items come from the map
		// values.
		initLocationMap();
		_isRegExValue = false;
		_attributeBox = new NBComboBox(DEVICE_ATTRIBUTES);
		_logicBox = new NBComboBox(LOGIC_OPTIONS);
		_enclosurePosBox = new NBComboBox(ENCLOSURE_POSITION_VALUES);
		_otherField = new NBTextField(ATTR_TEXTFIELD_SIZE);
		_valueField = new NBTextField(ATTR_TEXTFIELD_SIZE);

		Object locationAttrs[] = _locationMap.values().toArray();
		// Sorting the labels gives the box an alphabetical order independent of HashMap iteration
		// order.
		Arrays.sort(locationAttrs);
		_locationBox = new NBComboBox(locationAttrs);

		// The unchecked casts assume the collection holds devices of the given class. Any other
		// class leaves _models and _types null here.
		if (Bot.class.equals(deviceClass))
		{
			getBotData((Collection<Bot>)devices, baseModels, baseTypes);
		}
		else if (Pod.class.equals(deviceClass))
		{
			getPodData((Collection<Pod>)devices, baseModels, baseTypes);
		}

		if (null != _models)
		{
		    Arrays.sort(_models);
			_modelValueBox = new NBComboBox(_models);
		}
		else
		{
		    // Arrays.sort reorders the caller's baseModels array in place.
		    Arrays.sort(baseModels);
			_modelValueBox = new NBComboBox(baseModels);
		}
		if (null != _types)
		{
		    Arrays.sort(_types);
			_typeValueBox = new NBComboBox(_types);
		}
		else
		{
		    Arrays.sort(baseTypes);
			_typeValueBox = new NBComboBox(baseTypes);
		}

		// The starting state shows only the attribute box, logic box and value field, the same
		// layout setDefaultSelected produces.
		_locationBox.setVisible(false);
		_typeValueBox.setVisible(false);
		_modelValueBox.setVisible(false);
		_enclosurePosBox.setVisible(false);
		_otherField.setVisible(false);
	}

	/**
	 * Wraps existing controls instead of creating them. The location map is not filled here, and
	 * the regex flag keeps its default of false.
	 */
	public ExpressionSelector(NBComboBox attributeBox, NBComboBox logicBox, NBComboBox locationBox,
			NBComboBox typeValueBox, NBComboBox modelValueBox, NBComboBox enclosurePosBox,
			NBTextField otherField, NBTextField valueField)
	{
		_attributeBox = attributeBox;
		_logicBox = logicBox;
		_locationBox = locationBox;
		_typeValueBox = typeValueBox;
		_modelValueBox = modelValueBox;
		_enclosurePosBox = enclosurePosBox;
		_otherField = otherField;
		_valueField = valueField;
	}

	/**
	 * Keys are the lowercase names written inside location['...'] in an expression.
	 */
	private void initLocationMap() {
		_locationMap.put("location", NLS.tr("location.LOCATION"));
		_locationMap.put("address1", NLS.tr("location.ADDRESS1"));
		_locationMap.put("address2", NLS.tr("location.ADDRESS2"));
		_locationMap.put("building", NLS.tr("location.BUILDING"));
		_locationMap.put("city", NLS.tr("location.CITY"));
		_locationMap.put("company", NLS.tr("location.COMPANY"));
		_locationMap.put("country", NLS.tr("location.COUNTRY"));
		_locationMap.put("enclosureid", NLS.tr("location.ENCLOSUREID"));
		_locationMap.put("floor", NLS.tr("location.FLOOR"));
		_locationMap.put("heightabovefloor", NLS.tr("location.HEIGHTABOVEFLOOR"));
		_locationMap.put("latitude", NLS.tr("location.LATITUDE"));
		_locationMap.put("longitude", NLS.tr("location.LONGITUDE"));
		_locationMap.put("notes", NLS.tr("location.NOTES"));
		_locationMap.put("enclosurerelloc", NLS.tr("location.ENCLOSURERELLOC"));
		_locationMap.put("contact", NLS.tr("location.CONTACT"));
		_locationMap.put("room", NLS.tr("location.ROOM"));
		_locationMap.put("roomcolumn", NLS.tr("location.ROOMCOLUMN"));
		_locationMap.put("roomrow", NLS.tr("location.ROOMROW"));
		_locationMap.put("site", NLS.tr("location.SITE"));
		_locationMap.put("slotlocation", NLS.tr("location.SLOTLOCATION"));
		_locationMap.put("state", NLS.tr("location.STATE"));
	}

	/**
	 * Merges the base model and type lists with the distinct values found on the bots. Base
	 * entries come first and duplicates are skipped; the resulting arrays replace _models and
	 * _types.
	 */
	@SuppressWarnings("unchecked")
	private void getBotData(Collection<Bot> bots, String[] baseModels, String[] baseTypes) 
	{
		List<String> models = new ArrayList<String>();
		List<String> types = new ArrayList<String>();

		for (String model : baseModels)
		{
			models.add(model);
		}
		for (String type : baseTypes)
		{
			types.add(type);
		}

		if (null != bots)
		{
			for (Bot bot : bots) 
			{
				if (!models.contains(bot.getModel()))
				{
					models.add(bot.getModel());
				}
				String type = bot.getType();
				// RackBotz and WallBotz types are skipped case-insensitively, so they appear in
				// the list only if baseTypes already holds them.
				if (!types.contains(type) && !type.toUpperCase().equals("RACKBOTZ") && !type.toUpperCase().equals("WALLBOTZ"))
				{
					types.add(type);
				}
			}
		}
		_models = models.toArray();
		_types = types.toArray();
	}

	/**
	 * Does the same merge as getBotData, except that blank models and types are skipped and no
	 * type names are excluded.
	 */
	@SuppressWarnings("unchecked")
	private void getPodData(Collection<Pod> pods, String[] baseModels, String[] baseTypes) {

		List<String> models = new ArrayList<String>();
		List<String> types = new ArrayList<String>();

		for (String model : baseModels)
		{
			models.add(model);
		}
		for (String type : baseTypes)
		{
			types.add(type);
		}

		if (null != pods)
		{
			for (Pod pod : pods) 
			{
				if (!models.contains(pod.getModel()) && !pod.getModel().equals("")) 
				{
					models.add(pod.getModel());
				}
				if (!types.contains(pod.getType()) && !pod.getType().equals(""))
				{
					types.add(pod.getType());
				}
			}
		}

		_models = models.toArray();
		_types = types.toArray();
	}

	/**
	 * Refreshes the model and type boxes for a new device set by clearing and refilling their
	 * items, so the boxes already placed in a layout remain the same objects.
	 */
	public void setDeviceData(Class<? extends Device> deviceClass, Collection<? extends Device> devices, String[] baseModels, String[] baseTypes)
	{
		if (Bot.class.equals(deviceClass))
		{
			getBotData((Collection<Bot>)devices, baseModels, baseTypes);
		}
		else if (Pod.class.equals(deviceClass))
		{
			getPodData((Collection<Pod>)devices, baseModels, baseTypes);
		}

		// If deviceClass is neither Bot nor Pod, _models and _types keep whatever an earlier load
		// left, and those arrays are reused here.
		if (null != _models)
		{
		    Arrays.sort(_models);
			_modelValueBox.removeAllItems();
			for (Object model : _models)
			{
				_modelValueBox.addItem(model);
			}
		}
		else
		{
		    Arrays.sort(baseModels);
			_modelValueBox.removeAllItems();
			for (Object model : baseModels)
			{
				_modelValueBox.addItem(model);
			}
		}
		if (null != _types)
		{
            Arrays.sort(_types);
			_typeValueBox.removeAllItems();
			for (Object type : _types)
			{
				_typeValueBox.addItem(type);
			}
		}
		else
		{
		    Arrays.sort(baseTypes);
			_typeValueBox.removeAllItems();
			for (Object type : baseTypes)
			{
				_typeValueBox.addItem(type);
			}
		}
	}

	public NBComboBox getAttributeBox()
	{
		return _attributeBox;
	}

	public NBComboBox getLogicBox()
	{
		return _logicBox;
	}

	public NBComboBox getLocationBox()
	{
		return _locationBox;
	}

	public NBComboBox getTypeValueBox()
	{
		return _typeValueBox;
	}

	public NBComboBox getModelValueBox()
	{
		return _modelValueBox;
	}

	public NBComboBox getEnclosurePosBox()
	{
		return _enclosurePosBox;
	}

	public NBTextField getOtherField()
	{
		return _otherField;
	}

	public NBTextField getValueField()
	{
		return _valueField;
	}

	/**
	 * Set this before building or parsing an expression, because it changes both the operator
	 * chosen and how the value is escaped or unescaped.
	 */
	public void setRegExValue(boolean regEx)
	{
		_isRegExValue = regEx;
	}

	/**
	 * Sets state for Location attribute.  Handles branch logic for Enclosure Position selection.
	 */
	public void setLocationSelected(boolean isEnclosureSelected)
	{
		_locationBox.setVisible(true);
		_otherField.setVisible(false);
		_typeValueBox.setVisible(false);
		_modelValueBox.setVisible(false);
		if (isEnclosureSelected)
		{
			_enclosurePosBox.setVisible(true);
			_valueField.setVisible(false);
		}
		else
		{
			_enclosurePosBox.setVisible(false);
			_valueField.setVisible(true);
		}
		// Clearing both text fields keeps text typed for the previous attribute out of the next
		// toString result.
		_valueField.setText("");
		_otherField.setText("");
	}

	/**
	 * Sets state for Other attribute.
	 */
	public void setOtherSelected()
	{
		_otherField.setVisible(true);
		_valueField.setVisible(true);
		_locationBox.setVisible(false);
		_typeValueBox.setVisible(false);
		_modelValueBox.setVisible(false);
		_enclosurePosBox.setVisible(false);
		_valueField.setText("");
		_otherField.setText("");
	}

	/**
	 * Sets state for Type attribute.
	 */
	public void setTypeSelected()
	{
		_typeValueBox.setVisible(true);
		_otherField.setVisible(false);
		_valueField.setVisible(false);
		_locationBox.setVisible(false);
		_modelValueBox.setVisible(false);
		_enclosurePosBox.setVisible(false);
		_valueField.setText("");
		_otherField.setText("");
	}

	/**
	 * Sets state for Model attribute.
	 */
	public void setModelSelected()
	{
		_modelValueBox.setVisible(true);
		_typeValueBox.setVisible(false);
		_otherField.setVisible(false);
		_valueField.setVisible(false);
		_locationBox.setVisible(false);
		_enclosurePosBox.setVisible(false);
		_valueField.setText("");
		_otherField.setText("");
	}

	/**
	 * Sets state for all other attributes.
	 */
	public void setDefaultSelected()
	{
		_valueField.setVisible(true);
		_locationBox.setVisible(false);
		_otherField.setVisible(false);
		_typeValueBox.setVisible(false);
		_modelValueBox.setVisible(false);
		_enclosurePosBox.setVisible(false);
		_valueField.setText("");
		_otherField.setText("");
	}

	/**
	 * Returns true if the Other field input is invalid
	 */
	public boolean checkOtherField()
	{
		boolean result = false;
		// Only the Other attribute uses the extra field. It must be non-empty and contain only
		// ASCII letters and digits, so "rack1" passes while "rack_1" and "" fail.
		if (((String)_attributeBox.getSelectedItem()).equals(NLS.tr("nbc.inventory.other")))
		{
			if (_otherField.getText().equals(""))
			{
				result = true;
			}
			if (!_otherField.getText().matches("[a-zA-Z0-9]*"))
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns true if the value field is required but empty
	 */
	public boolean checkValueField()
	{
		boolean result = false;
		// A typed value is required unless the attribute is Model or Type, or it is Location with
		// the enclosure-position sub-attribute. Those cases take their value from a combo box
		// instead.
		if (!((String)_attributeBox.getSelectedItem()).equals(NLS.tr("nbc.inventory.model")) && 
				!((String)_attributeBox.getSelectedItem()).equals(NLS.tr("nbc.inventory.type")) &&
				(!((String)_attributeBox.getSelectedItem()).equals(NLS.tr("nbc.inventory.location")) || 
						!((String)_locationBox.getSelectedItem()).equals(NLS.tr("location.ENCLOSURERELLOC"))))
		{
			if (_valueField.getText().equals(""))
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Tests regular expressions in value field
	 */
	public boolean checkValueExpression()
	{
		boolean result = false;
		// Outside regex mode the value is never compiled and the method returns false.
		// Pattern.compile is used only to detect a syntax error, and the compiled pattern is
		// discarded.
		if (_isRegExValue)
		{
			String regexp = _valueField.getText();
			try 
			{
				Pattern.compile(regexp);
			}catch (PatternSyntaxException pse)
			{
				log.warn("A value contains an invalid regular expression", pse);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Builds the expression string from the selected attribute, operation and value.
	 */
	@Override
	public String toString() {
		StringBuffer expr = new StringBuffer();

		String attr = getAttributeSyntax();
		expr.append(attr);

		String op = getOperationSyntax();
		expr.append(op);

		expr.append("'");
		String value = getValueString();
		expr.append(value);
		expr.append("'");

		// RackBotz and WallBotz types also match their literal type names
		if (attr.contains(NLS.tr("nbc.inventory.type").toLowerCase())) {
			String alias = null;
			if (value.equals(NLS.tr("nbc.inventory.rackbotz"))) {
				alias = "RackBotz";
			} else if (value.equals(NLS.tr("nbc.inventory.wallbotz"))){
				alias = "WallBotz";
			}
			if (null != alias) {
				expr.append(" or ");
				expr.append(attr);
				expr.append(op);
				expr.append("'");
				expr.append(alias);
				expr.append("'");
			}
		}
		return expr.toString();
	}

	private String getAttributeSyntax()
	{
		String attribute = (String)getAttributeBox().getSelectedItem();
		String otherAttr = getOtherField().getText();
		StringBuffer attrString = new StringBuffer();

		// Location becomes location['key'], using the key found by getLocationSyntax, e.g.
		// "location['city'] ".
		if (attribute.equals(NLS.tr("nbc.inventory.location")))
		{			
			attrString.append("location");
			attrString.append("['");
			attrString.append(getLocationSyntax());
			attrString.append("']");
			attrString.append(" ");
		}
		else if (attribute.equals(NLS.tr("nbc.inventory.ipAddress")))
		{
			attrString.append("ip");
			attrString.append(" ");
		}
		else if (attribute.equals(NLS.tr("nbc.inventory.other")))
		{
			// The Other name is lowercased and wrapped as slot['name'], so "Temp" becomes
			// "slot['temp'] ".
			attrString.append("slot");
			attrString.append("['");
			attrString.append(otherAttr.toLowerCase());
			attrString.append("']");
			attrString.append(" ");
		}
		else
		{
			// Every remaining attribute uses its lowercased localized label as the syntax name.
			attrString.append(attribute.toLowerCase());
			attrString.append(" ");
		}
		return attrString.toString();
	}

	private String getLocationSyntax()
	{
		String locationAttr = (String)getLocationBox().getSelectedItem();
		String location = "";
		// Reverse lookup of the selected label. If no value matches, the key stays "". If several
		// keys share a label, the last one iterated wins.
		for (String key : _locationMap.keySet())
		{
			if (locationAttr.equals(_locationMap.get(key)))
			{
				location = key;
			}
		}		
		return location;
	}

	private String getOperationSyntax()
	{
		String operation = (String)getLogicBox().getSelectedItem();
		String value = getValueField().getText();
		String opString = "";

		// Equals and not-equals switch to like and not like when the value has a '*' or regex mode
		// is on, because getValueString then turns the value into a pattern. An unmatched option
		// yields "".
		if (operation.equals(NLS.tr("nbc.inventory.equals")))
		{
			if (_isRegExValue || value.indexOf('*') != -1)
			{
				opString = "like ";
			}
			else 
			{
				opString = "= ";
			}
		}
		else if (operation.equals(NLS.tr("nbc.inventory.notEquals")))
		{
			if (_isRegExValue || value.indexOf('*') != -1)
			{
				opString = "not like ";
			}
			else 
			{
				opString = "!= ";
			}
		}
		else if (operation.equals(NLS.tr("nbc.inventory.contains")))
		{
			opString = "like ";
		}
		else if (operation.equals(NLS.tr("nbc.inventory.doesNotContain")))
		{
			opString = "not like ";
		}
		return opString;
	}

	private String getValueString()
	{	
		String attribute = (String)getAttributeBox().getSelectedItem();
		String value = "";
		if (attribute.equals(NLS.tr("nbc.inventory.type")))
		{
			value = (String)getTypeValueBox().getSelectedItem();
		}
		else if (attribute.equals(NLS.tr("nbc.inventory.model")))
		{
			value = (String)getModelValueBox().getSelectedItem();
		}
		else 
		{
			// Location with the enclosure-position sub-attribute reads the position box instead of
			// the text field.
			if (attribute.equals(NLS.tr("nbc.inventory.location")) && ((String)getLocationBox().getSelectedItem()).equals(NLS.tr("location.ENCLOSURERELLOC")))
			{
				value = (String)getEnclosurePosBox().getSelectedItem();
			}
			else
			{
				value = getValueField().getText();
			}
		}

		// An empty value skips all rewriting and is written as ''.
		if (!value.equals(""))
		{
			boolean wildIp = false;
			// Outside regex mode, dots are escaped before each '*' becomes ".*", so "10.1.*" turns
			// into "10\.1\..*".
			if (value.indexOf('*') != -1 && !_isRegExValue)
			{
				// handle '*' wildcard
				value = value.replaceAll("\\.","\\\\.");
				value = value.replaceAll("\\*",".*");
				wildIp = true;
			}

			// Both contain options are detected by the translated word "contain" inside the
			// selected logic label. Plain text is first escaped with StringUtil.escape for the
			// listed regex metacharacters and then wrapped, so "ab" becomes ".*ab.*". Wildcard and
			// regex values are wrapped without escaping.
			if (((String)getLogicBox().getSelectedItem()).contains(NLS.tr("contain")))
			{
				if (!_isRegExValue && !wildIp) {
					value = StringUtil.escape(value, "[]\\^$.|?*+()");
				}
				value = ".*" + value + ".*";
			}
		}
		return value;
	}

	private void setAttribute(String attribute)
	{
		// Checks run in order and the first substring match wins. Location also fills the location
		// box, and slot also copies the name between the outer quotes into the Other field.
		if (attribute.contains("ip"))
		{
			_attributeBox.setSelectedItem(NLS.tr("nbc.inventory.ipAddress"));
		}
		else if (attribute.contains("hostname"))
		{
			_attributeBox.setSelectedItem(NLS.tr("nbc.inventory.hostname"));
		}
		else if (attribute.contains("location"))
		{
			_attributeBox.setSelectedItem(NLS.tr("nbc.inventory.location"));
			_locationBox.setVisible(true);
			setLocation(attribute);
		}
		else if (attribute.contains("type"))
		{
			_attributeBox.setSelectedItem(NLS.tr("nbc.inventory.type"));
		}
		else if (attribute.contains("model"))
		{
			_attributeBox.setSelectedItem(NLS.tr("nbc.inventory.model"));
		}
		else if (attribute.contains("slot"))
		{
			_attributeBox.setSelectedItem(NLS.tr("nbc.inventory.other"));
			_otherField.setVisible(true);
			_otherField.setText(attribute.substring(attribute.indexOf("'")+1, attribute.lastIndexOf("'")));
		}
	}

	private void setLocation(String attribute)
	{
		// The key sits between "['" and "']", so "location['city']" gives "city". A key absent
		// from the map selects null.
		String location = attribute.substring(attribute.indexOf("['")+2,attribute.indexOf("']"));
		_locationBox.setSelectedItem(_locationMap.get(location));
	}

	private void setOperation(String operation, String value)
	{
		// Strips the surrounding quotes, so "'abc'" becomes "abc".
		value = value.substring(value.indexOf("'")+1, value.lastIndexOf("'"));
		// "!=" is tested before "=", and "not like" before "like", because each longer token
		// contains the shorter one. A like pattern wrapped in ".*" at both ends maps back to a
		// contains option. Any other like, as written for wildcard or regex equality, maps back to
		// equals or not equals.
		if (operation.contains("!="))
		{
			_logicBox.setSelectedItem(NLS.tr("nbc.inventory.notEquals"));
		}
		else if (operation.contains("="))
		{
			_logicBox.setSelectedItem(NLS.tr("nbc.inventory.equals"));
		}
		else if (operation.contains("not like") && value.matches("\\.\\*.*\\.\\*"))
		{
			_logicBox.setSelectedItem(NLS.tr("nbc.inventory.doesNotContain"));
		}
		else if (operation.contains("not like"))
		{
			_logicBox.setSelectedItem(NLS.tr("nbc.inventory.notEquals"));
		}
		else if (operation.contains("like") && value.matches("\\.\\*.*\\.\\*"))
		{
			_logicBox.setSelectedItem(NLS.tr("nbc.inventory.contains"));
		}
		else if (operation.contains("like"))
		{
			_logicBox.setSelectedItem(NLS.tr("nbc.inventory.equals"));
		}
	}

	private void setValue(String value)
	{
		value = value.substring(value.indexOf("'")+1, value.lastIndexOf("'"));

		// For contains options the ".*" wrapper is removed and plain text is unescaped. Wildcard
		// and regex values are left as they are.
		if (((String)_logicBox.getSelectedItem()).toLowerCase().contains("contain"))
		{
			value = value.substring(value.indexOf(".*")+2, value.lastIndexOf(".*"));
			if (!_isRegExValue && value.indexOf('*') == -1) {
				value = StringUtil.unescape(value);
			}
		}
		// Reverses the wildcard rewrite done in getValueString: "10\.1\..*" becomes "10\.1\.*" and
		// then "10.1.*".
		if (value.indexOf('*') != -1 && !_isRegExValue)
		{
			value = value.replaceAll("\\.\\*", "*");
			value = value.replaceAll("\\\\\\.", ".");
		}

		// The enclosure check comes first and reads the location box whatever the attribute.
		// Otherwise Type and Model select their own boxes, and anything else goes to the text
		// field.
		if (((String)_locationBox.getSelectedItem()).equals(NLS.tr("location.ENCLOSURERELLOC")))
		{
			_valueField.setVisible(false);
			_enclosurePosBox.setVisible(true);
			_enclosurePosBox.setSelectedItem(value);
		}
		else if (((String)_attributeBox.getSelectedItem()).equals(NLS.tr("nbc.inventory.type")))
		{
			_valueField.setVisible(false);
			_typeValueBox.setVisible(true);
			_typeValueBox.setSelectedItem(value);
		}
		else if (((String)_attributeBox.getSelectedItem()).equals(NLS.tr("nbc.inventory.model")))
		{
			_valueField.setVisible(false);
			_modelValueBox.setVisible(true);
			_modelValueBox.setSelectedItem(value);
		}
		else
		{
			_valueField.setText(value);
		}
	}

	/** 
	 * A factory to create ExpressionSelector objects.
	 */
	public static ExpressionSelector createExpressionSelector(String expression, Class<? extends Device> deviceClass,
			Collection<? extends Device> devices, String[] baseModels, String[] baseTypes, boolean isRegExValue)
	{
		ExpressionSelector es = new ExpressionSelector(deviceClass, devices, baseModels, baseTypes);
		// Set before parsing, since setValue reads the regex flag to decide on unescaping and
		// wildcard reversal.
		es.setRegExValue(isRegExValue);

		int attrIndex = expression.indexOf(" ");
		String attribute = expression.substring(0, attrIndex);
		int valIndex = expression.indexOf("'", attrIndex+1);
		String operation = expression.substring(attrIndex, valIndex);
		String value = expression.substring(valIndex);

		// setValue reads the logic box chosen by setOperation and the attribute and location boxes
		// chosen by setAttribute, so this order is required.
		es.setAttribute(attribute);
		es.setOperation(operation, value);
		es.setValue(value);

		return es;
	}

	/**
	 * Enables or disables all the expression selector fields
	 */
	public void setReadOnly(boolean readOnly) {
		// Text fields are made non-editable while the combo boxes are disabled.
		getValueField().setEditable(!readOnly);
		getOtherField().setEditable(!readOnly);
		getAttributeBox().setEnabled(!readOnly);
		getEnclosurePosBox().setEnabled(!readOnly);
		getLocationBox().setEnabled(!readOnly);
		getLogicBox().setEnabled(!readOnly);
		getModelValueBox().setEnabled(!readOnly);
		getTypeValueBox().setEnabled(!readOnly);
	}

}
