/*
 * Lets the user pick one policy class for a sensor from a scrollable single-selection list. The
 * constructor keeps only the classes compatible with the sensor and sizes the list to fit them. It
 * then wires the list events and preselects the sensor's suggested class. getSelectedPolicyClass
 * reads the choice back, and an OPEN event on the list closes the panel as accepted.
 */
package com.calvator.plugins.av;

import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.SingleListSelectionModel;
import com.zookitec.event.EventInitializer;

import java.util.List;

import javax.swing.JScrollPane;

class PolicyClassListPanel
    extends VariableEditPanel
{
/**
 * Creates a new instance of <code>PolicyClassListPanel</code>.
 *
 * @param icon
 * @param sensor
 * @param policyClasses
 */
public
PolicyClassListPanel(String icon, NbSensor sensor, List policyClasses)
{
    super(null, 
          NLS.getString("config.thresh.class.title"), 
          NLS.getString("config.thresh.class.help"),
          icon);

    // The model holds only the input-compatible classes, so a model index is not an index into
    // policyClasses.
    NBListModel model = new NBListModel();

    for (int i = 0; i < policyClasses.size(); i++) {
        NbPolicyClass policyClass = (NbPolicyClass) policyClasses.get(i);

        if (policyClass.isInputCompatible(sensor)) {
            model.add(policyClass);
        }
    }

    _list = new NBList(model);

    _list.setSelectionModel(new SingleListSelectionModel());

    // Shows at most 15 rows. A shorter list gets one row more than its entries, but never fewer
    // than 5 rows: 2 entries give 5 rows, 10 entries give 11, and 20 entries give 15.
    int count = 15;

    if (model.size() < count) {
        count = model.size() + 1;
        count = Math.max(count, 5);
    }

    _list.setVisibleRowCount(count);

    add(new JScrollPane(_list));

    // The _list_nbListEvent handler below is reached only through this call; nothing else here
    // registers it.
    EventInitializer.addEventListeners(this);
    
    // preselect with suggested policy class:
    String suggested = sensor.getSuggestedPolicyClass();

    // The first class whose id equals the suggested id is selected. If none matches, including
    // when the suggestion is null, the list starts with no selection.
    for (int i = 0; i < model.size(); i++) {
        NbPolicyClass policy = (NbPolicyClass) model.get(i);

        if (policy.getId().equals(suggested)) {
            _list.setSelectedIndex(i);
            break;
        }
    }
}

/**
 * Returns the selected policy class.
 *
 * @return a value of type 'NbPolicyClass'
 */
public NbPolicyClass
getSelectedPolicyClass()
{
    return (NbPolicyClass) _list.getSelectedValue();
}

//
// Private Member Functions: Event Handlers
//

private void 
_list_nbListEvent(NBList.Event e)
{
    // An OPEN on an entry accepts the current choice and closes the panel with true, so the caller
    // can read getSelectedPolicyClass.
    if (e.getType() == NBList.Event.OPEN) {
        fireCloseEvent(true);
    }
}

/**
 * Built once in the constructor over the filtered model; later reads go through it.
 */
private NBList	_list;
}; // PolicyClassListPanel
