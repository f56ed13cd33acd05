/*
 * Forwards deletes, adds and updates to the base class's variable write.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.Variable;

public class PostToNBCWriteRequester extends VariableWriteRequester {

	public PostToNBCWriteRequester (Host host){
		super(host);
	}
	
	public void delete(Variable dele){
		getVariableWrite().delete(dele);
	}
	
	/**
	 * Targets only the nbSurveilCfg slot of the camera, passing "struct" as the third argument.
	 */
	public void deleteFromSurveillance(NbCamera cam){
		getVariableWrite().delete(cam, "nbSurveilCfg", "struct");
	}

	public void add(NbCamera cam, String slot){
		getVariableWrite().add(cam, slot);
	}
	
	public void update(NbCamera cam, String slot){
		getVariableWrite().update(cam, slot);
	}
}
