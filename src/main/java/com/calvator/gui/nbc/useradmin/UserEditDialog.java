/*
 * Modal dialog that creates a new User or edits an existing one across three tabs: user info,
 * roles and groups. Each panel is filled from the user object when it is built. Adding or removing
 * groups changes the user at once, but info and role fields are written back only in ok(), after
 * validateUser passes. No explicit listeners are added to the buttons, check boxes or lists here;
 * the dialog and each panel call EventInitializer.addEventListeners once their components exist.
 * The *_actionPerformed and *_nbListEvent methods are not called by that wiring here, apart from
 * the OPEN cases that call the move handlers directly.
 */
package com.calvator.gui.nbc.useradmin;

import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.security.Role;
import com.apc.varlib.model.usergroup.Group;
import com.apc.varlib.model.usergroup.User;
import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RoleListCellRenderer;
import com.calvator.gui.nbc.BCApp;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ArrowIcon;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBEmailAddressField;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTabbedPane;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

/** Edit a spefific user */
public class UserEditDialog extends NBDialog implements NBTable.Listener
{
    private final Logger log = Logger.getLogger(getClass());

    /**
     * Password length must lie in 3..32 inclusive and username length in 1..32, as enforced by
     * validateUser.
     */
    public static final int MIN_PASSWORD_CHARS = 3;
    public static final int MAX_PASSWORD_CHARS = 32;
    public static final int MAX_USERNAME_CHARS = 32;
    /**
     * Column width shared by the text, password, email and description fields.
     */
    private static final int COLS = 30;

    /**
     * Null only until initDialog runs for the new-user constructor, which replaces it with a fresh
     * User.
     */
    private User user;
    /**
     * Any username contained here is rejected by validateUser as a duplicate.
     */
    private Collection<String> existingUsers;
    private NBTabbedPane tabs;
    private UserInfoPanel userInfoPanel;
    private UserRolePanel userRolePanel;

    private NBTable userGroupsTable;
    private NBTableModel userGroupsTableModel;
    private NBButton addGroupButton;
    private NBButton removeGroupButton;

    /**
     * Class constructor used to create a new user
     *
     * @param owner Parent frane
     * @param names Currently existing users on system to determine if user is unique
     */
    public UserEditDialog(Frame owner, Collection<String> names)
    {
        super(owner, NLS.tr("nbc.useradmin.user.new.title"), true, 14);
        this.existingUsers = names;
        initDialog();
    }

    /**
     * Class constructor used to edit an existing user
     *
     * @param owner Parent frame
     * @param user User object
     * @param names Currently existing users on system to determine if user is unique
     */
    public UserEditDialog(Frame owner, User user, Collection<String> names)
    {
        // Reads the username for the title, so this constructor needs a non-null user.
        super(owner, NLS.tr("nbc.useradmin.user.edit.title", user.getUsername()), true, 14);
        this.user = user;
        this.existingUsers = names;
        // initDialog must run after user is set, because the panels read their initial values from
        // it.
        initDialog();
    }

    private void addGroupButton_actionPerformed(ActionEvent ev)
    {
        // Passing false asks the chooser to leave remote groups out of its list.
        GroupChooserDialog groupChooser = new GroupChooserDialog(GuiUtils.findParentFrame(this), false);
        groupChooser.setVisible(true);
        // Groups are added only when the chooser closed through OK; cancelling leaves the user
        // unchanged.
        if (groupChooser.isOk())
        {
            List<Group> groups = groupChooser.getSelectedGroups();
            for (Group g : groups)
                user.addGroup(g);
            // The table is rebuilt from user.getGroups(), so it shows whatever addGroup actually
            // kept.
            populateUserGroups();
        }
    }

    private void initDialog()
    {
        // A blank User gives the panels default values to read when creating a new user.
        if (user == null) {  // new user
            user = new User();
        }

        tabs = new NBTabbedPane();
        tabs.setBorder(Borders.TABBED_DIALOG_BORDER);
        // The info and role panels are kept in fields because ok() and validateUser read their
        // controls; the groups panel needs no field.
        userInfoPanel = createUserInfoPanel();
        userRolePanel = createUserRolePanel();
        tabs.add(NLS.tr("nbc.useradmin.edit.tab.user"), userInfoPanel);
        tabs.add(NLS.tr("nbc.useradmin.edit.tab.roles"), userRolePanel);
        tabs.add(NLS.tr("nbc.useradmin.edit.tab.group"), createGroupsPanel());
        getContentPane().add(tabs);
        pack();
        centerInFrame();
        // Called only after every component above exists.
        EventInitializer.addEventListeners(this);
    }

