/*
 * Stores one map threshold record: a user id and a sensor type in their own slots, plus a value
 * struct. That struct holds low and high limits, three enable flags, and a foreground/background
 * colour pair for each of the high, low and normal bands. Every setter that writes into the value
 * struct goes through getOrCreateValue, so the struct is made on the first write, and the getters
 * return null while it does not exist. Both constructors set the class path, the id pattern and an
 * empty user id. They then call initDefaults, which chooses default limits from the sensor type.
 */
package com.calvator.model.map;

import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.varlib.VarUtils;
import com.apc.varlib.impl.PersistentImpl;
import com.apc.varlib.model.sensors.SensorType;
import com.calvator.widgets.ColorPair;

import java.awt.Color;

public class MapThreshold extends PersistentImpl<nbVarStruct> implements Cloneable {

    public static final String CLASS_PATH = "/nbMapThreshold";

    /**
     * Slot names for the two values kept at the record level, outside the value struct that holds
     * limits, flags and colours.
     */
    public static final String SLOT_USER_ID = "nbUserId";    
    public static final String SLOT_SENSOR = "nbSensorType";
    
    /**
     * Keys inside the value struct for the three per-band colour sub-structs.
     */
    private static final String COLOR_HI = "highColor";
    private static final String COLOR_LO = "lowColor";
    private static final String COLOR_NO = "normColor";

    /**
     * Keys inside the value struct for the boolean enable flags and the two double limits.
     */
    private static final String ENABLED_HI = "highEnabled";
    private static final String ENABLED_LO = "lowEnabled";
    private static final String ENABLED_NO = "normEnabled";

    private static final String VALUE_HI = "highValue";
    private static final String VALUE_LO = "lowValue";

    /**
     * Keys inside each colour sub-struct; each holds the int returned by Color.getRGB.
     */
    private static final String CLR_FG   = "fg";
    private static final String CLR_BG = "bg";

    /**
     * Defaults applied by initDefaults. The first ColorPair argument is read back as the
     * foreground, so each band gets a white foreground on a red, blue or green background.
     */
    private static final ColorPair DEFAULT_HI_CLR = new ColorPair(Color.WHITE, Color.RED);
    private static final ColorPair DEFAULT_LO_CLR = new ColorPair(Color.WHITE, Color.BLUE);
    private static final ColorPair DEFAULT_NO_CLR = new ColorPair(Color.WHITE, Color.GREEN);

    /**
     * The sensor slot is not set here, so initDefaults works from a SensorType wrapping whatever
     * that slot holds; when its struct is null the limits fall back to 1 to 10.
     */
    public MapThreshold() {
        setClassPath(CLASS_PATH);
        setId("nbMapThreshold_*");
        setUserId("");

        initDefaults();
    }
    
    public MapThreshold( SensorType t ) {
        setClassPath(CLASS_PATH);
        setId("nbMapThreshold_*");
        setUserId("");

        if ( t != null )
            setSensorType(t);
        else
            setSensorType(new SensorType(VarUtils.makeStruct(null))); //to avoid NPEs in cases when hotspot does not have any sensor assigned

        // Runs after the sensor type is stored because it reads that type back to choose the
        // default limits.
        initDefaults();
    }

