package com.calvator.widgets;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Typing a key selects items whose text starts with that exact character, case-sensitive.
 * Repeating the key cycles through the matches.
 */
public class NBComboBox extends JComboBox implements JComboBox.KeySelectionManager
{
  private int _lastIndex = -1;

  public NBComboBox()
  {
	  super();
	  setKeySelectionManager( this );
  }

  public NBComboBox( Object[] items )
  {
	  super( items );
	  setKeySelectionManager( this );
  }

  public NBComboBox( ComboBoxModel model )
  {
	  super( model );
	  setKeySelectionManager( this );
  }

  public int selectionForKey( char aKey, ComboBoxModel aModel )
  {
	  int		result		= -1;
	  // The search starts just after the previous match, so repeated presses move forward. With
	  // "Apple", "Avocado", "Banana", pressing 'A' three times gives 0, 1, 0.
	  int		start_at	= _lastIndex + 1;
	  int		num_elements = aModel.getSize();
	  int		next_match;

	  while( num_elements > 0 )
	  {
		  next_match = scanForNextMatch( start_at, aKey, aModel );
		  if( next_match == -1 )
		  {  // Failed to find a match.
				// Have we started over?
			  if( _lastIndex == -1 )  // Yes, we've failed!
				  return -1;
			  else
			  {  // No; try again after the last match
				  // If nothing matches after the last hit, the search wraps to index 0. If there
				  // is still no match, the result is -1 and the cycle resets.
				  next_match = scanForNextMatch( _lastIndex + 1, aKey, aModel );
				  if( next_match == -1 )
				  {  // Again, failed to find a match -- wrap around to the start
					  _lastIndex = -1;
					  next_match = scanForNextMatch( 0, aKey, aModel );
					  if( next_match != -1 )
						  _lastIndex = next_match;
				  }
				  else
					  _lastIndex = next_match;
				  return _lastIndex;
			  }
		  }
		  else if( next_match != _lastIndex )
		  {  // Do we need to short-circuit
			 _lastIndex = next_match;
			 return _lastIndex;
		  }

		  start_at = next_match + 1;
		  num_elements--;
	  }

	  return result;
  }

  private int scanForNextMatch( int start, char aKey, ComboBoxModel aModel )
  {
	  for( int i=start; i<aModel.getSize(); i++ )
	  {
		  Object	o = aModel.getElementAt( i );
		  // Null elements are treated as empty text and never match a key.
		  String	s = ( o == null ) ? "" : o.toString();
		
		  if( s.length() > 0 && s.charAt( 0 ) == aKey )
			  return i;
	  }
	  return -1;
  }
}
