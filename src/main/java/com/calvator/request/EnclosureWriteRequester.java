/*
 * Builds a mass-configuration write for an enclosure's settings and for its port definitions and
 * labels. The port methods record which ports had definitions written and which had labels
 * written, so cloneRequester can replay the same per-port writes on another host. Which enclosure
 * slots the constructor writes depends on what the enclosure reports as supported.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbAlinkInputPort;
import com.calvator.parser.variable.NbAlinkOutputPort;
import com.calvator.parser.variable.NbDINPort;
import com.calvator.parser.variable.NbDINSensorType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbPort;
import com.calvator.parser.variable.NbRelayOutPort;
import com.calvator.parser.variable.NbSensorType;

import java.util.ArrayList;

public class EnclosureWriteRequester extends MassConfigWriteRequester {
	private boolean _hasPorts = false;
	private NbEnclosure _enclosure;
	/**
	 * Ports passed to add or updatePortLabel, in call order. updatePortLabel skips ports that are
	 * already listed, but add does not.
	 */
	protected ArrayList _ports;
	protected ArrayList _dinTypes;
	/**
	 * Ports whose definitions were written through add; cloneRequester checks membership here.
	 */
	private ArrayList _defPorts = new ArrayList();
	/**
	 * Ports whose labels were written through updatePortLabel.
	 */
	private ArrayList _labelPorts = new ArrayList();
	
	public EnclosureWriteRequester(Host host) {
		super(host);
	}
	
	/**
	 * The label is always queued. The unplug severity, unplug profile, audible alarm and
	 * UPS-shutdown slots are queued only when the enclosure supports them.
	 */
	public EnclosureWriteRequester(Host host, NbEnclosure nbEnc) {
		super(host);
		_enclosure = nbEnc;
		getVariableWrite().add(nbEnc,"nbLabel");
		
		if(nbEnc.isUnplugSeveritySupported()){
			getVariableWrite().add(nbEnc, "nbEncUnplugSev");
		}
		if(nbEnc.isUnplugProfileSupported()){
			getVariableWrite().add(nbEnc, "nbEncUnplugProfile");
		}

		if(nbEnc.supportsAudibleAlarm()){
			getVariableWrite().add(nbEnc, "nbErrorStatusAlarmCfg");
		}

		// Only those supporting UPS shutdown.
		if (nbEnc.supportsIncludeUPSShutdown()) {
			getVariableWrite().add(nbEnc, "nbUPSIncludeShutdownBtn");
		}

	}
	
	/**
	 * For the four handled port types, a present definition is written and a null one is deleted
	 * as a struct slot. Any other NbPort is only recorded.
	 */
	public void add(NbPort port) {
		_hasPorts = true;
        if (_ports == null) {
            _ports = new ArrayList();
        }
        _ports.add(port);
        _defPorts.add(port);
		
		if (port instanceof NbDINPort) {
			NbDINPort dinPort = (NbDINPort)port;
			if(dinPort.getDINSensorDefinition() != null) {
				getVariableWrite().add(dinPort, "nbDINSensorDef");
			} else {
				// No definition: delete any existing one
				getVariableWrite().delete(dinPort, "nbDINSensorDef", "struct");
			}
		} else if (port instanceof NbRelayOutPort) {
			NbRelayOutPort relayOutPort = (NbRelayOutPort)port;
			if(relayOutPort.getRelayOutDefinition() != null) {
				getVariableWrite().add(relayOutPort, "nbRelayOutDef");
			} else {
				// No definition: delete any existing one
				getVariableWrite().delete(relayOutPort, "nbRelayOutDef", "struct");
			}

		} else if (port instanceof NbAlinkInputPort) {
			NbAlinkInputPort inPort = (NbAlinkInputPort)port;
			if(inPort.getDINSensorDefinition() != null) {
				getVariableWrite().add(inPort, "nbDINSensorDef");
			} else {
				// No definition: delete any existing one
				getVariableWrite().delete(inPort, "nbDINSensorDef", "struct");
			}
		} else if (port instanceof NbAlinkOutputPort) {
			NbAlinkOutputPort relayOutPort = (NbAlinkOutputPort)port;
			if(relayOutPort.getRelayOutDefinition() != null) {
				getVariableWrite().add(relayOutPort, "nbRelayOutDef");
			} else {
				// No definition: delete any existing one
				getVariableWrite().delete(relayOutPort, "nbRelayOutDef", "struct");
			}
		}

	}
	
	public void updatePortLabel(NbPort port) {
		_hasPorts = true;
        if (_ports == null) {
            _ports = new ArrayList();
        }
        // Avoids listing the port a second time if add or an earlier label update has already
        // listed it.
        if(!_ports.contains(port))
		    _ports.add(port);
        _labelPorts.add(port);
		
		if (port instanceof NbDINPort) {
			NbDINPort dinPort = (NbDINPort)port;
			getVariableWrite().add(dinPort, "nbLabel");
		} else if (port instanceof NbRelayOutPort) {
			NbRelayOutPort relayOutPort = (NbRelayOutPort)port;
			getVariableWrite().add(relayOutPort, "nbLabel");

		} else if (port instanceof NbAlinkInputPort) {
			NbAlinkInputPort dinPort = (NbAlinkInputPort)port;
			getVariableWrite().add(dinPort, "nbLabel");
		} else if (port instanceof NbAlinkOutputPort) {
			NbAlinkOutputPort relayOutPort = (NbAlinkOutputPort)port;
			getVariableWrite().add(relayOutPort, "nbLabel");
		}

	}
	
	public void addSensorDef(NbSensorType def) {
		// Only DIN sensor types are kept; other definitions are ignored.
		if (def instanceof NbDINSensorType) {
	        if (_dinTypes == null) {
	            _dinTypes = new ArrayList();
	        }
	        _dinTypes.add(def);
		}
	}
	
	public boolean hasPortInfo() {
		return _hasPorts;
	}
	
	/**
	 * Copies the old enclosure's label onto the new one, clears the meta add list, and then queues
	 * only the new enclosure's label slot. _enclosure must already be set, so this needs the
	 * enclosure constructor.
	 */
	public void applyToNewHawk(NbEnclosure hawk) {
		hawk.setLabel(_enclosure.getLabel());
		getVariableWrite().clearMetaAddList();
		getVariableWrite().add(hawk,"nbLabel");
		_enclosure = hawk;
	}

	/**
	 * Clones with ports replay only the port definitions and labels; enclosure label and settings are not
	 * copied. The request key is kept in both cases.
	 */
	public MassConfigWriteRequester cloneRequester(Host host) {
		EnclosureWriteRequester retval = null;
		
		if(!_hasPorts){
			retval = new EnclosureWriteRequester(host,_enclosure);
		}else{
			retval = new EnclosureWriteRequester(host);
			
			// A port in both lists is replayed first by add and then by updatePortLabel. The label
			// call finds the port already listed and does not add it again.
			for(int cnt = 0; cnt < _ports.size(); cnt++){
				
				NbPort port = (NbPort)_ports.get(cnt);
				if(_defPorts.contains(port))
					retval.add(port);
				if(_labelPorts.contains(port))
					retval.updatePortLabel(port);
			}
		}
		retval.setRequestKey(getRequestKey());
		return retval;
	}
	
}