    /**
     * Turns on the high and low flags and leaves the normal flag unset, then stores the three
     * default colour pairs. It chooses limits by substring match on the sensor's class path. The
     * checks run in order and the first match wins. For example, a class path containing
     * nbTempSensor gives low 15.55 and high 23.9, and one matching none of the names gives 1.0 and
     * 10.0.
     */
    private void initDefaults() {
        setHighEnabled(true);
        setLowEnabled(true);
        setHighColor(DEFAULT_HI_CLR);
        setLowColor(DEFAULT_LO_CLR);
        setNormColor(DEFAULT_NO_CLR);

        SensorType sType = getSensorType();
        if (sType.getStruct()!=null) {
            String cp = sType.getClassPath();
            if (cp!=null) {
                if (cp.indexOf("nbAmpDetectSnr")!=-1) {
                    // 1amp-14amp
                    setLowValue(1.0);
                    setHighValue(14.0);
                } else if (cp.indexOf("nbDewPointSensor")!=-1) {
                    // default dew point @ 60 to 75 degrees F
                    setLowValue(15.55);
                    setHighValue(23.9);
                } else if (cp.indexOf("nbTempSensor")!=-1) {
                    // default temp @ 60 to 75 degrees F
                    setLowValue(15.55);
                    setHighValue(23.9);
                } else if (cp.indexOf("nbAudioSensor")!=-1) {
                    // audio sensor defaults 0dB to 15dB
                    setLowValue(0.0);
                    setHighValue(15.0);
                } else if (cp.indexOf("nbAirflowSensor")!=-1) {
                    // 60 to 120 cftm
                    setLowValue(30.5);
                    setHighValue(61.0);
                } else if (cp.indexOf("nbHumidSensor")!=-1) {
                    setLowValue(10.0);
                    setHighValue(30.0);
                } else {
                    // all other sensor defaults to 1 to 10
                    setLowValue(1.0);
                    setHighValue(10.0);
                }
            } else {
                // defaults to 1 to 10 since we don't know what sensor type is
                setLowValue(1.0);
                setHighValue(10.0);
            }
        } else {
            // defaults to 1 to 10 since we don't know the sensor type at all
            setLowValue(1.0);
            setHighValue(10.0);
        }
    }

    public String getUserId() {
       return getString(SLOT_USER_ID);
    }
    /**
     * Null is stored as an empty string; the id goes in through putVarId rather than putString.
     */
    public void setUserId(String id) {
      if (id == null) {
         id="";
      }
      putVarId(SLOT_USER_ID, id);
    }
    
    /**
     * Builds a new SensorType around the struct in the sensor slot on each call.
     */
    public SensorType getSensorType() {
        return new SensorType((nbVarStruct)get(SLOT_SENSOR));
    }
    /**
     * Stores the type's struct, not the SensorType itself; st must not be null.
     */
    public void setSensorType( SensorType st ) {
        put(SLOT_SENSOR,st.getStruct());
    }

    /**
     * Returns null when no value struct exists yet, otherwise the boxed flag read from it; the low
     * and normal flags follow the same rule.
     */
    public Boolean isHighEnabled() {
        nbVarStruct value = getValue();
        if (value!=null)
            return new Boolean(VarUtils.getStructBoolean(value, ENABLED_HI));
        else
            return null;
    }
    /**
     * Creates the value struct if needed, then replaces the flag inside it.
     */
    public void setHighEnabled(boolean enabled) {
        nbVarStruct val = getOrCreateValue();
        val.put(ENABLED_HI, VarUtils.makeBoolean(enabled));
    }

    public Boolean isLowEnabled() {
        nbVarStruct value = getValue();
        if (value!=null)
            return new Boolean(VarUtils.getStructBoolean(value, ENABLED_LO));
        else
            return null;
    }
    public void setLowEnabled( boolean enabled ) {
        nbVarStruct val = getOrCreateValue();
        val.put(ENABLED_LO, VarUtils.makeBoolean(enabled));
    }

    public Boolean isNormEnabled() {
        nbVarStruct value = getValue();
        if (value!=null)
            return new Boolean(VarUtils.getStructBoolean(value, ENABLED_NO));
        else
            return null;
    }
    public void setNormEnabled( boolean enabled ) {
        nbVarStruct val = getOrCreateValue();
        val.put(ENABLED_NO, VarUtils.makeBoolean(enabled));
    }

    /**
     * Follows the same null rule as the flags: null until some setter has created the value
     * struct.
     */
    public Double getHighValue() {
        nbVarStruct value = getValue();
        if (value!=null)
            return new Double(VarUtils.getStructDouble(value, VALUE_HI));
        else
            return null;
    }
    public void setHighValue(double high) {
        nbVarStruct val = getOrCreateValue();
        val.put( VALUE_HI, VarUtils.makeDouble(high));
    }

