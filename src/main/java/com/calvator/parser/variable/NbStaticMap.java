package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;

/**
 * A map drawn over a fixed background image (a map image file object) as its one layer.
 */
public class NbStaticMap extends NbMap
{
    private static final String NEW_VARID = "nbStaticMap_*";
    private static final String CLASSPATH = "/nbMap/nbStaticMap";

    public NbStaticMap()
    {
    }

    /**
     * A new map of the given size. With an image file object id, that image (of the given format)
     * is the map's one layer; without one, the map has no layer.
     */
    public NbStaticMap(String label, String imageId, String imageFormat, int width, int height)
    {
        super(NEW_VARID, CLASSPATH);
        setLabel(label);
        setWidth(width);
        setHeight(height);
        // Without an image id, no layer count, images or formats are set.
        if (imageId != null) {
            setNumLayers(1);
            VaridListType images = new VaridListType();
            images.add(new VaridType(imageId));
            setLayerImages(images);
            // The image and format lists run in parallel, so the format at each index belongs to
            // the image at the same index.
            StringListType formats = new StringListType(1);
            // A null imageFormat is stored as given; it is not checked.
            formats.add(new StringType(imageFormat));
            setLayerFormats(formats);
        }
    }
}
