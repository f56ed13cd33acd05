/*
 * Swing form for defining a power-control device: the constructor fills the product and relay-type
 * combo boxes, keeps the model and loads it into the fields, and createComponent lays them out in
 * a JGoodies form. getModel writes the field values back into the model object given at
 * construction, or a new one if that is null. When a product is selected, its model and vendor
 * override the typed Vendor and Model text. The product combo is locked when the form is not in
 * add mode.
 */
package com.calvator.device.ui.snmp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.device.ConfigDeviceUtils;
import com.calvator.device.model.snmp.PowerControlDeviceAddModelValidator;
import com.calvator.device.model.snmp.PowerControlDeviceXMLAddModel;
import com.calvator.device.model.snmp.PowerControlModel;
import com.calvator.device.model.snmp.SnmpVersion;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbPowerCtlProducts;
import com.calvator.parser.variable.NbRelayOutType;
import com.calvator.widgets.AbstractModelUI;
import com.calvator.widgets.ComboBoxUtils;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.validation.Errors;

public class PowerControlDeviceXMLAddUI extends
        AbstractModelUI<PowerControlModel> {
    /**
     * Four columns: a 12dlu indent, a right-aligned label column at least 75dlu wide or its
     * preferred width if larger, a 4dlu gap, and a left-aligned component column.
     */
    public static final String LAYOUT_SPEC =
        "12dlu, r:max(75dlu;p), 4dlu, l:d";

    protected final ResourceBundle bundle = ConfigDeviceUtils.getBundle();
    
    private NBTextField _vendor = new NBTextField(10);
    private NBTextField _productmodel = new NBTextField(10);
    private NBTextField _label = new NBTextField(20);
    private NBTextField _readOID;
    private NBTextField _writeOID;
    private NBComboBox _productList;
    private NBComboBox _types;
    /**
     * Starts at 8 and allows 1 to 24 in steps of 1; setModel loads the model's timeout into it.
     */
    private NBSpinner _defs = new NBSpinner(8, 1, 24, 1);
    
    /**
     * When false, setModel disables the product combo so an existing device keeps its product.
     */
    private boolean _isAdd;
    /**
     * getModel writes into this same instance, so the caller's model object is updated in place
     * rather than replaced.
     */
    PowerControlDeviceXMLAddModel _model;

    public PowerControlDeviceXMLAddUI(
            PowerControlDeviceXMLAddModel model, NbPowerCtlProducts productList,
            NbRelayOutType[] types, boolean isadd) {
        
        super("snmp", ConfigDeviceUtils.getBundleBaseName(), new PowerControlDeviceAddModelValidator());

        _productList = createProductComboBox(productList);
        _types = createTypesComboBox(types);
        
        // This has to be assigned before setModel runs, because setModel reads it to decide
        // whether to disable the product list.
        _isAdd = isadd;
        _model = model;
        _readOID = new NBTextField(30);
        _writeOID = new NBTextField(30);
        // The argument's static type is PowerControlDeviceXMLAddModel, so this call resolves to
        // the overload that fills the fields, not the empty override taking PowerControlModel.
        setModel(model);

        EventInitializer.addEventListeners(this);
        
        
    }
    
    private JComboBox createVersionComboBox() {
        return ComboBoxUtils.createComboBox(SnmpVersion.class);
    }

    
  /**
   * Index 0 is the plain string "None", followed by the relay types in array order; a null or
   * empty array leaves "None" as the only entry.
   */
  private NBComboBox createTypesComboBox(NbRelayOutType[] types) {
        
        NBComboBox cb = new NBComboBox();
        cb.addItem("None");
        if(types != null && types.length > 0) {
        	for(int i = 0; i < types.length; i++) {
        		cb.addItem(types[i]);
        	}
        }
        return cb;
        
        
    }

    /**
     * productList must not be null because its list is read at once; an empty or null inner list
     * yields a single placeholder entry, so findProduct and getModel always have at least one
     * Parameter to work with.
     */
    private NBComboBox createProductComboBox(NbPowerCtlProducts productList) {
        
    	List<NbPowerCtlProducts.Parameter> list = productList.getList();
        NBComboBox cb = new NBComboBox();
        if(list != null && list.size() > 0) {
        	for(int i = 0; i < list.size(); i++) {
        		cb.addItem(list.get(i));
        	}
        }
        else {
        	// Placeholder product whose model and vendor both read "NONE", standing in when no
        	// products are supplied.
        	NbPowerCtlProducts.Parameter p = new NbPowerCtlProducts.Parameter(new StructType(), 0);
        	
        	p.setModel("NONE");
        	p.setVendor("NONE");
        	cb.addItem(p);
        }
        return cb;
        
        
    }

    @Override
    protected JComponent createComponent() {
        DefaultFormBuilder builder =
            new DefaultFormBuilder(new FormLayout(LAYOUT_SPEC));

        // Offset 1 makes every row start in the label column, leaving the 12dlu indent column
        // empty; nextColumn skips that column for the first row.
        builder.setLeadingColumnOffset(1);
        builder.nextColumn();
        builder.append("Vendor",_vendor);
        builder.append("Model", _productmodel);
        builder.append(NLS.tr(bundle, "label"), _label);
        builder.append(NLS.tr(bundle, "products"), _productList);

        builder.appendSeparator("Definitions");
        builder.append("Number", _defs);
        // An empty label keeps the relay-type combo aligned in the component column without a
        // caption.
        builder.append(new JLabel() ,_types);
        builder.append("Read OID", _readOID);
        builder.append("Write OID", _writeOID);
        // Resetting the offset and starting a new line adds a blank final row under the form.
        builder.setLeadingColumnOffset(0);
        builder.nextLine();
        builder.append(" ");
        return builder.getPanel();
    }

    public void validateUI(Errors errors) {
        
    }

    @Override
    public PowerControlDeviceXMLAddModel getModel() {
        PowerControlDeviceXMLAddModel model = null;
        
        if (_model == null)
            model = new PowerControlDeviceXMLAddModel();
        else
            model = _model;

        model.setVendor(_vendor.getText().trim());
        model.setModel(_productmodel.getText().trim());
        // The timeout is always written as 8 seconds.
        model.setTimeoutInSeconds(8);
        // The target name is taken from the label field.
        model.setTargetName(_label.getText().trim());
        
        // The "None" entry is a String rather than an NbRelayOutType, so choosing it stores an
        // empty type id.
        if(_types.getSelectedItem() instanceof NbRelayOutType)
        	model.setTypeId(((NbRelayOutType)_types.getSelectedItem()).getId());
        else
        	model.setTypeId("");
        
        	
        //extract values from selected product
        NbPowerCtlProducts.Parameter p = (NbPowerCtlProducts.Parameter)_productList.getSelectedItem();
        // Overwrites the vendor and model just set from the text fields; with the placeholder
        // product both become "NONE".
        if(p != null) {
        	model.setModel(p.getModel());
        	model.setVendor(p.getVendor());
        }
        
        
        return model;
    }

    @Override
    public void setModel(PowerControlModel model) {
      
    }
    
    public void setModel(PowerControlDeviceXMLAddModel model) { 
        
        _vendor.setText(model.getVendor());
        _productmodel.setText(model.getModel());
        _defs.setIntValue(model.getTimeoutInSeconds());
        
        
        // The "None" string at index 0 is skipped by the instanceof test; if no type id matches,
        // the current selection is kept.
        for(int i = 0; i < _types.getItemCount(); i++) {
        	Object o = _types.getItemAt(i);
        	if(o instanceof NbRelayOutType) {
        		String type = model.getTypeId();
        		if(type != null && type.equals(((NbRelayOutType)o).getId())) {
        			_types.setSelectedIndex(i);
        			break;
        		}
        	}
        }
        
        //select the specific product for this device.
        NbPowerCtlProducts.Parameter p = findProduct(_productList, model.getModel());
        // With no product matching the model name, the combo keeps its current selection.
        if( p != null)
        	_productList.setSelectedItem(p);
        
                
        // The label field shows the target name, and getModel reads the label back.
        _label.setText(model.getTargetName());
        /*Disable the control if not adding*/
        if(!_isAdd)
        	_productList.setEnabled(false);
 
    }
 
    /**
     * Returns the first product whose model equals the given name ignoring case, or null; every
     * item is cast to Parameter, so the combo must hold only products, as createProductComboBox
     * ensures.
     */
    public NbPowerCtlProducts.Parameter findProduct(NBComboBox cb, String model) {
    	
    	NbPowerCtlProducts.Parameter parm = null;
    	for(int i = 0; i < cb.getItemCount(); i++) {
    		NbPowerCtlProducts.Parameter  p = (NbPowerCtlProducts.Parameter )cb.getItemAt(i);
    		
    		if(p.getModel().equalsIgnoreCase(model)) {
    			parm = p;
    			break;
    		}
    	}
    	
    	return parm;
    }
}
