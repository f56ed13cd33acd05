package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;
import com.calvator.plugins.common.AboutRaptorPanel;
import com.calvator.request.AboutRequester;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MassConfigAboutRaptorPanel
	extends JPanel
{
	public MassConfigAboutRaptorPanel(AboutRequester aboutReq)
	{
		super(new BorderLayout(5, 5));		
		JScrollPane scroller = new JScrollPane();
		scroller.setBorder(null);	
		// Scrolls 15 pixels per arrow step, since the default unit increment is very small for a
		// panel like this.
		scroller.getVerticalScrollBar().setUnitIncrement(15);
		
		// A failed request adds nothing, leaving the panel empty; aboutReq itself must not be
		// null.
		if (aboutReq.isSuccess()) {
			Box south = Box.createVerticalBox();
			south.add(Box.createVerticalStrut(3));
			south.add(new JLabel(NLS.getString("plugin.massconfig.copyright")));
			JPanel vw = new JPanel(new BorderLayout(0,5));
			vw.setBorder(BorderFactory.createEmptyBorder(3, 3, 5, 3));
			vw.add(new AboutRaptorPanel(aboutReq), BorderLayout.CENTER);
			vw.add(south, BorderLayout.SOUTH);
			scroller.setViewportView(vw);
			add(scroller, BorderLayout.CENTER);
		}
	}
}
