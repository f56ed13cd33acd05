/*
 * Builds and drives the form for adding or editing an SNMP power-control device. The constructor
 * creates the widgets, fills the product and relay-type lists from the given data, and then calls
 * setModel to load the model into them. createComponent lays everything out, with a card panel
 * that shows either the V1 or the V3 settings panel. getModel writes the widgets back into the
 * model passed at construction, or into a new one, and validateUI checks only the panel for the
 * selected version. The add/edit flag decides whether the label and type rows appear and whether
 * product and type can still be changed.
 */
package com.calvator.device.ui.snmp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.device.ConfigDeviceUtils;
import com.calvator.device.model.snmp.PowerControlDeviceAddModel;
import com.calvator.device.model.snmp.PowerControlDeviceAddModelValidator;
import com.calvator.device.model.snmp.SnmpVersion;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbPowerCtlProducts;
import com.calvator.parser.variable.NbPowerCtlProducts.Parameter;
import com.calvator.parser.variable.NbRelayOutType;
import com.calvator.parser.variable.NbSensorType;
import com.calvator.parser.variable.Variable;
import com.calvator.widgets.AbstractModelUI;
import com.calvator.widgets.ComboBoxUtils;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBHostIPField;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.springframework.validation.Errors;

/**
 * UI to edit information about an SNMP power-control device.
 */
public class PowerControlDeviceAddUI extends AbstractModelUI<PowerControlDeviceAddModel> {
   /**
    * Four columns: a 12dlu indent, a right-aligned label column at least 75dlu wide, a 4dlu gap,
    * and a left-aligned field column.
    */
   public static final String LAYOUT_SPEC =
      "12dlu, r:max(75dlu;p), 4dlu, l:d";
   /**
    * The same first four columns plus a second label/field pair after a 7dlu gap. Both version
    * panels are given this layout.
    */
   public static final String VERSION_LAYOUT_SPEC =
      "12dlu, r:max(75dlu;p), 4dlu, l:d," +
      "7dlu, r:d, 4dlu, l:d";

   protected final ResourceBundle bundle = ConfigDeviceUtils.getBundle();

   // Fields and widgets
   private NBHostIPField _host = new NBHostIPField();
   private PortTextField _port = new PortTextField(PowerControlDeviceAddModel.DEFAULT_PORT);
   /**
    * Holds SnmpVersion values. Its selection decides which card is shown and which panel reads and
    * writes the model.
    */
   private JComboBox _version;

   /**
    * Appears in the form only when editing. In add mode getModel ignores it and uses the target IP
    * as the name.
    */
   private JLabel _label;
   private NBComboBox _productList;
   private NBComboBox _types;
   private NBSpinner _retries;
   private NBSpinner _timeout = new NBSpinner(PowerControlDeviceAddModel.DEFAULT_TIMEOUT_IN_SECONDS,
                               1,60,1);                           // bounds = [1,60]
   private NBSpinner _multidelay;
   private JCheckBox _forceOutletState;
   private JCheckBox _enableOutletAlerts;

   private SnmpVersion1Panel _v1Panel;
   private SnmpVersion3Panel _v3Panel;
   private CardLayout _versionCard;
   private JPanel _versionPanel;
   /**
    * True when adding a device, false when editing one.
    */
   private boolean _isAdd;
   /**
    * The model given to the constructor. When it is non-null, getModel writes into this same
    * object, so the caller's model is changed.
    */
   PowerControlDeviceAddModel _model;

   public PowerControlDeviceAddUI(PowerControlDeviceAddModel model,
                                  NbPowerCtlProducts productList,
                                  NbRelayOutType[] types, boolean isadd) {
      super("snmp", ConfigDeviceUtils.getBundleBaseName(),
            new PowerControlDeviceAddModelValidator());

      _retries = new NBSpinner(PowerControlDeviceAddModel.DEFAULT_RETRIES,1,10,1);  // bounds = [1,10]
      // Starts at 3, within the range 0 to 60 in steps of 1. The setModel call below then replaces
      // the value with the one from the model.
      _multidelay = new NBSpinner(3, 0, 60, 1);
      _version = createVersionComboBox();

      _label = new JLabel();
      _v1Panel = new SnmpVersion1Panel(new FormLayout(VERSION_LAYOUT_SPEC),
                                       "power.snmp.community");
      _v3Panel = new SnmpVersion3Panel(new FormLayout(VERSION_LAYOUT_SPEC));

      _versionCard = new CardLayout();
      _versionPanel = new JPanel(_versionCard);

      _productList = createProductComboBox(productList);
      _types = createTypesComboBox(types);
      _isAdd = isadd;
      _model = model;

      // Runs after the lists are filled, so the model's product and type can be found and
      // selected. _isAdd must already be set here because setModel disables product and type when
      // editing.
      setModel(model);
   
      // _version_actionPerformed has no other caller in this class, so this registration is what
      // links it to the version box.
      EventInitializer.addEventListeners(this);
   }

