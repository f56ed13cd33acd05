/*
 * Builds a Swing dialog whose outer pane holds a replaceable center pane and, along the bottom, a
 * right-aligned bar of buttons chosen by a bit mask. Each button leads to a public action method
 * (apply, cancel, ok, help, reset, previous, next), and each of these except help sends an Event
 * with a type code to every registered Listener; ok also records success and closes the dialog.
 * Dialogs with a Frame owner also put an F1 handler on the global keyboard focus manager, and
 * dispose takes it off again. Accessors for a button throw IllegalArgumentException when the mask
 * left that button out.
 */
package com.calvator.widgets;

import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.HelpLauncher;
import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;

public class NBDialog extends BaseDialog {
	//---------------------------------------------------------------------------
	// Constants

	public static final int APPLY	 = 0x0001;
	public static final int CANCEL	 = 0x0002;
	public static final int HELP	 = 0x0004;
	public static final int OK		 = 0x0008;
	public static final int RESET	 = 0x0010;
	public static final int CLOSE	 = 0x0020;
	public static final int PREV	 = 0x0040;
	public static final int NEXT	 = 0x0080;

	/**
	 * Equals 0x000E, giving the OK, Cancel and Help buttons.
	 */
	private static final int DEFAULT_BUTTON_MASK = OK | CANCEL | HELP;
	/**
	 * Sized for the buttons that newButtonPanel can add. All seven flags (Close shares Cancel's
	 * slot) need seven slots.
	 */
	private static final int MAX_NUM_BUTTONS     = 7;
	/**
	 * Width in pixels of the strut placed before each button; the Help button gets twice this.
	 */
	private static final int SPACE_BETWEEN_BUTTONS = 4;

	//---------------------------------------------------------------------------
	// Instance Variables

	private JButton _applyButton;
	private JButton _cancelButton;
	private JButton _helpButton;
	private JButton _okButton;
	private JButton _resetButton;
	private JButton _prevButton;
	private JButton _nextButton;
	private Box     _buttonPanel;
	/**
	 * The center pane handed out by getContentPane, as distinct from the real pane from
	 * super.getContentPane() that holds both it and the button bar.
	 */
	private Container _contentPane;
	/**
	 * Set only by ok() and cleared each time the dialog is shown.
	 */
	private boolean _isOk;
	private boolean _isRevertButtonText;

	/**
	 * Null means help opens at the main page; setHelpContext maps "" to null.
	 */
	private String _helpContext;

	/**
	 * Created in init and set to null in dispose, which is why notifyListeners checks it for null.
	 */
	private EventListenerList _listeners;

	/**
	 * Built only by the Frame-owner constructor; it sits on the application-wide focus manager, so
	 * it sees key events for every window and relies on isActive() to act only for this dialog.
	 */
	KeyEventDispatcher _keyEventDispatcher;
	
	//---------------------------------------------------------------------------
	// Constructors

	public NBDialog() {
		// No owner, no title, not modal, default buttons.
		this((Frame) null, null, false, NBDialog.DEFAULT_BUTTON_MASK);
	}

	public NBDialog(Frame owner, boolean modal) {
		this(owner, null, modal, NBDialog.DEFAULT_BUTTON_MASK);
	}

	public NBDialog(Frame owner, String title, boolean modal) {
		this(owner, title, modal, NBDialog.DEFAULT_BUTTON_MASK);
	}

	/**
	 * The dispatcher must be assigned before registerKeyDispatcher(true) runs, or the focus
	 * manager would be handed a null dispatcher; init then builds the panes and buttons.
	 */
	public NBDialog(Frame owner, String title, boolean modal, int btnMask) {
		super(owner, title, modal);
		// F1 brings up the help for this dialog
		_keyEventDispatcher = new KeyEventDispatcher() {
			@Override
			public boolean dispatchKeyEvent(KeyEvent e) {
				 boolean discardEvent = false;
				 // Only KEY_PRESSED is handled, so a single F1 stroke opens help once rather than
				 // again on its release and typed events; returning true keeps the focus manager
				 // from passing the event on.
				 if(e.getID() == KeyEvent.KEY_PRESSED) {
					 if(e.getKeyCode() == KeyEvent.VK_F1 && NBDialog.this.isActive()) {
						 discardEvent = true;
						 help();
					 }
				 }
				 return discardEvent;
			}
		};
		registerKeyDispatcher(true);
		init(btnMask);
	}

