package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbEnclosure;

public class MassConfigEnclosureLabelRequester extends EnclosureRequester
  {
    /**
     * Column order here must match the case numbers in getColumnValue.
     */
    private static final String[]  columnNames  = new String[] {NLS.getString("plugin.massconfig.podType"),  //$NON-NLS-1$
                                                                NLS.getString("plugin.massconfig.podLabel")};  //$NON-NLS-1$
    private String _nbEncId;

    public MassConfigEnclosureLabelRequester(Host host, String nbEncId)
      {
        super(host, nbEncId);
        _nbEncId = nbEncId;
        setRequestKey(_nbEncId);
      }

    @Override
    public Class getColumnClass(int column)
      {
        return MassConfigSetRequester.CenteredString.class;
      }

    @Override
    public Object getColumnValue(int column, boolean success)
      {
        if(!success)
          return ""; //$NON-NLS-1$
        NbEnclosure enclosure = getEnclosure();
        if(enclosure == null)
          return NLS.getString("sensor.na");  //$NON-NLS-1$
        switch(column){
        	case 0:
          {
            //pod type
            String temp = enclosure.getProductString("type");
            // An integrated pod with no type is labelled by whether a camera was returned in this
            // query.
            if(temp == null && enclosure.isIntegrated()){
              // Integrated pod: label it by whether it has a camera
              if(getVariable(NbCamera.class) != null){
                temp = NLS.getString("plugin.massconfig.podType.intCam");  //$NON-NLS-1$
              }else{
                temp = NLS.getString("plugin.massconfig.podType.intSensor");  //$NON-NLS-1$
              }
            } else if (temp == null || temp.length() == 0 ) {
              temp = enclosure.getClassLabel ();
            }
            return temp;
          }
        	case 1:
            		return enclosure.getLabel();
            default:
            	return null;
        }
      }

      /**
       * @see com.calvator.request.MassConfigRequester#getMassConfigColumnNames()
       */
      @Override
      public String[] getMassConfigColumnNames()
      {
        return columnNames;
      }

      /**
       * @see com.calvator.request.MassConfigRequester#getVisibleColumnCount()
       */
      @Override
      public int getVisibleColumnCount()
      {
        return columnNames.length;
      }
      /**
      * Returns true indicating that this row is removable or not, this method
      * is overided by the subclass based on the implementation.
      */
     @Override
     public boolean isRowSelectable()
     {
    	 boolean rc = false;
    	 NbEnclosure enclosure = getEnclosure();
    	 if(enclosure !=null){
    		 if(enclosure.isIntegrated()){
    			 if(getVariable(NbCamera.class) == null){
    				 // If enclosure is just sensor , return false
    				 rc = false;
    			 }else{
    				 // If enclosure is camera then return true
    				 rc  = true;
    			 }
    		 }else{
    			 // If enclosure is not integrated return true
    			 rc = true;
    		 }
    	 }
   	 
   	 return rc;
     }
     
     /**
      * Returns the string indicating the reason for not removing this column 
      * from massconfig operation
      * @return String 
      */
     @Override
     public String getRowUnallowedReason()
     {
     	// The only case this message is shown for is an integrated sensor-only pod, though it is
     	// also returned for a missing enclosure.
     	return NLS.getString("plugin.massconfig.podType.integrated"); 
     }

      /**
       * @see com.calvator.request.MassConfigRequester#getXMLQuery()
       */
      @Override
      protected String getXMLQuery()
      {
        // The enclosure id is put into the query as is, in five places; this fetches the enclosure
        // and the ports, camera, audio and alert profile variables that hang off it.
        String retval =
        "<variable-query>" + //$NON-NLS-1$
          "<result-filter inctypeflags=\"yes\"><incmeta slotid=\"nbEncFolderID\" follow-slot=\"yes\"/><incmeta/></result-filter>" +  //$NON-NLS-1$
          "<id-query varid=\"" + _nbEncId + "\"/>" +  //$NON-NLS-1$ //$NON-NLS-2$
          "<type-class-query class=\"nbDINPort\"><metadata slotid=\"nbEncID\"><varid-val>" + _nbEncId + "</varid-val></metadata></type-class-query>" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          "<type-class-query class=\"nbCamera\"><metadata slotid=\"nbEncID\"><varid-val>" + _nbEncId + "</varid-val></metadata></type-class-query>" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          "<type-class-query class=\"nbAudioIn\"><metadata slotid=\"nbEncID\"><varid-val>" + _nbEncId + "</varid-val></metadata></type-class-query>" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          "<type-class-query class=\"nbAudioOut\"><metadata slotid=\"nbEncID\"><varid-val>" + _nbEncId + "</varid-val></metadata></type-class-query>" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          "<type-class-query class=\"nbDINSensorType\"/>" + //$NON-NLS-1$
          "<result-filter><incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/><incmeta/></result-filter>" + //$NON-NLS-1$
          "<type-class-query class=\"nbSwitch\"/>" + //$NON-NLS-1$
          "<type-class-query class=\"nbButton\"/>" + //$NON-NLS-1$
          "<type-class-query class=\"nbIPMIEnclosure\"/>" + //$NON-NLS-1$
          "<result-filter><incmeta slotid=\"nbLabel\"/><incmeta/></result-filter>" + //$NON-NLS-1$
          "<type-class-query class=\"nbAlertProfile\"/>" +   //$NON-NLS-1$
        "</variable-query>"; //$NON-NLS-1$
        return retval;
      }

  }
