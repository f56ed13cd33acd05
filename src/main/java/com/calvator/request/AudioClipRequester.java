package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbAudioClipFileObj;
import com.calvator.parser.variable.Variable;

/**
 * Class used to get audio clip settings from the appliance.
 */
public class AudioClipRequester extends MassConfigSetRequester
{
	/**
	 * Public constructor that instantiates this class.
	 * 
	 * @param host the Host object.
	 */
	public AudioClipRequester(Host host)
	{
		super(host);
		// Lets the query still succeed when the appliance does not know one of the queried type
		// classes, for example nbFileObjCapabilities.
		setIgnoreBadClassError(true);
	}
	
	/**
	 * @see com.calvator.request.MassConfigSetRequester#handleLegacyBot
	 */
	protected void handleLegacyBot()
	{
		// Do Nothing
	}
	
	/**
	 * Returns the XML query needed to get the audio clip information from
	 * the appliance.
	 * 
	 * @return the XML query.
	 */
	protected String getXMLQuery()
	{
		return "<variable-query incnewlist=\"yes\"><result-filter inctypeflags=\"yes\">"
				+ "<incmeta/></result-filter><type-class-query class=\"nbAudioClipFileObj\"/>"
				+ "<type-class-query class=\"nbFileObjCapabilities\"/></variable-query>";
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
	 * Returns the Object value for the column.
	 * 
	 * @param column the column.
	 * @param success true if the csv request was successful; false otherwise.
	 * 
	 * @return the Object value for the column.
	 */
	public Object getColumnValue(int column, boolean success)
	{
		int count = 0;
		
		/* If successful */
		if(success)
		{
			/*
			 * Get all of the audio clips and count them. If the audio clips are not
			 * null then count them.
			 * If the number of audio clips is greater than zero then subtract one
			 * from the count.
			 */
			Variable [] clips = getVariableSet().getVariableArray(NbAudioClipFileObj.class);
			if( clips != null )
			{
				// The count is one less than the number of clip variables, so 3 returned clips
				// show as "2"; an empty array stays 0 and a null array also gives 0.
				count = clips.length;
				if( count > 0 )
				{
					count --;
				}
			}
		}
		
		// Always returns a String, "0" when the request failed, so the cell never shows an empty
		// value.
		return count + "";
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
}
