package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructListType;
import com.calvator.parser.datatype.StructType;

/**
 * NbRackAccessCardMap contains a list of door sensors connected to a particular card.
 */
public class NbRackAccessCardMap extends Variable {

	protected static final String CLASSPATH = "/nbRackAccess/nbRackAccessCardMap";
	
	public static final String VARID_PREFIX = "nbRackAccessCardMap_";
	
	// public fields
	public static final String FIELD_SENSOR_ID = "nbSensorId";
	public static final String FIELD_SCHEDULE = "nbSchedule";

	/**
	 * Seven day blocks, Monday to Sunday, of 24 hex characters each with a trailing space, then an
	 * empty holiday part.
	 */
	public static final String DEFAULT_SCHEDULE = 
			// M
			"FFFFFFFFFFFFFFFFFFFFFFFF " +
	
			// T
			"FFFFFFFFFFFFFFFFFFFFFFFF " +
	
			// W
			"FFFFFFFFFFFFFFFFFFFFFFFF " +
	
			// R
			"FFFFFFFFFFFFFFFFFFFFFFFF " +
	
			// F
			"FFFFFFFFFFFFFFFFFFFFFFFF " +
	
			// Sa
			"FFFFFFFFFFFFFFFFFFFFFFFF " +
	
			// Su
			"FFFFFFFFFFFFFFFFFFFFFFFF " +
	
			// holiday
			"";

	public NbRackAccessCardMap() {
	}
	
	public NbRackAccessCardMap(String cardId) {
		// The card id becomes the suffix of the variable id; getCardId strips VARID_PREFIX to
		// recover it.
		super(VARID_PREFIX + cardId, CLASSPATH);
		
	}
	
	public StructListType getMapList()
	{
		return (StructListType) this.getValue();

	}
	
	/**
	 * One entry per sensor: an existing entry for sensorId has its schedule replaced in place,
	 * otherwise a new entry is appended. A null list value is replaced by a new list.
	 */
	public void addCardMapping(String sensorId, String schedule )
	{
		StructListType struct_list =  (StructListType) this.getValue();
		if ( struct_list == null )
			struct_list = new StructListType();
		
		StructType new_entry = new StructType();
		int entry_index = -1;
		
		for (int i = 0; i < struct_list.size(); i++) {
			StructType struct_entry = struct_list.get(i);
			if (struct_entry != null) {
				String door_id = struct_entry.getString(FIELD_SENSOR_ID);
				
				// check if equal to the new door id
				if (sensorId.equals(door_id)) {
					// existing door found
					new_entry = struct_entry;
					entry_index = i;
					break;
				}
			}
		}
		
		new_entry.putVarId(FIELD_SENSOR_ID, sensorId);
		new_entry.putString(FIELD_SCHEDULE, schedule);
		
		if (entry_index >= 0)
			struct_list.set(entry_index, new_entry);
		else 
			struct_list.add(new_entry);
		
		this.setValue(struct_list);
	}
	
	/**
	 * Removes at most the first entry for sensorId; when the list is null nothing is stored.
	 */
	public void removeMapping (String sensorId)
	{
		StructListType struct_list = (StructListType) this.getValue();

		if ( null != struct_list ) {
		
		    // map list entry using the door id
		    StructType entry = new StructType();
		    
		    // index of the matching entry
		    int entry_index = -1;
		    
		    for (int i = 0; i < struct_list.size(); i++) {
			    StructType struct_entry = struct_list.get(i);
			    if (struct_entry != null) {
				    String door_id = struct_entry.getString(FIELD_SENSOR_ID);
				
				    // check if equal to the requested door id
				    if (door_id.equals(sensorId)) {
					    // existing door found
					    entry = struct_entry;
					    entry_index = i;
					    break;
				    }
			    }
		    }
		
		    if ( entry_index >= 0 )
			    struct_list.remove(entry_index);
		
		    // store the updated list
		    this.setValue(struct_list);
		}
	}

	/**
	 * Returns null when the list is missing or has no matching entry.
	 */
	public StructType getSensorStruct(String doorId) {
		StructListType struct_list =  (StructListType) this.getValue();
		
		// find the struct connected to the door sensor 
		StructType entry = null;
		if ( null != struct_list ) {
			for (int i = 0; i < struct_list.size(); i++) {
				StructType struct_entry = struct_list.get(i);
				if (struct_entry != null) {
					// An entry without a sensor id throws here.
					String door_id = struct_entry.get(FIELD_SENSOR_ID).toString();
					
					// check if equal to the requested door id
					if (door_id.equals(doorId)) {
						entry = struct_entry;
						break;
					}
				}
			}
		}	
		return entry;
	}
	
	/**
	 * A missing list counts as empty.
	 */
	public boolean isEmptyCardMap() {
		boolean result = false;
		StructListType struct_list =  (StructListType) this.getValue();			
		if( null != struct_list ) {
			result = struct_list.isEmpty();
		} else {
			result = true;
		}
		return result;
	}
	
	public String getCardId() {
		// card id is suffix of the id
		return getId().substring(VARID_PREFIX.length(), getId().length());
	}
}
