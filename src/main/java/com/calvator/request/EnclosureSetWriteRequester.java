/*
 * Writes an enclosure set as an added variable. deleteEnclosureSet queues a delete of another set
 * in the same write.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbEnclosureSet;

public class EnclosureSetWriteRequester extends VariableWriteRequester {	
	public EnclosureSetWriteRequester(Host host, NbEnclosureSet nbEnclosureSet) {
		super(host);
		getVariableWrite().add(nbEnclosureSet);
	}
	
	public void deleteEnclosureSet(NbEnclosureSet deleteEncSet) {
		getVariableWrite().delete(deleteEncSet);
	}

}
