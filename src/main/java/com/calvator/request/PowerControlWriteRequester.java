/*
 * Builds a power-control write batch when constructed: adding a product config, updating an
 * enclosure, or adding a sensor group with updates to its outlets' sensors; the setter methods
 * queue single-slot writes for an enclosure. isSuccess turns a GENERAL_ERROR result into a
 * limit-reached state that getHttpError then reports, so isSuccess must run before getHttpError
 * for that message to appear. cloneRequester returns null instead of a copy for another host.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpError;
import com.calvator.nls.UnresolvedMemo;
import com.calvator.parser.VariableWriteResult;
import com.calvator.parser.VariableWriteResults;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbPowerCtlEnclosure;
import com.calvator.parser.variable.NbPowerCtlProductConfig;
import com.calvator.parser.variable.NbPowerCtlProductXMLConfig;
import com.calvator.parser.variable.NbSensorSet_Group;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.config.PowerControlPodEditPanel;

import java.util.Collection;
import java.util.Iterator;

public class PowerControlWriteRequester extends MassConfigWriteRequester{
	
	/**
	 * Set only by isSuccess and never cleared.
	 */
	private boolean _isLimitReached = false;
	
	public PowerControlWriteRequester(Host host){
		super(host);
	}

	public PowerControlWriteRequester(Host host, NbPowerCtlEnclosure enc, NbPowerCtlProductConfig config, boolean isAdd){
		super(host);
		if(isAdd){
			// Stamped before queueing, so the added config carries the current time in
			// milliseconds.
			config.setUpdateTimestamp(System.currentTimeMillis());
			getVariableWrite().add(config);
		}else{
			// One missing password is enough to clear both V3 keys.
			if(enc.getEncryptionPassword() == null || enc.getV3Password() == null)
				enc.clearV3Keys();//If set to null, then no passwords will get sent
			getVariableWrite().update(enc);
		}
	}
	
	/**
	 * Same as the previous form for an XML config, but the enclosure update has no password
	 * handling.
	 */
	public PowerControlWriteRequester(Host host, NbPowerCtlEnclosure enc, NbPowerCtlProductXMLConfig config, boolean isAdd){
		super(host);
		if(isAdd){
			config.setUpdateTimestamp(System.currentTimeMillis());
			getVariableWrite().add(config);
		}else{
			getVariableWrite().update(enc);
		}
	}
	
	
	/**
	 * Each selected OutletTableRow adds its id to the list and queues an update of its sensor, now
	 * pointing at this group; other objects are skipped. The group's value is replaced only when a
	 * row matched, and the group is queued whenever it is not null. Example: two rows and one
	 * string give a two-id list and two sensor updates.
	 */
	public PowerControlWriteRequester(Host host, NbSensorSet_Group set, Collection selected){
		super(host);
		if(null != set){

			if(selected != null){
				VaridListType list = new VaridListType();
				Iterator it = selected.iterator();
				while(it.hasNext()){
					Object o = it.next();
					if(o instanceof PowerControlPodEditPanel.OutletTableRow){
						list.add(new VaridType(((PowerControlPodEditPanel.OutletTableRow)o).getId()));
						NbSensor sensor = ((PowerControlPodEditPanel.OutletTableRow)o).getSensor();
						sensor.setGroup(set.getId());
						getVariableWrite().update(sensor);
					}
				}
				if(!list.isEmpty()){
					set.setValue(list);
				}
			}
			getVariableWrite().add(set);
		}
	}
	
	public void setEnclosureLabel(NbEnclosure enc){
		if(enc != null){
			getVariableWrite().add(enc,"nbLabel");
		}
	}
	
	public void setEnclosureUnplugSeverity(NbEnclosure enc){
		if(enc != null){
			getVariableWrite().add(enc,"nbEncUnplugSev");
		}		
	}
	
	/**
	 * Only a failed write is scanned: the first GENERAL_ERROR result sets the flag, clears the
	 * results and returns false without checking the rest.
	 */
	public boolean isSuccess(){
		boolean rc = super.isSuccess();
		if(!rc){
			VariableWriteResults results = getVariableWriteResults();
			if(null != results){
				for(int i = 0; i < results.size(); i++){
					VariableWriteResult result = results.get(i);
					// result code 8: the limit has been reached
					if(VariableWriteResult.GENERAL_ERROR == result.getResult()){
						_isLimitReached = true;
						clearResults();
						return false;// No reason to check more error codes
					}
				}
			}
		}
		return rc;
	}
	
	/**
	 * Once the flag is set, the over-limit memo replaces the base class error.
	 */
	public HttpError getHttpError(){
		if(_isLimitReached){
			return new HttpError(new UnresolvedMemo("request.crawlers.overLimit"));
		}else{
			return super.getHttpError();
		}
	}		

	public MassConfigWriteRequester cloneRequester(Host host) {
		return null;		// we will not clone this type of write
	}

}
