/*
 * Adapts ConfigUserDialog for mass configuration by embedding its first page and passing most
 * MassConfigPanel calls on to it. Its own work is in getWriteRequester. There, user edits made
 * against the dialog's host are replayed onto each other target by looking up users with the same
 * ID in that target's read requester. Adds become an add plus a delete of any same-ID user already
 * on the target. Deletes map to the target's own user objects, and updates become adds where the
 * target lacks the user. A missing password stops the write, with an error for a new user or a
 * yes/no prompt for an existing one.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableWrite;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.NbUserSecurity;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.UserRequester;
import com.calvator.request.UserWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;

public class MassConfigUsersPanel extends JPanel implements MassConfigPanel {

    /**
     * Declared as MassConfigPanel but always set to a ConfigUserDialog in the constructor;
     * getWriteRequester casts it back to reach getHost.
     */
    private MassConfigPanel raptorUserConfig;
    
    public MassConfigUsersPanel(Frame parent) {
        super(new BorderLayout());
        raptorUserConfig = new ConfigUserDialog(parent);
        // Only the dialog's first page is embedded, filling the centre of this panel.
        add(raptorUserConfig.getPanelForTab(0), BorderLayout.CENTER);
    }

	@Override
	public boolean canBeSetToServer(int tabIndex) {
		return false;
	}

	@Override
	public void clearData() {
		raptorUserConfig.clearData();
	}

	@Override
	public String getDialogTitle() {
		return raptorUserConfig.getDialogTitle();
	}

	@Override
	public MassConfigSetRequester getGetRequester(Host bot, Object target, int tabID) {
		return raptorUserConfig.getGetRequester(bot, target, tabID);
	}

	@Override
	public Class getSetRequester(int tabIndex) {
		return raptorUserConfig.getSetRequester(tabIndex);
	}

	@Override
	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data) {
		// figure out which deletes and which will be an override
        UserWriteRequester writeReq = (UserWriteRequester)raptorUserConfig.getWriteRequester(tab, data);
        // When the target is the host the dialog edited, the write needs no remapping and goes out
        // as built.
        if (writeReq.getHost().equals(((ConfigUserDialog)this.raptorUserConfig).getHost())) {
        	return writeReq;
        }
        
        // Users already read from this target; the lookups below treat a null from getUser as "no
        // such user ID here".
        UserRequester readReq = (UserRequester) data.getReadRequester();

        VariableWrite newVarWrite = new VariableWrite();
        Iterator iter = writeReq.getVariableWrite().getAddVariables();
        while (iter.hasNext()) {
            Object var = iter.next();
            if (var instanceof NbUser) {
                NbUser user = (NbUser) var;
                // Example: adding user 'ops' to a target that already has 'ops' queues the new
                // object and a delete of the target's own 'ops'; with no match only the add is
                // queued.
                NbUser targetUser = readReq.getUser(user.getUserId());
                newVarWrite.add(user);
                if (targetUser != null) {
                    newVarWrite.delete(targetUser);
                }
            }
        }

        // Deletes are translated to the target's own object for that ID; an ID the target lacks is
        // skipped silently.
        iter = writeReq.getVariableWrite().getDeleteVariables();
        while (iter.hasNext()) {
            Object var = iter.next();
            if (var instanceof NbUser) {
                NbUser user = (NbUser) var;
                NbUser targetUser = readReq.getUser(user.getUserId());
                if (targetUser != null) {
                    newVarWrite.delete(targetUser);
                }
            }
        }

        // Updates are remapped per target; NbUserSecurity entries are the only non-user items
        // carried over.
        iter = writeReq.getVariableWrite().getUpdateVariables();
        while (iter.hasNext()) {
            Object var = iter.next();
            if (var instanceof NbUser) {
                NbUser newUser = (NbUser) var;
                NbUser targetUser = readReq.getUser(newUser.getUserId());
                char newPassword[] = newUser.getPassword();

                // don't save the user unless it has a password
                if (targetUser == null) {
					// An update for a user this target lacks becomes an add, which needs a
					// password; one empty password aborts the whole write for this target with
					// null.
					if (newPassword == null || newPassword.length == 0) {
						AlertDialog.error(this, NLS.getString("config.user.mustSetPassword", newUser.getUserId()));
						return null;
					}
                    newVarWrite.add(newUser);
                    continue;
                }

                // The user exists here but no new password was given; the prompt names the user
                // and host, and any answer other than yes aborts with null.
                if (newPassword == null || newPassword.length == 0) {
                    String message = NLS.getString("config.user.notChangePass", newUser.getUserId(), data.getHost().getHostName());
                    int ret = AlertDialog.ask(this, message);
                    if (ret != AlertDialog.YES_OPTION) {
                        return null;
                    }
                }

                newVarWrite.update(newUser);
            } else if (var instanceof NbUserSecurity) {
                // Passed through without any lookup on the target.
                newVarWrite.update((NbUserSecurity) var);
            }
        }

        // The rebuilt write replaces the original: the mapped user adds, deletes and updates, and
        // the login-failure settings, reach this target.
        writeReq.setVariableWrite(newVarWrite);
        // Returns the same requester object, now carrying the remapped write.
        return writeReq;
	}

	@Override
	public void pack() {
		// Sizing is left to the wrapped dialog.
		raptorUserConfig.pack();	
	}

	@Override
	public void requestFinished(Requester r, Throwable error, boolean isGet) {
		raptorUserConfig.requestFinished(r, error, isGet);
	}

	@Override
	public void setIsMassConfig() {
		raptorUserConfig.setIsMassConfig();
	}

	@Override
	public void setPanelEnabled(boolean enable) {
		raptorUserConfig.setPanelEnabled(enable);
	}

	@Override
	public void setToServer(Host[] servers, int httpPort, int httpsPort) {
		// no implementation, just overriding
	}

	@Override
	public boolean supportsMassConfig() {
		return true;
	}

	@Override
	public boolean willBecomeInvisible() {
		return raptorUserConfig.willBecomeInvisible();
	}

	@Override
	public void setSampleHost(Host bot) {
		// nothing to do here
	}

	@Override
	public void setNumTargets(int numTargets) {
		// nothing to do here
	}

	@Override
	public int getNumPanels() {
		return 1;
	}

	@Override
	public JPanel getPanelForTab(int tabID) {
		// Returns this wrapper rather than the inner page, so the dialog shows the panel built in
		// the constructor.
		return this;
	}

	@Override
	public void setupPanels(Collection<Device> serverbots, MassConfigDialog parentDialog) {
		// Reports setup as complete at once, using the devices the parent dialog selects for this
		// panel.
		parentDialog.panelSetupComplete(parentDialog.getSelectedDevices(this, serverbots, true, false), true);
	}
	
	@Override
	public ArrayList getTabTitles() {
        // Empty list with capacity 1; no tab titles are supplied.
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
	public boolean deleteAction(int tab, Object target) {
		return false;
	}

	@Override
	public void testAction(int tab, Object target) {
	}

	@Override
	public String[] getColumnNamesForTab(int tab) {
		// Column names come straight from the wrapped dialog for the same tab index.
		return raptorUserConfig.getColumnNamesForTab(tab);
	}

	@Override
	public boolean isPanelOk() {
		// Validation is left entirely to the wrapped dialog.
		return raptorUserConfig.isPanelOk();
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
		return "nbc.config.users";
	}
}