    public Double getLowValue() {
        nbVarStruct value = getValue();
        if (value!=null)
            return new Double(VarUtils.getStructDouble(value, VALUE_LO));
        else
            return null;
    }
    public void setLowValue(double low) {
        nbVarStruct val = getOrCreateValue();
        val.put( VALUE_LO, VarUtils.makeDouble(low));
    }

    /**
     * @return null if high color is not set
     */
    public ColorPair getHighColor(){
        // Reads the value struct directly, so this expects it to exist already; the constructors'
        // calls to the colour setters create it.
        nbVarStruct val = getValue();
        nbVarStruct color = (nbVarStruct)val.get(COLOR_HI);

        // A pair is returned only when both the fg and bg keys are present; a sub-struct with one
        // key counts as unset. new Color(int) builds an opaque colour, so the alpha byte stored
        // from getRGB is not carried back.
        if(color==null || !color.containsKey(CLR_FG) || !color.containsKey(CLR_BG) )
            return null;
        else
            return new ColorPair(new Color(VarUtils.getStructInt(color, CLR_FG)), new Color(VarUtils.getStructInt(color, CLR_BG)));
    }
    /**
     * Reuses the band's sub-struct, or creates one and attaches it before filling it, so both keys
     * land in the stored struct. hc must not be null.
     */
    public void setHighColor(ColorPair hc){
        nbVarStruct val = getOrCreateValue();
        nbVarStruct color = (nbVarStruct)val.get(COLOR_HI);
        if(color==null){
            color=VarUtils.makeStruct(null);
            val.put(COLOR_HI, color);
        }
        color.put(CLR_BG, VarUtils.makeInt32(hc.getBackground().getRGB()));
        color.put(CLR_FG, VarUtils.makeInt32(hc.getForeground().getRGB()));
    }

    /**
     * @return null if low color is not set
     */
    public ColorPair getLowColor(){
        // Uses the same presence rule and opaque read-back as getHighColor.
        nbVarStruct val = getValue();
        nbVarStruct color = (nbVarStruct)val.get(COLOR_LO);

        if(color==null || !color.containsKey(CLR_FG) || !color.containsKey(CLR_BG) )
            return null;
        else
            return new ColorPair(new Color(VarUtils.getStructInt(color, CLR_FG)), new Color(VarUtils.getStructInt(color, CLR_BG)));
    }
    /**
     * Uses the same reuse-or-attach steps as setHighColor, on the low band's sub-struct.
     */
    public void setLowColor(ColorPair lc){
        nbVarStruct val = getOrCreateValue();
        nbVarStruct color = (nbVarStruct)val.get(COLOR_LO);
        if(color==null){
            color=VarUtils.makeStruct(null);
            val.put(COLOR_LO, color);
        }
        color.put(CLR_BG, VarUtils.makeInt32(lc.getBackground().getRGB()));
        color.put(CLR_FG, VarUtils.makeInt32(lc.getForeground().getRGB()));
    }

    /**
     * @return null if norm color is not set
     */
    public ColorPair getNormColor(){
        // Uses the same presence rule and opaque read-back as getHighColor.
        nbVarStruct val = getValue();
        nbVarStruct color = (nbVarStruct)val.get(COLOR_NO);

        if(color==null || !color.containsKey(CLR_FG) || !color.containsKey(CLR_BG) )
            return null;
        else
            return new ColorPair(new Color(VarUtils.getStructInt(color, CLR_FG)), new Color(VarUtils.getStructInt(color, CLR_BG)));
    }
    /**
     * Uses the same reuse-or-attach steps as setHighColor, on the normal band's sub-struct.
     */
    public void setNormColor(ColorPair nc){
        nbVarStruct val = getOrCreateValue();
        nbVarStruct color = (nbVarStruct)val.get(COLOR_NO);
        if(color==null){
            color=VarUtils.makeStruct(null);
            val.put(COLOR_NO, color);
        }
        color.put(CLR_BG, VarUtils.makeInt32(nc.getBackground().getRGB()));
        color.put(CLR_FG, VarUtils.makeInt32(nc.getForeground().getRGB()));
    }

