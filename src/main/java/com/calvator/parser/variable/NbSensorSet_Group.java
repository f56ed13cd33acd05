/*
 * Creates sensor sets under a fixed group class path, starting with a placeholder id that still
 * has to be generated.
 */
package com.calvator.parser.variable;

public class NbSensorSet_Group extends NbSensorSet
{
    /**
     * The trailing "_*" lets Variable.generateVarid replace it with "_" plus random hex, cropped
     * to 32 characters.
     */
    private static final String NEW_VARID = "nbSensorSet_Group_*";
    private static final String CLASSNAME = "/nbSensorSet/nbSensorSet_Group";
    
    /**
     * Constructor
     */
    public NbSensorSet_Group()
    {
        super(NEW_VARID, CLASSNAME);
    }
}