   private JComboBox createVersionComboBox() {
     return ComboBoxUtils.createComboBox(SnmpVersion.class);
   }

   private NBComboBox createTypesComboBox(NbRelayOutType[] types) {
      NBComboBox cb = new NBComboBox();
      // The "None" string stays at index 0. When it is selected, getModel stores an empty type id.
      cb.addItem("None");
      if (types != null && types.length > 0) {
         for (int i=0; i<types.length; i++) {
            NbSensorType st = types[i];
            if (st != null && types[i] instanceof NbRelayOutType) {
               String uid = st.getId();
               // Only the two outlet relay types are offered. Null entries and any other id are
               // skipped.
               if (uid.equals("nbRelayOutType_outlet_no") ||
                   uid.equals("nbRelayOutType_outlet_nc") ) {
                  cb.addItem(types[i]);
               }
            }
         }
      }

      return cb;
   }

   private NBComboBox createProductComboBox(NbPowerCtlProducts productList) {
      Parameter p;
      List<Parameter> list = null;

      if (productList != null) {
         list = productList.getList();
      }
      NBComboBox cb = new NBComboBox();
      // With no product list, or an empty one, a single placeholder whose model and vendor are
      // "NONE" is added, so the box never starts empty.
      if (list != null && list.size() > 0) {
         for (int i=0; i<list.size(); i++) {
            cb.addItem(list.get(i));
         }
      }
      else {
         p = new Parameter(new StructType(), 0);
         p.setModel("NONE");
         p.setVendor("NONE");
         cb.addItem(p);
      }
      return cb;
   }
   /**
    * Orders mixed entries such as strings and Variable objects. A String in the first position
    * gives -1 and one in the second position gives 1, so ("None", x) gives -1 and (x, "None")
    * gives 1. Two Variables use their own compareTo.
    */
   private static class TypesComparator implements Comparator {
      /**
       * Utility method to compare two variables; strings sort first.
       * @param o1 variable to compare
       * @param o2 variable to compare
       * @return a negative value if o1 sorts before o2, 0 if they are the
       * same object, and a positive value if o1 sorts after o2
       */
      public int compare(Object o1, Object o2) {
         if (o1 == o2)
            return 0;
         if (o1 instanceof String)
            return -1;
         if (o2 instanceof String)
            return 1;
         Variable t1 = (Variable) o1;
         Variable t2 = (Variable) o2;
         return t1.compareTo(t2);
      }
   }

