/*
 * Runs a variable query limited to the nbFeature type class, then stores each returned NbFeature
 * by its id in the feature table taken from AVApp.getFeatures() when the requester was built.
 * After a successful read it also passes the whole variable set to NbSensor.setDisplayLabel.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.gui.av.AVApp;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbFeature;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.Hashtable;
import java.util.List;

public class FeatureListRequester extends VariableSetRequester {

	Hashtable<String,NbFeature> _features;

	public FeatureListRequester(Host host) {
		super(host);
		_features = AVApp.getFeatures();
	}

	public void run() {
		super.run();
		if (isSuccess()) {
			VariableSet varSet = getVariableSet();
			if (varSet != null) {
				List varList = varSet.getVariables();
				for (int i = 0; i < varList.size(); i++) {
					Object o = varList.get(i);
					if (o instanceof NbFeature) {
						NbFeature feature = (NbFeature) o;
						// A feature whose id is already in the table replaces the earlier entry.
						_features.put(feature.getId(), feature);
					}
				}

			}
			NbSensor.setDisplayLabel(varSet);
		}
	}

	public Hashtable getFeatureTable() {
		return _features;
	}

	protected String getXMLQuery() {
		return "<variable-query>" +
		"<result-filter incguid=\"yes\">" +
		"<incmeta/>" +
		"</result-filter>" +
		"<type-class-query class=\"nbFeature\"></type-class-query>" +
		"</variable-query>";
	}
}
