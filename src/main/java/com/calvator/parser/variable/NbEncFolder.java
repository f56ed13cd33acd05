/*
 * Represents an enclosure folder whose icon, label, title, description and feature flags sit in
 * the variable's struct. Two built-in folders, one for hawk sensor pods and one for owl camera
 * pods, are built by the factory methods through the private constructor. The public no-argument
 * constructor leaves the struct to be filled elsewhere. The getters read struct fields, and
 * contains decides which folder an enclosure belongs to, so the folder ids set here must match the
 * ids it compares.
 */
package com.calvator.parser.variable;

import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;

public class NbEncFolder extends Variable implements NbIconable {

    private static final String FIELD_DESC = "desc";
    
    private static final String FIELD_HAS_CAMERA = "hascamera";
    
    private static final String FIELD_HAS_RACKACCESS = "hasrackaccess";
    
    private static final String FIELD_ICON = "icon";
    
    private static final String FIELD_LABEL = "label";
    
    private static final String FIELD_SNMP = "hasSNMP";
    
    private static final String FIELD_IPMI = "hasIPMI";
    
    private static final String FIELD_TITLE = "title";

    private static final String IMAGE_DIRECTORY = "/menu-images/";

    /**
     * Ids of the two built-in folders; contains also matches against these ids for enclosures that
     * name no folder.
     */
    private static final String CAMERA_POD_ID = "nbEncFolder_CameraPod";

    private static final String SENSOR_POD_ID = "nbEncFolder_SensorPod";
    
    /**
     * Index 0 holds the hawk folder and index 1 the owl folder.
     */
    public static NbEncFolder[] createHawkAndOwlFolders() {
        NbEncFolder[] folders = new NbEncFolder[2];
        folders[0] = createHawkFolder();
        folders[1] = createOwlFolder();
        return folders;
    }

    public static NbEncFolder createHawkFolder() {
        return new NbEncFolder(SENSOR_POD_ID, "/com/calvator/plugins/config/images/hawk.png", NLS
                .getString("config.hawk"), NLS.getString("config.hawk.title"), NLS.getString("config.hawk.desc"), false);
    }

    public static NbEncFolder createOwlFolder() {
        return new NbEncFolder(CAMERA_POD_ID, "/com/calvator/plugins/config/images/owl.png", NLS.getString("config.owl"),
                NLS.getString("config.owl.title"), NLS.getString("config.owl.desc"), true);
    }

    /**
     * Label, title and description are wrapped as NlsStringType, so getRawLabel takes its
     * nls-string branch. The SNMP, IPMI and rack-access flags are not set here.
     */
    private NbEncFolder(String id, String icon, String label, String title, String desc, boolean hasCamera) {
        super(id, "/nbEncFolder");
        StructType struct = new StructType();
        struct.setString(FIELD_ICON, icon);
        struct.put(FIELD_LABEL, new NlsStringType(label));
        struct.put(FIELD_TITLE, new NlsStringType(title));
        struct.putBool(FIELD_HAS_CAMERA, hasCamera);
        struct.put(FIELD_DESC, new NlsStringType(desc));
        setValue(struct);
    }
    
    public NbEncFolder() {
    }
    
    public String getDescription() {
        return getStruct().getStringValue(FIELD_DESC);
    }

    public boolean hasCamera() {
        return getStruct().getBoolean(FIELD_HAS_CAMERA);
    }

    /**
     * A folder is shown when either the SNMP flag or the IPMI flag is true.
     */
    public boolean showFolder() {
        return hasSNMP() || hasIPMI();
    }

    public boolean hasSNMP() {
        return getStruct().getBoolean(FIELD_SNMP);
    }
    
    public boolean hasIPMI() {
        return getStruct().getBoolean(FIELD_IPMI);
    }

    public boolean hasRackAccess() {
        return getStruct().getBoolean(FIELD_HAS_RACKACCESS);
    }
    
    /**
     * Full resource paths under /com/calvator/ are returned unchanged; a bare name such as x.png
     * becomes /menu-images/x.png.
     */
    public String getIconName() {
        String icon = getStruct().getStringValue(FIELD_ICON);
        if(icon.startsWith("/com/calvator/"))
        {
            return icon;
        }
        else
        {
            return IMAGE_DIRECTORY + icon;
        }
    }

    public String getLabel() {
        return getStruct().getStringValue(FIELD_LABEL);
    }

    /**
     * Remove ONLY language tags, not any other %{| | | | } type tags.
     */
    public String getRawLabel() {
        String label = null;
        // Only nls-string labels are unwrapped. A raw value such as %{|abc|} starts with %{| and
        // ends with }, so its first three and last two characters are dropped, giving abc. Other
        // types use the plain string value.
        DataType d = getStruct().get(FIELD_LABEL);
        String type = d.getType();
        if (type.equalsIgnoreCase("nls-string")) {
            label = ((NlsStringType) d).getRaw();
            if (label.startsWith("%{|") && label.endsWith("}")) {
                label = label.substring(3, label.length() - 2);
            }
        } else {
            label = getStruct().getStringValue(FIELD_LABEL);
        }
        return label;
    }
    
    public String getTitle() {
        return getStruct().getStringValue(FIELD_TITLE);        
    }
    
    /**
     * An explicit nbEncFolderID on the enclosure takes precedence. Without one, an owl enclosure
     * belongs to the camera pod folder and a hawk enclosure to the sensor pod folder; any other
     * enclosure belongs to no folder.
     */
    public boolean contains(NbEnclosure enc) {
        VaridType folderId = (VaridType) enc.get("nbEncFolderID");
        if (folderId != null) {
            return getId().equals(folderId.getStringValue());
        } else if (enc.isOwl()) {
            return getId().equals(CAMERA_POD_ID);
        } else if (enc.isHawk()) {
            return getId().equals(SENSOR_POD_ID);
        }
        return false;
    }
    
    /**
     * Get the name of the icon file for the web client. 
     */
    public String getWebClientIconName() {
        return null;
    }

}