   protected JComponent createComponent() {
      DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_SPEC));

      // Offset 1 skips the indent column, so label/field pairs start in the label column. It is
      // reset to 0 before the version panel so that panel can span all four columns.
      builder.setLeadingColumnOffset(1);
      builder.nextColumn();
      builder.append(NLS.tr(bundle, "host"), _host);
      // The label row appears only when editing a device.
      if (!_isAdd) {
        builder.append(NLS.tr(bundle, "label"), _label);
      }
      builder.append(NLS.tr(bundle, "products"), _productList);
      builder.append(NLS.tr(bundle, "port"), _port);
      builder.append(NLS.tr(bundle, "timeout"), _timeout);
      builder.append(NLS.tr(bundle, "retries"), _retries);
      // The relay type can be chosen only when adding. In edit mode the row is left out, and
      // setModel also disables the box.
      if (_isAdd) {
         builder.append(NLS.tr(bundle, "alltypes"), _types);
      }
      builder.append(NLS.tr(bundle, "multidelay"), _multidelay);

      builder.appendSeparator(NLS.tr(bundle, "snmp.version.settings"));

      builder.append(NLS.tr(bundle, "snmp.version"), _version);

      // The panels are added under the names "v1" and "v3", which both this method and the version
      // listener use to switch cards.
      _versionPanel.add(_v1Panel, "v1");
      _versionPanel.add(_v3Panel, "v3");

      // The first card shown matches the version that setModel already selected. Any version other
      // than V3 shows the V1 panel.
      if (SnmpVersion.V3.equals(_version.getSelectedItem())) {
        _versionCard.show(_versionPanel, "v3");
      }
      else {
        _versionCard.show(_versionPanel, "v1");
      }

      builder.setLeadingColumnOffset(0);
      builder.append(_versionPanel, 4);
      builder.nextLine();
      builder.append(" ");

      return builder.getPanel();
   }

  /**
   * Only the panel for the selected version adds errors. Fields on the hidden panel are not
   * checked.
   */
  public void validateUI(Errors errors) {
    SnmpVersion version = (SnmpVersion) _version.getSelectedItem();

    if (SnmpVersion.V3.equals(version)) {
      _v3Panel.validateUI(errors);
    } else {
      _v1Panel.validateUI(errors);
    }
  }

   public PowerControlDeviceAddModel getModel() {
      PowerControlDeviceAddModel model = null;

      // Reusing _model means repeated calls return the same object with its fields refreshed from
      // the widgets.
      if (_model == null)
         model = new PowerControlDeviceAddModel();
      else
         model = _model;

      model.setTargetIP(_host.getText().trim());
      model.setPort(_port.getPort());
      model.setTimeoutInSeconds(_timeout.getIntValue());
      model.setRetries(_retries.getIntValue());
      model.setMultiDelay(_multidelay.getIntValue());
      model.setVersion((SnmpVersion) _version.getSelectedItem());
      if (_isAdd)
         model.setTargetName(model.getTargetIP());
      else
         model.setTargetName(_label.getText().trim());
      // Anything other than an NbRelayOutType, such as the "None" entry, gives an empty type id.
      if (_types.getSelectedItem() instanceof NbRelayOutType)
         model.setTypeId(((NbRelayOutType)_types.getSelectedItem()).getId());
      else
         model.setTypeId("");
      Parameter p = (Parameter)_productList.getSelectedItem();
      // If no product is selected, the model keeps the model and vendor values it already had.
      if (p != null) {
         model.setModel(p.getModel());
         model.setVendor(p.getVendor());
      }

      // Only the panel for the selected version writes its fields, so values entered in the hidden
      // panel are not copied into the model.
      if (SnmpVersion.V3.equals(_version.getSelectedItem())) {
        _v3Panel.setValuesOnModel(model);
      } else {
        _v1Panel.setValuesOnModel(model);
      }

      return model;
   }

   public void setModel(PowerControlDeviceAddModel model) {
      _host.setText(model.getTargetIP());
      _port.setPort(model.getPort());
      _timeout.setIntValue(model.getTimeoutInSeconds());
      _retries.setIntValue(model.getRetries());
      _multidelay.setIntValue(model.getMultiDelay());
      // The version is selected before createComponent runs, so createComponent can show the
      // matching card.
      _version.setSelectedItem(model.getVersion());
      String type;
      // Only NbRelayOutType entries are compared with the model's type id. With a null id or no
      // match, the current selection is kept, which at first is "None".
      for (int i=0; i<_types.getItemCount(); i++) {
         Object o = _types.getItemAt(i);
         if (o instanceof NbRelayOutType) {
            type = model.getTypeId();
            if (type != null && type.equals(((NbRelayOutType)o).getId())) {
               _types.setSelectedIndex(i);
               break;
            }
         }
      }
      // The product is chosen by model name, ignoring case. If nothing matches, the current
      // selection stays.
      Parameter p = findProduct(_productList, model.getModel());
      if (p != null) {
         _productList.setSelectedItem(p);
      }
      _label.setText(model.getTargetName());

      // When editing, product and type are still shown but cannot be changed.
      if (!_isAdd) {
         _productList.setEnabled(false);
         _types.setEnabled(false);
      }

      // Only one panel receives the model, according to its version. Any version other than V3
      // goes to the V1 panel.
      if (SnmpVersion.V3.equals(model.getVersion())) {
        _v3Panel.setModel(model);
      } else {
        _v1Panel.setModel(model);
      }
   }

   /** Action listener: shows the correct version settings. */
   private void _version_actionPerformed(ActionEvent e) {
     // Makes the same choice as createComponent, but runs on each change of the version selection.
     if (SnmpVersion.V3.equals(_version.getSelectedItem())) {
       _versionCard.show(_versionPanel, "v3");
     } else {
       _versionCard.show(_versionPanel, "v1");
     }
   }

   /**
    * Returns the first entry whose model name equals the given one ignoring case, so "ap7900"
    * matches "AP7900". It returns null when nothing matches, when the box is empty, or when the
    * given name is null. Every item must be a Parameter with a non-null model name for the cast
    * and comparison to work.
    */
   public Parameter findProduct(NBComboBox cb, String model) {
      Parameter p;
      Parameter parm = null;

      for (int i=0; i<cb.getItemCount(); i++) {
         p = (Parameter)cb.getItemAt(i);
         if (p.getModel().equalsIgnoreCase(model)) {
            parm = p;
            break;
         }
      }
      return parm;
   }
}
