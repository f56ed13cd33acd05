/*
 * Abstract Swing action with helpers that subclasses call from actionPerformed: renaming, firing
 * itself directly, reaching the source component or its parent dialog or frame, and logging under
 * the subclass's own logger.
 */
package com.calvator.widgets;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.apache.log4j.Logger;

public abstract class NBAction extends AbstractAction
{
    public NBAction( String name )
    {
        super( name ); 
    }

    public void setName( String name ) 
    {
	  putValue( Action.NAME, name );
    }

    public void fireActionEvent( Object source )
    {
        // Calls actionPerformed on the current thread with event id 0 and a null command string.
        actionPerformed( new ActionEvent( source, 0, null ) );
    }
    
    protected java.awt.Component getComponent( ActionEvent ev )
    {
        return (java.awt.Component)ev.getSource();
    }
 
    protected java.awt.Dialog getDialog( ActionEvent ev )
    {
        // Casts the event source, so it must be a Component or a ClassCastException is thrown.
        java.awt.Component src = (java.awt.Component)ev.getSource();
        return GuiUtils.findParentDialog( src );
    }

    protected java.awt.Frame getFrame( ActionEvent ev )
    {
        java.awt.Component src = (java.awt.Component)ev.getSource();
        return GuiUtils.findParentFrame( src );
    }
    
    protected void warn( String msg, Throwable exception )
    {
        Logger.getLogger( getClass() ).error( msg, exception );
    }
    
    protected void error( String msg, Throwable exception )
    {
        Logger.getLogger( getClass() ).error( msg, exception );
    }
}
