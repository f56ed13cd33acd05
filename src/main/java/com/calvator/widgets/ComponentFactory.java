/*
 * A single shared factory that builds scroll panes and split panes. It removes their borders and
 * gives views that are not Scrollable a faster scroll step.
 */
package com.calvator.widgets;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Scrollable;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class ComponentFactory {
    // Members
    private static ComponentFactory _instance = new ComponentFactory();
    
    public static ComponentFactory getInstance() {
        return _instance;
    }
    
    private ComponentFactory() {
    }
    
    public JScrollPane createScrollPane(JComponent view) {
        JScrollPane pane = new JScrollPane(view);
        // Scrollable views supply their own increments; any other view scrolls 15 pixels per unit
        // step.
        if (! (view instanceof Scrollable)) {
            pane.getHorizontalScrollBar().setUnitIncrement(15);
            pane.getVerticalScrollBar().setUnitIncrement(15);
        }
        return pane;
    }

    public JScrollPane createBorderlessScrollPane(JComponent view) {
        // Built through createScrollPane, so the scroll increments still apply here.
        JScrollPane pane = createScrollPane(view);
        pane.setBorder(null);        
        return pane;
    }
    
    public JSplitPane createSplitPane() {
        JSplitPane pane = new JSplitPane();
        pane.setBorder(null);
        
        // The divider can only be reached through the Basic UI; other look-and-feels keep their
        // divider border.
        if (pane.getUI() instanceof BasicSplitPaneUI) {
            BasicSplitPaneUI ui = (BasicSplitPaneUI)pane.getUI();
            ui.getDivider().setBorder(null);
        }
        
        return pane;
    }
}
