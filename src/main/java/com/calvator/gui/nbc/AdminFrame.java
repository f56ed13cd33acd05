/*
 * Hosts the administration screens as categories of a CategoryPanel, one per AdminViewConfig the
 * application supplies, in that collection's order. Each AdminCategory creates its component by
 * reflection the first time the panel asks for it. It then forwards show and hide notices to an
 * AdminPanel or an AdminView. Closing by menu or window goes through cancel, which lets the
 * selected category veto. When the category agrees, dispose releases each category's Disposable
 * component before the frame, and the panel reference is cleared so isPanelNull reports true.
 */
package com.calvator.gui.nbc;

import com.calvator.gui.NBApp;
import com.calvator.gui.View;
import com.calvator.nls.NLS;
import com.calvator.util.Disposable;
import com.calvator.widgets.Cancellable;
import com.calvator.widgets.CategoryPanel;
import com.calvator.widgets.EscapeAction;
import com.calvator.widgets.FrameManager;
import com.calvator.widgets.NBFrame;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.TextComponentHelper;
import com.zookitec.event.EventInitializer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.WindowConstants;

public class AdminFrame extends NBFrame
	implements Cancellable
{
    private NBMenuItem _closeMenuItem = new NBMenuItem(NLS.getString("menu.file.close"), 100);

    private CategoryPanel _adminPanel;

    public AdminFrame(BCAppFrame parent)
    {
        super(NLS.getString("nbc.admin.title"));

        // The window system does not dispose this frame on its own, so closing depends on cancel,
        // where the selected category can refuse.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        setIconImage(NBApp.getInstance().getIcon().getImage());

        initMenuBar();

        _adminPanel = new CategoryPanel();

        init();

        getContentPane().add(_adminPanel);

        EscapeAction.attach(getRootPane());
        EventInitializer.addEventListeners(this);
    }

    /**
     * Disposes each category's view before the frame. A cancel that disposes sets the panel to
     * null, so after it no categories are disposed here.
     */
    public void dispose()
    {
    	int count = 0;
    	
    	if(!isPanelNull())
    		count = _adminPanel.getCategoryCount();
        for(int i = 0; i < count; i++)
        {
            // Every category this class adds is an AdminCategory, so the cast holds for the
            // panel's contents.
            AdminCategory cat = (AdminCategory) _adminPanel.getCategory(i);
            cat.dispose();
        }
        super.dispose();
    }

	/**
	 * This method specifies what size will be returned if setSize or pack is called on this frame
	 * 
	 * @return a Dimension object that specifies this frame's preferred size
	 */
	public Dimension getPreferredSize()
	{
		// Until stored preferences are loaded the frame asks for 950 by 725; afterwards the
		// inherited size applies.
		if(!isPreferencesLoaded())
			return new Dimension(950, 725);
		else	
			return super.getPreferredSize();
	}

    public void setSelectedCategory(String label)
    {
        // Exact, case-sensitive name match; the first match wins if labels repeat, and an unknown
        // label selects index 0.
        for(int i = 0; i < _adminPanel.getCategoryCount(); i++)
        {
            CategoryPanel.Category cat = _adminPanel.getCategory(i);
            if(cat.getName().equals(label))
            {
                _adminPanel.setSelectedCategory(i);
                return;
            }
        }
        _adminPanel.setSelectedCategory(0);
    }

    private void init()
    {
        BCApp app = (BCApp) BCApp.getInstance();
        Collection<AdminViewConfig> configs = app.getAdminViewConfigs();
        for(AdminViewConfig config : configs)
        {
            _adminPanel.addCategory(new AdminCategory(config));
        }
    }

    private void initMenuBar()
    {
        NBMenu file = new NBMenu(NLS.getString("menu.file"));
        NBMenu help = new NBMenu(NLS.getString("menu.help"));
        // Menus are added as File, Edit, Window, Help; the Edit menu gets its items from
        // TextComponentHelper.
        NBMenu edit = new NBMenu(NLS.getString("menu.edit"));

        NBApp.getInstance().addHelpMenuItems(help);

        file.add(_closeMenuItem);

        TextComponentHelper.addEditMenuItems(edit);

        JMenuBar menu = new JMenuBar();
        menu.add(file);
        menu.add(edit);
        menu.add(FrameManager.createWindowMenu());
        menu.add(help);

        setJMenuBar(menu);
    }

    private void _closeMenuItem_actionPerformed(ActionEvent e)
    {
        cancel();
    }

    private void this_windowClosing(WindowEvent event)
    {
        cancel();
    }

    /**
     * Disposes, and clears the panel, only when the selected category agrees to hide. A vetoed
     * frame keeps its panel, so the next close asks again and the frame is reused.
     */
    public void cancel()
    {
        CategoryPanel.Category cat = null;
        // A null panel or no selected category counts as agreement to close.
        boolean doDispose = true;
        if(_adminPanel != null)
        {
            cat = _adminPanel.getSelectedCategory();
            if(cat != null)
            {
                if(!cat.willBecomeInvisible())
                    doDispose = false;
            }
        }
        if(doDispose)
        {
            // dispose runs before the panel is nulled because it needs the panel to reach each
            // category.
            dispose();
            _adminPanel = null;
        }
    }
    
    public boolean isPanelNull()
    {
    	return (_adminPanel == null);
    }

    /**
     * Links one AdminViewConfig to the CategoryPanel; it holds either a plain JComponent, or a
     * View together with the control that View supplies.
     */
    private class AdminCategory implements CategoryPanel.Category
    {
        private AdminViewConfig _config;
        private JComponent      _panel;
        private View            _view;

        public AdminCategory(AdminViewConfig config)
        {
            _config = config;
        }

        public void dispose()
        {
            // The panel is checked first, so for a View whose control is Disposable, the control
            // is disposed and the View is not.
            Disposable d = null;
            if(_panel instanceof Disposable)
                d = (Disposable) _panel;
            else if(_view instanceof Disposable)
                d = (Disposable) _view;
            if(d != null)
                d.dispose();
        }

        public JComponent getComponent()
        {
            // Creation happens at most once, since afterwards at least _view or _panel is set. A
            // View whose getControl returns null leaves _panel null but is not created again.
            if(_panel == null && _view == null)
            {
                try
                {
                    BCApp app = (BCApp) BCApp.getInstance();
                    Class clazz = app.findClass(_config.getViewClassName());
                    if(clazz == null)
                        throw new Error("Unable to find class [" + _config.getViewClassName() + "]");
                    // newInstance needs an accessible no-argument constructor; its checked
                    // failures below are rethrown as Error carrying the class name.
                    Object view = clazz.newInstance();
                    if(view instanceof JComponent)
                        _panel = (JComponent) view;
                    else if(view instanceof View)
                    {
                        _view = (View) view;
                        _panel = _view.getControl();
                    }
                    else
                        throw new Error("Invalid view class: " + clazz);
                }
                catch(InstantiationException e)
                {
                    throw new Error("Unable to instantiate class [" + _config.getViewClassName() + "]", e);
                }
                catch(IllegalAccessException e)
                {
                    throw new Error("Unable to instantiate class [" + _config.getViewClassName() + "]", e);
                }
                catch(ClassCastException e)
                {
                    throw new Error("Unable to instantiate class [" + _config.getViewClassName() + "]", e);
                }
            }
            return _panel;
        }

        public String getName()
        {
            return _config.getLabel();
        }

        public void willBecomeVisible()
        {
            if(_panel instanceof AdminPanel)
                ((AdminPanel) _panel).willBecomeVisible();
            else if(_view instanceof AdminView)
            {
            	BCApp app = (BCApp) BCApp.getInstance();
            	AdminView view = (AdminView) _view;
            	// An AdminView is opened and then loaded with the current server each time its
            	// category is shown.
            	view.open();
            	view.load(app.getCurrentServer());
            }
        }

        public boolean willBecomeInvisible()
        {
            // The result is the veto used by cancel, and false keeps the frame open. Before any
            // component exists both checks fail and the answer is true.
            if(_panel instanceof AdminPanel)
                return ((AdminPanel) _panel).willBecomeInvisible();
            else if(_view instanceof AdminView)
            {
                return ((AdminView) _view).close();
            }
            else
                // No class, just say 'ok'
                return true;
        }
    }
}
