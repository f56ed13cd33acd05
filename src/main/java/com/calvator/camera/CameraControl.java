/*
 * Drives a network camera through Apache Axis web-service stubs and reads its device-description
 * XML. The two-argument constructor rewrites the camera URL to a chosen port and builds
 * positioning, lens and script stubs. The pan/tilt, lens and script methods send one request each,
 * skip the call while their stub is null, and print a message on RemoteException. Each pan/tilt or
 * lens command records its kind in type, so a later executeStop() stops that same motion. The
 * analytics methods build a fresh analytics stub from a URL on every call, while parseXML copies
 * selected description elements into a status object through the inner SAX handler and
 * isElementOfInterest.
 */
package com.calvator.camera;

import com.apc.isxc.util.XmlUtils;
import com.calvator.parser.variable.NbUPnPStatus;
import com.meldavik.AvailabilityList;
import com.meldavik.Behavior;
import com.meldavik.BehaviorIdList;
import com.meldavik.CameraConfiguration_BindingStub;
import com.meldavik.CameraConfiguration_ServiceLocator;
import com.meldavik.LensControl_BindingStub;
import com.meldavik.LensControl_ServiceLocator;
import com.meldavik.MeldavikConfiguration_BindingStub;
import com.meldavik.MeldavikConfiguration_ServiceLocator;
import com.meldavik.PositioningControl_BindingStub;
import com.meldavik.PositioningControl_ServiceLocator;
import com.meldavik.ProfileList;
import com.meldavik.ProfileSummary;
import com.meldavik.Script;
import com.meldavik.ScriptControl_BindingStub;
import com.meldavik.ScriptControl_ServiceLocator;
import com.meldavik.ScriptList;
import com.meldavik.ScriptQuery;
import com.meldavik.Velocity;
import com.meldavik.VideoAnalytics_BindingStub;
import com.meldavik.VideoAnalytics_ServiceLocator;
import com.meldavik.Xyz;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;

import org.apache.axis.AxisFault;
import org.apache.axis.types.UnsignedInt;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance per camera; the stub fields are set only by the two-argument constructor, and the
 * public pan/tilt, lens and script methods do nothing while the matching stub is null.
 */
public class CameraControl {
	private final int xspeedFactor=3;
	private final int yspeedFactor=2;
	/**
	 * Rotation speeds that cameraPanTiltCommand sends: speedX for pan (x), speedY for tilt (y),
	 * negated for left and down.
	 */
	private final int speedX=12000;
	private final int speedY=4000;
	
	/* Camera orientation commands **/
	public static final int PTZ_UP_LEFT = 1;	
	/**
	 * The codes form a 3x3 keypad grid: rows 1-3 are up, 4-6 the middle row with STOP at 5, and
	 * 7-9 are down.
	 */
	public static final int PTZ_UP = 2;
	public static final int PTZ_UP_RIGHT = 3;
	public static final int PTZ_LEFT =4;
	public static final int PTZ_STOP = 5;
	public static final int PTZ_RIGHT = 6;
	public static final int PTZ_DOWN_LEFT = 7;
	public static final int PTZ_DOWN = 8;
	public static final int PTZ_DOWN_RIGHT = 9;
	
	
	/**
	 * Iris, focus and zoom codes go to the lens service unchanged as unsigned ints; 0 means stop
	 * in all three sets.
	 */
	public static final int IRIS_OPEN = 2;
	public static final int IRIS_CLOSE = 1;
	public static final int IRIS_STOP = 0;
	
	public static final int FOCUS_OUT = 2;
	public static final int FOCUS_IN = 1;
	public static final int FOCUS_STOP = 0;
	
	public static final int ZOOM_OUT = 1;
	public static final int ZOOM_IN = 2;
	public static final int ZOOM_STOP = 0;
	
