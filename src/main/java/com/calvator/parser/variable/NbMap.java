package com.calvator.parser.variable;

import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.NumberListType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.VaridListType;

//-----------------------------------------------------------------------------
// NbMap
//-----------------------------------------------------------------------------

/**
 * The base class for all maps.
 */

public abstract class NbMap extends Variable
{
    //-------------------------------------------------------------------------
    // Slot Ids
    //-------------------------------------------------------------------------
    
    private static final String FIELD_MAP_WIDTH = "mapwidth";
    private static final String FIELD_MAP_HEIGHT = "mapheight";
    private static final String FIELD_NUM_LAYERS = "numlayers";
    /**
     * This is a prefix: the layer number is appended, so layer 2 uses the slot
     * "layerrefreshtime_2".
     */
    private static final String FIELD_LAYER_REFRESH = "layerrefreshtime_";
    private static final String FIELD_LAYER_FORMATS = "layerformat";
    private static final String FIELD_LAYER_IMAGES = "layerimages";
    private static final String FIELD_MAP_OBJECTS = "mapobjects";
    private static final String FIELD_MAP_OBJECT_LABELS = "mapobjects_lbl";
    private static final String FIELD_MAP_OBJECTS_X = "mapobjects_x";
    private static final String FIELD_MAP_OBJECTS_Y = "mapobjects_y";
    
    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    protected NbMap()
    {
        super();
    }
    
    protected NbMap(String id, String cp)
    {
    	super(id, cp);
    }
    
	/**
	 * Returns the width of the map in pixels.
	 * 
	 * @return Returns the width of the map in pixels.
	 */
	public int getWidth()
	{
		// Width, height and layer count are written as UInt32 but read as int, so values of 2^31
		// or more read back negative.
		return getStruct().getInt(FIELD_MAP_WIDTH);
	}

	/**
	 * Sets the width of the map in pixels.
	 * 
	 * @param width The width of the map in pixels.
	 */
	public void setWidth(int width)
	{
		getStruct().setUInt32(FIELD_MAP_WIDTH, width);
	}
    
	/**
	 * Returns the height of the map in pixels.
	 * 
	 * @return Returns the height of the map in pixels.
	 */
	public int getHeight()
	{
		return getStruct().getInt(FIELD_MAP_HEIGHT);
	}
	
	/**
	 * Sets the height of the map in pixels.
	 * 
	 * @param height The height of the map in pixels.
	 */
	public void setHeight(int height)
	{
		getStruct().setUInt32(FIELD_MAP_HEIGHT, height);
	}

	/**
	 * Returns the number of layers in the map.
	 * 
	 * @return The number of layers in the map.
	 */
	public int getNumLayers()
	{
		return getStruct().getInt(FIELD_NUM_LAYERS);
	}
	
	/**
	 * Sets the number of layers in the map.
	 * 
	 * @param numLayers The number of layers in the map.
	 */
	public void setNumLayers(int numLayers)
	{
		// The layer count is stored on its own and nothing checks it against the sizes of the
		// format or image lists.
		getStruct().setUInt32(FIELD_NUM_LAYERS, numLayers);
	}
	
	/**
	 * Returns the refresh rate for the specified layer if the appliance should
	 * auto refresh the image.  Returns 0 if no refresh rate is set.
	 * 
	 * @param layer The layer.
	 * @return The auto refresh rate in seconds.
	 */
	public int getLayerRefreshRate(int layer)
	{
		// Returns 0 for a layer with no refresh slot, which means no auto refresh.
		return getStruct().getInt(FIELD_LAYER_REFRESH + layer);
	}
	
	/**
	 * Sets the refresh rate for the specified layer if the appliance should
	 * auto refresh the image.  Use 0 for no refresh rate.
	 * 
	 * @param layer The layer.
	 * @param rateInSeconds The refresh rate.
	 */
	public void setLayerRefreshRate(int layer, int rateInSeconds)
	{
		// Each layer has its own slot; nothing checks that the layer number is below getNumLayers.
		getStruct().setUInt32(FIELD_LAYER_REFRESH + layer, rateInSeconds);
	}
	
	/**
	 * Returns a list of layer formats matching the layer for each image.
	 * 
	 * @return A list of layer formats.
	 */
	public String[] getLayerFormats()
	{
		// There is no null check here: if the formats slot is missing this throws
		// NullPointerException, unlike getLayerImages, which returns null.
		return ((StringListType) getStruct().get(
			FIELD_LAYER_FORMATS)).toStringArray();
	}

