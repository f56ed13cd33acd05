package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAudioIn;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.Variable;

/**
 * CameraListRequester is a class that subclasses MassConfigSetRequester. It allows
 * the developer to request a list all the cameras on an appliance.
 * 
 *  <pre>
 * The default call for CameraListRequester:
 * 
 * Query :
 * <variable-query>
 * <result-filter>
 * <incmeta/>
 * </result-filter>
 * <type-class-query class="nbCamera"/>
 * <result-filter>
 * <incmeta/>
 * </result-filter>
 * <type-class-query class="nbEnclosure"/>
 * <type-class-query class="nbAudioIn"/>
 * </variable-query>
 * </pre>
 */
public class CameraListRequester extends MassConfigSetRequester
{
  /**
   * One entry only, matching the single visible column.
   */
  private static final String[] columnNames =
  {
    NLS.getString("massconfig.owl.numCameras")
  };
  
	/**
	 * Public constructor that instantiates this class.
	 * 
	 * @param host the Host object.
	 */
	public CameraListRequester(Host host)
	{
		super(host);
	}

	/**
	 * Runs this Camera Requester. Provides a list of cameras that are
	 * connected to the bot. If the camera is attached to an encl, then the
	 * label for that camera will be the label of the encl.
	 */
	public void run()
	{
		// Labels are rewritten only after the base query has filled the variable set, and only
		// when it succeeded.
		super.run();
		
		// Change the label for all cameras and audios that have encl's to encl label.
		if(isSuccess())
		{
			VariableSet set = getVariableSet();
			for(int i = 0; i < set.getVariableSize(); i++)
			{
				Variable var = set.getVariable(i);
				if(var instanceof NbCamera )
				{
					// For this Camera get the Encl Id and find 
					// corresponding Label and set that label to this 
					// Camera's label.
					NbCamera cam = (NbCamera)var;
					// If no variable has the enclosure id, the label is set to null.
					cam.setDisplayLabel(getEnclosure(cam.getEnclosureId()));
				}
				else if( var instanceof NbAudioIn )
				{
					// For this Audio get the Encl Id and find 
					// corresponding Label and set that label to this 
					// Audio's label.
					NbAudioIn audio = (NbAudioIn)var;
					audio.setDisplayLabel(getEnclosure(audio.getEnclosureId()));
				}
			}
		}
	}

	/**
	 * Returns the XML query needed to get the list of cameras from the 
	 * appliance.
	 * 
	 * @return the XML query.
	 */
	protected String getXMLQuery()
	{
		// The nbEnclosure variables are queried only so that getEnclosure can find their labels by
		// id.
		return "<variable-query><result-filter><incmeta/></result-filter>"
 			   	+ "<type-class-query class=\"nbCamera\"/><result-filter><incmeta/>"
 			   	+ "</result-filter><type-class-query class=\"nbEnclosure\"/>"
 			   	+ "<type-class-query class=\"nbAudioIn\"/></variable-query>";
	}

	/**
	 * Returns the enclosure label based on the enclosure id.
	 * 
	 * @param encId the enclosure id.
	 * 
	 * @return the enclosure label.
	 */
	private String getEnclosure(String encId)
	{
		VariableSet set = getVariableSet();
		for(int i = 0; i < set.getVariableSize(); i++)
		{
			Variable var = set.getVariable(i);

			// Found the enclosure.
			if(var.getId().equals(encId))
			{
				return var.getLabel();
			}
		}

		// Null when no variable in the set has the given id.
		return null;
	}

	/**
	 * Returns the class for the column.
	 * 
	 * @param column the column number.
	 * 
	 * @return the class for the column.
	 */
	public Class getColumnClass(int column)
	{
		return MassConfigSetRequester.CenteredString.class;
	}
	
	/**
	 * Returns the number of cameras in this appliance
	 * 
	 * @return Number of cameras in the variable set
	 */
	private int getCameraCount()
	{
	  int camCount = 0;
    VariableSet vars = getVariableSet();
    for(int cnt = 0; cnt < vars.getVariableSize(); cnt++)
    {
      Variable var = vars.getVariable(cnt);
      if(var instanceof NbCamera)
      {
      	camCount++;
      }
    }
    
    return camCount;
	}
	
	/**
	 * Returns the Object value for the column.
	 * 
	 * @param column the column.
	 * @param success true if the csv request was successful; false otherwise.
	 * 
	 * @return the Object value for the column.
	 */
	public Object getColumnValue(int column, boolean success)
	{
    // If unsuccessful connecting to the appliance, return empty string
    if(!success)
    {
      // A failed connection shows an empty cell rather than "0", unlike the audio clip count.
      return "";
    }
    
    return getCameraCount() + "";
	}
	
  /**
   * Returns the names of the columns in this matrix. Each column requester
   * will extract information from this.
   */
  public String[] getMassConfigColumnNames()
  {
    return columnNames;
  }

	/**
	 * Returns the number of visible columns in the matrix.
	 * 
	 * @return the number of visible columns in the matrix.
	 */
	public int getVisibleColumnCount()
	{
		return 1;
	}	

  /**
   * Returns an explanation for why the row is not allowable for the row.
   * @return Explanation for why row is not allowed
   */
  public String getRowUnallowedReason()
  {
    // If no cameras, return reason
    if(getCameraCount() < 1)
    {
      // A device with no cameras gets this reason before any reason from the superclass.
      return NLS.getString("massconfig.owl.devHasNoCameras");
    }
    
    return super.getRowUnallowedReason();
  }

 /**
   * Returns true if this host can be selected in the mass configuration panel. 
   * @return True if the host is allowed to be selected; false otherwise.
   */
  public boolean isRowSelectable()
  {
    // If the device has one or more cameras then return true
    if(getCameraCount() >= 1)
    {
      return true;
    }
    
    return false;
  }
}
