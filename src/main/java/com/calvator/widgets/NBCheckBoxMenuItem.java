package com.calvator.widgets;

import com.calvator.nls.NLSComparator;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * A check box menu item that can be sorted by its text or by an explicit weight, and that takes
 * its mnemonic from a '~' in its text.
 */
public class NBCheckBoxMenuItem extends JCheckBoxMenuItem implements Sortable
{
  private int _weight;

  /**
   * Creates a NBCheckBoxMenuItem.
   */
  public NBCheckBoxMenuItem()
  {
    // Passes null text and a null icon with weight 0, so the item starts empty and unselected.
    this( null, null, 0 );
  }

  /**
   * Creates a NBCheckBoxMenuItem based off an action.
   */
  public NBCheckBoxMenuItem( Action a, int weight )
  {
    super( a );
    _weight = weight;
  }

  /**
   * Creates a NBCheckBoxMenuItem with the specified icon.
   *
   * @param  icon  the icon for the NBCheckBoxMenuItem
   */
  public NBCheckBoxMenuItem( Icon icon, int weight )
  {
    super( icon );
    _weight = weight;
  }

  /**
   * Creates a NBCheckBoxMenuItem with the specified text.
   *
   * @param  text   the text of the NBCheckBoxMenuItem
   */
  public NBCheckBoxMenuItem( String text, int weight )
  {
    this( text, null, weight );
  }

  /**
   * Creates an check box menu item with the specified text
   * and selection state.
   *
   * @param text the text of the check box menu item.
   * @param b a boolean value indicating the initial selection
   *          state. If <code>true</code> the item is selected
   */
  public NBCheckBoxMenuItem( String text, boolean b, int weight )
  {
    this( text, null, b, weight );
  }

  /**
   * Creates a check box menu item with the specified text and icon.
   *
   * @param text the text of the check box menu item
   * @param icon the icon of the check box menu item
   */
  public NBCheckBoxMenuItem( String text, Icon icon, int weight )
  {
    super( text, icon );
    _weight = weight;
  }

  /**
   * Creates a check box menu item with the specified text, icon, and
   * selection state.
   *
   * @param text the text of the check box menu item
   * @param icon the icon of the check box menu item
   * @param b a boolean value indicating the initial selection
   *          state. If <code>true</code> the item is selected
   */

  public NBCheckBoxMenuItem( String text, Icon icon, boolean b, int weight )
  {
    super( text, icon, b );
    _weight = weight;
  }

  /**
   * Support for I18N sorted ordering.
   *
   * @param  o  other menu item being compared to this one
   *
   * @return  standard compareTo return codes
   */
  public int compareTo(Object o)
  {
	  // The other object must be a JMenuItem or this throws ClassCastException. Items are compared
	  // by their displayed text with the mnemonic marker already removed.
	  return NLSComparator.getInstance().compare( getText(), ((JMenuItem)o).getText() );
  }

  /**
   * Support for ordering a long list of checkbox menu items within the parent menu.
   *
   * @return  the weight of this NBCheckBoxMenuItem
   */
  public int getWeight()
  {
    return _weight;
  }

  /**
   * Keeps the mnemonic and its displayed index when the model is replaced.
   */
  public void setModel( ButtonModel newModel )
  {
    // Read these before replacing the model, because the new model brings its own mnemonic and the
    // old values would be lost.
    int mnemonic = getMnemonic();
    int mnemonicIndex = getDisplayedMnemonicIndex();

    super.setModel( newModel );

    setMnemonic( mnemonic );
    setDisplayedMnemonicIndex( mnemonicIndex );
  }

  /**
   * Override this so that we can separate the text and mnemonic by using
   * tilde (~) instead of ampersand (&).
   */
  public void setText( String text )
  {
    if ( text == null )
      super.setText( null );
    else
    {
      // find the index of the '~' in the input string
      int index = text.indexOf( '~' );
      // Only the first '~' is treated as the marker. For example, "Save ~As" becomes "Save As"
      // with mnemonic 'A' shown at index 5.
      if ( index == -1 )
      {
        // tilde wasn't found, so do default handling
        super.setText( text );
      }
      else if ( index == text.length() - 1 )
      {
        // tilde was found as the last character, so signal it
        throw new IllegalArgumentException( "Mnemonic character, '~', cannot be last character in text" );
      }
      else
      {
        // tilde was found somewhere in non-last position - build the final string and
        // grab the mnemonic character
        super.setText( text.substring( 0, index ) + text.substring( index + 1 ) );
        // The index is set after the mnemonic because setMnemonic underlines the first matching
        // character. In "Open ~Other" that would be the leading 'O' rather than the marked one.
        setMnemonic( text.charAt( index + 1 ) );
        setDisplayedMnemonicIndex( index );
      }
    }
  }
}