	/**
	 * Sets a list of layer formats matching the layer for each image.
	 * 
	 * @param layerFormats A list of layer formats.
	 */
	public void setLayerFormats(StringListType layerFormats)
	{
		// Stores the list object itself, so later changes to the caller's list change this map's
		// slot too.
		getStruct().put(FIELD_LAYER_FORMATS, layerFormats);
	}
	
	/**
	 * Returns the var ids for the layer's images.
	 * 
	 * @return The array of layer image var ids.
	 */
	public String[] getLayerImages()
	{
		// Returns null, not an empty array, when no layer images are stored.
		String[] varids = null;
		VaridListType v = (VaridListType) getStruct().get(FIELD_LAYER_IMAGES);
		if (v != null) {
			varids = v.toStringArray();
		}
		
		return varids;
	}
	
	/**
	 * Sets the var ids for the layer's images.
	 * 
	 * @param imageIds The layers image var ids.
	 */
	public void setLayerImages(VaridListType imageIds)
	{
		// The image ids are expected to line up by index with the layer formats.
		getStruct().put(FIELD_LAYER_IMAGES, imageIds);
	}
	
	/**
	 * Returns a list of the map objects (some in the map and maybe some not).
	 * 
	 * @return The var ids for the map objects and possibly some non-map
	 * objects.
	 */
	public VaridListType getMapObjects()
	{
		// The list may include ids that are not drawn on the map, so do not treat its size as the
		// count of placed objects.
		return (VaridListType) getStruct().get(FIELD_MAP_OBJECTS);
	}

	/**
	 * Sets the var ids for the map objects (some in the map and maybe some not).
	 * 
	 * @param mapObjectIds The var ids for the map objects and possibly some
	 * non-map objects.
	 */
	public void setMapObjects(VaridListType mapObjectIds)
	{
		getStruct().put(FIELD_MAP_OBJECTS, mapObjectIds);
	}
	
	/**
	 * Returns the labels for the map objects.
	 * 
	 * @return The label for the map objects.
	 */
	public NlsStringListType getMapObjectLabels()
	{
		// The labels, X positions and Y positions are expected to line up by index with the map
		// objects list.
		return (NlsStringListType) getStruct().get(FIELD_MAP_OBJECT_LABELS);
	}
	
	/**
	 * Sets the labels for the map objects.
	 * 
	 * @param labels The label for the map objects.
	 */
	public void setMapObjectLabels(NlsStringListType labels)
	{
		getStruct().put(FIELD_MAP_OBJECT_LABELS, labels);
	}
	
	/**
	 * Returns the x position for the map object.
	 * 
	 * @param objectIndex The map object number.
	 * @return The x position for the map object.
	 */
	public int getMapObjectX(int objectIndex)
	{
		// Reads a separate per-object slot such as "mapobjects_x_3", not an entry of the list that
		// getMapObjectX() returns.
		return getStruct().getInt(FIELD_MAP_OBJECTS_X + "_" + objectIndex);
	}
	
	/**
	 * Returns the y position for the map object.
	 * 
	 * @param objectIndex The map object number.
	 * @return The y position for the map object.
	 */
	public int getMapObjectY(int objectIndex)
	{
		return getStruct().getInt(FIELD_MAP_OBJECTS_Y + "_" + objectIndex);
	}

	/**
	 * Returns the x positions for the map objects.
	 * 
	 * @return The x positions for the map objects.
	 */
	public NumberListType getMapObjectX()
	{
		// Returns the whole list stored under the base slot name; this is a different slot from
		// the per-index getter.
		return (NumberListType) getStruct().get(FIELD_MAP_OBJECTS_X);
	}
	
	/**
	 * Returns the y positions for the map objects.
	 * 
	 * @return The y positions for the map objects.
	 */
	public NumberListType getMapObjectY()
	{
		return (NumberListType) getStruct().get(FIELD_MAP_OBJECTS_Y);
	}
	
	/**
	 * Sets the x positions for the map objects.
	 * 
	 * @param objectX The map object x positions.
	 */
	public void setMapObjectX(NumberListType objectX)
	{
		// Only the list slot is set here; the per-index slots read by getMapObjectX(int) are left
		// unchanged.
		getStruct().put(FIELD_MAP_OBJECTS_X, objectX);
	}
	
	/**
	 * Sets the y positions for the map objects.
	 * 
	 * @param objectY The map object y positions.
	 */
	public void setMapObjectY(NumberListType objectY)
	{
		getStruct().put(FIELD_MAP_OBJECTS_Y, objectY);
	}
}
