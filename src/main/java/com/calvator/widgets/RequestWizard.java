/*
 * Builds a modal wizard whose first page shows one radio button per registered RequestController.
 * Each controller's UI component is a later page. Controllers are registered with add(), and
 * show() builds the pages from that list. Each controller is wrapped in an ItemHolder that keeps
 * its UI component, its label and a radio button in one shared ButtonGroup. Selecting a radio
 * marks only that controller's page as appropriate. Finishing validates the selected controller
 * and hands its model to executeRequest. The dialog closes only when the controller calls back
 * through executeRequestCallback.
 */
package com.calvator.widgets;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.nls.NLS;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RequestWizard
{
    private Component _owner;
    private Host _host;
    /**
     * Insertion order sets both the page order and which item is selected by default, namely the
     * first one added.
     */
    private List<ItemHolder> _items;
    /**
     * A single group shared by every holder means selecting one radio button deselects the others.
     */
    private ButtonGroup _buttonGroup;
    private ResourceBundle _bundle;

    public RequestWizard(Component owner, Host host, ResourceBundle bundle)
    {
        _owner = owner;
        _host = host;
        _bundle = bundle;
        _items = new ArrayList<ItemHolder>();
        _buttonGroup = new ButtonGroup();
    }

    /**
     * Items have to be added before show(), because pages and radio buttons are built from _items
     * only when show() runs.
     */
    public void add(RequestController item)
    {
        _items.add(new ItemHolder(item, _buttonGroup));
    }

    /**
     * The title becomes the dialog title, and msg is passed as the text of the radio-button
     * selection page.
     */
    public void show(String title, String msg)
    {
        NBWizardDialog wizard = null;

        // Create the wizard
        Window window = GuiUtils.getWindow(_owner);
        // The owner window's type decides which dialog constructor is used; any window that is not
        // a Dialog is cast to Frame.
        if (window instanceof Dialog)
            wizard = new WizardDialog((Dialog)window, title, true);
        else
            wizard = new WizardDialog((Frame)window, title, true);

        // First page
        wizard.addPage(buildItemPanel(wizard), msg);

        // Remaining pages
        boolean isFirst = true;
        for (ItemHolder holder : _items)
        {
            JComponent component = holder.getComponent();

            component.setBorder(Borders.TABBED_DIALOG_BORDER);
            wizard.addPage(component, holder.getLabelText(), holder.getIcon());
            // Only the first controller's page starts out appropriate, which matches the radio
            // button preselected in buildItemPanel; RadioButtonActionHandler changes this later.
            wizard.setAppropriate(component, isFirst);
            // Finish is enabled on every controller page, so the user can finish from whichever
            // controller page is shown.
            wizard.setFinishEnabled(component, true);

            isFirst = false;
        }

        // Display
        wizard.setVisible(true);
    }

    private class WizardDialog extends NBWizardDialog implements
        RequestControllerCallback
    {
        public WizardDialog(Dialog owner, String title, boolean modal)
        {
            super(owner, title, modal);
        }

        public WizardDialog(Frame owner, String title, boolean modal)
        {
            super(owner, title, modal);
        }

        /**
         * Unlike the inherited finish, this does not close the dialog itself: closing waits for
         * the controller's callback.
         */
        public void finish()
        {
            // Determine which component is the "current" selection
            ItemHolder holder = null;
            // The ButtonGroup lets at most one radio button be selected, and the loop stops at the
            // first selected holder.
            for (ItemHolder h : _items)
            {
                if (h.getRadioButton().isSelected())
                {
                    holder = h;
                    break;
                }
            }

            // Validate component
            RequestController controller = holder.getController();

            // If validation fails the method returns and the dialog stays open; otherwise this
            // dialog is passed both as parent and as callback to executeRequest.
            if (controller.validate())
            {
                // Get "model" from component
                Object model = controller.getUI().getModel();

                // Execute the request
                controller.executeRequest(this, _host, model, this);
            }
        }

        /**
         * Called by the controller once the request has run, and only here does the inherited
         * finish close the wizard.
         */
        public void executeRequestCallback(RequestController item)
        {
            // Let real finish handle things from here
            super.finish();
        }
    }

    /**
     * The layout has an icon column and a radio-button column with a 2-dialog-unit gap, and each
     * append adds one row.
     */
    private JPanel buildItemPanel(NBWizardDialog wizard)
    {
        DefaultFormBuilder builder =
                new DefaultFormBuilder(new FormLayout("d, 2dlu, d"));

        // Radio button to select the real component and action listener to enable it
        boolean isFirst = true;
        RadioButtonActionHandler buttonEventHandler =
            new RadioButtonActionHandler(wizard);
        for (ItemHolder item : _items)
        {
            JRadioButton rb = item.getRadioButton();

            // Preselecting the first button keeps the initial selection in step with the page
            // marked appropriate in show().
            if (isFirst)
            {
                rb.setSelected(true);
                isFirst = false;
            }

            // One handler instance is shared by all buttons, since it re-evaluates every item on
            // each click.
            rb.addActionListener(buttonEventHandler);

            builder.append(item.createLabel(), rb);
        }

        builder.setBorder(Borders.TABBED_DIALOG_BORDER);

        return builder.getPanel();
    }

    private class RadioButtonActionHandler implements ActionListener
    {
        private NBWizardDialog _wizard;

        public RadioButtonActionHandler(NBWizardDialog wizard)
        {
            _wizard = wizard;
        }

        public void actionPerformed(ActionEvent ev)
        {
            JRadioButton rb = (JRadioButton)ev.getSource();


            for (ItemHolder item : _items)
            {
                JComponent component = item.getComponent();

                // Every page is re-marked on each click: a page is appropriate exactly when its
                // own radio button is selected, so moving forward reaches the chosen controller's
                // page.
                _wizard.setAppropriate(component, item.getRadioButton().isSelected());
            }
        }
    }

    private class ItemHolder
    {
        private ModelUI _ui;
        private JComponent _component;
        private RequestController _controller;
        private JRadioButton _button;

        public ItemHolder(RequestController controller, ButtonGroup bg)
        {
            _ui = controller.getUI();
            _component = _ui.getComponent();
            // The controller has to be assigned before the button is created, because getLabelText
            // reads _controller.
            _controller = controller;
            _button = new JRadioButton(getLabelText());
            bg.add(_button);
        }

        public Object getModel()
        {
            return _ui.getModel();
        }

        public RequestController getController()
        {
            return _controller;
        }

        public JComponent getComponent()
        {
            return _component;
        }

        public Icon getIcon()
        {
            return _controller.getIcon();
        }

        public String getLabelText()
        {
            // The controller's label key is translated through the wizard's resource bundle.
            return NLS.tr(_bundle, _controller.getLabel());
        }

        public JLabel createLabel()
        {
            // The label carries only the icon; the text sits on the radio button in the next
            // column.
            return new JLabel(getIcon());
        }

        public JRadioButton getRadioButton()
        {
            return _button;
        }
    }
}