	/**
	 * Motion kinds stored in type so that executeStop() knows which STOP code to send.
	 */
	public static final int TYPE_PTZ = 0;
	public static final int TYPE_ZOOM = 1;
	public static final int TYPE_FOCUS = 2;
	public static final int TYPE_IRIS = 3;
	
	/**
	 * Read only by getCameraInfo; set only by the single-argument constructor.
	 */
	String ip;
	
	/**
	 * Each stub is kept with its endpoint string, which the error messages print.
	 */
	PositioningControl_BindingStub positioningControlClient1=null;
	String positionControlDevice1=null;
	
	LensControl_BindingStub lensControlClient1=null;
	String lensControlDevice1=null;
	
	ScriptControl_BindingStub scriptControlClient1=null;
	String scriptControlDevice1=null;
	
	/**
	 * Not set by either constructor; getAnalyticsBehaviors and executeAnalytics replace it on each
	 * call.
	 */
	VideoAnalytics_BindingStub controlClient1=null;
	
	/**
	 * type starts as TYPE_PTZ, so executeStop() before any command sends a pan/tilt stop.
	 */
	int command=PTZ_STOP;
	int type=TYPE_PTZ;
    
	
	/**
	 * Builds no stubs, so the pan/tilt, lens and script methods do nothing on this instance; only
	 * getCameraInfo uses ip.
	 */
	public CameraControl(String ip) {
		this.ip=ip;
	}
	
    /**
     * Replaces the port in url with port and appends a service path for each stub; a null url
     * leaves all three stubs null.
     */
    public CameraControl(String url, int port) {
        if (url != null) {
        	// Without any colon (for example "cam"), url keeps no scheme, new URL throws
        	// MalformedURLException, and all stubs stay null.
        	int index = url.indexOf(":");
        	if (index != -1) {
        		String part1 = url.substring(0,index);
        		if (part1.equals("http")) {       		
        			index = url.indexOf(":",index+1);
        			if (index != -1) {
        				url = url.substring(0,index+1)+port;
        			}	
        		}
        		else {
        			url ="http://"+url;
        			index = url.indexOf(":",index+7);
        			if (index != -1) {
        				url = url.substring(0,index+1)+port;
        			}
        		}
        	}
        	
    		// Each stub is built in its own try, so a failure leaves only that stub null and the
    		// others usable.
    		PositioningControl_ServiceLocator positioningControlService1 = new PositioningControl_ServiceLocator();
    		positionControlDevice1=url+"/control/PositioningControl-1";
    		try {
    			URL positioningControlDeviceAddr1=new URL(positionControlDevice1);
    			positioningControlClient1 = new PositioningControl_BindingStub(positioningControlDeviceAddr1, positioningControlService1);
    		} catch (AxisFault e) {
    			e.printStackTrace();
    		} catch (MalformedURLException e) {
    			e.printStackTrace();
    		}
    		
    		LensControl_ServiceLocator lensControlService1 = new LensControl_ServiceLocator();
    		lensControlDevice1=url+"/control/LensControl-1";
    		try {
    			URL lensControlDeviceAddr1=new URL(lensControlDevice1);
    			lensControlClient1 = new LensControl_BindingStub(lensControlDeviceAddr1, lensControlService1);
    		} catch (AxisFault e) {
    			e.printStackTrace();
    		} catch (MalformedURLException e) {
    			e.printStackTrace();
    		}
    		
      		ScriptControl_ServiceLocator scriptControlService1 = new ScriptControl_ServiceLocator();
    		scriptControlDevice1=url+"/control/ScriptControl-1";
    		try {
     			URL scriptControlDeviceAddr1=new URL(scriptControlDevice1);
    			scriptControlClient1 = new ScriptControl_BindingStub(scriptControlDeviceAddr1, scriptControlService1);
    		} catch (AxisFault e) {
    			e.printStackTrace();
    		} catch (MalformedURLException e) {
    			e.printStackTrace();
    		}
        }
    }
    
