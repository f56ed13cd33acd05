/*
 * Supplies a mass-configuration page that sets one root password on the selected devices. The
 * constructor builds a form with a header, a password field and a confirmation field, and installs
 * it as the dialog's content pane. getPanelForTab returns that pane as the only page. When a write
 * is requested, getWriteRequester first runs verifyPanel, and only matching entries of 5 to 8
 * characters are wrapped in an NbLocalAdmin for a SetRootPasswordRequester aimed at the
 * container's host. Reads go through RootPasswordAboutRequestor, and the add, test, delete, server
 * and server-bot actions are all turned off.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbLocalAdmin;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.RootPasswordAboutRequestor;
import com.calvator.request.SetRootPasswordRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBPasswordField;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Mass Configuration - Root Users Panel
 */
public class MassConfigRootUsersPanel extends ConfigDialog implements MassConfigPanel {

    // required data fields
    private static final String title = NLS.getString("config.rootPass.title");
    /**
     * Empty because the page has no table; getColumnNamesForTab returns this same array for every
     * tab.
     */
    private static final String[] columnNames = {};
    private static final String operation = NLS.getString("massconfig.rootPass.operation");

    // form fields
    private NBPasswordField _password = new NBPasswordField(20);
    /**
     * Only compared against _password in verifyPanel; getWriteRequester sends the value of
     * _password alone.
     */
    private NBPasswordField _confirm = new NBPasswordField(20);

    // object we need to hang on to
    private Host _host;
    
    /**
     * 
     * @param parent frame
     */
    public MassConfigRootUsersPanel(Frame parent) {
        super(parent, title, 12);

        FormPanel fp = new FormPanel();
        fp.addRow(new JLabel(NLS.getString("config.rootPass.header")), true);
        fp.addRow(NLS.getString("config.rootPass.password"), _password);
        fp.addRow(NLS.getString("config.rootPass.confirm"), _confirm);

        // The form becomes the content pane so getPanelForTab can return it by casting; pack and
        // centerInFrame come after so the size includes all three rows.
        setContentPane(fp);
        pack();
        centerInFrame();
    }
        
    @Override
    public void start(AVBotz avBotz) {
        
    }

    @Override
    public Class getSetRequester(int tabIndex) {
        // Returns the class rather than an instance, whatever tabIndex is; getWriteRequester
        // builds instances of this same class.
        return SetRootPasswordRequester.class;
    }

    @Override
    public MassConfigSetRequester getGetRequester(Host bot, Object target, int tabID) {
        // Ignores target and tabID; each call builds a new about-requester bound to the given
        // host.
        return new RootPasswordAboutRequestor(bot);
    }

    @Override
    public String getDialogTitle() {
        return title;
    }

    @Override
    public void requestFinished(Requester r, Throwable error, boolean isGet) {
    }

    @Override
    public void clearData() {
        // Both fields are emptied so the next verifyPanel compares two fresh entries.
        _confirm.setText("");
        _password.setText("");
    }
    
    /**
     * Checks all the data to make sure it's good.
     * 
     * @return true if ok, false if not
     */
    private boolean verifyPanel() {
        boolean retval = true;
        // The length rule is applied to the main field only; the confirmation takes part just
        // through the equality check.
        char passwd[] = _password.getPassword();

        // The match check runs first, so a mismatch reports only noMatch even when the length is
        // also wrong.
        if (!_password.isPasswordEqual(_confirm)) {
            AlertDialog.error(this, NLS.getString("config.rootPass.noMatch"));
            retval = false;
        }
        else if (passwd.length < 5 || passwd.length > 8) {
            // Reached only when both entries match: a 4- or 9-character password lands here, while
            // 5 through 8 characters pass.
            AlertDialog.error(this, NLS.getString("config.rootPass.badLength"));
            retval = false;
        }

        return retval;
    }

	@Override
	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data) {
		// verifyPanel has already shown its error dialog, so this returns null without building a
		// requester.
		if (!verifyPanel()) {
            return null;
        }

		// The field is read at write time, and each call builds a new NbLocalAdmin for one target
		// host.
		NbLocalAdmin nbLocalAdmin = new NbLocalAdmin(_password.getPassword());

		return new SetRootPasswordRequester(data.getHost(), nbLocalAdmin);
	}

	@Override
	public boolean canBeSetToServer(int tabIndex) {
		return false;
	}

	@Override
	public void setToServer(Host[] servers, int httpPort, int httpsPort) {
		
	}

	@Override
	public void setPanelEnabled(boolean enable) {
		
	}

	@Override
	public boolean supportsMassConfig() {
		return true;
	}

	@Override
	public void setIsMassConfig() {
		
	}

	@Override
	public void setSampleHost(Host bot) {
		// Stored only; nothing else in this class reads _host.
		this._host = bot;
	}

	@Override
	public void setNumTargets(int numTargets) {
		
	}

	@Override
	public boolean willBecomeInvisible() {
		return true;
	}

	@Override
	public int getNumPanels() {
		return 1;
	}

	@Override
	public JPanel getPanelForTab(int tabID) {
		// Casts the content pane set in the constructor; the tab ID is ignored because there is a
		// single page.
		return (JPanel) getContentPane();
	}
    
	@Override
	public void setupPanels(Collection<Device> serverbots, MassConfigDialog parentDialog) {
		// Reports setup as complete at once, using the devices the parent dialog selects for this
		// panel.
		parentDialog.panelSetupComplete(parentDialog.getSelectedDevices(this, serverbots, true, false), true);
	}
    
    @Override
	public ArrayList getTabTitles() {
        // Capacity 1 but empty; no tab titles are supplied.
        return new ArrayList(1);
    }
    
    @Override
	public boolean canAdd() {
        return false;
    }

    @Override
	public boolean canTest() {
        return false;
    }

    @Override
	public boolean canDelete() {
        return false;
    }

    @Override
	public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort) {
        return null;
    }

    @Override
	public boolean deleteAction(int tab, Object selObj) {
        return false;
    }

    @Override
	public void testAction(int tab, Object selObj) {
    }

    @Override
	public String[] getColumnNamesForTab(int tab) {
        return columnNames;
    }

	@Override
	public boolean isPanelOk() {
		// Shows the same error dialogs as the write path when the entries are invalid.
		return verifyPanel();
	}

	@Override
	public void setMassConfigDialog(MassConfigDialog massConfigDialog) {
	}

	@Override
	public boolean tabSupportsMassConfig(int tabId) {
		return supportsMassConfig();
	}

	@Override
	public boolean supportsServerBot() {
		return false;
	}

	@Override
	public void setPostOnlyMode(boolean enable) {
	}

	@Override
	public String getPanelKey() {
		// Fixed key that identifies this panel to the caller.
		return "nbc.config.rootPass";
	}
}
