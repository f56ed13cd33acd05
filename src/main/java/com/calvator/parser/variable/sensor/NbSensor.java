package com.calvator.parser.variable.sensor;

import com.calvator.parser.Severity;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.DoubleType;
import com.calvator.parser.datatype.FloatType;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.datatype.OctetType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.LocationData;
import com.calvator.parser.variable.NbIconable;
import com.calvator.parser.variable.NbLocatable;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.Variable;

import java.util.Map;

import printf.FormatStringBuffer;

/**
 * Base sensor object.
 * Provides some generic methods for sensors.
 */
public class NbSensor extends Variable
                   implements NbLocatable, NbIconable
{
  /**
   * Slot names used as keys into this variable's data map.
   */
  public static final String SLOT_DEFAULT       = "nbDefault";
  public static final String SLOT_ENC_ID        = "nbEncID";
  public static final String SLOT_ENUM          = "nbEnum";
  public static final String SLOT_ERROR_STATUS  = "nbErrorStatus";
  public static final String SLOT_HISTORY_TIME  = "nbHistoryTime";
  public static final String SLOT_MONITORED     = "nbSensorMonitored";
  public static final String SLOT_BLOCKED       = "nbSensorTimeBlocked";
  public static final String SLOT_PORT_ID       = "nbPortID";
  public static final String SLOT_PRINTF_FMT    = "nbPrintfFmt";
  public static final String SLOT_PRINTF_ADV_FMT= "nbPrintfAdvFmt";
  public static final String SLOT_SENSOR_PLUGGED    = "nbSensorPlugged";
  public static final String SLOT_SENSOR_IS_UNPLUGGED  = "nbSensorIsUnplugged";
  public static final String SLOT_SENSOR_NEVER_PLUGGED  = "nbSensorNeverPlugged";
  public static final String SLOT_SUG_DEF_CAMERA = "nbSugDefCamera";
  public static final String SLOT_SUG_THRESH_CLS = "nbSugThreshCls";
  public static final String SLOT_UNITS_ID      = "nbUnitsID";
  public static final String SLOT_VAL_SET_ACL   = "nbValSetACL";
  public static final String SLOT_PROMPT_ON_VAL_SET  = "nbPromptOnValSet";
  public static final String SLOT_SWITCH_VAL_SET     = "nbSwitchValSet";
  public static final String SLOT_BUTTON_VAL_SET     = "nbButtonValSet";
  public static final String SLOT_BUTTON_SCHEDULE    = "nbButtonSched";
  public static final String SLOT_SWITCH_ON_SCHEDULE = "nbSwitchOnSched";
  public static final String SLOT_SWITCH_OFF_SCHEDULE = "nbSwitchOffSched";
  public static final String SLOT_SUPPRESS_SCHEDULE = "nbSuppressSchedule";
  public static final String SLOT_SUPPRESS_USERLIST   = "nbSuppressUserList";
  public static final String SLOT_PTZ_CAMERA_ID  = "nbPTZCameraId";
  public static final String SLOT_PRESET_ID      = "nbPreset";
  public static final String SLOT_PRESET_RETURN_ID      = "nbPresetReturn";
  public static final String SLOT_GROUP_ID       = "nbGroup";
  public static final String SLOT_ADJUST       = "nbAdjust";

  private static final String  SLOT_MAX_HISTORY_TIME = "nbMaxHistoryTime";

  private static final String  FIELD_SUBUNIT = "subunit";
  private static final String  FIELD_POS_FMT = "pos_fmt";
  private static final String  FIELD_NEG_FMT = "neg_fmt";












  /**
   * Searches through the list of variables and sets port info appropriately
   * @param set  set of variables to look through
   */
  public static void setDisplayLabel( VariableSet set )
  {
    for( int i = 0; i < set.getVariableSize(); i++ )
    {
      Variable var = set.getVariable( i );
      if( var instanceof NbSensor )
      {
        NbSensor sensor = (NbSensor)var;
        String portId = sensor.getPortId();
        if( portId != null )
        {
          Variable port = set.getVariable( portId );
          if( port != null )
          {
            sensor.setDisplayLabel( port.getLabel() );
          }
        }
      }
    }
  }






  /**
   * Returns true if the sensor can be graphed
   */
  public boolean isGraphable()
  {
    return ( (this instanceof NbNumSensor) ||
             (this instanceof NbStateSensor) );
  }






  /**
   * Returns if a sensor has the monitored slot not null and true
   */
  public boolean isMonitored()
  {
    BoolType data = (BoolType) get( SLOT_MONITORED );
    return( (data != null) && data.getValue() == true );
  }






  /**
   * Returns if a sensor is blocked or not. Sensors without the
   * timeBlocked slot are never blocked.
   */
  public boolean isBlocked()
  {
    BoolType data = (BoolType) get( SLOT_BLOCKED );
    return( (data != null) && data.getValue() == true );
  }



  /**
   * Return true if this sensor has the monitored slot or not.
   */
  public boolean hasMonitoredSlot()
  {
    return (get( SLOT_MONITORED ) != null);
  }





  //////////////////////// NbLocatable \\\\\\\\\\\\\\\\\\\\\\\\\\\\\


  /**
   * Functions for location data
   */
  @Override
  public boolean isLocationData()
  {
    return (get( "nbLocationData" ) != null);
  }

  /**
   * Cached on first read. setLocationData clears it, so a later get reads the new value.
   */
  private LocationData _locationData;
  @Override
  public LocationData getLocationData()
  {
    if( _locationData == null )
    {
      StructType struct = (StructType)get( "nbLocationData" );
      if( struct != null )
      {
        _locationData = new LocationData( struct );
      }
    }
    return _locationData;
  }

  public void setLocationData( LocationData loc )
  {
    StructType struct = (StructType)get( "nbLocationData" );
    if( struct != null )
      remove( "nbLocationData" );
    put( "nbLocationData", loc.getStruct() );
    _locationData = null;
  }





  public DataType getDefault()
  {
    return get( SLOT_DEFAULT );
  }






  private String _portLabel;




  /**
   * Sets port label and appends it to the end of the sensor label
   */
  @Override
  public void setDisplayLabel( String portLabel )
  {
    // A null label leaves both the port label and the display label unchanged. An empty label
    // resets the display label to the plain label.
    if( portLabel != null )
    {
      _portLabel = portLabel;

      if( portLabel.length() > 0 )
        super.setDisplayLabel( getLabel() + " (" + portLabel + ')' );
      else
        super.setDisplayLabel( getLabel() );
    }
  }




  /**
   * Gets sensors port label
   */
  public String getPortLabel()
  {
    return _portLabel;
  }








  /**
   * Gets the displayable value of the sensors value
   * <br>
   * If the sensor represents a number with a plain format, the
   * returned string includes the unit.<br>
   * Example:<br>
   * 4.3 mgH2O<br>
   * <br>
   * If there is no value, the sensor error text is returned; if the
   * value is null, the sensor n/a text is returned.<br>
   * @param unitsMap    Map of variables of type NbUnits
   * @return            String representing the current sensor value
   */
  public String getDisplayValue( Map unitsMap )
  {
    DataType value = getValue();
    // A missing value and a null value have different texts: error versus n/a.
    if( value == null )
    {
      // No value at all: this value should NOT be interpreted/parsed.
      return( NLS.getString( "sensor.error" ));
    }

    if( value.isNull() )
      return( NLS.getString( "sensor.na" ));

    //
    //    - Formats are based on format strings values, not
    //      sensor data types.
    //    -> So, if sensor data type is a string, it is assumed
    //      that it should be displayed as is and not formatted.
    //
    String fmt = getStringValue( SLOT_PRINTF_FMT );
    StructType adv = (StructType)get( SLOT_PRINTF_ADV_FMT );

    // The advanced format takes precedence over the plain one, and only the plain path adds the
    // units label. Non-numeric values are always shown as their raw string.
    if( value instanceof NumberType )
    {
      if( adv != null )
        return( getAdvancedNumberValue( (NumberType)value, adv ));

      if( fmt != null )
        return( getNumberValue( unitsMap, (NumberType)value, false, fmt ));
    }

    return( getStringValue() );
  }






  /**
   * Gets the displayable value of the sensors value object passed in. Ignore
   * the transient variable value returned by getValue().
   * <p>
   * This is similar to above, except the value is passed in as a temp
   * value without setting it on this sensor. This is needed for
   * displaying the min or max value that may be set on the sensor
   * instead of the value.
   *
   * <p>
   *
   * @param unitsMap    Map of variables of type NbUnits
   * @return String
   */
  public String getDisplayValue( Map unitsMap, NumberType value, boolean rateOfChange )
  {
    String fmt = getStringValue( SLOT_PRINTF_FMT );
    // Unlike the other getDisplayValue, a null value here throws instead of giving the error text.
    if( (value instanceof NumberType) && (fmt != null) )
      return( getNumberValue( unitsMap, value, rateOfChange, fmt ));

    return( value.getStringValue() );
  }




  public String getPrintfFormat()
  {
    return getStringValue( SLOT_PRINTF_FMT );
  }


  public boolean isPrintfFormatAdvanced()
  {
    return get( SLOT_PRINTF_ADV_FMT ) != null;
  }


  public double getSubunit()
  {
    StructType adv = (StructType)get( SLOT_PRINTF_ADV_FMT );
    if( adv != null )
    {
      // Assumes the advanced struct always holds a subunit field when it is present.
      DoubleType num = (DoubleType)adv.get( FIELD_SUBUNIT );
      return num.doubleValue();
    }

    return -1;
  }


  public String getPositiveFormat()
  {
    StructType adv = (StructType)get( SLOT_PRINTF_ADV_FMT );
    if( adv != null )
      return adv.getStringValue( FIELD_POS_FMT );

    return null;
  }


  public String getNegativeFormat()
  {
    StructType adv = (StructType)get( SLOT_PRINTF_ADV_FMT );
    if( adv != null )
      return adv.getStringValue( FIELD_NEG_FMT );

    return null;
  }






  public String getUnitsId()
  {
    return getStringValue( SLOT_UNITS_ID );
  }








  /**
   * Looks up the units by this sensor's units id. Gives null if the id is absent or not in the
   * map.
   */
  public NbUnits getUnits( Map units )
  {
    return( (NbUnits)units.get(  getStringValue( SLOT_UNITS_ID ) ) );
  }





  private String getNumberValue(Map unitsMap, NumberType data, boolean rateOfChange, String fmt)
  {
    NbUnits units = (getUnits(unitsMap));
    double value = data.doubleValue();
    // After conversion the label must come from the alternate units, so that the number and the
    // label agree.
    if( units != null && units.needsConversion() )
    {
      value = units.convert( value, rateOfChange );
      units = units.getAlternateUnits( unitsMap );
    }
    if( units != null )
      return( format(data, value, fmt) + ' ' + units.getShortLabel() );
    else
      return( format(data, value, fmt) );
  }



  /**
   * Advanced formatting uses the positive or negative format. With a
   * subunit, the whole part is formatted with the text before the second
   * '%' and the fractional part, scaled by the subunit, with the rest.
   */
  private String getAdvancedNumberValue(NumberType data, StructType adv)
  {
    double value = data.doubleValue();

    String negFmt = adv.getStringValue( FIELD_NEG_FMT );
    String posFmt = adv.getStringValue( FIELD_POS_FMT );

    // The negative format is used only if it exists. Otherwise negative values use the positive
    // format.
    String fmt = ( (value < 0) && (negFmt != null) ) ? negFmt : posFmt;

    DoubleType field = (DoubleType)adv.get( FIELD_SUBUNIT );
    // Example: value 5.25 with subunit 12 gives whole part 5 and sub = 0.25*12 = 3. The format is
    // split at its second '%', so each half formats one number. The whole part is shown as an
    // absolute value; any sign has to come from the format text.
    if( field != null )
    {
      int iPct1 = fmt.indexOf('%');
      int iPct2 = fmt.indexOf('%', iPct1 + 1);
      double sub = Math.abs(value - (long)value) * field.getValue();
      StringBuffer buf = new StringBuffer();
      buf.append( format(data, Math.abs((long)value), fmt.substring( 0, iPct2 )) );
      buf.append( format(data, sub, fmt.substring( iPct2 )) );
      return( buf.toString() );
    }

    return( format(data, value, fmt) );
  }




  private String format(NumberType data, double value, String fmt)
  {
    FormatStringBuffer fsb = new FormatStringBuffer( fmt );

    // Integer types are truncated to int before formatting, so their format must use an integer
    // conversion.
    if(( data instanceof DoubleType ) || ( data instanceof FloatType ))
      fsb.format( value );
    else
      fsb.format( (int) value );

    return( fsb.toString() );
  }






  public String getEnclosureId()
  {
    return getStringValue( SLOT_ENC_ID );
  }






  public String getPortId()
  {
    return getStringValue( SLOT_PORT_ID );
  }

  public String getPTZCameraId()
  {
    return getStringValue( SLOT_PTZ_CAMERA_ID );
  }

  public void setPTZCameraId( String cameraId )
  {
    StringType str = (StringType)get( SLOT_PTZ_CAMERA_ID );
    if( str == null )
    {
      str = new StringType();
      put( SLOT_PTZ_CAMERA_ID, str );
    }
    str.setValue( cameraId );
  }

  public String getPreset()
  {
    return getStringValue( SLOT_PRESET_ID );
  }

  public void setPreset( String preset )
  {
    StringType str = (StringType)get( SLOT_PRESET_ID );
    if( str == null )
    {
      str = new StringType();
      put( SLOT_PRESET_ID, str );
    }
    str.setValue( preset );
  }

  public String getPresetReturn()
  {
    return getStringValue( SLOT_PRESET_RETURN_ID );
  }

  public void setPresetReturn( String preset )
  {
    StringType str = (StringType)get( SLOT_PRESET_RETURN_ID );
    if( str == null )
    {
      str = new StringType();
      put( SLOT_PRESET_RETURN_ID, str );
    }
    str.setValue( preset );
  }

  public String getGroup()
  {
    return getStringValue( SLOT_GROUP_ID );
  }

  public void setGroup( String value )
  {
    VaridType str = (VaridType)get( SLOT_GROUP_ID );
    if( str == null )
    {
      str = new VaridType();
      put( SLOT_GROUP_ID, str );
    }
    str.setValue( value );
  }

  public void setAdjust( DataType value )
  {
    // Should be either a DoubleType or FloatType
    // Don't add if it is not.
    if( ( value instanceof DoubleType ) || ( value instanceof FloatType ) )
      put( SLOT_ADJUST, value );
  }

  public DataType getAdjust()
  {
    return get( SLOT_ADJUST );
  }






  /**
   * Sets the variables currentValue attribute
   * @param  currentValue   value to set on the variable
   */
  public void setCurrentValue( DataType currentValue )
  {
    setValue ( currentValue );
  }








  /**
   * Returns the history data accumulation time
   * @return    time in seconds
   */
  public int getHistoryTime()
  {
    int retVal = -1;

    UInt32Type data = (UInt32Type)get( SLOT_HISTORY_TIME );
    if( data != null )
    {
      retVal = (int)data.getValue();
    }
    return retVal;
  }






  /**
   * Sets the history data accumulation time
   * @param history Time in seconds
   */
  public void setHistoryTime( int history )
  {
    UInt32Type data = (UInt32Type)get(SLOT_HISTORY_TIME);
    // Creates the slot when it is missing. The put also stores a value that already exists again.
    if ( data == null )
      data = new UInt32Type( history );

    data.setValue( history );
    put( SLOT_HISTORY_TIME, data );
  }






  /**
   * Max history time for this sensor
   * Default of 24 hours, unless the variable has its own value
   * @return    time in seconds
   */
  public int getMaxHistoryTime()
  {
    UInt32Type data = (UInt32Type)get( SLOT_MAX_HISTORY_TIME );
    if( data == null )
      return 24 * 3600;
    else
      return (int)data.getValue();
  }







  /**
   * Returns severity level of sensor
   * <br>
   * for backward compatibility <br>
   * when nbErrorStatus slot NOT exists but ( nbSensorMonitored and nbSensorTimeBlocked ),
   * it will return Severity.OK or Severity.BLOCKED respectively.
   * @return    Severity of sensor
   */
  public Severity getSeverity()
  {
    String sev = getStringValue( SLOT_ERROR_STATUS );
    // Without an error status slot, monitored takes precedence over blocked. A sensor that is
    // neither gets NONE.
    if (sev == null)
    {
      BoolType data = (BoolType) get( SLOT_MONITORED );
      if (data != null && data.getValue() == true)
        return Severity.OK;

      data = (BoolType) get( SLOT_BLOCKED );
      if (data != null && data.getValue() == true)
        return Severity.BLOCKED;

      return Severity.NONE;
    }
    return Severity.getInstance(sev);
  }







  /**
   * Gets the classpath of the suggested policy
   * @return    classpath of the suggested threshold
   */
  public String getSuggestedPolicyClass()
  {
    return getStringValue( SLOT_SUG_THRESH_CLS );
  }







  // -------------------------------------------------------------------
  //
  //      Functions to identify sensors
  //
  // -------------------------------------------------------------------


  /**
   * Returns true unless this is a string sensor
   */
  public boolean isNumber()
  {
     // Decided by class path text alone. Any path containing "nbStringSensor" counts as
     // non-numeric.
     return( getClassPath().indexOf( "nbStringSensor" ) < 0 );
  }

  public boolean isEnum()
  {
     return( get( SLOT_ENUM ) != null );
  }





  /**
   * @return String []
   * Used by getting enum data.
   *
   */
  public String[] getEnum()
  {
    NlsStringListType list = (NlsStringListType)get( SLOT_ENUM );
    return list != null ? list.toStringArray() : null;
  }




  public String[] getSuggestedCameraIdList()
  {
    VaridListType list =
      (VaridListType)get( SLOT_SUG_DEF_CAMERA );

    return list != null ? list.toStringArray() : null;
  }


  public void deleteSuggestedCameraIdList()
  {
    remove( SLOT_SUG_DEF_CAMERA );
  }



  public boolean supportsUnpluggedDetection()
  {
    return( get( SLOT_SENSOR_PLUGGED ) != null );
  }


  public boolean isUnpluggedDetection()
  {
    BoolType data = (BoolType) get( SLOT_SENSOR_PLUGGED );
    if( data != null )
      return data.getValue();
    return false;
  }


  public void setUnpluggedDetection( boolean v )
  {
    put( SLOT_SENSOR_PLUGGED, BoolType.valueOf( v ) );
  }


  public boolean sensorIsUnplugged()
  {
    BoolType data = (BoolType) get( SLOT_SENSOR_IS_UNPLUGGED );
    if( data != null )
      return data.getValue();
    return false;
  }


  public boolean hasNeverBeenPluggedIn()
  {
     BoolType data = (BoolType) get( SLOT_SENSOR_NEVER_PLUGGED );
     if( data != null )
       return data.getValue();
     return false;
  }


  public boolean suppressSchedule()
  {
    return getBool( SLOT_SUPPRESS_SCHEDULE );
  }

  public boolean suppressUserList()
  {
    return getBool( SLOT_SUPPRESS_USERLIST );
  }


  public boolean isRelayOutSensor()
  {
    return( (get( SLOT_SWITCH_VAL_SET ) != null) ||
            (get( SLOT_BUTTON_VAL_SET ) != null));
  }


  public boolean isRelayOutSwitch()
  {
    return get( SLOT_SWITCH_VAL_SET ) != null;
  }


  public String[] getAccessControlList()
  {
    VaridListType list = (VaridListType)get( SLOT_VAL_SET_ACL );
    return list != null ? list.toStringArray() : null;
  }


  public void setAccessControlList( VaridListType list )
  {
    if( list == null )
      remove( SLOT_VAL_SET_ACL );
    else
      put( SLOT_VAL_SET_ACL, list );
  }


  public boolean isPromptOnValSet()
  {
    BoolType data = (BoolType)get( SLOT_PROMPT_ON_VAL_SET );
    if( data != null )
      return data.getValue();
    return false;
  }


  public void setPromptOnValSet( boolean v )
  {
    put( SLOT_PROMPT_ON_VAL_SET, BoolType.valueOf( v ) );
  }



  public void setSwitchState( boolean v )
  {
    put( SLOT_SWITCH_VAL_SET, BoolType.valueOf( v ) );
  }


  public void pressButton()
  {
    put( SLOT_BUTTON_VAL_SET, BoolType.TRUE );
  }


  public byte[] getSchedule( String type )
  {
    OctetType data = (OctetType) get( type );
    if( data != null )
      return data.getValue();
    return null;
  }


  public void setSchedule( String type, byte[] value )
  {
    OctetType data = (OctetType) get( type );
    if( data == null )
      data = new OctetType();

    data.setValue( value );
    put( type, data );
  }





  //-----------------------------------
  //    Icon stuff
  //-----------------------------------






  /**
   * Return icon name for the sensor.
   * @return  icon name
   */
  @Override
  public String getIconName()
  {
    final int UNPLUG = 0;
    final int NORMAL = 2;
    final int ERROR = 1;
    // Indexes into nbEncMenuIcons: 0 unplugged, 1 error, 2 normal. Unplugged overrides error
    // because it is checked second.
    int icon_index = NORMAL;

    String iconName = null;
    StringListType list = (StringListType)get( "nbEncMenuIcons" );
    Severity sev = getSeverity();

    if( sev.isCritical() ||
        sev.isError()    ||
        sev.isFail() )
      icon_index = ERROR;

    if( sensorIsUnplugged() )
      icon_index = UNPLUG;

    // Needs at least three entries so that every index can be used. Otherwise the built-in default
    // icons are used.
    if( list != null && list.size() != 0
        && list.size() >= 3 )
    {
      iconName = "/menu-images/" +
                 list.get( icon_index ).getStringValue();
    }
    else if( icon_index == ERROR )
    {
      iconName = "/menu-images/" +
                 "menu_link_sensor_error.gif";
    }
    else if( icon_index == UNPLUG )
    {
      iconName = "/menu-images/" +
                 "menu_link_sensor_unplug.gif";
    }
    else
    {
      iconName = "/menu-images/" +
                 "menu_link_sensor.gif";
    }

    return iconName;
  }



  /**
   * Return the normal state icon name for the sensor.
   */
  public String getNormalIconName()
  {
    String iconName = null;
    StringListType list = (StringListType)get( "nbEncMenuIcons" );

    if( list != null && list.size() != 0
        && list.size() >= 3 )
    {
      iconName = "/menu-images/" +
                 list.get( 2 ).getStringValue();
    }
    else
    {
      iconName = "/menu-images/" +
                 "menu_link_sensor.gif";
    }

    return iconName;
  }



  /**
   * Get the name of this sensor's icon for use in the web client.
   * If one cannot be found, return a default.
   * 
   * @return the name of this sensor's icon
   */
  @Override
  public String getWebClientIconName()
  {
	  // "nbIcon" is taken as a path relative to "/imgs/". A generic image is used when it is
	  // absent.
	  String iconName = getString( "nbIcon" );
	  if( iconName != null )
	  {
		  iconName = "/imgs/" + iconName;
	  }
	  else
	  {
		  iconName = "/imgs/sensors/generic.png";
	  }

	  return iconName;
  }
}
