/*
 * Fetches one error condition by id, together with the enclosure, error type, port and sensors
 * that its slots point to. It also fetches the host's clip export formats and the file sets tied
 * to the condition. Accessors scan the resulting variable set by class or by id. The label and
 * sensor getters resolve ids taken from the error condition, so they need the query to have
 * returned one.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAudioFileSet;
import com.calvator.parser.variable.NbErrorCond;
import com.calvator.parser.variable.NbErrorType;
import com.calvator.parser.variable.NbGraphFileSet;
import com.calvator.parser.variable.NbJPEGSeqFileSet;
import com.calvator.parser.variable.NbMapFileSet;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.List;

public class ErrorDetailRequester extends VariableSetRequester {
	private String _errorId;
	private NbErrorCond _error;

	public ErrorDetailRequester(Host host, String errorId) {
		super(host);
                setIgnoreBadClassError(true);
		_errorId = errorId;
	}

	/**
	 * Caches the first NbErrorCond found in the set. If there is none, the cache stays null and
	 * each call scans again.
	 */
	public NbErrorCond getErrorCond() {
		if (_error == null) {
			VariableSet set = getVariableSet();
			for(int i = 0; i < set.getVariableSize(); i++) {
				Variable var = set.getVariable(i);
				if (var instanceof NbErrorCond) {
					_error = (NbErrorCond)var;
					break;
				}
			}
		}
		return _error;
	}

	public boolean isAVIExportSupported() {
		VariableSet set = getVariableSet();
		for(int i = 0; i < set.getVariableSize(); i++) {
			Variable var = set.getVariable(i);
			// Export formats come from the nbClipExportFormat class query. A format counts as
			// supported when a variable with that exact id is present.
			if (var.getId().equals("nbClipExportFormat_AVI")) {
				return true;
			}
		}
		return false;
	}

	public boolean isSignedAVIExportSupported() {
		VariableSet set = getVariableSet();
		for(int i = 0; i < set.getVariableSize(); i++) {
			Variable var = set.getVariable(i);
			if (var.getId().equals("nbClipExportFormat_SignedAVI")) {
				return true;
			}
		}
		return false;
	}

	public String getEnclosureLabel() {
		return getVariableLabel(getErrorCond().getEnclosureId());
	}

	public String getPortLabel() {
		return getVariableLabel(getErrorCond().getPortId());
	}

	/**
	 * The cast assumes the sensor id resolves to an NbSensor; a missing id or variable gives null.
	 */
	public NbSensor getSensor() {
		return (NbSensor)getVariable(getErrorCond().getSensorId());
	}

	public NbErrorType getErrorType() {
		return getVariableSet().getVariable(NbErrorType.class);
	}

	public String getErrorTypeLabel() {
		return getVariableLabel(getErrorCond().getErrorTypeId());
	}

	public List getGraphFileSets() {
		return getVariableList(NbGraphFileSet.class);
	}

	public List getJPEGSeqFileSets() {
		return getVariableList(NbJPEGSeqFileSet.class);
	}

	public List getAudioFileSets() {
		return getVariableList(NbAudioFileSet.class);
	}

	public List getMapFileSets() {
		return getVariableList(NbMapFileSet.class);
	}

	protected String getXMLQuery() {
		// The error id is used twice: in the id query, and as the nbErrorCondID value that selects
		// file sets. follow-slot on the id slots brings in the variables those slots reference.
		return	"<variable-query incnewlist=\"yes\">" +
				"<result-filter inctypeflags=\"yes\">" +
				"<incmeta slotid=\"nbEncID\" follow-slot=\"yes\"/>" +
				"<incmeta slotid=\"nbErrorTypeID\" follow-slot=\"yes\"/>" +
				"<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>" +
				"<incmeta slotid=\"nbSensorID\" follow-slot=\"yes\"/>" +
                "<incmeta slotid=\"nbRelevantSensors\" follow-slot=\"yes\"/>" +
				"<incmeta slotid=\"nbDescription\"/>" +
				"<incmeta slotid=\"nbErrorResolved\"/>" +
				"<incmeta slotid=\"nbLabel\"/>" +
				"<incmeta slotid=\"nbEnum\"/>" +
				"<incmeta slotid=\"nbPrintfFmt\"/>" +
				"<incmeta slotid=\"nbPrintfAdvFmt\"/>" +
				"<incmeta slotid=\"nbUnitsID\"/>" +
				"</result-filter>" +
				"<id-query varid=\"" + _errorId + "\"/>" +
				"<type-class-query class=\"nbClipExportFormat\"/>" +
				"<result-filter>" +
				"<incmeta slotid=\"nbErrorCondID\"/>" +
				"<incmeta slotid=\"nbLabel\"/>" +
				"</result-filter>" +
				"<type-class-query class=\"nbFileSet\">" +
				"<metadata slotid=\"nbErrorCondID\">" +
				"<varid-val>" + _errorId + "</varid-val>" +
				"</metadata>" +
				"</type-class-query>" +
				"</variable-query>";

	}

	/**
	 * Scans linearly for an exact id match and returns the first one. A null id returns null
	 * without touching the set.
	 */
	public Variable getVariable(String id) {
		if (id != null) {
			VariableSet set = getVariableSet();
			for (int i = 0; i < set.getVariableSize(); i++) {
				Variable var = set.getVariable(i);
				if (var.getId().equals(id)) {
					return var;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null when the id does not resolve, so the label getters can return null.
	 */
	private String getVariableLabel(String id) {
		Variable var = getVariable(id);
		if (var != null) {
			return var.getLabel();
		}
		return null;
	}

}
