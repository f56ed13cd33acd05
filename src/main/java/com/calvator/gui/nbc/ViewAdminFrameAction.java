/*
 * Menu action that shows the administration frame through the ViewFrameAction base, then selects
 * the category named by the action's own label.
 */
package com.calvator.gui.nbc;

import com.calvator.gui.ViewFrameAction;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBFrame;

import java.awt.event.ActionEvent;

public class ViewAdminFrameAction extends ViewFrameAction
{
	private BCAppFrame ownerFrame;

    	public ViewAdminFrameAction( BCAppFrame parent )
    	{
        	this( parent, NLS.getString( "nbc.menu.open" ));
    	}

	public ViewAdminFrameAction( BCAppFrame parent, String name )
	{
        	super(name, parent);
		ownerFrame = parent;
    	}

	public void actionPerformed( ActionEvent ev ) 
	{
		super.actionPerformed( ev );

		AdminFrame frame = (AdminFrame)getFrame();
		if ( frame != null )
		{
			// The action's NAME, its menu label, doubles as the category to select, so each
			// differently labelled action opens its own category.
			frame.setSelectedCategory((String) getValue(NAME));
		}
	}

	protected NBFrame createFrame()
	{
		return new AdminFrame(ownerFrame);
	}

	protected boolean testFrame(NBFrame frame)
	{
		// Rejects only an AdminFrame whose panel is null; every other frame passes.
		if(frame.getClass().equals(AdminFrame.class) && ((AdminFrame)frame).isPanelNull() )
		{
			return false;
		}
		return true;

	}

	protected Object getKey() 
	{
		return AdminFrame.class;
	}
}