    public void executeScript(String script) {
       	try {
    		if (scriptControlClient1!=null)
    			scriptControlClient1.executeScript(script);
    	} catch (RemoteException e) {
    		System.out.println("couldn't reach camera host at "+scriptControlDevice1);
    	}
    }
    
    public void setScript(String script) {
       	try {
    		if (scriptControlClient1!=null)
    			scriptControlClient1.endScript(script);
    	} catch (RemoteException e) {
    		System.out.println("couldn't reach camera host at "+scriptControlDevice1);
    	}
    }
    
    public void deleteScript(String script) {
       	try {
    		if (scriptControlClient1!=null)
    			scriptControlClient1.deleteScript(script);
    	} catch (RemoteException e) {
    		System.out.println("couldn't reach camera host at "+scriptControlDevice1);
    	}
    }
    
    /**
     * Only prints the query result and its entry count; nothing is returned or stored.
     */
    public void queryScript() {
       	try {
    		if (scriptControlClient1!=null) {
    			
    			ScriptQuery scriptQuery=new ScriptQuery();
    			ScriptList list=scriptControlClient1.queryScripts(scriptQuery);
    			Script s[]=list.getScripts();
    			System.out.println("script "+" size"+s.length);
    			for (int i=0;i<s.length;i++) {
    				System.out.println("script "+" "+i+" "+s.toString());
    			}
    			System.out.println("script "+" entries "+list.getTotalEntries());

    			System.out.println("script "+" "+list);

    			
    		}
    			
    	} catch (RemoteException e) {
    		System.out.println("couldn't reach camera host at "+scriptControlDevice1);
    	}
    }
     
    public void setCommand(int command) {
    	this.command=command;
    }
    
    /**
     * Stops whichever motion kind the last pan/tilt, zoom, focus or iris command started.
     */
    public void executeStop() {
    	executeStop(this.type);
    }
    
  public void executeStop(int type) {
	  	// An unknown type matches no case, so no request is sent.
	  	switch(type) {
    	case TYPE_PTZ:
    		cameraPanTiltCommand(PTZ_STOP);
    		break;
    	case TYPE_ZOOM:
    		cameraZoomCommand(ZOOM_STOP);
    		break;
    	case TYPE_FOCUS:
    		cameraFocusCommand(FOCUS_STOP);
    		break;
    	case TYPE_IRIS:
    		cameraIrisCommand(IRIS_STOP);
    		break;
    	}
    }
 
  private void positioningControlInfo() {    
	  	Velocity currPosition=new Velocity();
	    try {
	    	currPosition = positioningControlClient1.getPosition();
	    	System.out.println("pos "+currPosition);
		} catch (RemoteException e) {
			e.printStackTrace();
	     } 
  }

    public void cameraIrisCommand(int command) {
    	// type is recorded before the null check, so it changes even when no request can be sent;
    	// the same holds for focus, zoom and pan/tilt.
    	this.type=TYPE_IRIS;
    	try {
    		if (lensControlClient1!=null)
    			lensControlClient1.iris(new UnsignedInt(command));
    	} catch (RemoteException e) {
    		System.out.println("couldn't reach camera host at "+lensControlDevice1);
    	}
     }
    
    public void cameraFocusCommand(int command) {
    	this.type=TYPE_FOCUS;
    	try {
    		if (lensControlClient1!=null)
    			lensControlClient1.focus(new UnsignedInt(command));
    		} catch (RemoteException e) {
    		System.out.println("couldn't reach camera host at "+lensControlDevice1);
    	}
    }

    
    public void cameraZoomCommand(int command) {
    	this.type=TYPE_ZOOM;
    	try {
    		if (lensControlClient1!=null)
    			lensControlClient1.zoom(new UnsignedInt(command));
    	} catch (RemoteException e) {
    		System.out.println("couldn't reach camera host at "+lensControlDevice1);
    	}
    }
    
