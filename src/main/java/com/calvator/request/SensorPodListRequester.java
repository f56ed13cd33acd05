/*
 * Supplies a single mass-configuration column showing how many enclosures on a host report isHawk.
 * The query fetches every nbEnclosure with all its metadata. The count is recomputed from the
 * returned set each time a column value is asked for.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.Variable;

public class SensorPodListRequester extends MassConfigSetRequester{

    /**
     * Looked up once, when the class is initialized.
     */
    private static final String[] columnNames = {
        NLS.getString("massconfig.hawk.numHawks")
    };

    public SensorPodListRequester(Host host) {
        super(host);
    }

    public String[] getMassConfigColumnNames(){
        return columnNames;
    }

    /**
     * The column index is ignored. A failed request shows an empty string rather than zero.
     */
    public Object getColumnValue(int column, boolean success){
        if(!success){
            return "";
        }

        return (getSensorPodCount() + "");
    }

    public  Class getColumnClass(int column){
        return CenteredString.class;
    }

    public int getVisibleColumnCount() {
        return 1;
    }

    protected String getXMLQuery() {
        return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbEnclosure\"></type-class-query></variable-query>";
    }

    /**
     * Only variables that are NbEnclosure instances and report isHawk are counted; every other
     * returned variable is skipped.
     */
    private int getSensorPodCount() {
        int counter = 0;
        VariableSet vars = getVariableSet();
        for(int cnt = 0; cnt < vars.getVariableSize(); cnt++) {
            Variable var = vars.getVariable(cnt);
            if (var instanceof NbEnclosure) {
                NbEnclosure enc = (NbEnclosure)var;
                if (enc.isHawk()) {
                    counter++;
                }
            }
        }
        return counter;
    }
}
