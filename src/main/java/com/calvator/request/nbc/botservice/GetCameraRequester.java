/*
 * Loads the camera setup of one device: its Bot, its VariableSet, the NbCamera within that set and
 * the bot's BotAuthentication. Unlike most requesters here, it passes a Host to the superclass.
 */
package com.calvator.request.nbc.botservice;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.calvator.model.devices.BotAuthentication;
import com.calvator.net.url.HttpHints;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbCamera;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetCameraRequester
   extends AbstractXmlServerRequester
{
   public GetCameraRequester(Host host, String deviceId)
   {
      super(host, "/nbc/compress/bot/getCamera");
      _deviceId = deviceId;
   }

   public Bot getBot() {return(_bot);}

   public BotAuthentication getBotAuthentication() {return(_botAuth);}

   public NbCamera getCamera() {return(_camera);}

   public VariableSet getVariableSet() {return(_variableSet);}

   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      hh = super.decorateHttpHints(hh);
      hh.addParameter("nbDeviceID", _deviceId);
      return(hh);
   }

   protected void handleXmlResult(ObjectInputStream ois)
      throws ClassNotFoundException, IOException
   {
      // The three objects must be read in the order the server writes them: bot, variable set,
      // authentication.
      _bot=(Bot)ois.readObject();
      _variableSet=(VariableSet)ois.readObject();
      // The camera is not sent separately; it is taken from the variable set by its type.
      _camera=_variableSet.getVariable(NbCamera.class);
      _botAuth=(BotAuthentication)ois.readObject();
   }

   private Bot _bot;
   private BotAuthentication _botAuth;
   private NbCamera _camera;
   private String _deviceId;
   private VariableSet _variableSet;
}