    /**
     * Sends a pan/tilt velocity with rotation (x, y, 0) and zero translation, the same message
     * shape cameraPanTiltCommand builds from fixed speeds.
     */
    public void setXYZ(int x,int y, int z) {
      	Integer zeroValue=new Integer(0);
    	Integer XValue=new Integer(x);
    	Integer YValue=new Integer(y);
    	
     	Xyz translation=new Xyz(zeroValue,zeroValue,zeroValue);
    	Xyz rotation = new Xyz(XValue, YValue,zeroValue);
    	Velocity setVelocity = new Velocity(translation,rotation);
    	try {
    		   		
	    	if (positioningControlClient1!=null)
	    		positioningControlClient1.setVelocity(setVelocity);
    	} catch (RemoteException e) {
    		System.out.println("couldn't reach camera host at "+positionControlDevice1);
    	}
    }
    
    /**
     * Unlike setXYZ, z is placed in the translation's z component, and the request goes to
     * viewObject with a second argument of 0.
     */
    public void setViewObject(int x,int y, int z) {
      	Integer zeroValue=new Integer(0);
    	Integer XValue=new Integer(x);
    	Integer YValue=new Integer(y);
    	Integer ZValue=new Integer(z);
    	
       	Xyz translation=new Xyz(zeroValue,zeroValue,ZValue);
    	Xyz rotation = new Xyz(XValue, YValue,zeroValue);
    	Velocity setVelocity = new Velocity(translation,rotation);
    	try {
    		   		
	    	if (positioningControlClient1!=null)
	    		positioningControlClient1.viewObject(setVelocity,new UnsignedInt(0L));
    	} catch (RemoteException e) {
    		System.out.println("couldn't reach camera host at "+positionControlDevice1);
    	}
    }
    
    // pans/tilts at a fixed speed in the direction given by one of the PTZ_ commands
    public void cameraPanTiltCommand(int command) 
    {
    	this.type=TYPE_PTZ;
   	
    	Integer zeroValue=new Integer(0);
    	Integer posXValue=new Integer(speedX);
    	Integer posYValue=new Integer(speedY);
    	// Unboxes the Integer, negates it and boxes it again, giving -12000 and -4000.
    	Integer negXValue=new Integer(-posXValue);
    	Integer negYValue=new Integer(-posYValue);
    	
    	Xyz translation=new Xyz(zeroValue,zeroValue,zeroValue);
     	Xyz rotation;
     	
      	// Example: PTZ_UP_LEFT (1) gives rotation (-12000, 4000, 0), which pans left and tilts up
      	// at once.
      	switch(command) {
    	case PTZ_UP_LEFT:
    		rotation = new Xyz(negXValue, posYValue,zeroValue);
    		break;
    	case PTZ_UP:
    		rotation = new Xyz(zeroValue, posYValue,zeroValue);
    		break;
    	case PTZ_UP_RIGHT:
    		rotation = new Xyz(posXValue, posYValue,zeroValue);
    		break;
    	case PTZ_LEFT:
    		rotation = new Xyz(negXValue, zeroValue,zeroValue);
    		break;
    	case PTZ_STOP:
     		rotation = new Xyz(zeroValue, zeroValue,zeroValue);
    		break;
    	case PTZ_RIGHT:
    		rotation = new Xyz(posXValue, zeroValue,zeroValue);
    		break;
    	case PTZ_DOWN_LEFT:
    		rotation = new Xyz(negXValue, negYValue,zeroValue);
    		break;
    	case PTZ_DOWN:
    		rotation = new Xyz(zeroValue, negYValue,zeroValue);
     		break;
    	case PTZ_DOWN_RIGHT:
    		rotation = new Xyz(posXValue, negYValue,zeroValue);
    		break;
    	// Any other code sends zero rotation, the same request as PTZ_STOP.
    	default:
    		rotation = new Xyz(zeroValue, zeroValue,zeroValue);
     		break;
    	
    	}
     	    	
    	Velocity setVelocity = new Velocity(translation,rotation);
    	try {
    		   		
	    	if (positioningControlClient1!=null)
	    		positioningControlClient1.setVelocity(setVelocity);
    	} catch (RemoteException e) {
    		System.out.println("couldn't reach camera host at "+positionControlDevice1);
    	}
    }
    