    /**
     * The only place the value struct is created. Every setter calls it, so the first write of any
     * field creates the struct and attaches it through setValue.
     */
    private nbVarStruct getOrCreateValue() {
        nbVarStruct value = getValue();
        if (value==null) {
            value = VarUtils.makeStruct(null);
            setValue(value);
        }
       return value;
    }

    /**
     * Each of these six accessors returns null when its band's pair is unset, otherwise one side
     * of a freshly read pair.
     */
    public Color getHighForeground() {
      ColorPair high = getHighColor();
      if (high != null) {
         return high.getForeground();
      }
      else {
         return null;
      }
    }

    public Color getHighBackground() {
      ColorPair high = getHighColor();
      if (high != null) {
         return high.getBackground();
      }
      else {
         return null;
      }
    }

    public Color getLowForeground() {
      ColorPair low = getLowColor();
      if (low != null) {
         return low.getForeground();
      }
      else {
         return null;
      }
    }

    public Color getLowBackground() {
      ColorPair low = getLowColor();
      if (low != null) {
         return low.getBackground();
      }
      else {
         return null;
      }
    }

    public Color getNormForeground() {
      ColorPair norm = getNormColor();
      if (norm != null) {
         return norm.getForeground();
      }
      else {
         return null;
      }
    }

    public Color getNormBackground() {
      ColorPair norm = getNormColor();
      if (norm != null) {
         return norm.getBackground();
      }
      else {
         return null;
      }
    }

    /**
     * Reads the current pair, changes one side and writes both sides back, so it needs a high pair
     * already stored, which the constructors provide. The pair from getHighColor is a new object,
     * so the change reaches storage only through setHighColor.
     */
    public void setHighForeground(Color col) {
      ColorPair newCP = getHighColor();
      newCP.setForeground(col);
      setHighColor(newCP);
    }

    public void setHighBackground(Color col) {
      ColorPair newCP = getHighColor();
      newCP.setBackground(col);
      setHighColor(newCP);
    }

    /**
     * Uses the same read, change and write-back steps on the low band; a low pair must already be
     * stored.
     */
    public void setLowForeground(Color col) {
      ColorPair newCP = getLowColor();
      newCP.setForeground(col);
      setLowColor(newCP);
    }

    public void setLowBackground(Color col) {
      ColorPair newCP = getLowColor();
      newCP.setBackground(col);
      setLowColor(newCP);
    }

    /**
     * Uses the same read, change and write-back steps on the normal band; a normal pair must
     * already be stored.
     */
    public void setNormForeground(Color col) {
      ColorPair newCP = getNormColor();
      newCP.setForeground(col);
      setNormColor(newCP);
    }

    public void setNormBackground(Color col) {
      ColorPair newCP = getNormColor();
      newCP.setBackground(col);
      setNormColor(newCP);
    }

    /**
     * Builds a one-line dump of every field. Colours print through Color.toString and unset values
     * print as null. Every entry, the last one included, ends with a comma and a space.
     */
    public String toString() {
      StringBuffer buf = new StringBuffer();

      buf.append("user: ").append(getUserId()).append(", ");
      buf.append("sensType: ").append(getSensorType().getLabel()).append(", ");
      buf.append("hiVal: ").append(getHighValue()).append(", ");
      buf.append("loVal: ").append(getLowValue()).append(", ");
      buf.append("hiEnabled: ").append(this.isHighEnabled()) .append(", ");
      buf.append("loEnabled: ").append(this.isLowEnabled()) .append(", ");
      buf.append("normEnabled: ").append(this.isNormEnabled()) .append(", ");
      buf.append("HiColFG: ").append(getHighForeground()) .append(", ");
      buf.append("HiColBG: ").append(getHighBackground()) .append(", ");
      buf.append("LoColFG: ").append(getLowForeground()) .append(", ");
      buf.append("LoColBG: ").append(getLowBackground()) .append(", ");
      buf.append("NoColFG: ").append(getNormForeground()) .append(", ");
      buf.append("NoColBG: ").append(getNormBackground()) .append(", ");

      return buf.toString();
    }
}