    private UserInfoPanel createUserInfoPanel()
    {
        return new UserInfoPanel();
    }

    private UserRolePanel createUserRolePanel()
    {
        return new UserRolePanel();
    }

    private JPanel createGroupsPanel()
    {
        JPanel groupsPanel = new JPanel(new BorderLayout(5, 0));
        groupsPanel.setBorder(Borders.DIALOG_BORDER);

        // Set up the groups table and buttons
        userGroupsTableModel = new GroupsTableModel();
        userGroupsTable = new NBTable(userGroupsTableModel);
        // Multiple selection lets removeGroupButton_actionPerformed drop several groups at once.
        userGroupsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Rows are filled before the listener is added.
        populateUserGroups();
        userGroupsTable.addNBTableListener(this);
        groupsPanel.add(new JScrollPane(userGroupsTable), BorderLayout.CENTER);

        addGroupButton = new NBButton(NLS.tr("nbc.useradmin.button.addgroup"));
        removeGroupButton = new NBButton(NLS.tr("nbc.useradmin.button.removegroup"));
        // Enabled only by a SELECT event from the groups table.
        removeGroupButton.setEnabled(false);
        ButtonStackBuilder buttons = new ButtonStackBuilder();
        buttons.addFixed(addGroupButton);
        buttons.addRelatedGap();
        buttons.addFixed(removeGroupButton);
        buttons.addGlue();
        groupsPanel.add(buttons.getPanel(), BorderLayout.EAST);
        return groupsPanel;
    }

    private void populateUserGroups()
    {
        // The table is rebuilt from scratch each time so it mirrors the user's current group set.
        userGroupsTableModel.clear();
        for (Group g : user.getGroups())
            ((GroupsTableModel)userGroupsTable.getModel()).add(g);
        userGroupsTableModel.fireTableDataChanged();
    }

    private void removeGroupButton_actionPerformed(ActionEvent ev)
    {
        // All row indexes are read before any change, and the model is rebuilt only after the
        // loop, so each index still points to its original group while removing.
        int[] rows = userGroupsTable.getSelectedRows();
        for (int i : rows)
        {
            Group g = (Group)userGroupsTableModel.get(i);
            user.removeGroup(g);
        }
        populateUserGroups();
    }

    public void nbTableEvent(NBTable.Event ev)
    {
        int type = ev.getType();
        // Remove is usable only while at least one group row is selected.
        if (type == NBTable.Event.SELECT)
            removeGroupButton.setEnabled(true);
        if (type == NBTable.Event.NOSELECT)
            removeGroupButton.setEnabled(false);
    }

    /* return NBC user object */
    public User getUser()
    {
        return user;
    }

    /** Applies the settings supplied on the User Edit Dialog to the user object */
    public void ok()
    {
        // On failure the dialog stays open and the user object is left untouched, because
        // validateUser has already shown the error.
        if (!validateUser())
            return;

        user.setUsername(userInfoPanel.username.getText());
        user.setFullName(userInfoPanel.fullName.getText());
        // The password is built from the field's char array.
        user.setPassword(new String(userInfoPanel.password.getPassword()));
        user.setEmailAddress(userInfoPanel.email.getEmailAddress());
        user.setDescription(userInfoPanel.description.getText());
        user.setEnabled(userInfoPanel.enabled.isSelected());

        // Roles are changed through the set returned by getRoles; no setter is called afterwards.
        Set<Role> roleSet = user.getRoles();
        roleSet.add(Role.ROLE_NBC_USER); // every user gets the basic NBC user role

        // Admin wins over proxy. With admin checked, ADMIN is added and PROXY removed. With only
        // proxy checked, PROXY is added and ADMIN removed. With neither, both are removed, leaving
        // just the basic user role among these three.
        if (userRolePanel.nbcAdmin.isSelected())
        {
            roleSet.remove(Role.ROLE_NBC_PROXY);
            if (!roleSet.contains(Role.ROLE_NBC_ADMIN))
                roleSet.add(Role.ROLE_NBC_ADMIN);
        }
        else if (userRolePanel.proxyAccess.isSelected())
        {
            roleSet.remove(Role.ROLE_NBC_ADMIN);
            if (!roleSet.contains(Role.ROLE_NBC_PROXY))
                roleSet.add(Role.ROLE_NBC_PROXY);
        }
        else
        {
            roleSet.remove(Role.ROLE_NBC_ADMIN);
            roleSet.remove(Role.ROLE_NBC_PROXY);
        }

        // Manage Additional Roles
        Iterator ai = userRolePanel.availModel.iterator();
        Iterator si = userRolePanel.selModel.iterator();
        // Available items are not in the set
        while (ai.hasNext())
            roleSet.remove(ai.next());
        // Selected items are added to the set
        while (si.hasNext())
            roleSet.add((Role) si.next());

        // Called only after the user object has been fully updated.
        super.ok();
    }

