package com.calvator.gui;

import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * An abstract class that provides a base implementation of a plugin action. An action is usually 
 * invoked by pressing on a button or menu. The action may be a simple no-arg call, or it may by
 * parameterized, depending on the functionality.
 * 
 * <p>
 * When an action is created for a menu, the calls are made in this order:
 * 
 * <ol>
 *   <li><code>setId</code> is called to establish the identification of the action.
 *   <li><code>setParameters</code> is invoked to establish the parameters that the action needs in
 *       order to execute.
 *   <li><code>setName</code> is called if the menu element has a name.
 *   <li><code>isAvailable</code> is invoked to query whether the action is available for use.
 *   <li><code>actionPerformed</code> is invoked after the user has indicated the action.
 * </ol>       
 */
public abstract class PluginAction extends NBAction
{

//------------------------------------------------------------------------------------------------
// Instance Members
//------------------------------------------------------------------------------------------------

    private String _id;
    /**
     * Set after construction, so it stays null unless setParameters is called.
     */
    private Object [] _parms;

    
//------------------------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------------------------

    /**
     * Construct the action with the given name.
     */
    public PluginAction(String name)
    {
        super(name);
    }

    
//------------------------------------------------------------------------------------------------
// Public Methods
//------------------------------------------------------------------------------------------------

    /**
     * Return the id for the action.
     */
    public String getId()
    {
        return _id;
    }
    
    /**
     * Set the action's id.
     */
    public void setId(String id)
    {
        _id = id;
    }

    /**
     * Set the name of the action, as it should be displayed in menus and buttons.
     */
    @Override
    public void setName(String name)
    {
        // Writing Action.NAME updates the label of every menu item or button bound to this action.
        putValue(Action.NAME, name);
    }

    /**
     * Returns true if the action is useable, false otherwise. Action that aren't available will
     * not be added to menus. By default, isAvailable() always returns true.
     */
    public boolean isAvailable()
    {
        return true;
    }

    /**
     * Do any initialization that is required prior to the action being put to use. Does nothing
     * by default.
     */
    protected void initialize(Component source, JMenuItem elem)
    {
    }

    
//------------------------------------------------------------------------------------------------
// Protected Methods
//------------------------------------------------------------------------------------------------

    /**
     * Returns the parameters for the action, as set through the setParameters method.
     */
    protected Object [] getParameters()
    {
        return _parms;
    }

    /**
     * Sets the parameters for the action. Actions that don't need parameters do not need to
     * override this method. PluginMenuElement passes its parameters to the actions it creates.
     */
    protected void setParameters(Object [] parms)
    {
        _parms = parms;
    }

    /**
     * Does nothing when the event source has no NBAppFrame ancestor.
     */
    protected void setSelectedPluginView(ActionEvent ev, String id, SelectionEvent sev)
    {
        NBAppFrame appFrame = getAppFrame(ev);

        if (appFrame != null)
        {
            // The result is discarded; the call comes before the selection in the original order,
            // and that order should be kept when the lookup has side effects.
            appFrame.getPluginView(id);
            appFrame.setSelectedPluginView(id, sev);
        }
    }
    
    protected NBAppFrame getAppFrame(ActionEvent ev)
    {
        // The event source must be a Component, or this cast throws ClassCastException.
        Component c = (Component) ev.getSource();
        
        // The found frame is cast to NBAppFrame, so a frame of another type throws
        // ClassCastException.
        return((NBAppFrame) GuiUtils.findParentFrame(c));
    }
}
