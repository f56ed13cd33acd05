/*
 * Builds and shows modal message boxes through static helpers for info, warning, error and yes/no
 * questions. Every helper funnels into show, which picks a Dialog or Frame owner, builds an
 * AlertDialog, widens it to a minimum width, centers it and makes it visible. init creates up to
 * three buttons, lays out the icon, the message and any detail text, and picks which button is the
 * default and gets focus. Each button handler records its option code before closing, and show
 * returns that code through getSelectedOption.
 */
package com.calvator.widgets;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.layout.Sizes;
import com.calvator.gui.NBApp;
import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class AlertDialog extends BaseDialog
{
   /**
    * Return codes share numbers: 1 means default, yes or ok, and 2 means alternate, no or cancel,
    * so callers can compare against whichever name fits their buttons; 3 is the optional third
    * button.
    */
   private static final int DEFAULT_OPTION  = 1;
   private static final int ALTERNATE_OPTION = 2;
   public  static final int OTHER_OPTION  = 3;
   public  static final int YES_OPTION    = 1;
   public  static final int OK_OPTION     = 1;
   public  static final int NO_OPTION     = 2;
   public  static final int CANCEL_OPTION = 2;

   /**
    * The type only chooses the icon in getIcon, where any value outside these four throws.
    */
   private static final int TYPE_ASK = 0;
   private static final int TYPE_ERROR   = 1;
   private static final int TYPE_INFO    = 2;
   private static final int TYPE_WARN    = 3;

   /**
    * MINIMUM_WIDTH is in pixels and is applied after pack; MAX_CHARS_PER_LINE is the wrap width
    * for the bold message.
    */
   private static final int MINIMUM_WIDTH = 300;
   private static final int MAX_CHARS_PER_LINE = 55;


   /**
    * Buttons with a null text are never created, so _alternateButton and _otherButton may stay
    * null. _option starts at 0, which matches no option constant, and keeps that value if the
    * dialog closes without one of the three buttons being pressed.
    */
   private NBButton _defaultButton;
   private NBButton _alternateButton;
   private NBButton _otherButton;

   // determines what button was selected.
   private int _option;



   public static void info(Component parent,
                           String    msgText)
   {
      // A null detail text selects the single-label layout in buildContentPanel.
      info(parent, msgText, null);
   }

   public static void info(Component parent,
                           String    msgText,
                           String    infoText)
   {
      // Passing no button texts makes init supply a localized OK as the only button, and the
      // returned code is discarded.
      show(parent, msgText, infoText, null, null, null, TYPE_INFO, DEFAULT_OPTION);
   }

   public static void warn(Component parent,
                           String    msgText)
   {
      warn(parent, msgText, null);
   }

   public static void warn(Component parent,
                           String    msgText,
                           String    infoText)
   {
      show(parent, msgText, infoText, null, null, null, TYPE_WARN, DEFAULT_OPTION);
   }

   public static void error(Component parent,
                            String    msgText)
   {
      error(parent, msgText, null);
   }

   public static void error(Component parent,
                            String    msgText,
                            String    infoText)
   {
      show(parent, msgText, infoText, null, null, null, TYPE_ERROR, DEFAULT_OPTION);
   }

   public static int remove(Component parent,
                            String    msgText)
   {
      return remove(parent, msgText, null);
   }

   public static int remove(Component parent,
                            String    msgText,
                            String    infoText)
   {
      // Yes and No, with ALTERNATE_OPTION making No both the root pane default and the focused
      // button, so pressing Enter answers No. Returns 1 for yes and 2 for no.
      return show(parent,
                  msgText,
                  infoText,
                  NLS.getString("nbDialog.yes"),
                  NLS.getString("nbDialog.no"),
                  null,
                  TYPE_ASK,
                  ALTERNATE_OPTION);
   }

   public static int save(Component parent,
                            String    msgText)
   {
      return save(parent, msgText, null);
   }

   public static int save(Component parent,
                            String    msgText,
                            String    infoText)
   {
      // Same Yes/No pair as remove, but Yes is the default button.
      return show(parent,
                  msgText,
                  infoText,
                  NLS.tr("nbDialog.yes"),
                  NLS.tr("nbDialog.no"),
                  null,
                  TYPE_ASK,
                  DEFAULT_OPTION);
   }

   public static int ask(Component parent,
                         String    msgText)
   {
      return ask(parent, msgText, null);
   }

   public static int ask(Component parent,
                         String    msgText,
                         String    infoText)
   {
      return ask(parent, msgText, infoText, DEFAULT_OPTION);
   }

   public static int ask(Component parent,
                         String    msgText,
                         String    infoText,
                         int       defaultOption)
   {
      // Resolves to the overload taking an extra button text, with null, so only Yes and No are
      // shown.
      return ask(parent, msgText, infoText, null, defaultOption);
   }


   public static int ask(Component parent,
                         String    msgText,
                         String    infoText,
                         String    yestext,
                         String    notext,
                         String    otherButtonText,
                         int       defaultOption)
   {
      // A null yestext falls back to OK in init, and a null notext or otherButtonText leaves that
      // button out.
      return show(parent,
                  msgText,
                  infoText,
                  yestext,
                  notext,
                  otherButtonText,
                  TYPE_ASK,
                  defaultOption);
   }

   public static int ask(Component parent,
                         String    msgText,
                         String    infoText,
                         String    otherButtonText,
                         int       defaultOption)
   {
      return show(parent,
                  msgText,
                  infoText,
                  NLS.getString("nbDialog.yes"),
                  NLS.getString("nbDialog.no"),
                  otherButtonText,
                  TYPE_ASK,
                  defaultOption);
   }

   private static int show(Component parent,
                           String    msgText,
                           String    infoText,
                           String    defaultButtonText,
                           String    alternateButtonText,
                           String    otherButtonText,
                           int       type,
                           int       defaultButton)
   {
      AlertDialog dialog = null;
      Window window = GuiUtils.getWindow(parent);

      // Any window that is not a Dialog is cast to Frame, so the resolved window must be a Dialog,
      // a Frame or null; other Window types would fail the cast.
      if (window instanceof Dialog)
      {
         dialog = new AlertDialog((Dialog)window,
                                  msgText,
                                  infoText,
                                  defaultButtonText,
                                  alternateButtonText,
                                  otherButtonText,
                                  type,
                                  defaultButton);
      }
      else
      {
         dialog = new AlertDialog((Frame)window,
                                  msgText,
                                  infoText,
                                  defaultButtonText,
                                  alternateButtonText,
                                  otherButtonText,
                                  type,
                                  defaultButton);
      }

      dialog.setResizable(false);
      dialog.pack();

      // Center the dialog, and ensure minimum width
      Dimension size = dialog.getSize();
      // Only the width is raised: a dialog packed at 240 by 120 becomes 300 by 120.
      if (size.width < MINIMUM_WIDTH)
      {
         size.width = MINIMUM_WIDTH;
         dialog.setSize(size);
      }
      // Centering runs after the width fix so it uses the final size.
      dialog.centerInFrame();

      // Show the dialog
      dialog.setVisible(true);
      // The value is whatever a button handler stored, or 0 if none ran.
      return dialog.getSelectedOption();

   }  // end FUNCTION: AlertDialog.show(...)


   private AlertDialog(Dialog parent,
         String msgText,
         String infoText,
         String defaultButtonText,
         String alternateButtonText,
         String otherButtonText,
         int type,
         int defaultButton)
   {
      // Both constructors differ only in owner type and share init.
      super(parent, true);
      init(msgText,
           infoText,
           defaultButtonText,
           alternateButtonText,
           otherButtonText,
           type,
           defaultButton);
   }
   private AlertDialog(Frame parent,
                       String msgText,
                       String infoText,
                       String defaultButtonText,
                       String alternateButtonText,
                       String otherButtonText,
                       int type,
                       int defaultButton)
   {
      super(parent, true);
      init(msgText,
           infoText,
           defaultButtonText,
           alternateButtonText,
           otherButtonText,
           type,
           defaultButton);
   }
   //---------------------------------------------------------------------------
   public void cancel()
   {
      // Only delegates, leaving _option unchanged.
      super.cancel();
   }



   public int getSelectedOption()
   {
      return _option;
   }


   private void init(String msgText,
                     String infoText,
                     String defaultButtonText,
                     String alternateButtonText,
                     String otherButtonText,
                     int type,
                     int defaultButton)
   {
      NBApp app = NBApp.getInstance();

      // Uses the application name as title when an application instance exists, else a localized
      // default.
      if (app != null)
         setTitle(app.getName());
      else
         setTitle(NLS.tr("alertDialog.title"));
      // Rejected before any component is built.
      if (msgText == null)
         throw new IllegalArgumentException("msgText cannot be null");
      if (defaultButtonText == null)
         defaultButtonText = NLS.tr("nbDialog.ok");

      _defaultButton = new NBButton(defaultButtonText);
      _alternateButton =  alternateButtonText != null
            ? new NBButton(alternateButtonText)
            : null;
      _otherButton = otherButtonText != null
            ? new NBButton(otherButtonText)
            : null;
      getContentPane().add(buildContentPanel(msgText, infoText, type), BorderLayout.CENTER);
      getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
      // Any value other than ALTERNATE_OPTION, including OTHER_OPTION, makes the first button the
      // default.
      switch (defaultButton)
      {
         case ALTERNATE_OPTION :
            getRootPane().setDefaultButton(_alternateButton);
            break;
         default:
            getRootPane().setDefaultButton(_defaultButton);
      }

      // give the default button focus whenever the dialog is activated
      final NBButton focusButton = (defaultButton == ALTERNATE_OPTION && _alternateButton != null)
            ? _alternateButton
            : _defaultButton;
      addWindowListener(new WindowAdapter()
      {
         public void windowActivated(WindowEvent ev)
         {
            // Focus goes to the button chosen as the root pane's default.
            focusButton.requestFocusInWindow();
         }
      });

      // Called after all buttons exist so the named handler methods can be attached.
      EventInitializer.addEventListeners(this);

   }  // end FUNCTION: AlertDialog.init()


   private JComponent buildContentPanel(String msgText, String infoText, int type)
   {
      JComponent pane = null;

      if (infoText == null)
      {
         // Without detail text, the icon sits beside one bold label, vertically centered.
         JLabel label = createLabel(msgText, true, MAX_CHARS_PER_LINE);
         label.setIcon(getIcon(type));
         label.setIconTextGap(16);
         label.setVerticalAlignment(SwingUtilities.CENTER);
         pane = label;
      }
      else
      {
         JLabel icon = new JLabel(getIcon(type));
         icon.setVerticalAlignment(SwingUtilities.TOP);
         JLabel msgLabel = createLabel(msgText, true, MAX_CHARS_PER_LINE);
         // The detail text wraps at the width of the message's first line, so it is never narrower
         // than 55 characters.
         JLabel infoLabel = createLabel(infoText, false,
                  getLengthOfFirstHtmlLine(msgLabel.getText()));
         JPanel center = new JPanel(new BorderLayout(0, 8));
         center.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
         center.add(msgLabel, BorderLayout.CENTER);
         center.add(infoLabel, BorderLayout.SOUTH);
         pane = new JPanel(new BorderLayout(16, 0));
         pane.add(icon, BorderLayout.WEST);
         pane.add(center, BorderLayout.CENTER);
      }
      pane.setBorder(BorderFactory.createEmptyBorder(15, 24, 0, 24));
      return pane;

   }  // end FUNCTION: AlertDialog.buildContentPanel()


   private int getLengthOfFirstHtmlLine(String text)
   {
      // Example: "<html>" plus an 18-character line and "<br>" gives an index of 24, and 24 - 6 =
      // 18, which is raised to 55; a 70-character first line gives 76 - 6 = 70.
      int length = text.indexOf("<br>");
      if (length == -1)
         length = text.length();
      return Math.max(length - 6, MAX_CHARS_PER_LINE);  // -6 to ignore <html>
   }


   private JPanel buildButtonPanel()
   {
      ButtonBarBuilder builder = new ButtonBarBuilder();

      // Leading glue pushes the buttons to the right, in the order default, alternate, other, with
      // 6-dialog-unit gaps.
      builder.addGlue();
      builder.addGridded(_defaultButton);
      builder.addStrut(Sizes.dluX(6));
      if (_alternateButton != null)
      {
         builder.addGridded(_alternateButton);
         builder.addStrut(Sizes.dluX(6));
      }
      if (_otherButton != null)
      {
         builder.addGridded(_otherButton);
      }

      JPanel pane = builder.getPanel();
      pane.setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));
      return builder.getPanel();

   }  // end FUNCTION: AlertDialog.buildButtonPanel()


   private JLabel createLabel(String text, boolean bold,
         int maxCharsPerLine)
   {
      // The "<html>" prefix makes JLabel render the HTML line breaks; getLengthOfFirstHtmlLine
      // subtracts its six characters.
      text = "<html>" + GuiUtils.breakIntoHtmlLines(text, maxCharsPerLine);

      JLabel label = new JLabel(text);
      if (bold)
         label.setFont(GuiUtils.FONT_BOLD);
      label.setVerticalAlignment(SwingUtilities.TOP);
      return label;

   }  // end FUNCTION: AlertDialog.createLabel()


   private Icon getIcon(int type)
   {
      switch (type)
      {
         case TYPE_ASK:
            // Uses the look-and-feel's standard option-pane icons, so alerts match JOptionPane
            // styling.
            return UIManager.getIcon("OptionPane.questionIcon");
         case TYPE_ERROR:
            return UIManager.getIcon("OptionPane.errorIcon");
         case TYPE_INFO:
            return UIManager.getIcon("OptionPane.informationIcon");
         case TYPE_WARN:
            return UIManager.getIcon("OptionPane.warningIcon");
         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }

   }  // end FUNCTION: AlertDialog.getIcon()

   //---------------------------------------------------------------------------
   // event handlers

   private void _defaultButton_actionPerformed(ActionEvent ev)
   {
      // ok or yes
      _option = DEFAULT_OPTION;
      // The option is stored before close so that getSelectedOption reports it.
      close();

   }  // end FUNCTION: AlertDialog._defaultButton_actionPerformed()


   private void _alternateButton_actionPerformed(ActionEvent ev)
   {
      // cancel or no
      _option = ALTERNATE_OPTION;
      // Stores 2, read by callers as no or cancel.
      close();

   }  // end FUNCTION: AlertDialog._alternateButton_actionPerformed()


   private void _otherButton_actionPerformed(ActionEvent ev)
   {
      // other
      _option = OTHER_OPTION;
      // Stores 3, which only ask callers that passed a third button text can receive.
      close();

   }  // end FUNCTION: AlertDialog._otherButton_actionPerformed()

}  // end CLASS: AlertDialog
