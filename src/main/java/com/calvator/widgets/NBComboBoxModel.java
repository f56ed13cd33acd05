/*
 * Adapts an NBListModel into a combo box model that also offers the java.util.List operations,
 * passing most calls straight to the wrapped model. Selection is kept here as the selected object
 * plus the index it had when chosen. Removals made through this class, and removal or change
 * events from the wrapped model, move the selection to a neighbouring element. The ModelHandler
 * registered in the constructor relays the wrapped model's events with this model as source, and
 * mutes the separate selection event while it does so.
 */
package com.calvator.widgets;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A <CODE>MutableComboBoxModel</CODE> that wraps an <CODE>NBListModel</CODE>
 */
public class NBComboBoxModel extends AbstractListModel implements List, MutableComboBoxModel
{
	/**
	 * Holds every element; this class keeps no copy of them, so size, get and iteration always
	 * reflect the wrapped model.
	 */
	private NBListModel			_model;
	private Object				_selectedObject;
	/**
	 * When false, setSelectedItem changes the selection silently; ModelHandler clears it only
	 * while relaying a wrapped-model event.
	 */
	private boolean				_fireSelectionEvent = true;
	/**
	 * Index found by indexOf when the item was selected, or -1 if absent; it is not updated on
	 * later inserts, moves or set calls, so it can go stale.
	 */
	private int					_selectedIndex;
	
	/**
	 * Constructs a combo box model wrapping the given list model
	 */
	public NBComboBoxModel( NBListModel model )
	{
		_model = model;
		// Because the handler sits on the wrapped model, changes made directly on that model also
		// reach this model's listeners and selection repair.
		_model.addListDataListener( new ModelHandler() );
	}

	public NBListModel getWrappedModel()
	{
		return _model;
	}
	
	public void move( int oldIndex, int newIndex )
	{
		_model.move( oldIndex, newIndex );
	}
	
	// ListModel implementation //////////////////////////////////////////////////////////////////
	
	/**
	 * Returns the number of items in the model
	 * 
	 * @return the number of items in the model
	 * @see ListModel#getSize()
	 */
	public int getSize()
	{
		return _model.size();
	}
	
	/**
	 * Returns the element stored at specified index
	 * 
	 * @param index
	 *            the index
	 * @return the element stored at specified index
	 * @see ListModel#getElementAt(int)
	 */
	public Object getElementAt( int index )
	{
		return _model.get( index );
	}
	
	// MutableComboBoxModel implementation /////////////////////////////////////////////////////
	
	/**
	 * Sets the selected item in the model.
	 * 
	 * @param anObject
	 *            the item that should be selected (may be <code>null</code>)
	 */
	public void setSelectedItem(Object anObject) 
	{
		// Null-to-null and equal objects count as no change, so reselecting the current item fires
		// nothing and keeps the old _selectedIndex.
		if( (_selectedObject != null && !_selectedObject.equals( anObject )) ||
		    (_selectedObject == null && anObject != null) )
		{
			_selectedObject = anObject;
			_selectedIndex = _model.indexOf( anObject );
			// A contents-changed event over -1..-1 tells combo box views that the selection moved
			// rather than any element.
			if( _fireSelectionEvent )
				fireContentsChanged( this, -1, -1 );
		}
	}
	
	/**
	 * Gets the currently selected item in the model.
	 * 
	 * @return the currently selected item in the model or <code>null</code> if no item is selected
	 */
	public Object getSelectedItem() 
	{
		return _selectedObject;
	}
	
	public void addElement( Object anObject ) 
	{
		add( anObject );
	}
	
	public void insertElementAt( Object anObject, int index )
	{
		add( index, anObject );
	}
	
	public void removeElementAt( int index )
	{
		remove( index );
	}
	
	public void removeElement( Object anObject )
	{
		remove( anObject );
	}
	
	// Collection implementation //////////////////////////////////////////////////////
	
	public boolean add( Object o )
    {
		return _model.add( o );
    }
	
	public boolean addAll( Collection c )
    {
		return _model.addAll( c );
    } 

    public void clear()
    {
    	_model.clear();
    	// The selection is dropped without its own event; the wrapped model's clear is relayed by
    	// the handler.
    	_selectedObject = null;
    }
    
    public boolean contains( Object o )
    {
    	return _model.contains( o );
    }
    
    public boolean containsAll( Collection c )
    {
    	return _model.containsAll( c );
    }

    public boolean equals( Object o )
    {
    	return _model.equals( o );
    }
    
    public int hashCode()
    {
    	return _model.hashCode();
    }
    
    public boolean isEmpty()
    {
    	return _model.isEmpty();
    }
    
