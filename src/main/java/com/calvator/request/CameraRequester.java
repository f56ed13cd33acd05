package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.Variable;

public class CameraRequester extends MassConfigSetRequester
{
	private String _encId;
	
	public CameraRequester(Host host, String encId)
	{
		super(host);
		_encId = encId;
	}

	protected String getXMLQuery()
	{
		// The enclosure id is put into the query three times: camera filter, audio filter and the
		// final id query that fetches the enclosure label.
		return
			"<variable-query><result-filter><incmeta/></result-filter>" +
			"<type-class-query class=\"nbCamera\"><metadata slotid=\"nbEncID\">" + 
			"<varid-val>" +
			_encId +
			"</varid-val></metadata><incmeta slotid=\"nbCameraMotionCap\"/>" +
			"<incmeta slotid=\"nbCameraMotionID\"/></type-class-query>" +
			"<type-class-query class=\"nbCamMotSnr\"></type-class-query>" +
			"<type-class-query class=\"nbAudioIn\"><metadata slotid=\"nbEncID\">" + 
			"<varid-val>" +
			_encId +
			"</varid-val></metadata></type-class-query>" +
			"<type-class-query class=\"nbCaptureLimit\"/>" +
			"<result-filter><incmeta slotid=\"nbEncID\" follow-slot=\"yes\"/>" +
      "<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/><incmeta/></result-filter>" +
			"<type-class-query class=\"nbButton\"/>" +
		  "<type-class-query class=\"nbSwitch\"/>" +
		  "<result-filter><incmeta slotid=\"nbLabel\"/></result-filter>" + 
		  "<id-query varid=\"" +
			_encId +
			"\"/></variable-query>";
	}
	
	/**
	 * Returns the NbCamera object that is associated with this CameraRequester.
	 * 
	 * @return the NbCamera object that is associated with this CameraRequester.
	 */
	public NbCamera getCamera()
	{
		VariableSet vars = getVariableSet();
    for(int cnt = 0; cnt < vars.getVariableSize(); cnt++)
    {
      Variable var = vars.getVariable(cnt);
      if(var instanceof NbCamera)
      {
        // Returns the first camera in set order; null if the enclosure has none.
        return (NbCamera)var;
      }
    }
		return null;
	}

  /**
   * Returns the class type of the given column in the mass configuration
   * panel. This requester has no columns, so null is returned.
   * @param col Specifies the column number for which the class is needed
   * @return null
   */
  public Class getColumnClass(int col)
  {
    // No columns are shown, so all column methods return null or 0.
    return null;
  }

  /**
   * Returns the value of the given column in the current line. This requester
   * has no columns, so null is returned.
   * @param isQueried True if the variables have been queried successfully
   * @return null
   */
  public Object getColumnValue(int col, boolean isQueried)
  {
    return null;
  }

  /**
   * Returns the names of the columns in this matrix. Each column requester
   * will extract information from this.
   */
  public String[] getMassConfigColumnNames()
  {
    return null;
  }

  /**
   * Returns the number of visible columns in the matrix.
   * @return int Number of visible columns
   */
  public int getVisibleColumnCount()
  {
    return 0;
  }  
}
