package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbAudioIn;
import com.calvator.parser.variable.NbCamera;

import java.util.ArrayList;

/**
 * Class used to configure a camera in the OWL.
 */
public class CameraWriteRequester extends MassConfigWriteRequester
{
	private NbCamera camera;
	
	private ArrayList camAttrsList = new ArrayList();
	
	private NbAudioIn mic;
	
	private ArrayList audioAttrsList = new ArrayList();
	
	/**
	 * Public constructor that instantiates this class.
	 * 
	 * @param host the Host object.
	 */
	public CameraWriteRequester(Host host)
	{
		super(host);
	}
	
	/**
	 * Adds the camera configuration to whether the camera is private or virtual.
	 * 
	 * @param cam the camera to configure.
	 * @param slot the slot to write.
	 */
	public void add(NbCamera cam, String slot)
	{
		getVariableWrite().add(cam, slot);
		camera = cam;
		// The camera and slot list are remembered so applyToNewSource can replay the same slots
		// onto another camera.
		camAttrsList.add(slot);
	}
	
	/**
	 * Adds the audio configuration so that the audio configuration is kept the same.
	 * 
	 * @param audio the audio to configure.
	 * @param slot the slot to write.
	 */
	public void add(NbAudioIn audio, String slot)
	{
		getVariableWrite().add(audio, slot);
		// Only the last audio added is kept; its values are copied in applyToNewSource.
		mic = audio;
		audioAttrsList.add(slot);
	}
	
	/** 
	 * clears the old meta add list and inserts the config of a new source NbCamera 
	 * and NbAudioIn into the meta add list.
	 * 
	 * @param cam NbCamera object
	 * @param audio NbAudioIn object
	 */
	public void applyToNewSource(NbCamera cam, NbAudioIn audio)
	{
	  // TO-DO : Don't construct a new NbAudioIn, just get a reference to
	  // the newly configured NbAudioIn and set its values
		// clear the old variables and slots
		_varWrite.clearMetaAddList();
		
		// append only the audio slots configured by the user. 
		// clear old audio slots and clear the audioAttrsList.
		NbAudioIn newAudio = new NbAudioIn(audio);
    ArrayList newAttrsList = new ArrayList();
		for( int cnt = 0; cnt < audioAttrsList.size(); cnt++ )
		{
		  String slot = (String) audioAttrsList.get(cnt);
      // Values come from the previously added mic, so add(NbAudioIn, ...) must have been called
      // before if audio slots exist.
      newAudio.put( slot, mic.get( slot ) );
      newAttrsList.add( slot );
		}
		// The list is cleared before re-adding because add() appends to it again; newAttrsList
		// holds the copy.
		audioAttrsList.clear();
		
		// now add only those audioSlots that were in the audioAttrsList into the add list again.
		for( int cnt=0; cnt < newAttrsList.size(); cnt++ )
		{
			String slot = (String) newAttrsList.get( cnt );
			add( newAudio, slot );
		}
		
		// append only the slots configured by the user for the camera. 
		// clear old slots and clear the camAttrsList.
		NbCamera newCamera = new NbCamera( cam );
		newAttrsList.clear();
		for( int cnt = 0; cnt < camAttrsList.size(); cnt++ )
		{
		  String slot = (String) camAttrsList.get( cnt );
      // Values come from the earlier camera; the new camera keeps its other settings from cam.
      newCamera.put( slot, camera.get( slot ) );
      newAttrsList.add( slot );
		}
		camAttrsList.clear();
		
		// now add only those camSlots that were in the camAttrsList into the add list again.
		for( int cnt = 0; cnt < newAttrsList.size(); cnt++ )
		{
			String slot = (String) newAttrsList.get( cnt );
			add( newCamera, slot );
		}
	}
	
	/**
	 * Create a copy of this requester and points it to given host.
	 * 
	 * @param host Host that will receive the configuration
	 * @return A new MassConfigRequester identical to this
	 */
	public MassConfigWriteRequester cloneRequester(Host host)
	{
		CameraWriteRequester retval = new CameraWriteRequester(host);
		retval._varWrite = cloneVariableWrite(_varWrite);
		// The slot lists and mic are copied so applyToNewSource on the clone can replay the same
		// slots.
		retval.camera = camera;
		retval.camAttrsList = new ArrayList(camAttrsList);
		retval.mic = mic;
		retval.audioAttrsList = new ArrayList(audioAttrsList);
		retval.setRequestKey(getRequestKey());	
    return retval;
	}	
}
