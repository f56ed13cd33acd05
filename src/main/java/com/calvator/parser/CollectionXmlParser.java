/*
 * Streams an XML document with StAX, turning each variable element into a Variable with its
 * metadata slots and value, and gathering every variable into one VariableSet. Numeric sensor
 * readings become timestamped history entries, and error-condition variables are collected by
 * GUID. The callback hears about each sensor as its element closes, and after the document ends it
 * receives the variable set, then the alerts, then done, in that order. All times are relative to
 * the variable-set element's timestamp, so values parsed before that element see 0.
 */
package com.calvator.parser;

import com.apc.isxc.util.XmlUtils;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.DataTypeFactory;
import com.calvator.parser.datatype.DoubleType;
import com.calvator.parser.datatype.FloatType;
import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.Int64Type;
import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.datatype.UtcMsecType;
import com.calvator.parser.datatype.UtcType;
import com.calvator.parser.variable.NbErrorCond;
import com.calvator.parser.variable.SensorHistoryValueEntry;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.VariableFactory;
import com.calvator.parser.variable.sensor.NbSensor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import javolution.text.TextBuilder;
import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class CollectionXmlParser {

    protected static final Logger log = Logger.getLogger(CollectionXmlParser.class);
    
    private static final String NODE_VARIABLE = "variable";
    private static final String NODE_VARIABLE_SET = "variable-set";
    private static final String NODE_METADATA = "metadata";
    private static final String NODE_QUERY_ERROR = "query-error";
    
    /**
     * Every parsed variable is added here, and the set goes to callbackVariables once parsing
     * ends.
     */
    private VariableSet _set = new VariableSet();
    /**
     * Shared text buffer: parseValue leaves an element's text in it and parseSensorHistory reads
     * it right afterwards, so nothing may reset it in between.
     */
    private TextBuilder _text = new TextBuilder();
    private Map<String, NbErrorCond> _alerts = new HashMap<String, NbErrorCond>();
    
    /**
     * Accumulates numeric sensor entries for the whole document; callbackSensor receives this same
     * growing list each time, not only the current sensor's entries.
     */
    List<SensorHistoryValueEntry> _historyEntryList = new ArrayList<SensorHistoryValueEntry>();
    /**
     * Stays 0 until a variable-set element is read; getTimeForValue and single-value entries use
     * it as the reference time.
     */
    private long _variableSetTime = 0;
    
    private CollectionXmlCallback _callback = null;

    public CollectionXmlParser(CollectionXmlCallback callback){
        _callback = callback;
    }
    
    /**
     * A parse error is rethrown as RuntimeException before any end-of-document callback runs.
     */
    public void parse(InputStream input){
        
        XMLStreamReader reader = null;
        
        try{
            reader = XmlUtils.createXMLStreamReader(input);
            while (reader.hasNext()){
                int event = reader.next();

                if(event == XMLStreamReader.START_ELEMENT){

                    String node = reader.getLocalName();
                    if(NODE_VARIABLE.equals(node)){
                        parseVariable(reader);
                    }else if(NODE_VARIABLE_SET.equals(node)){
                        _variableSetTime = getVariableSetTime(reader);
                        _set.setTimeStamp(_variableSetTime);
                    }else if(NODE_QUERY_ERROR.equals(node)){
                    }
                }
            }
        }catch(XMLStreamException e){            
            throw new RuntimeException("Unable to parse XML document", e);
        }finally{
            // Under StAX, closing the reader leaves the InputStream open, so the caller still owns
            // it; a failure on close is ignored.
            try{
                if(reader != null){
                    reader.close();
                }
            }catch(XMLStreamException e){
            }
        }
        
        NbSensor.setDisplayLabel(_set);
        
        runCallbackVariablesIfNecessary();
        _callback.callbackAlerts(_variableSetTime, _alerts);
        // From here _alerts is null, so an instance handles one document: a second parse that
        // reaches an error-condition variable would meet the null map.
        _alerts = null;
        
        _callback.done(_variableSetTime, _historyEntryList);
    }

    /**
     * The now attribute wins over timestamp; now="60000" gives a set time of 60000.
     */
    private long getVariableSetTime(XMLStreamReader reader){

        String value = reader.getAttributeValue(null, "now");
        
        if(value == null){
            value = reader.getAttributeValue(null, "timestamp");
        }
        
        return TypeFormat.parseLong(value);
    }

    /**
     * Each child is a metadata wrapper or the value, and every child handler consumes through its
     * own end tag, so the first END_ELEMENT this loop sees belongs to the variable itself.
     */
    private void parseVariable(XMLStreamReader reader) throws XMLStreamException{
        
        int event = 0;
        Variable variable = VariableFactory.parse(reader);
        boolean isSingleValue = false;
        while(reader.hasNext()){
            event = reader.next();

            if(event == XMLStreamReader.START_ELEMENT){
                String node = reader.getLocalName();
                if(NODE_METADATA.equals(node)){
                    // The slot id sits on the wrapper; the first loop moves to the value element
                    // inside it, and the second, after parseValue has consumed that element,
                    // reaches the metadata end tag.
                    String slot = reader.getAttributeValue(null, "slotid");
                    while(reader.next() != XMLStreamReader.START_ELEMENT){
                    }
                    variable.put(slot, parseValue(reader));
                                        
                    while(reader.next() != XMLStreamReader.END_ELEMENT){
                    }
                }else{
                    // value (sensor specific)
                    if(variable instanceof NbSensor){
                        NbSensor sensor = (NbSensor)variable;
                        // A sensor value counts as a single current reading unless it carries
                        // msec-ago or utc-ago or its tag name contains -list.
                        isSingleValue = true;
                        String m_ago = reader.getAttributeValue(null, "msec-ago");
                        String u_ago = reader.getAttributeValue(null, "utc-ago");
                        if(m_ago != null || u_ago != null || node.contains("-list")){
                            isSingleValue = false;
                        }
                    
                        if(sensor.isNumber()){
                            SensorHistoryValueEntry entry
                                = parseSensorHistory(reader, (NbSensor)variable, isSingleValue);
                            
                            // Entries whose reading came out NaN (null flag, empty text or an
                            // unparseable number) are dropped.
                            if(!Double.isNaN(entry.getValue())){
                                _historyEntryList.add(entry);
                            }
                        }else{
                            variable.setValue(parseValue(reader));
                        }
                    }else{
                        variable.setValue(parseValue(reader));
                    }
                }
                
            }else if(event == XMLStreamReader.END_ELEMENT){
                
                if(variable instanceof NbSensor){
                    _callback.callbackSensor((NbSensor)variable, _historyEntryList, isSingleValue, _variableSetTime);
                }else if(variable instanceof NbErrorCond){
                    // Keyed by GUID, so a later condition with the same GUID replaces the earlier
                    // one.
                    _alerts.put(variable.getGuid(), (NbErrorCond)variable);
                }
                
                _set.add(variable);
                break;
            }
        }
        // This also runs when the stream ends before the variable's end tag, in which case no
        // callback fired and the set did not get the variable.
        variable.finishParse();
        
    }
    
    
    private void runCallbackVariablesIfNecessary(){
        _callback.callbackVariables(_set);
    }

    /**
     * Builds one entry per value element. In single mode the text comes through parseValue and the
     * entry gets the set time. Otherwise the reader walks from the current start tag to the end
     * tag with the same name; time, null flag and _text are reset at every start tag, so the last
     * start tag before that end decides the entry.
     */
    private SensorHistoryValueEntry parseSensorHistory(XMLStreamReader reader, NbSensor sensor, boolean isSingleValue) throws XMLStreamException{
        SensorHistoryValueEntry entry = null;
        String valueNode = reader.getLocalName();
        int event;
        DataType value = null;
        boolean isFirstValue = true;
        
        if(isSingleValue){
            double d = Double.NaN;
            try{
                value = parseValue(reader);
                // Relies on parseValue leaving the element's text in _text; a null-flagged or
                // empty value leaves d as NaN.
                if(!value.isNull() && _text.length() > 0){
                    d = TypeFormat.parseDouble(_text);
                }
            }catch(NumberFormatException e){
                if(log.isDebugEnabled()){
                    log.debug("Error parsing sensor value for sensor [" + sensor.getGuid() + "]", e);
                }
            }
            entry = new SensorHistoryValueEntry(d, sensor, _variableSetTime);
        }else{
            long time = 0;
            boolean isNull = false;
            event = XMLStreamReader.START_ELEMENT;
            while(reader.hasNext()){
            
                if(event == XMLStreamReader.START_ELEMENT){
                    time = getTimeForValue(reader);
                    isNull = "yes".equals(reader.getAttributeValue(null, "isnull"));
                
                    if(value == null){
                        value = createValue(reader);
                    }
                
                    _text.reset();
                }else if(event == XMLStreamReader.END_ELEMENT){
                    // End tags of nested elements are passed over; only the one matching the
                    // opening tag's name finishes the entry.
                    if(!valueNode.equals(reader.getLocalName())){
                        event = reader.next();
                        continue;
                    }
                
                    double d = Double.NaN;
                
                    if(!isNull){
                        try{
                            d = TypeFormat.parseDouble(_text);
                        }catch(NumberFormatException e){
                            if(log.isDebugEnabled()){
                                log.debug("Error parsing sensor value for sensor [" + sensor.getGuid() + "]", e);
                            }
                        }
                    
                        if(isFirstValue){
                            isFirstValue = false;
                            try{
                                setDataTypeValue(value, _text);
                            }catch(NumberFormatException e){
                                if(log.isDebugEnabled()){
                                    log.debug("Error parsing sensor value for sensor [" + sensor.getGuid() + "]", e);
                                }
                            }
                        }
                    }
                    
                    // Example: set time 10000, msec-ago="500" and text 21.5 give an entry of 21.5
                    // at time 9500.
                    entry = new SensorHistoryValueEntry(d, sensor, time);
                    break;
                }else if(event == XMLStreamReader.CHARACTERS
                        || event == XMLStreamReader.CDATA){
                    int length = reader.getTextLength();
                    if(length > 0 && !isNull){
                        _text.append(reader.getTextCharacters(), reader.getTextStart(), length);
                    }
                }
                event = reader.next();
            }
        }
        
        return entry;
    }

    /**
     * An absolute utc-msec wins; otherwise the set time minus msec-ago is used, e.g. 60000 minus
     * 1500 gives 58500. utc-ago is not read here, so a value with only that attribute gets the set
     * time.
     */
    private long getTimeForValue(XMLStreamReader reader){
        long time = 0;
        
        String msec = reader.getAttributeValue(null, "utc-msec"); 
        if(msec != null){
            time = TypeFormat.parseLong(msec);
        }else{
            String ago = reader.getAttributeValue(null, "msec-ago");
            time = _variableSetTime;
            if(ago != null){
                time -= TypeFormat.parseLong(ago);
            }
        }
        
        return time;
    }

    /**
     * Consumes the current element through its end tag and leaves scalar text in _text. Unknown
     * tags and null-flagged values just skip to the next end tag, so their children are not read.
     * Empty text leaves the type's default untouched.
     */
    private DataType parseValue(XMLStreamReader reader) throws XMLStreamException{
        
        int event = 0;
        DataType value = createValue(reader);
        
        if(value != null && !value.isNull()){
            _text.reset();
            if(value instanceof StructType){
                parseStruct(reader, (StructType)value);
            }else if(value instanceof ListType){
                parseList(reader, (ListType)value);
            }else{
                while(reader.hasNext()){
                    event = reader.next();
                    if(event == XMLStreamReader.CHARACTERS || event == XMLStreamReader.CDATA){
                        int length = reader.getTextLength();
                        if(length > 0){
                            _text.append(reader.getTextCharacters(), reader.getTextStart(), length);
                        }
                    }else if(event == XMLStreamReader.END_ELEMENT){
                        
                        if(value != null && _text.length() > 0){
                            // Set the data type's value
                            setDataTypeValue(value, _text);
                        } 
                        break;
                    }
                }
            }
        }else{
            
            // Skip to END_ELEMENT
            while(reader.next() != XMLStreamReader.END_ELEMENT){
            }
        }
        return value;
    }

    /**
     * A null result from the factory is treated by callers as an unknown tag; only val="true"
     * exactly gives a true BoolType, and only isnull="yes" marks a value null.
     */
    private DataType createValue(XMLStreamReader reader){
        DataType value = null;
        // Create a new value object for the XML tag
        value = DataTypeFactory.createFromXmlId(reader.getLocalName());
        
        if(value != null){
            if(value instanceof BoolType){
                BoolType b = (BoolType)value;
                b.setValue("true".equals(reader.getAttributeValue(null, "val")));
            }
                
            // Is it null
            if("yes".equals(reader.getAttributeValue(null, "isnull"))){
                value.setNull(true);
            }
        }
        
        return value;
    }

    /**
     * UtcType is parsed as an int, UInt32Type and the 64-bit types as a long; anything else,
     * BoolType included, gets the raw text. A NumberFormatException goes to the caller:
     * parseStruct and parseSensorHistory catch it, other paths let it leave parse.
     */
    private void setDataTypeValue(DataType value, TextBuilder text){
    
        if(value instanceof Int32Type){
            ((Int32Type)value).setValue(TypeFormat.parseInt(text));
        }else if(value instanceof DoubleType){
            ((DoubleType)value).setValue(TypeFormat.parseDouble(text));
        }else if(value instanceof UInt32Type){
            ((UInt32Type)value).setValue(TypeFormat.parseLong(text));
        }else if(value instanceof Int64Type){
            ((Int64Type)value).setValue(TypeFormat.parseLong(text));
        }else if(value instanceof FloatType){
            ((FloatType)value).setValue(TypeFormat.parseDouble(text));
        }else if(value instanceof UtcType){
            ((UtcType)value).setValue(TypeFormat.parseInt(text));
        }else if(value instanceof UtcMsecType){
            ((UtcMsecType)value).setValue(TypeFormat.parseLong(text));
        }else{
            value.setStringValue(text.toString());
        } 
    }
    
    /**
     * Each child is a wrapper whose fieldid names the field, with the value as its first child
     * element. A field that fails to parse is logged at debug and left out. Only the end tag
     * matching the struct's own name stops the loop, so wrapper end tags pass by.
     */
    private void parseStruct(XMLStreamReader reader, StructType struct) throws XMLStreamException{
        int event;
        String field;
        String node = reader.getLocalName();
        while(reader.hasNext()){
            event = reader.next();
            if(event == XMLStreamReader.START_ELEMENT){
                field = reader.getAttributeValue(null, "fieldid");
                while(reader.next() != XMLStreamReader.START_ELEMENT){
                }
                try{
                    struct.put(field, parseValue(reader));
                }catch(Exception e){
                    if(log.isDebugEnabled()){
                        log.debug("Error parsing struct field: [" + field + "]", e);
                    }
                }
            }else if(event == XMLStreamReader.END_ELEMENT){
                if(node.equals(reader.getLocalName())){
                    break;
                }
            }
        }
    }
    
    /**
     * Each child's parseValue result, null for an unknown tag, is added; since parseValue consumes
     * every child, the first end tag seen is the list's own.
     */
    private void parseList(XMLStreamReader reader, ListType list) throws XMLStreamException{
        while(reader.hasNext()){
            int event = reader.next();
            if(event == XMLStreamReader.START_ELEMENT){
                list.add(parseValue(reader));
            }else if(event == XMLStreamReader.END_ELEMENT){
                break;
            }
        }
    }
}