    /** Validate user info */
    private boolean validateUser()
    {
        // Checks run in order, and only the first failure is reported: username length 1..32,
        // username not already taken, passwords equal, then password length 3..32.
        if (userInfoPanel.username.getText().length() < 1)
        {
            AlertDialog.error(this, NLS.tr("nbc.useradmin.user.nousername"));
            return false;
        }
        if (userInfoPanel.username.getText().length() > MAX_USERNAME_CHARS)
        {
            AlertDialog.error(this, NLS.tr("nbc.useradmin.user.longname", MAX_USERNAME_CHARS));
            return false;
        }
        // Exact, case-sensitive match against the supplied names.
        if (existingUsers.contains(userInfoPanel.username.getText()))
        {
            AlertDialog.error(this, NLS.tr("nbc.useradmin.user.dupname", userInfoPanel.username.getText()));
            return false;
        }

        // Once pass1 equals pass2, the length checks only need pass1.
        String pass1 = new String(userInfoPanel.password.getPassword());
        String pass2 = new String(userInfoPanel.password2.getPassword());
        if (!pass1.equals(pass2))
        {
            AlertDialog.error(this, NLS.tr("nbc.useradmin.user.passmismatch"));
            return false;
        }
        if (pass1.length() < MIN_PASSWORD_CHARS)
        {
            AlertDialog.error(this, NLS.tr("nbc.useradmin.user.shortpass", MIN_PASSWORD_CHARS));
            return false;
        }
        if (pass1.length() > MAX_PASSWORD_CHARS)
        {
            AlertDialog.error(this, NLS.tr("nbc.useradmin.user.longpass", MAX_PASSWORD_CHARS));
            return false;
        }

        return true;
    }

    /** Table model for the user's groups table, showing each group's name */
    private class GroupsTableModel extends NBTableModel
    {
        /**
         * Unlike GroupTableModel, which hands the Group object to the renderer, this model shows
         * each group's name as a plain value.
         */
        public GroupsTableModel()
        {
            super(new String[]{NLS.tr("nbc.useradmin.col.groupname")});
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Group group = (Group)get(rowIndex);
            return group.getName();
        }
    }

    /** Provides a panel where the usser informatin can be edited. */
    private class UserInfoPanel extends JPanel
    {
        /**
         * Package-visible so that ok() and validateUser can read the controls directly.
         */
        NBTextField username;
        NBTextField fullName;
        NBPasswordField password;
        NBPasswordField password2;
        NBEmailAddressField email;
        NBTextArea description;
        JCheckBox enabled;

        public UserInfoPanel()
        {
            ImageIcon user_img = ImageMgr.getImage("/com/calvator/gui/images/usergroup/user_icon.gif");

            username = new NBTextField(user.getUsername(), COLS);
            fullName = new NBTextField(user.getFullName(), COLS);
            // Both password fields start with the current password, so editing a user without
            // touching the password passes the mismatch check.
            password = new NBPasswordField(user.getPassword(), COLS);
            password2 = new NBPasswordField(user.getPassword(), COLS);

            email = new NBEmailAddressField();
            email.setColumns(COLS);
            email.setEmailAddress(user.getEmailAddress());

            description = new NBTextArea(3, COLS);
            description.setText(user.getDescription());
            description.setLineWrap(true);
            JScrollPane descPane = new JScrollPane(description);

            enabled = new JCheckBox(NLS.tr("nbc.useradmin.user.enabled"));
            enabled.setSelected(user.isEnabled());

            // disable this checkbox if we are editing our own info
            if (user.equals(((BCApp)BCApp.getInstance()).getCurrentUser()))
                enabled.setEnabled(false);

            FormPanel coreRoles = new FormPanel();
            coreRoles.setBorder(Borders.DIALOG_BORDER);
            coreRoles.addRow(enabled, true);

            FormPanel userFormPanel = new FormPanel();
            userFormPanel.setBorder(Borders.DIALOG_BORDER);

            userFormPanel.addRow(NLS.tr("nbc.useradmin.user.username"), username, true);
            userFormPanel.addRow(NLS.tr("nbc.useradmin.user.fullname"), fullName, true);
            userFormPanel.addRow(NLS.tr("nbc.useradmin.user.password"), password, true);
            userFormPanel.addRow(NLS.tr("nbc.useradmin.user.verify"), password2, true);
            userFormPanel.addRow(NLS.tr("nbc.useradmin.user.email"), email, true);
            userFormPanel.addRow(NLS.tr("nbc.useradmin.user.description"), descPane, true);

            FormPanel layoutPanel = new FormPanel();
            layoutPanel.setBorder(Borders.EMPTY_BORDER);
            // Places the user icon beside the enabled check box, above the main form.
            layoutPanel.addRow(new JLabel(user_img, JLabel.CENTER), coreRoles, false);
            layoutPanel.addRow(userFormPanel, true);
            add(layoutPanel);
            EventInitializer.addEventListeners(this);
        }
    }

