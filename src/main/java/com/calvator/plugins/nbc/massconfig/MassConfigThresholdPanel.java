package com.calvator.plugins.nbc.massconfig;

import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.config.policy.Policy;
import com.calvator.widgets.NBWizardCheck;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * MassConfigThresholdPanel is a panel which displays a policy
 * configuration panel.  It holds the class of policy being configured,
 * verifies that the policy's parameters are valid
 * and returns a NbPolicyBlock describing the final policy.
 */
public class MassConfigThresholdPanel extends JPanel implements NBWizardCheck
{
    public MassConfigThresholdPanel()
    {
        super( new BorderLayout( 5, 5 ) );
    }

    /**
     * Must be called before getPolicy, getConfiguredPolicy or verify; until then _configuredPolicy
     * is null and those calls throw or return null.
     */
    public void createContents( Map units, NbPolicyClass policyClass, NbSensor sensor, List policyParms, int numTargets, boolean isOwl )
    {
        _numTargets = numTargets;
        _configuredPolicy = new Policy( units, sensor, policyClass, policyParms, policyClass.getDisplayLabel() );
        // Replaces any earlier policy component, so calling this again rebuilds the panel's
        // contents.
        removeAll();
        add( _configuredPolicy.getComponent( numTargets, isOwl ), BorderLayout.CENTER );
        // The layout is refreshed at once because the child component changed after the panel may
        // already be showing.
        invalidate();
        doLayout();
    }

    public Policy getConfiguredPolicy()
    {
        return _configuredPolicy;
    }
    
    public NbPolicyBlock getPolicy( NbSensor sensor, boolean convertTemp )
    {
        // convertTemp is passed through to the policy block; this panel does no conversion of its
        // own.
        return _configuredPolicy.createPolicyBlock( sensor, convertTemp );
    }
    
    @Override
    public boolean verify( Component owner )
    {
        // The owner component is ignored; validity depends only on the configured policy.
        return _configuredPolicy.verify();
    }
    
    private Policy _configuredPolicy;
    
    //Keep track of how many targets this panel targets 
    private int _numTargets = 1;
}