    public Iterator iterator()
    {
    	return _model.iterator();
    }

    public boolean remove( Object o )
    {
    	// Going through remove(int) lets the selection move to a neighbour before the element
    	// disappears.
    	int index = _model.indexOf( o );
    	if( index != -1 )
    	{
    		remove( index );
    		return true;
    	}
    	return false;
    }
    
    public boolean removeAll( Collection c )
    {
    	boolean rc = _model.removeAll( c );
		// A bulk removal may take the selected item from anywhere, so the replacement is picked
		// afterwards from the saved index.
		setSelectedItemAfterBigRemove();
    	return rc;
    }
    
    public boolean retainAll( Collection c )
    {
    	boolean rc = _model.retainAll( c );
		setSelectedItemAfterBigRemove();
    	return rc;
    }
    
    public int size()
    {
    	return _model.size();
    }

    public Object[] toArray()
    {
    	return _model.toArray();
    }
    
    public Object[] toArray( Object[] a )
    {
    	return _model.toArray( a );
    }
    
    // List implementation //////////////////////////////////////////////////////////////////////////
    
    public void add( int index, Object element )
    {
   		_model.add( index, element );
    }
    
    public boolean addAll( int index, Collection c )
    {
    	return _model.addAll( index, c );
    }
    
    public Object get( int index )
    {
    	return _model.get( index );
    }
    
    public int indexOf( Object o )
    {
    	return _model.indexOf( o );
    }
    
    public int lastIndexOf( Object o )
    {
    	return _model.lastIndexOf( o );
    }

    public ListIterator listIterator()
    {
    	return _model.listIterator();
    }
    
    public ListIterator listIterator( int index )
    {
    	return _model.listIterator( index );
    }
    
    public Object remove( int index )
    {
		Object obj = _model.get(index);
		// Matching is by identity and happens before removal so get(1) is still the following
		// element: with [a, b, c] and a selected, remove(0) selects b; removing the only element
		// selects null; removing c at index 2 selects b.
		if (obj == _selectedObject) {
			if (index == 0)
				setSelectedItem((_model.size() == 1 ? null : get(1)));
			else
				setSelectedItem(_model.get( index - 1 ));
		}
		return _model.remove( index );
    }
    
    public Object set( int index, Object element )
    {
		// The selection follows the replaced slot to the new element, with no event and no change
		// to _selectedIndex.
		if ( index == _model.indexOf( _selectedObject ) )
			_selectedObject = element;
		return _model.set( index, element );
    }
    
    public List subList( int fromIndex, int toIndex )
    {
    	return _model.subList( fromIndex, toIndex );
    }

	// Private methods ////////////////////////////////////////////////////////////////////////
    
    private void setSelectedItemAfterBigRemove()
    {
		// Runs only when the selected object is gone. Example: selected index 3 in five elements,
		// indices 2 to 4 removed, size is now 2, so index 3 >= 2 and the last element is chosen; a
		// saved index of 0 picks the new first element.
		if (_selectedObject != null && !_model.contains( _selectedObject ))
		{
			if (_model.isEmpty())
				setSelectedItem( null );
			else if (_selectedIndex == 0)
				setSelectedItem( get( 0 ) );
			else if (_selectedIndex >= _model.size())
				setSelectedItem( _model.get( _model.size() - 1 ) );
			else if (_selectedIndex > 0)
				setSelectedItem( _model.get( _selectedIndex - 1 ) );
		}   	
    }
    
	// Inners ///////////////////////////////////////////////////////////////////////////////////
	
    private class ModelHandler implements ListDataListener
    {
		/* (non-Javadoc)
		 * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
		 */
		public void contentsChanged(ListDataEvent ev)
		{
			// Muting the selection event means listeners get just the single relayed event below;
			// the flag is set back afterwards.
			_fireSelectionEvent = false;
			setSelectedItemAfterBigRemove();
			fireContentsChanged( NBComboBoxModel.this, ev.getIndex0(), ev.getIndex1() );
			_fireSelectionEvent = true;
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
		 */
		public void intervalAdded(ListDataEvent ev)
		{
			// Insertions cannot remove the selected item, so no selection repair is needed here.
			fireIntervalAdded( NBComboBoxModel.this, ev.getIndex0(), ev.getIndex1() );
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
		 */
		public void intervalRemoved(ListDataEvent ev)
		{
			_fireSelectionEvent = false;
			setSelectedItemAfterBigRemove();
			fireIntervalRemoved( NBComboBoxModel.this, ev.getIndex0(), ev.getIndex1() );
			_fireSelectionEvent = true;
		}
	    
    }
}