    /** Creates a panel where a users role can be assigned. */
    private class UserRolePanel extends JPanel
    {
        /**
         * Package-visible so that ok() can read the admin and proxy choices.
         */
        JCheckBox nbcAdmin;
        JCheckBox proxyAccess;

        private NBList availRoles;
        private NBList selRoles;
        private NBListModel availModel;
        private NBListModel selModel;

        private NBButton _leftToRightButton;
        private NBButton _rightToLeftButton;

        public UserRolePanel()
        {
            nbcAdmin = new JCheckBox(NLS.tr("nbc.useradmin.user.nbcadmin"));
            nbcAdmin.setSelected(user.isExplicitAdmin());
            proxyAccess = new JCheckBox(NLS.tr("nbc.useradmin.user.proxyaccess"));
            // Proxy is initialised from the permission, not the role, and is locked when the user
            // is an explicit admin.
            proxyAccess.setSelected(user.hasPermission(Permission.PERM_PROXY_ACCESS));
            if (nbcAdmin.isSelected())
                proxyAccess.setEnabled(false);

            FormPanel coreRoles = new FormPanel();
            coreRoles.setBorder(Borders.DIALOG_BORDER);
            coreRoles.addRow(nbcAdmin, true);
            coreRoles.addRow(proxyAccess, true);

            FormPanel otherRoles = new FormPanel();
            otherRoles.setBorder(Borders.DIALOG_BORDER);
            otherRoles.addRow(new JLabel(NLS.tr("nbc.useradmin.user.roles.addl")), false);
            otherRoles.addRow(5);

            FormPanel selectLists = new FormPanel();
            selectLists.addRow(new JLabel(NLS.tr("nbc.useradmin.user.roles.avail")),
                               new JLabel(""),
                               new JLabel(NLS.tr("nbc.useradmin.user.roles.sel")), null);

            // Available roles are the licensed non-core roles the user does not already hold.
            Set<Role> avail = Role.getLicensedNonCoreRoles();
            avail.removeAll(user.getRoles());
            // Selected roles are the user's roles minus the licensed core roles.
            Set<Role> sel = getAssignedNonCoreRoles(user);

            selModel = new NBListModel(sel.toArray(new Role[0]));
            availModel = new NBListModel(avail.toArray(new Role[0]));
            // Both lists start sorted; moveNodes re-sorts only the list that receives roles.
            selModel.sort();
            availModel.sort();
            availRoles = new NBList(availModel);
            selRoles = new NBList(selModel);

            availRoles.setCellRenderer(new RoleListCellRenderer());
            selRoles.setCellRenderer(new RoleListCellRenderer());

            // The first button moves roles from the available list to the selected list; the
            // second moves them back. Both start disabled until a list selection exists.
            _leftToRightButton = new NBButton(new ArrowIcon(3));
            _leftToRightButton.setEnabled(false);
            _rightToLeftButton = new NBButton(new ArrowIcon(7));
            _rightToLeftButton.setEnabled(false);

            Box buttons = Box.createVerticalBox();
            buttons.add(Box.createVerticalGlue());
            buttons.add(_leftToRightButton);
            buttons.add(Box.createVerticalStrut(5));
            buttons.add(_rightToLeftButton);
            buttons.add(Box.createVerticalGlue());

            // The available list spans grid columns 0-2, the buttons sit in column 3 and the
            // selected list spans columns 4-6. Only the lists have weightx 1, so extra width is
            // split between them while the buttons keep their size with 5-pixel side gaps.
            JPanel centerPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridwidth = 3;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            centerPanel.add(new JScrollPane(availRoles), gbc);

            gbc.fill = GridBagConstraints.VERTICAL;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.gridx = 3;
            gbc.gridwidth = 1;
            gbc.insets = new Insets(0, 5, 0, 5);
            gbc.weightx = 0.0;
            centerPanel.add(buttons, gbc);

            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridwidth = 3;
            gbc.gridx = 4;
            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.anchor = GridBagConstraints.NORTHEAST;
            gbc.weightx = 1.0;
            centerPanel.add(new JScrollPane(selRoles), gbc);

            selectLists.addRow(centerPanel, true);

            otherRoles.addRow(selectLists, true);

            FormPanel layoutPanel = new FormPanel();
            layoutPanel.setBorder(Borders.DIALOG_BORDER);
            layoutPanel.addRow(coreRoles, true);
            // only display Additional Roles if there are items to display!
            if (Role.getLicensedNonCoreRoles().size() > 0)
                layoutPanel.addRow(otherRoles, true);
            add(layoutPanel);
            EventInitializer.addEventListeners(this);

        }

