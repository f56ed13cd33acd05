/*
 * Requester for a bot's camera inventory. getXMLQuery names the variable classes and metadata to
 * fetch, and run performs the request through the inherited VariableSetRequester before
 * relabelling cameras and audio inputs with their enclosure's label. After run, the lookup methods
 * scan the returned variable set: they find an enclosure folder per camera, report whether audio
 * input exists, and locate PTZ controls.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAudioIn;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbPTZControl;
import com.calvator.parser.variable.Variable;
import com.calvator.request.VariableSetRequester;

/**
 * Requests the cameras together with their enclosures, folders, audio and
 * PTZ variables.
 */

public class CameraListRequester
  extends VariableSetRequester
{
  // Constructor

  public CameraListRequester(Host host)
  {
    super(host);
  }

  /**
   * Relabelling happens only after a successful reply; a camera or audio input whose enclosure is
   * not in the set gets a null display label.
   */
  public void run()
  {
    super.run();

    if (isSuccess()) {
      VariableSet set = getVariableSet();

        for (int i = 0; i < set.getVariableSize(); i++) {
          Variable var = set.getVariable(i);
          if (var instanceof NbCamera) {
            NbCamera camera = (NbCamera)var;
            camera.setDisplayLabel(getEnclosureLabel(camera.getEnclosureId()));
          } else if (var instanceof NbAudioIn) {
            NbAudioIn audio = ( NbAudioIn ) var;
            audio.setDisplayLabel(getEnclosureLabel( audio.getEnclosureId()));
          } //end else if
        } //end for
    } //end if
  } //end run

  /**
   * Returns the folder of the camera's enclosure, or a default folder if
   * none is found.
   */
  public NbEncFolder getEnclosureFolder(NbCamera camera)
  {
    // Two linear scans: camera to enclosure by id, then enclosure to folder by its folder id. Any
    // missing link (no enclosures, no enclosure id, no folder id, no matching folder) ends in the
    // createOwlFolder result.
    String encId = camera.getEnclosureId();

    NbEnclosure[] nbEncs = (NbEnclosure[])getVariableArray(NbEnclosure.class);
    NbEncFolder[] nbEncFolders = (NbEncFolder[])getVariableArray(
      NbEncFolder.class);

    NbEncFolder nbEncFolder = null;

    if (nbEncs != null && encId != null) {
      String encFolderId = null;

      for (int i = 0; i < nbEncs.length; i++) {
        if (nbEncs[i].getId().equals(encId)) {
          encFolderId = nbEncs[i].getEncFolderId();
          break;
        }
      }

      if (encFolderId != null && nbEncFolders != null) {

        for (int i = 0; i < nbEncFolders.length; i++) {
          if (nbEncFolders[i].getId().equals(encFolderId)) {
            nbEncFolder = nbEncFolders[i];
            break;
          }
        }

      }
    }

    if (nbEncFolder == null) {
      nbEncFolder = NbEncFolder.createOwlFolder();
    }

    return nbEncFolder;
  }


  /**
   * Queries the list to find out if the Bot has a nbAudioIn device.
   */
  public boolean isAudioSupported()
  {
    // True when the reply holds at least one NbAudioIn, whatever its settings.
    return getVariable(NbAudioIn.class) != null;
  }

  /**
   * Returns true if the request was successful.
   */
  public boolean isSuccess()
  {
    // Success means only the HTTP status; an OK reply with no cameras still counts.
    return isHttpOk();
  }


  /**
   * Returns the XML query string.
   */
  protected String getXMLQuery()
  {
    String query_string = "";

    // Asks for cameras, enclosures, audio devices and plug sensors, PTZ controls, remote link
    // configs, enclosure folders, buttons, switches and camera motion sensors; run and the lookups
    // rely on the camera, enclosure, folder, audio-in and PTZ classes.
    query_string = "<variable-query>" +
        "<result-filter><incmeta/></result-filter>" +
        "<type-class-query class=\"nbCamera\"/>" +
        "<result-filter>" +
        "<incmeta slotid=\"nbEncID\"/>" +
        "<incmeta slotid=\"nbLabel\"/>" +
        "<incmeta slotid=\"nbEncFolderID\"/>" +
        "<incmeta slotid=\"nbAudioIntEnable\"/>" +
        "<incmeta slotid=\"nbAudioIntEnableOnAlarm\"/>" +
        "<incmeta slotid=\"nbAudioIntSupported\"/>" +
        "<incmeta slotid=\"nbProductData\"/>" +
        "<incmeta slotid=\"nbRmtLinkCfgID\"/>" +
        "</result-filter>" +
        "<type-class-query class=\"nbEnclosure\"/>" +
        "<type-class-query class=\"nbAudioIn\"/>" +
        "<type-class-query class=\"nbAudioOut\"/>" +
        "<type-class-query class=\"nbSpeakerPlugSnr\"/>" +
        "<type-class-query class=\"nbMicPlugSnr\"/>" +
        "<result-filter><incmeta slotid=\"nbPresetList\"/>" +
        "<incmeta slotid=\"nbTour\"/>" +
        "<incmeta slotid=\"nbPresetMap\"/>" +
        "</result-filter>" +
        "<type-class-query class=\"nbPTZControl\"/>" +
        "<type-class-query class=\"nbRmtLinkCfg\"/>" +
        "<type-class-query class=\"nbEncFolder\"/>" +
        "<result-filter><incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>" +
        "<incmeta/></result-filter>" +
        "<type-class-query class=\"nbButton\"/>" +
        "<type-class-query class=\"nbSwitch\"/>" +
        "<type-class-query class=\"nbCamMotSnr\"/>" +
        "</variable-query>";

    return query_string;
  } //end getXMLQuery


    /**
     * Returns the first PTZ control
     */
    public NbPTZControl getPTZControl() {
        // Returns the first PTZ control in set order, or null; with several cameras, use the
        // id-matching overload.
        VariableSet set = getVariableSet();

        for (int i = 0; i < set.getVariableSize(); i++) {
            Variable var = set.getVariable(i);
            if (var instanceof NbPTZControl) {
                return (NbPTZControl) var;
            }
        } //end for

        return null;
    }

    /**
     * Returns the PTZ control for matching the camera id
     */
    public NbPTZControl getPTZControl(String cameraid) {
        // Matches the PTZ control's own id against cameraid; a null cameraid or a control with a
        // null id never matches, which gives null.
        VariableSet set = getVariableSet();

        for (int i = 0; i < set.getVariableSize(); i++) {
            Variable var = set.getVariable(i);
            if (var instanceof NbPTZControl) {
                String id = var.getId();
                if (id != null && id.equals(cameraid)) {
                    return (NbPTZControl) var;
                }
            } //end if
        } //end for

        return null;
    } //end getPTZControl

  private String getEnclosureLabel(String encId)

  {
    // Returns the enclosure's label, not its display label, or null when the set has no variable
    // with that id.
    Variable enc = getVariableSet().getVariable(encId);
    if (enc != null) {
      return enc.getLabel();
    }

    return null;
  } //end getEnclosureLabel
}