    /**
     * Returns the behaviors available in the camera's active profile, read from the analytics
     * service at url plus a fixed path.
     */
    public List getAnalyticsBehaviors(String url) {
    	ArrayList list=new ArrayList();
    	VideoAnalytics_ServiceLocator controlService1 = new VideoAnalytics_ServiceLocator();
		String controlDevice1=url+"/control/VideoAnalytics-2";
		try {
			URL controlDeviceAddr1=new URL(controlDevice1);
			controlClient1 = new VideoAnalytics_BindingStub(controlDeviceAddr1,controlService1);
			
			int i = 0;
			boolean active = false;
			int active_id = 0;
			
			// find the active profile
			ProfileList profiles = controlClient1.getProfileList();
			if ( profiles != null ) {
				ProfileSummary[] summary = profiles.getProfile();
				// No loop break, so if several profiles report active, the last one in the array
				// supplies active_id.
				while( summary != null && i< summary.length) {
					if ( summary[i].getActive()  != null && summary[i].getActive() == true ) {
						active_id = summary[i].getId();
						active = true;
					}
					i++;
				}
			}
			
			// collect the behaviors of the active profile
			if ( active ) {
				i = 0;
				AvailabilityList avail = controlClient1.getBehaviorAvailability(active_id);
					    
				Behavior b = null;
				if (avail != null) {
					b = avail.getBehavior(i);
					// kind of strange, but it throws an exception when it reaches the end of behaviors
					try {
						// Reads behaviors by index until getBehavior returns null or throws; the
						// swallowed exception is the normal end of the loop.
						for (; b != null; b = avail.getBehavior(i)) {
							list.add(b);
							i++;
						}
					} catch (Exception e){}
					 
				}
			}
			
		} catch (AxisFault e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	
		// Returns an empty list when no profile is active, the service answers null, or any remote
		// or URL error occurs.
		return list;
    }
    
    /**
     * Prints the analytics service's behavior data and, when there are at least six behaviors,
     * that sixth behavior's default and profile configurations; nothing is returned.
     */
    public void executeAnalytics(String url) {
      	VideoAnalytics_ServiceLocator controlService1 = new VideoAnalytics_ServiceLocator();
		String controlDevice1=url+"/control/VideoAnalytics-2";
		System.out.println("controldevice "+controlDevice1);	
       	try {
			URL controlDeviceAddr1=new URL(controlDevice1);
			controlClient1 = new VideoAnalytics_BindingStub(controlDeviceAddr1,controlService1);
			int i=0;
			i=controlClient1.getActiveProfile();
			System.out.println("active "+i);
			
			i=0;
			// i was reset to 0 just above, so availability is read for profile id 0 rather than
			// the active profile just printed.
			AvailabilityList avail = controlClient1.getBehaviorAvailability(i);
	    
			Behavior b=null;
			Behavior bsave=null;
			if (avail!=null) {
				System.out.println("behavior avail "+avail.getBehavior());
				b=avail.getBehavior(i);

				try {
					for (; b!=null;b=avail.getBehavior(i)) {
						System.out.println("behavior i "+i+" "+b.getUserName());
						System.out.println("behavior i "+i+" "+b.getPresentationURL());
						System.out.println("behavior i "+i+" "+b.getType());
						System.out.println("behavior i avail "+i+" "+b.getAvailability().getValue());
						i++;
					}
				} catch (Exception e){}
			}

			// i now holds the number of behaviors the first loop printed.
			if (i>0){
				String list[]=new String[i];
				i=0;
				try {
					// Fills list with each behavior's user name; the loop ends through the
					// swallowed exception once index i returns null or throws.
					do {
						b=avail.getBehavior(i);
						list[i]=b.getUserName();
						i++;
					} while (b!=null);
				} catch (Exception e){}
					
				BehaviorIdList blist=new BehaviorIdList(list);
					AvailabilityList alist = controlClient1.getBehaviorAvailability2(blist);
					i=0;
					if (alist!=null) {
						System.out.println("behavior avail2 "+alist.getBehavior());
						b=alist.getBehavior(i);
						try {
							// Pre-increment, so printing starts at index 0 and continues until the
							// second availability list returns null or throws.
							for (; b!=null;b=alist.getBehavior(++i)) {
								System.out.println("behavior i "+i+" "+b.getUserName());
								System.out.println("behavior i "+i+" "+b.getPresentationURL());
								System.out.println("behavior i "+i+" "+b.getType());
								System.out.println("behavior i "+i+" "+b.getUiFile());
								// bsave keeps the behavior at index 5 and stays null when the list
								// is shorter.
								if (i==5) bsave=b;
								System.out.println("behavior i avail "+i+" "+b.getAvailability().getValue());
							}
						} catch (Exception e){}
					}

					// default configuration of the behavior type
					Object o=null;
					if (bsave!=null) {
					o=controlClient1.getDefaultConfiguration(bsave.getType());
					if (o!=null) {
						System.out.println("object "+o.getClass().getName());
						System.out.println("text "+o);
					}

					//with type as parameter
					o=controlClient1.getProfileBehavior(0,bsave.getType());
					if (o!=null)  {
						System.out.println("object "+o.getClass().getName());
						System.out.println("text "+o);
					}
					}
								    
			}
		} catch (AxisFault e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Asks the configuration service at ip for its location string, first on port 80 and then on
     * 49152; returns null if both attempts fail.
     */
    public String getCameraInfo(String url1) {
		String info=null;
    	String port="80";
		
    		MeldavikConfiguration_ServiceLocator configurationService1 = new MeldavikConfiguration_ServiceLocator();
    		String configurationDevice1="http://"+ip+":"+port+"/control/MeldavikConfiguration-1";
    		
    		MeldavikConfiguration_BindingStub serviceClient1=null;
    		URL serviceDeviceAddr1=null;
    		try {
    			serviceDeviceAddr1 = new URL(configurationDevice1);
    			serviceClient1=new MeldavikConfiguration_BindingStub(serviceDeviceAddr1,configurationService1);
    			info=serviceClient1.getLocation().toString();
    		} catch(Exception e) {
    			// Any failure on port 80, including a null location, switches to the second port.
    			port="49152";
    	    	try {
    				configurationDevice1=" http://"+ip+":"+port+"/control/MeldavikConfiguration-1";
    				serviceDeviceAddr1 = new URL(configurationDevice1);
        			serviceClient1=new MeldavikConfiguration_BindingStub(serviceDeviceAddr1,configurationService1);
    	    		info=serviceClient1.getLocation().toString();
    			} catch(Exception e1){
    				return info;
    			}
    			
    		}
    		return info;
	}
    
    public void getCameraConfiguration(String url) {
        CameraConfiguration_ServiceLocator serviceService1 = new CameraConfiguration_ServiceLocator();
    	// The system property camera.configuration.url, when set, overrides the built-in endpoint;
    	// the configuration returned is not used.
    	String serviceDevice1=System.getProperty("camera.configuration.url", "http://10.218.11.201:80/control/CameraConfiguration-1");
    	System.out.println("servicedevice "+serviceDevice1);	
    	
		 try {
			 	URL serviceDeviceAddr1 = new URL(serviceDevice1);
			 	CameraConfiguration_BindingStub serviceClient1=new CameraConfiguration_BindingStub(serviceDeviceAddr1,serviceService1);
 		        serviceClient1.getConfiguration();

		 } catch(Exception e) {
			 System.out.println("exception "+e);
		 }
     }
	
	/**
	 * Parses the device description from stream into status through CameraXMLContentHandler; parse
	 * errors are printed and true is returned in every case.
	 */
	public boolean parseXML(InputStream stream, NbUPnPStatus status) {
		SAXParser parser = XmlUtils.newSAXParser();	
		try {				
			CameraXMLContentHandler content = new CameraXMLContentHandler(status);				
			parser.parse(stream,content);			
		}catch (SAXException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
    /**
     * args[0] is the camera URL, and its port is replaced by args[1], 49152 if not given. The call
     * pans left and then stops immediately.
     */
    public static void main(String args[]) {

        // args[0] must be present, or reading it throws ArrayIndexOutOfBoundsException before any
        // stub is built.
        CameraControl c = new CameraControl(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 49152);
        
         c.cameraPanTiltCommand(PTZ_LEFT);

        
           c.cameraPanTiltCommand(PTZ_STOP);
       }//end main

    
    // device description elements read by CameraXMLContentHandler
    private static String elements[]={"friendlyName","serialNumber","MAC","modelName","eventSubURL","packageVersion"};

    //returns the index of element, -1 means not of interest
    private int isElementOfInterest(String element) {
    	// Matching ignores case and stops at the first hit, so "mac" gives 2; the index selects
    	// the setter in endElement, so the order of elements matters.
    	int element_index=-1;
    	for (int i=0;i<elements.length;i++) {
    		if (elements[i].equalsIgnoreCase(element)) {
    			element_index=i;
    			break;
    		}
    	}
    	return element_index;
    }
    
	/**
	 * Keeps one element at a time: startElement picks the target, characters collects its text,
	 * and endElement writes it to _status.
	 */
	public class CameraXMLContentHandler extends DefaultHandler {
		NbUPnPStatus _status = null;	
		StringBuffer _sb = null;
		/**
		 * Index into elements of the element being read, or -1 when its text is ignored.
		 */
		int elementIndex = -1;
		public CameraXMLContentHandler(NbUPnPStatus _status) {
			this._status = _status;
		}

		@Override
		public void characters(char[] arg0, int arg1, int arg2) throws SAXException {
			super.characters(arg0, arg1, arg2);
			// SAX may split one element's text over several calls, so each chunk is appended to
			// _sb rather than replacing it.
			if (elementIndex != -1 ) {			
				char[] carray = new char[arg2];
				System.arraycopy(arg0, arg1, carray, 0, arg2);
				_sb.append(carray);
			}
		}

		@Override
		public void endElement(String arg0, String arg1, String arg2) throws SAXException {
			super.endElement(arg0, arg1, arg2);
			// elementIndex is reset once the end tag is handled, so text after a matched end tag
			// has no target; _sb exists whenever the index is not -1.
			if (elementIndex == 0 ) {
				_status.setName(_sb.toString());				
			}
			else if (elementIndex == 1) {
				_status.setSerialNumber(_sb.toString());
			}
			else if (elementIndex == 2 ) {				
				_status.setMac(_sb.toString());				
			}
			else if (elementIndex == 3) {
				_status.setModel(_sb.toString());
			}
			else if (elementIndex == 4 ) {
				// The event URL is stored only when it contains "Analytics"; other event URLs are
				// ignored.
				if (_sb.toString().indexOf("Analytics") != -1 ) {
					_status.setAnalytics(_sb.toString());
				}		
			}
			else if (elementIndex == 5 ) {				
				_status.setVersion(_sb.toString());				
			}
			elementIndex = -1;
			
		}

		@Override
		public void startElement(String arg0, String arg1, String arg2, Attributes arg3) throws SAXException {
			super.startElement(arg0, arg1, arg2, arg3);
			// Runs for every start tag, so a child element that is not of interest sets the index
			// to -1 and drops its parent's later text.
			elementIndex = isElementOfInterest(arg2); 			
			if (elementIndex != -1) {
				_sb = new StringBuffer();	
			}
		}	
	}
}