	public NBDialog(Dialog owner, boolean modal) {
		this(owner, null, modal, NBDialog.DEFAULT_BUTTON_MASK);
	}

	public NBDialog(Dialog owner, String title, boolean modal) {
		this(owner, title, modal, NBDialog.DEFAULT_BUTTON_MASK);
	}

	/**
	 * Unlike the Frame-owner constructor, this one builds no key dispatcher, so F1 is not handled
	 * here.
	 */
	public NBDialog(Dialog owner, String title, boolean modal, int btnMask) {
		super(owner, title, modal);
		init(btnMask);
	}

	//---------------------------------------------------------------------------
	// Public Methods

	public void addNBDialogListener(Listener l) {_listeners.add(Listener.class, l);}
	public void removeNBDialogListener(Listener l) {_listeners.remove(Listener.class, l);}

	/**
	 * Adds or removes the F1 dispatcher on the current focus manager; it stays registered, and the
	 * manager keeps a reference to this dialog, until it is called with false.
	 */
	public void registerKeyDispatcher(boolean val) {
		if(val) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(_keyEventDispatcher);
		} else {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(_keyEventDispatcher);
		}
	}
	
	@Override
	public void centerInFrame() {
		GuiUtils.centerInFrame(this);
	}

	@Override
	public void centerInScreen() {
		GuiUtils.centerInScreen(this);
	}

	/**
	 * 
	 * @return the center pane holding the dialog's content; the button bar is
	 * 			not part of it.
	 */
	@Override
	public Container getContentPane() {
		// Components added through getContentPane therefore land in the center pane, never beside
		// the button bar.
		return _contentPane;
	}

	/**
	 * Replaces the center pane with the given container.  It is added to the
	 * borderlayout with the CENTER direction; the button bar stays at the bottom.
	 */
	@Override
	public void setContentPane(Container contentPane) {
		// The old pane is removed first because a BorderLayout keeps one component per region;
		// validate then lays out the new one.
		if(_contentPane != null) {
			super.getContentPane().remove(_contentPane);
		}
		super.getContentPane().add(contentPane, BorderLayout.CENTER);
		_contentPane = contentPane;
		super.getContentPane().validate();
	}

		/**
		 * Override setVisible: if value is true, set the _isOk variable to false, so
		 * an ok from an earlier showing of this dialog doesn't carry over.
		 */
		@Override
		public void setVisible(boolean v) {
			if(v) {
				_isOk = false;
			}
			super.setVisible(v);
		}

	/**
	 * True only if ok() ran since the dialog was last made visible.
	 */
	public boolean isOk() {return _isOk;}

	/**
	 * This method will set the reset button text to Revert or Reset, if the
	 * dialog has a reset button.
	 *
	 * @param v	a boolean value that will determine the text.  If true the text is
	 * 			Revert, other it is reset.
	 */
	public void setRevertButtonText(boolean v) {
		if(_resetButton != null) {
			_resetButton.setText(NLS.getString(v ? "nbDialog.revert" : "nbDialog.reset"));
		}
	}

	/**
	 * A synonym for isCancelled
	 */
	public boolean wasCancelled() {
		// Delegates to isCancelled, inherited from BaseDialog.
		return isCancelled();
	}

	public void apply() {notifyListeners(Event.APPLY);}

	@Override
	public void cancel() {
		// The base class handles cancelling before listeners hear of it, so listeners see the
		// dialog already cancelled.
		super.cancel();
		notifyListeners(Event.CANCEL);			
	}

	/**
	 * Brings up the online help context to the given help context if
	 * one was set.  If help context was never set, then the main
	 * page in the online help context is brought up.
	 */
	public void help() {
		if(_helpContext != null) {
			HelpLauncher.showHelp(_helpContext);
		} else {
			HelpLauncher.showHelp(this);
		}
	}

	/**
	 * _isOk is set before listeners are told, so a listener that calls isOk() sees true, and the
	 * dialog closes only after every listener has run.
	 */
	public void ok() {
		_isOk = true;
		notifyListeners(Event.OK);
		close();
	}

	public void reset() {notifyListeners(Event.RESET);}

	public void previous() {notifyListeners(Event.PREV);}

	public void next() {notifyListeners(Event.NEXT);}

	/**
	 * Throws IllegalArgumentException when the mask had no APPLY flag; the other is/set accessors
	 * below follow the same rule for their own buttons.
	 */
	public boolean isApplyEnabled() {
		if(_applyButton == null) {
			throw new IllegalArgumentException("NBDialog does not have an apply button");
		}
		return _applyButton.isEnabled();
	}

	public void setApplyEnabled(boolean b) {
		if(_applyButton == null) {
			throw new IllegalArgumentException("NBDialog does not have an apply button");
		}
		_applyButton.setEnabled(b);
	}

	public boolean isCancelEnabled() {
		if(_cancelButton == null) {
			throw new IllegalArgumentException("NBDialog does not have a cancel button");
		}
		return _cancelButton.isEnabled();
	}

	public void setCancelEnabled(boolean b) {
		if(_cancelButton == null) {
			throw new IllegalArgumentException("NBDialog does not have a cancel button");
		}
		_cancelButton.setEnabled(b);
	}

	/**
	 * Unlike setHelpVisible, which does nothing when there is no help button, this throws when
	 * there is no cancel button.
	 */
	public void setCancelVisible(boolean visible) {
		if(_cancelButton == null) {
			throw new IllegalArgumentException("NBDialog does not have a cancel button");
		}
		_cancelButton.setVisible(visible);
	}

	public void setHelpVisible(boolean visible) {
		if(_helpButton != null) {
			_helpButton.setVisible(visible);
		}
	}

	public boolean isOkEnabled() {
		if(_okButton == null) {
			throw new IllegalArgumentException("NBDialog does not have an ok button");
		}
		return _okButton.isEnabled();
	}

	public void setOkEnabled(boolean b) {
		if(_okButton == null) {
			throw new IllegalArgumentException("NBDialog does not have an ok button");
		}
		_okButton.setEnabled(b);
	}

	public boolean isResetEnabled() {
		if(_resetButton == null) {
			throw new IllegalArgumentException("NBDialog does not have a reset button");
		}
		return _resetButton.isEnabled();
	}

	public void setResetEnabled(boolean b) {
		if(_resetButton == null) {
			throw new IllegalArgumentException("NBDialog does not have a reset button");
		}
		_resetButton.setEnabled(b);
	}

	public boolean isPrevEnabled() {
		if(_prevButton == null) {
			throw new IllegalArgumentException("NBDialog does not have a prev button");
		}
		return _prevButton.isEnabled();
	}

	public void setPrevEnabled(boolean b) {
		if(_prevButton == null) {
			throw new IllegalArgumentException("NBDialog does not have a prev button");
		}
		_prevButton.setEnabled(b);
	}

		public boolean isNextEnabled() {
			if(_nextButton == null) {
				throw new IllegalArgumentException("NBDialog does not have a next button");
			}
			return _nextButton.isEnabled();
		}

		public void setNextEnabled(boolean b) {
			if(_nextButton == null) {
				throw new IllegalArgumentException("NBDialog does not have a next button");
			}
			_nextButton.setEnabled(b);
		}

		/**
		 * set the help context to the given context.  That is if the help
		 * button is pressed it brings up the online help to the given
		 * context.
		 *
		 * if a help context is never set, then online help is brought up
		 * to its main page.
		 *
		 * @param context the help context to be associated with this dialog
		 */
		public void setHelpContext(String context) {
			// Both "" and null leave the context null, so help() falls back to the main page.
			if(!"".equals(context)) {
				_helpContext = context;
			} else {
				_helpContext = null;
			}
		}

		//---------------------------------------------------------------------------
		// Protected Methods

		protected void notifyListeners(int type) {
			// type is an Event code such as Event.OK (3), not a button flag such as OK (0x0008).
			// The listener list is a flat array of class/listener pairs, walked from the end two
			// at a time, so the last listener added hears first; with two listeners the array
			// length is 4 and i takes 2 then 0. One Event is built lazily and shared by all
			// listeners.
			Event ev = null;
			if(_listeners != null) {
				Object[] listeners = _listeners.getListenerList();
				for(int i = listeners.length-2; i >= 0; i -= 2) {
					if(listeners[i] == Listener.class) {
						if(ev == null) {
							ev = new Event(this, type);
						}
						((Listener)listeners[i+1]).nbDialogEvent(ev);
					}
				}
			}
		}

		protected Box getButtonPanel() {return _buttonPanel;}

		/**
		 * btn is a button flag such as APPLY, not an Event code; CLOSE has no case and is rejected
		 * as unrecognized, so a Close-labelled button is renamed with CANCEL.
		 */
		protected void setButtonText(int btn, String text) {
			JButton button = null;
			try {
				switch(btn) {
				case APPLY:
					button = _applyButton;
					break;

				case CANCEL:
					button = _cancelButton;
					break;

				case HELP:
					button = _helpButton;
					break;

				case OK:
					button = _okButton;
					break;

				case RESET:
					button = _resetButton;
					break;

					case PREV:
						button = _prevButton;
						break;

					case NEXT:
						button = _nextButton;
						break;

				default:
					throw new IllegalArgumentException("Unrecognized button: " + btn);
				}
			} catch (NullPointerException e) {
				throw new IllegalArgumentException("NBDialog does not use button: " + btn);
			}

			button.setText(text);
			// clear the preferred size so it gets recalculated for the new text

			button.setPreferredSize(null);
			// Pinning the maximum to the new preferred size keeps BoxLayout from stretching the
			// button; revalidate then lays the bar out again.
			button.setMaximumSize(button.getPreferredSize());
			_buttonPanel.revalidate();
		}

		/**
		 * Sets the border of the dialog's outer pane, which holds both the
		 * center pane and the button bar.
		 * @param border the border to use
		 */
		protected void setCenterPaneBorder(Border border) {
			// The cast assumes the real content pane is a JPanel; init already treats it as a
			// JComponent.
			JPanel pane = (JPanel) super.getContentPane();
			pane.setBorder(border);
		}

		//---------------------------------------------------------------------------
		// Private Methods

		private void init(int btnMask) {
			// The listener list must exist before anything could notify. The empty border is 3
			// top, 3 left, 4 bottom and 3 right.
			_listeners  = new EventListenerList();

			_contentPane = new JPanel(new BorderLayout());
			_buttonPanel = newButtonPanel(btnMask);
			JComponent contentPane = (JComponent)super.getContentPane();
			contentPane.setBorder(BorderFactory.createEmptyBorder(3,3,4,3));
			contentPane.add(_contentPane, BorderLayout.CENTER);
			contentPane.add(_buttonPanel, BorderLayout.SOUTH);
			// Runs last, after every button field the mask asked for has been assigned.
			EventInitializer.addEventListeners(this);
		}

		/**
		 * Buttons always appear in the order OK, Apply, Prev, Next, Reset, Cancel/Close, Help,
		 * whatever the order of bits in the mask. The glue added first pushes them all to the
		 * right. The default mask fills btns[0..2] with OK, Cancel and Help and leaves the other
		 * four slots null.
		 */
		private Box newButtonPanel(int btnMask) {
			JButton btns[] = new JButton[MAX_NUM_BUTTONS];
			int numBtns = 0;
			Box btnPanel = new Box(BoxLayout.X_AXIS);
			btnPanel.setBorder(Borders.DLU2_BORDER);

			// push the buttons to the right
			btnPanel.add(Box.createHorizontalGlue());

			// OK button
			if((btnMask & OK) == OK) {
				_okButton = new JButton(NLS.getString("nbDialog.ok"));
				// Makes OK the root pane's default button, so Enter triggers it.
				this.getRootPane().setDefaultButton(_okButton);
				btns[numBtns++] = _okButton;
				btnPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN_BUTTONS));
				btnPanel.add(_okButton);
			}

			// APPLY button
			if((btnMask & APPLY) == APPLY) {
				_applyButton = new JButton(NLS.getString("nbDialog.apply"));
				btns[numBtns++] = _applyButton;
				btnPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN_BUTTONS));
				btnPanel.add(_applyButton);
			}

			// PREV button
			if((btnMask & PREV) == PREV) {
				_prevButton = new JButton(NLS.getString("nbDialog.prev"));
				btns[numBtns++] = _prevButton;
				btnPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN_BUTTONS));
				btnPanel.add(_prevButton);
			}


			// NEXT button
			if((btnMask & NEXT) == NEXT) {
				_nextButton = new JButton(NLS.getString("nbDialog.next"));
				btns[numBtns++] = _nextButton;
				btnPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN_BUTTONS));
				btnPanel.add(_nextButton);
			}

			// RESET button
			if((btnMask & RESET) == RESET) {
				if(_isRevertButtonText) {
					_resetButton = new JButton(NLS.getString("nbDialog.revert"));
				} else {
					_resetButton = new JButton(NLS.getString("nbDialog.reset"));
				}
				btns[numBtns++] = _resetButton;
				btnPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN_BUTTONS));
				btnPanel.add(_resetButton);
			}

			// CANCEL and CLOSE button
			if(((btnMask & CANCEL) == CANCEL) ||((btnMask & CLOSE) == CLOSE)) {
				// CANCEL and CLOSE share one button and one field; if both flags are set the
				// Cancel text wins. Either label leads to cancel().
				_cancelButton = new JButton(((btnMask & CANCEL) == CANCEL)
						? NLS.getString("nbDialog.cancel")
						: NLS.getString("nbDialog.close"));
				btns[numBtns++] = _cancelButton;
				btnPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN_BUTTONS));
				btnPanel.add(_cancelButton);
			}

			// HELP button
			if((btnMask & HELP) == HELP) {
				_helpButton = new JButton(NLS.getString("nbDialog.help"));
				btns[numBtns++] = _helpButton;
				// The doubled gap sets Help apart from the other buttons.
				btnPanel.add(Box.createHorizontalStrut(SPACE_BETWEEN_BUTTONS * 2));
				btnPanel.add(_helpButton);
			}

			// A mask with none of the flags, such as 0, is rejected only after the empty panel is
			// built.
			if(numBtns == 0) {
				throw new IllegalArgumentException("Cannot create NBDialog with 0 buttons");
			}

			GuiUtils.setButtonsToSameWidth(btns);
			return btnPanel;
		}

		//---------------------------------------------------------------------------
		// Event Methods

		private void _applyButton_actionPerformed(ActionEvent ev) {apply();}

		private void _cancelButton_actionPerformed(ActionEvent ev) {cancel();}

		private void _okButton_actionPerformed(ActionEvent ev) {ok();}

		private void _helpButton_actionPerformed(ActionEvent ev) {help();}

		private void _resetButton_actionPerformed(ActionEvent ev) {reset();}

		private void _prevButton_actionPerformed(ActionEvent ev) {previous();}

		private void _nextButton_actionPerformed(ActionEvent ev) {next();}

		//---------------------------------------------------------------------------
		// Event Listener Classes

		public static interface Listener extends EventListener {public void nbDialogEvent(Event ev);}

		/**
		 * Carries one of the type codes 0 to 6, which differ from the dialog's button flags;
		 * getDialog casts the source back to NBDialog.
		 */
		public static class Event extends EventObject {
			public static final int APPLY  = 0;
			public static final int CANCEL = 1;
			public static final int HELP   = 2;
			public static final int OK     = 3;
			public static final int RESET  = 4;
			public static final int PREV   = 5;
			public static final int NEXT   = 6;

			private int _type;

			public Event(Object src, int type) {
				super(src);
				_type = type;
			}

			public int getType() {return _type;}
			public boolean isOk() {return (getType() == OK);}
			public boolean isCancelled() {return (getType() == CANCEL);}
			public NBDialog getDialog() {return (NBDialog)getSource();}

			@Override
			public String toString() {
				// Any code outside 0 to 6 yields null.
				switch(_type) {
				case APPLY:
					return "APPLY";
				case CANCEL:
					return "CANCEL";
				case HELP:
					return "HELP";
				case OK:
					return "OK";
				case RESET:
					return "RESET";
				case PREV:
					return "PREV";
				case NEXT:
					return "NEXT";
				default:
					return null;
				}
			}
		}

		@Override
		public synchronized void dispose() {
			_applyButton = null;
			_cancelButton = null;
			_helpButton = null;
			_okButton = null;
			_resetButton = null;
			_prevButton = null;
			_nextButton = null;		
			_buttonPanel = null;

			registerKeyDispatcher(false);
			if(_contentPane != null) {
				_contentPane.removeAll();
			}
			_contentPane = null;

			_helpContext = null;

			if(_listeners != null) {
				if(_listeners.getListenerCount() > 0) {
					Object[] listeners = _listeners.getListenerList();
					for(int i=0;i < _listeners.getListenerCount();i++) {
						if(listeners[i] == Listener.class) {
							if (listeners[i] instanceof Listener) {
								removeNBDialogListener((Listener)listeners[i]);
							}
						}
					}
				}
				_listeners = null;
			}
			removeAll();

			// The base dispose runs last, after this class has released its own references.
			super.dispose();
		}
}
