package com.calvator.gui.av;

import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.Variable;
import com.calvator.util.PreferencesMap;

import java.awt.LayoutManager;
import java.util.ArrayList;

/**
 * Base class for all the AVBotz Plugin Views that work
 * in views within the main application frame.
 */
public abstract class AVPluginView extends PluginView {

    public AVPluginView( Plugin plugin ) {
        super( plugin );
    }

    public AVPluginView( Plugin plugin, LayoutManager lm ) {
        super( plugin, lm );
    }

    /**
     * Returns null for a null bot rather than looking up a shared map under a missing key.
     */
    protected PreferencesMap getBotPreferences( AVBotz bot ) {
        if(bot != null) {
            return getPreferences().getMap( bot.getPreferenceKey() );
        }
        return null;
    }

    /**
     * Get all the uniquely identified Enclosure variables
     * in a variable set.
     */
    public NbEnclosure[] getEnclosureArray( VariableSet set ) {
    	// Duplicates are dropped using NbEnclosure.equals, keeping the first occurrence and the
    	// set's order; the contains check makes this quadratic in the set size.
    	ArrayList<NbEnclosure> list = new ArrayList<NbEnclosure>();
        for(int i = 0; i < set.getVariableSize(); i++) {
            // Non-enclosure variables are skipped, so an empty array results when the set holds
            // none.
            Variable var = set.getVariable( i );
            if( var instanceof NbEnclosure ) {
            	NbEnclosure nbEnc = (NbEnclosure) var;
                if( !list.contains( nbEnc )) {
                    list.add( nbEnc );
                }
            }
        }
        return list.toArray( new NbEnclosure[list.size()] );
    }

}
