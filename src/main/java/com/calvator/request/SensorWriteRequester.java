/*
 * Queues writes of sensor settings to a host for mass configuration. The single-sensor constructor
 * chooses slots according to the sensor's capabilities. The array constructors write either
 * history time or a given list of slots for every sensor. cloneRequester builds a reduced copy of
 * a single-sensor write aimed at another host.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableWrite;
import com.calvator.parser.variable.sensor.NbSensor;

public class SensorWriteRequester extends MassConfigWriteRequester {


    private NbSensor theSensor;
    private boolean changeLabel;

    public SensorWriteRequester(Host host, NbSensor nbSensor, boolean changeLabel) {
        super(host);
        this.changeLabel = changeLabel;
        theSensor = nbSensor;

        // History time and adjustment are always queued. The label is queued only when asked for,
        // and the plug state only when unplugged detection is supported. Relay-output sensors also
        // get prompt and ACL slots, plus on and off schedules for a switch or a button schedule
        // otherwise.
        VariableWrite write = getVariableWrite();
        write.add(nbSensor, "nbHistoryTime");
        write.add(nbSensor, "nbAdjust");
        if(changeLabel) {
            write.add(nbSensor,"nbLabel");
        }
        if (nbSensor.supportsUnpluggedDetection()) {
            write.add(nbSensor,"nbSensorPlugged");
        }
        if (nbSensor.isRelayOutSensor()) {
            write.add(nbSensor,"nbPromptOnValSet");
            write.add(nbSensor,"nbValSetACL");
            if (nbSensor.isRelayOutSwitch()) {
                write.add(nbSensor,"nbSwitchOnSched");
                write.add(nbSensor,"nbSwitchOffSched");
            } else {
                write.add(nbSensor,"nbButtonSched");
            }

        }
    }

    public SensorWriteRequester(Host host, NbSensor nbSensors[]) {
        super(host);
        changeLabel = false;
        // theSensor stays null here, so replaceSensor and cloneRequester only work on requesters
        // built with the single-sensor constructor.
        theSensor = null;

        VariableWrite write = getVariableWrite();

        for(int i = 0; i < nbSensors.length; i++) {

            write.add(nbSensors[i],"nbHistoryTime");

        }
    }

    public SensorWriteRequester(Host host, NbSensor nbSensors[], String slot[]){
        super(host);
        changeLabel = false;
        theSensor = null;

        VariableWrite write = getVariableWrite();

        // Every sensor gets every slot, so 3 sensors and 2 slots queue 6 writes.
        for(int i = 0; i < nbSensors.length; i++) {
                for(int j = 0; j < slot.length; j++){
                        write.add(nbSensors[i], slot[j]);
                }
        }
    }

    /**
     * Used by cloneRequester so that the copy starts with an empty write list.
     */
    private SensorWriteRequester(Host host) {
        super(host);
    }

    public NbSensor getSensor() {
        return theSensor;
    }

    /**
     * Copies the old sensor's label and history time onto newSensor, clears the queued slot
     * additions, and then queues just those two slots for the new sensor. theSensor is not
     * replaced, so a later cloneRequester still writes the original sensor.
     */
    public void replaceSensor(NbSensor newSensor) {
        int currentHistoryTime = theSensor.getHistoryTime();
        String currentLabel = theSensor.getLabel();

        VariableWrite write = getVariableWrite();
        write.clearMetaAddList();

        newSensor.setLabel(currentLabel);
        newSensor.setHistoryTime(currentHistoryTime);

        write.add(newSensor,"nbHistoryTime");
        write.add(newSensor,"nbLabel");
    }

    /**
     * The clone carries over the request key, but only the label slot (when changeLabel is set)
     * and the history time slot; it does not copy adjustment, plug or relay slots.
     */
    public MassConfigWriteRequester cloneRequester(Host host) {
        SensorWriteRequester retval = new SensorWriteRequester(host);
        retval.setRequestKey(getRequestKey());
        VariableWrite writes = retval.getVariableWrite();

        if(changeLabel) {
            writes.add(theSensor, "nbLabel");
        }
        writes.add(theSensor, "nbHistoryTime");

        return retval;
    }

}
