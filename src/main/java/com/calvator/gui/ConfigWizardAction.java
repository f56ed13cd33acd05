/*
 * Menu action that opens the setup wizard for the device selected in the frame. It finds a plugin
 * module by name, loads the wizard class through that module's class loader and calls its methods
 * by reflection. The class object itself is passed as the call target, which reflection accepts
 * only for static methods. Each reflection failure is logged as a warning, and nothing is shown to
 * the user.
 */
package com.calvator.gui;

import com.apc.isxc.util.Host;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class ConfigWizardAction extends NBAction
{
 
 /* Constructor */
 
  public ConfigWizardAction()
  {
    super(NLS.getString("av.menu.tools.configwizard"));
  }

  public void actionPerformed(ActionEvent ae)
	{
	  AVAppFrame frame = (AVAppFrame) getFrame(ae);
	  // Assumes the event comes from an AVAppFrame with a selected device. The cast and getHost
	  // run before the plugin is looked for.
	  AVBotz botz = frame.getSelectedBotz();
	  Host host = botz.getHost();
	  
	  final AVApp avapp = (AVApp) AVApp.getInstance();
      // Looked up by this exact name; when no module matches, only a warning is logged.
      PluginModule pm = avapp.findModuleByName("AdvancedView Plugins");
      if (pm != null) 
        {
        ClassLoader cl = pm.getClassLoader();
        try
          {
          Class wizClass = cl.loadClass("com.calvator.plugins.av.wizard.setup.AVSetupWizardFrame");
          Class[] parms = { String.class};
          // This lookup only checks that the method exists: a missing method throws
          // NoSuchMethodException before any wizard call is made.
          Method m = wizClass.getMethod("setBotWizardStatus",parms);
          
          parms = new Class[] {Boolean.class};
          m = wizClass.getMethod("setSMTPAvailable",parms);
          // Boxed as Boolean because the method was looked up with Boolean.class, not the
          // primitive boolean.
          Object[] args = {Boolean.valueOf(frame.isSMTPAvailable())};
          m.invoke(wizClass, args);
          	
          parms = new Class[] {Host.class};
          // showWizard is called last, after the SMTP flag has been set on the wizard class.
          m = wizClass.getMethod("showWizard",parms);
          args = new Object[] {host};
          m.invoke(wizClass, args);
          }    
        catch (ClassNotFoundException e)
          {
          Logger.getLogger(getClass()).warn("Could not load class AVSetupWizardFrame from plugin jar: "+e);
          }
        catch (SecurityException e)
        {
          Logger.getLogger(getClass()).warn("Could not load method on AVSetupWizardFrame from plugin jar: "+e);
        }
        catch (NoSuchMethodException e)
        {
          Logger.getLogger(getClass()).warn("Could not load method on AVSetupWizardFrame from plugin jar: "+e);
        }

        catch (IllegalArgumentException e)
        {
          Logger.getLogger(getClass()).warn("Could not invoke method on AVSetupWizardFrame from plugin jar: "+e);
        }
        catch (IllegalAccessException e)
        {
          Logger.getLogger(getClass()).warn("Could not invoke method on AVSetupWizardFrame from plugin jar: "+e);
        }
        catch (InvocationTargetException e)
        {
        Logger.getLogger(getClass()).warn("Could not invoke method on AVSetupWizardFrame from plugin jar: "+e);
        }

       
        }
        else
          Logger.getLogger(getClass()).warn("Could not find plugin module AdvancedView Plugins"); 
        return; 
      }
     
      
    
    }