        /**
         * Checking admin forces proxy on and locks it. Unchecking admin clears proxy and unlocks
         * it, so the user must choose proxy again.
         */
        private void nbcAdmin_actionPerformed(ActionEvent ev)
        {
            if (nbcAdmin.isSelected())
            {
                proxyAccess.setEnabled(false);
                proxyAccess.setSelected(true);
            }
            else
            {
                proxyAccess.setSelected(false);
                proxyAccess.setEnabled(true);
            }
        }

        private Set<Role> getAssignedNonCoreRoles(User user)
        {
            // A copy of getRoles() is taken so that removeAll leaves the user's own roles intact.
            Set<Role> roleSet = new HashSet<Role>(user.getRoles());
            // Whatever remains are the user's roles outside the licensed core set.
            roleSet.removeAll(Role.getLicensedCoreRoles());
            return roleSet;
        }

        /**
         * A selection in either list enables both arrow buttons. A NOSELECT here disables them
         * only if the other list also has nothing selected. OPEN moves the selected roles back to
         * the available list.
         */
        private void selRoles_nbListEvent(NBList.Event ev)
        {
            switch(ev.getType())
            {
            case NBList.Event.SELECT:
                _rightToLeftButton.setEnabled(true);
                _leftToRightButton.setEnabled(true);
                break;
            case NBList.Event.NOSELECT:
                if (availRoles.getSelectedRowCount() == 0)
                {
                    _rightToLeftButton.setEnabled(false);
                    _leftToRightButton.setEnabled(false);
                }
                break;
            case NBList.Event.OPEN:
                // The handler ignores its event argument, so null is passed.
                _rightToLeftButton_actionPerformed(null);
                break;
            }
        }

        /**
         * Mirrors selRoles_nbListEvent, except that OPEN moves the selected roles across to the
         * selected list.
         */
        private void availRoles_nbListEvent(NBList.Event ev)
        {
            switch(ev.getType())
            {
            case NBList.Event.SELECT:
                _rightToLeftButton.setEnabled(true);
                _leftToRightButton.setEnabled(true);
                break;
            case NBList.Event.NOSELECT:
                if (selRoles.getSelectedRowCount() == 0)
                {
                    _rightToLeftButton.setEnabled(false);
                    _leftToRightButton.setEnabled(false);
                }
                break;
            case NBList.Event.OPEN:
                _leftToRightButton_actionPerformed(null);
                break;
            }
        }

        private void _leftToRightButton_actionPerformed(ActionEvent ev)
        {
            ArrayList<Role> list = new ArrayList<Role>();
            // Only Role instances are collected; other values in the selection are skipped.
            for (Object o : availRoles.getSelectedValues())
                if (o instanceof Role) list.add((Role) o);
            moveNodes(list, availRoles, selRoles);
        }

        private void _rightToLeftButton_actionPerformed(ActionEvent ev)
        {
            ArrayList<Role> list = new ArrayList<Role>();
            for (Object o : selRoles.getSelectedValues())
                if (o instanceof Role) list.add((Role) o);
            moveNodes(list, selRoles, availRoles);
        }

        private void moveNodes(ArrayList<Role> roles, NBList fromList, NBList toList)
        {
            // Returns early on an empty selection, leaving both lists untouched.
            if (roles.isEmpty()) return;
            ArrayList<Role> toMove = new ArrayList<Role>();
            // Roles already present in the target are skipped, so neither list ever holds a role
            // twice and the two lists stay disjoint.
            for (Role r: roles)
                if (!((NBListModel) toList.getModel()).contains(r))
                    toMove.add(r);

            for (Role r: toMove)
            {
                ((NBListModel) fromList.getModel()).remove(r);
                ((NBListModel) toList.getModel()).add(r);
            }

            ((NBListModel) toList.getModel()).sort();
        }
    }
}
