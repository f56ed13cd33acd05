/*
 * A wizard page that checks whether a newer firmware image exists for the connected host,
 * downloads it, uploads it to the device and waits for the device to reboot. Showing the page runs
 * init, which draws the checking layout and sends an about request; requestFinished reads the
 * update URL, architecture id and installed version, then GetKnownReleasesWorker and
 * GetAvailableReleaseWorker look up releases and the newest image. Each setBWVersion overload sets
 * _internalState, and doBotzwareLayout redraws from it. A lookup failure first routes to a proxy
 * sub-page and then to a no-contact layout. The upgrade button starts a Downloader, whose files
 * are posted to the device by a FileUploadJob, with UploadListener tracking progress until a
 * reboot monitor re-runs the check.
 */
package com.calvator.plugins.av.wizard.setup;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.BotzRebootMonitor;
import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;
import com.calvator.job.JobUtils;
import com.calvator.net.url.FileUploadJob;
import com.calvator.net.url.HttpUtils;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.av.wizard.AVWizardPage;
import com.calvator.request.AboutRequester;
import com.calvator.request.Requester;
import com.calvator.threadsched.ThreadPool;
import com.calvator.upgrades.BWGenericVersion;
import com.calvator.upgrades.BWVersion;
import com.calvator.upgrades.RaptorVersion;
import com.calvator.upgrades.Release;
import com.calvator.upgrades.UpgradeSystem;
import com.calvator.upgrades.gui.DownloadListener;
import com.calvator.upgrades.gui.Downloader;
import com.calvator.util.NBConstants;
import com.calvator.util.NBVersion;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBComboBoxModel;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.ProgressDialog;
import com.calvator.widgets.SwingWorker;
import com.zookitec.event.EventInitializer;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class BotzwarePage extends AVWizardPage
			implements RequesterWorker.Listener2, DownloadListener, BotzRebootMonitor.Listener
{
	   /**
	    * Drives both which layout doBotzwareLayout builds and how handleCommunicationBreakdown
	    * escalates a failed lookup; it holds one of the constants below.
	    */
	   private int _internalState = INTERNAL_STATE_DEFAULT;
	   private static final int INTERNAL_STATE_DEFAULT = 0;
	   private static final int INTERNAL_STATE_TRYING_NO_PROXY = 1;
	   private static final int INTERNAL_STATE_PROXY_SETTINGS = 2;
	   private static final int INTERNAL_STATE_TRYING_WITH_PROXY = 3;
	   private static final int INTERNAL_STATE_NO_CONTACT = 4;
	   private static final int INTERNAL_STATE_UP_TO_DATE = 5;
	   private static final int INTERNAL_STATE_NEW_BOTZWARE_FOUND = 6; 
	   private static final int INTERNAL_STATE_BOTZWARE_INSTALLED = 7;
	   
	   
	   /**
	    * Base URL for release lookups and downloads, taken from the device; SUBDIRECTORY is
	    * appended only when that longer path tests reachable.
	    */
	   private String _updateRoot;
	   /**
	    * Architecture id reported by the device, or "xxx" when the device has no soft-upgrade
	    * variable; GetAvailableReleaseWorker maps it to a model name.
	    */
	   private String _modelArch;
	   /**
	    * Installed version parsed from the base enclosure's appversion; each setBWVersion compares
	    * the available version against it, and a lookup is only started after it is set.
	    */
	   private NBVersion _bwVersion;
	   private boolean _haveProxy;
	   private NBVersion _availableVersion;
	   private Release _release;
	   /**
	    * Release list from GetKnownReleasesWorker, mirrored in _releasesModel in the same order so
	    * combo indexes match list indexes.
	    */
	   private Vector _releaseList;
	   /**
	    * Image names to download; downloadComplete keeps only returned files whose names equal one
	    * of these two, and the boot name may stay null.
	    */
	   private String _bwFileName;
	   private String _bootFileName;
	   /**
	    * Files posted to the device, with element 0 sent as upgrade_0 and element 1 as upgrade_1.
	    */
	   private File[] _bwFiles;
		   
	   
	   /**
	    * When false, the next notifyPageAboutToBeDisplayed runs init; load and a completed reboot
	    * clear it to force a fresh check.
	    */
	   private boolean _inited;
	   private ProxySettingsSubPage _proxySettingsSubPage;
	   /**
	    * Stops the default layout from sending another about request on each redraw; it becomes
	    * true only when a reply arrives without error, so a failed request is sent again on the
	    * next default redraw.
	    */
	   private boolean _aboutCheckRun;
		
	   private JLabel _defaultBotzwareLabel;
	   private JLabel _newBotzwareTopLabel1;
	   private JLabel _upToDateTopLabel;
	   private JLabel _noContactTopLabel1;
	   private JLabel _alsoCheckLabel;
	   private NBButton _upgradeButton;
	   private NBComboBox _releasesCombo;
	   private NBComboBoxModel _releasesModel;
	   
	   /**
	    * Path segment appended to update URLs for this kind of image.
	    */
	   protected static final String SUBDIRECTORY = "botz";
	   
	   /**
	    * The proxy sub-page is built and added to the wizard here with isAppropriate set to false;
	    * this page shows it itself through doProxySettingsLayout when a lookup without proxy
	    * fails.
	    */
	   public BotzwarePage(AVSetupWizardFrame wiz)
	   {
		   super(NLS.tr("avwizard.pagetitle.botzware"));
		   setAVWizard(wiz);
		   
		   _proxySettingsSubPage = new ProxySettingsSubPage(this);
		   _proxySettingsSubPage.isAppropriate = false;
		   wiz.addPage(_proxySettingsSubPage, false);
	   }
	   
	   /**
	    * Runs init on first display, or after _inited was cleared, before the superclass handles
	    * the display.
	    */
	   public void notifyPageAboutToBeDisplayed()
	   {
		   if (!_inited)	
			   init();
		   super.notifyPageAboutToBeDisplayed();
	   }
	   
	   /**
	    * Rebuilds the content pane from empty for the current state; the three checking states
	    * share one layout. determineNextEnabled is called afterwards so the wizard picks up the
	    * isNextEnabled value the chosen layout just set.
	    */
	   private void doBotzwareLayout()
	   {
		   _contentPane.removeAll();
		   switch(_internalState)
		   {
		   case INTERNAL_STATE_DEFAULT:
		   case INTERNAL_STATE_TRYING_NO_PROXY:
		   case INTERNAL_STATE_TRYING_WITH_PROXY:
			   doDefaultBotzwareLayout();
			   break;
		   case INTERNAL_STATE_NEW_BOTZWARE_FOUND:
			   doNewBotzwareFoundLayout();
			   break;
		   case INTERNAL_STATE_PROXY_SETTINGS:
			   doProxySettingsLayout();
			   break;
		   case INTERNAL_STATE_UP_TO_DATE:
			   doUpToDateLayout();
			   break;
		   case INTERNAL_STATE_NO_CONTACT:
			   doNoContactLayout();
			   break;
		   }
		   
		   getAVWizard().determineNextEnabled();
		   _contentPane.revalidate();
		   _contentPane.repaint();
	   }
	   
	   /**
	    * Next and Back are allowed here, but the data state stays incomplete. Labels are created
	    * once and reused on later redraws.
	    */
	   private void doNoContactLayout()
	   {
		   if(_noContactTopLabel1 == null)
		   {
			   _noContactTopLabel1 = new JLabel("<html>"+NLS.tr("avwizard.botzware.nocontacttoplabel1"));
		   }
		   _contentPane.add(_noContactTopLabel1);
		   
		   if(_alsoCheckLabel == null)
		   {
			   _alsoCheckLabel = new JLabel("<html><b>" + NLS.tr("avwizard.general.note") + "</b> " + NLS.tr("avwizard.botzware.alsocheck"));
		   }
		   
		   _contentPane.add(Box.createVerticalGlue());
		   
		   _contentPane.add(_alsoCheckLabel);
		   isNextEnabled = true;
		   isBackEnabled = true;
		   setDataState(STATE_INCOMPLETE_OR_INVALID);
	   }
	   
	   /**
	    * Unlike the other layouts, the label and the button are recreated on each redraw, while
	    * the combo is the one made in init. The combo is hidden when there is only one release to
	    * choose. Listeners are attached after the new button exists; the two *_actionPerformed
	    * handlers below have no other caller in this class.
	    */
	   private void doNewBotzwareFoundLayout()
	   {
		   _newBotzwareTopLabel1 = new JLabel("<html>"+NLS.tr("avwizard.botzware.newbotzwaretoplabel1"));
		   _upgradeButton = new NBButton(NLS.tr("avwizard.botzware.bighonkinbutton"));
		   _contentPane.add(_newBotzwareTopLabel1);
		   _contentPane.add(Box.createVerticalStrut(10));
		   
		   FormPanel panel = new FormPanel();
		   panel.setAlignmentX(0.0F);   
		   _releasesCombo.setVisible(_releasesModel.size() > 1);
		   _upgradeButton.setEnabled(true);
		   panel.addRow(_releasesCombo,false);
		   panel.addRow(_upgradeButton,false);
		   EventInitializer.addEventListeners(this);
		   _contentPane.add(panel);
		   
		   _contentPane.add(Box.createVerticalStrut(10));
		   
		   if(_alsoCheckLabel == null)
		   {
			   _alsoCheckLabel = new JLabel("<html><b>" + NLS.tr("avwizard.general.note") + "</b> " + NLS.tr("avwizard.botzware.alsocheck"));
		   }
		   _contentPane.add(_alsoCheckLabel);
		   isNextEnabled = true;
		   isBackEnabled = true;
		   setDataState(STATE_INCOMPLETE_OR_INVALID);
		   
	   }
	   
	   /**
	    * Picking another release reruns the image lookup for it; the result returns through
	    * setBWVersion and finishedReleaseWorker, which redraw the page.
	    */
	   private void _releasesCombo_actionPerformed(ActionEvent ev)
	   {
		   _release = (Release) _releasesModel.getSelectedItem();
		   GetAvailableReleaseWorker worker = new GetAvailableReleaseWorker(this, _modelArch, true, _release, _updateRoot);
		   worker.start();
	   }
	   
	   /**
	    * The button is disabled to stop a second start; downloadAborted or a failed
	    * bwUpgradeComplete enables it again. A plain file named tmpdownload is replaced by a
	    * directory. createTempFile reserves a unique name, which is then remade as a directory, so
	    * each download gets its own folder.
	    */
	   private void _upgradeButton_actionPerformed(ActionEvent ev)
	   {
		   _upgradeButton.setEnabled(false);
		   File download = new File(NBConstants.getHomeDirectory(),"tmpdownload");
		   if (!download.exists())
			   download.mkdirs();
		   else if (!download.isDirectory())
		   {
			   download.delete();
			   download.mkdirs();
		   }
		   
		   try
		   {
			   File bwFileDir = File.createTempFile("botzware", "bw", download);
			   if(bwFileDir.exists())
			       bwFileDir.delete();
			   bwFileDir.mkdirs();
			   
			   Downloader downloader = new Downloader(_updateRoot,bwFileDir.getCanonicalPath(), null, _modelArch, _release);
			   downloader.addFile(_bwFileName, "", false, "BotzWare upgrade image");
			   // Only raptor and generic results set a boot image name.
			   if(_bootFileName != null)
				   downloader.addFile(_bootFileName, "", false, "BotzWare POST image");
			   // The Downloader reports back through downloadComplete or downloadAborted on this
			   // page.
			   downloader.startDownload(this);
		   } 
		   catch (IOException e)
		   {
		   }  
	   }
	   
	   /**
	    * The only layout that marks the data state complete, so the wizard can move on with
	    * nothing to install.
	    */
	   private void doUpToDateLayout()
	   {
		   if(_upToDateTopLabel == null)
		   {
			   _upToDateTopLabel = new JLabel("<html>"+NLS.tr("avwizard.botzware.uptodatetoplabel"));
		   }
		   _contentPane.add(_upToDateTopLabel);
		   
		   if(_alsoCheckLabel == null)
		   {
			   _alsoCheckLabel = new JLabel("<html><b>" + NLS.tr("avwizard.general.note") + "</b> " + NLS.tr("avwizard.botzware.alsocheck"));
		   }
		   _contentPane.add(Box.createVerticalGlue());
		   
		   _contentPane.add(_alsoCheckLabel);
		   isNextEnabled = true;
		   isBackEnabled = true;
		   setDataState(STATE_COMPLETE);		   
	   }
	   
	   /**
	    * Nothing is drawn here; the wizard switches to the proxy sub-page, whose Next comes back
	    * through subPageHitNext.
	    */
	   private void doProxySettingsLayout()
	   {
		   getAVWizard().showPage(_proxySettingsSubPage);
	   }
	   
	   /**
	    * Shown while checking; Next stays disabled until a result layout enables it.
	    */
	   private void doDefaultBotzwareLayout()
	   {
		   if(_defaultBotzwareLabel == null)
		   {
			   _defaultBotzwareLabel = new JLabel("<html>"+NLS.tr("avwizard.botzware.checkingforbotzwareupdates"));
		   }
		   _contentPane.add(_defaultBotzwareLabel);
		   if (!_aboutCheckRun)
			   startAboutCheck();
		 
		   isNextEnabled = false;
	   }
	   
	   /**
	    * The reply is delivered to requestFinished.
	    */
	   private void startAboutCheck()
	   {
		   AboutRequester req = new AboutRequester(getAVWizard().getHost());
		   new RequesterWorker(this,req, this).start();
	   }
	   
	   /**
	    * The state records whether a proxy is in use, so that a failure in
	    * handleCommunicationBreakdown either offers proxy settings or gives up.
	    */
	   private void startBotzWareCheck()
	   {		   
		   if (_haveProxy)
		   {
			   _internalState = INTERNAL_STATE_TRYING_WITH_PROXY;
		   }
		   else
		   {
			   _internalState = INTERNAL_STATE_TRYING_NO_PROXY;
		   }
		   GetKnownReleasesWorker worker = new GetKnownReleasesWorker(this, _modelArch, _updateRoot);
		   worker.start();		  
	   }
	   
		/******************************************************************************
		*       Class:  GetKnownReleasesWorker
		*
		*   Description:
		*       Does the network work to get the known releases.
		*
		******************************************************************************/
	   static class GetKnownReleasesWorker  extends SwingWorker
	   {
		   private BotzwarePage caller;
		   private String modelNumber;
		   private String sourceURL;
		   
		   GetKnownReleasesWorker(BotzwarePage owner, String model, String url)
		   {
			   caller = owner;
			   modelNumber = model;
			   sourceURL = url;
		   }
		   
		   /**
		    * A null URL falls back to the default update URL plus SUBDIRECTORY.
		    */
		   protected Object construct() throws Exception
		   {
			   if (sourceURL == null)
				   sourceURL = UpgradeSystem.appendUrl(UpgradeSystem.getDefaultURL(),SUBDIRECTORY);
			   System.out.println("Getting known releases with url=" + sourceURL + " and model=" + modelNumber);
			   return UpgradeSystem.getKnownReleasesForThisModel(sourceURL, modelNumber,  "master.release.av");
		   }
		   
		   /**
		    * Any failure getting the result becomes an empty Vector, which setReleaseList treats
		    * as a communication failure.
		    */
		   protected void finished()
		   {
			   Vector results;
			   try
			   {
				   results = (Vector) get();
			   } catch (Exception e)
			   {
				   results = new Vector();
			   }

			   caller.setReleaseList(results);
		   }
	   }
	   
		/******************************************************************************
		*       Class:  GetAvailableReleaseWorker
		*
		*   Description:
		*       Does the network work to get the details only. Doesnt actually update the
		*   bw - the wizard will do that from the results.
		*
		******************************************************************************/
	   static class GetAvailableReleaseWorker  extends SwingWorker
	   {
		   private BotzwarePage caller;
		   private boolean createdProgress;
		   private Release release;
		   private String sourceURL;
		   private String modelNumber;
		   
		   GetAvailableReleaseWorker(BotzwarePage owner, String model, boolean madeProgress,Release defaultRelease, String url)
		   {
			   caller = owner;
			   createdProgress = madeProgress;
			   release = defaultRelease;
			   sourceURL = url;
			   // Three named models share the lookup name "raptor"; any other id is lowercased, so
			   // "Mod500" becomes "raptor" and "ABC" becomes "abc".
			   if (model.equals("Mod500")||model.equals("Mod420")||model.equals("Mod300"))
				   modelNumber = "raptor";
			   else
				   modelNumber = model.toLowerCase();
		   }
		   
		   /**
		    * Looks up the newest image for the chosen release; the page only reads its details,
		    * and the upgrade itself starts from the button.
		    */
		   protected Object construct() throws Exception
		   {
			   UpgradeSystem upgrade = UpgradeSystem.getInstance();
			   System.out.println("Getting latest generic with url=" + sourceURL + " and release=" + release.settingsString() + "using model " + modelNumber);
			   return upgrade.getLatestGenericBotzware(sourceURL, modelNumber, true, release);
		   }
		   
		   /**
		    * Sends the result to the setBWVersion overload that matches its type; a result of any
		    * other type leaves the state as it was but still reaches finishedReleaseWorker. An
		    * exception goes to handleCommunicationBreakdown instead.
		    */
		   protected void finished()
		   {
			   try
			   {
				   Object results = get();
				   if(results instanceof BWVersion)
				   {
					   BWVersion botzware = (BWVersion) results;
					   caller.setBWVersion(botzware,createdProgress);
				   }
				   else if (results instanceof BWGenericVersion)
				   {
					   BWGenericVersion generic = (BWGenericVersion) results;
					   caller.setBWVersion(generic,createdProgress);				   
				   }
				   else if (results instanceof RaptorVersion)
				   {
					   RaptorVersion raptor = (RaptorVersion) results;
					   caller.setBWVersion(raptor,createdProgress);
				   }
				   caller.finishedReleaseWorker();
			   }
			   catch (Exception e) 
			   {
				   caller.handleCommunicationBreakdown();
			   }
		   }
	   }
		
	   
	   /**
	    * _releasesModel is null only before init. A null or empty list counts as a failed lookup
	    * and starts no image check; otherwise the combo is refilled, its first entry becomes
	    * _release, and the image lookup starts for it.
	    */
	   public void setReleaseList(Vector releases)
	   {
		   _releaseList = releases;
		   if (_releasesModel != null)
		   {
			   _releasesModel.clear();
			   if(_releaseList == null || _releaseList.size() <= 0)
			   {
				   handleCommunicationBreakdown();
				   return;
			   }
			   else
			   {
				   
				   _releasesModel.addAll(_releaseList);
				   _releasesCombo.setSelectedIndex(0);
				   _release = (Release) _releasesCombo.getSelectedItem();
			   }
		   }
		   GetAvailableReleaseWorker worker = new GetAvailableReleaseWorker(this,_modelArch,true,_release, _updateRoot);
		   worker.start();//start it
	   }
	   
	   /**
	    * Failures escalate one step at a time: TRYING_NO_PROXY moves to the proxy page,
	    * TRYING_WITH_PROXY moves to no contact, and in any other state only the data state is
	    * marked incomplete.
	    */
	   private void handleCommunicationBreakdown()
	   {
		   if(_internalState == INTERNAL_STATE_TRYING_NO_PROXY)
		   {
			   _internalState=INTERNAL_STATE_PROXY_SETTINGS;
			   doBotzwareLayout();
		   }
		   else if (_internalState == INTERNAL_STATE_TRYING_WITH_PROXY)
		   {
			   _internalState = INTERNAL_STATE_NO_CONTACT;
			   doBotzwareLayout();
		   }
		   
		   setDataState(STATE_INCOMPLETE_OR_INVALID);
	   }
	
	   /**
	    * For a list [A, B, C] where A at index 0 is up to date, A is removed and the check reruns
	    * on [B, C]. The chain stops at the last entry or when a newer image is found, and then the
	    * page is redrawn.
	    */
	   public void finishedReleaseWorker()
	   {
		   int index = _releasesCombo.getSelectedIndex();
		   // looks to see if anyone re-released and removes that option from the lists
		   // the test for size prevents removing the last item from the list
		   if (_internalState == INTERNAL_STATE_UP_TO_DATE && _releaseList.size()>1 && index < _releaseList.size()-1)
		   {
			   _releaseList.remove(index);
			   setReleaseList(_releaseList);
		   }
		   else  
			   doBotzwareLayout();  
		   isBackEnabled = true;
	   }
	   
	   /**
	    * Raptor and generic results compare with the extra true flag and take both image names;
	    * the createdProgress argument is not read.
	    */
	   public void setBWVersion(RaptorVersion raptor, boolean createdProgress)
	   {
		   _availableVersion = NBVersion.buildNBVersion(raptor.getRootImgVersion());
		   if (_bwVersion.compareTo(_availableVersion,true) >= 0)
		   {
			   _internalState = INTERNAL_STATE_UP_TO_DATE;
		   }
		   else
		   {
			   _internalState = INTERNAL_STATE_NEW_BOTZWARE_FOUND;
			   _bwFileName=raptor.getRootImgFile();
			   _bootFileName=raptor.getBootImgFile();
		   }	   
	   }
	   
	   /**
	    * Sets only the main image name, which is fixed for this result type, and compares without
	    * the extra flag.
	    */
	   public void setBWVersion(BWVersion botzware, boolean createdProgress)
	   {
			_availableVersion = NBVersion.buildNBVersion(botzware.getComboVersion());
			if (_bwVersion.compareTo(_availableVersion) >= 0)
			{
				_internalState = INTERNAL_STATE_UP_TO_DATE;
			}
			else
			{
				_internalState = INTERNAL_STATE_NEW_BOTZWARE_FOUND;
				_bwFileName = "rom.bin"; //this should be a static someplace
			}	   
	   }
	   
	   public void setBWVersion(BWGenericVersion botzware, boolean createdProgress)
	   {
		   _availableVersion = NBVersion.buildNBVersion(botzware.getRootImgVersion());
		   if (_bwVersion.compareTo(_availableVersion,true) >= 0)
		   {
			   _internalState = INTERNAL_STATE_UP_TO_DATE;
		   }
		   else
		   {
			   _internalState = INTERNAL_STATE_NEW_BOTZWARE_FOUND;
			   _bwFileName=botzware.getRootImgFile();
			   _bootFileName=botzware.getBootImgFile();
		   }	   
	   }
	   
	   /**
	    * The sub-page's data is written before it is checked. On valid input the page records that
	    * a proxy is in use, shows itself again with the checking layout, and restarts the release
	    * lookup. On invalid input nothing changes.
	    */
	   public void subPageHitNext(AVWizardPage subPage)
	   {
		   subPage.writeData();
		   if (subPage.checkInput())
		   {
			   _haveProxy = true;
			   _internalState = INTERNAL_STATE_TRYING_WITH_PROXY;
			   getAVWizard().showPage(BotzwarePage.this);
			   BotzwarePage.this.doBotzwareLayout();
			   BotzwarePage.this.startBotzWareCheck();
		   }     
	   }
	   
	   public void requestFinished(RequesterWorker.Event ev)
	   {
			// On an interrupted or failed request the method returns and _aboutCheckRun stays
			// false.
			if (ev.isInterrupted() || RequesterErrorHandler.error(ev))
			{
				return;
			}

			Requester req = ev.getRequester();
			if (req instanceof AboutRequester)
			{
				_aboutCheckRun = true;
				AboutRequester root = (AboutRequester)req;
				VariableSet set = root.getVariableSet();
				NbEnclosure baseEnc = null;
				// Takes the first variable that reports itself as the base enclosure; its
				// appversion is the installed version.
				for (int i = 0; i < set.getVariableSize(); i++)
				{
					Variable var = set.getVariable(i);
						
					if (var instanceof NbEnclosure)
					{
						NbEnclosure enc = (NbEnclosure)var;
							
						if (enc.isBaseEnclosure())
						{
							baseEnc = enc;
							break;							
						}
					}	
				}
				NbSoftUpgradeCls softUpgrade = set.getVariable(NbSoftUpgradeCls.class);
				if (softUpgrade != null)
				{
					_updateRoot = softUpgrade.getUpdateRoot();
					_modelArch = softUpgrade.getArchitectureId();
					if (_updateRoot != null && UpgradeSystem.testUrlPath(UpgradeSystem.appendUrl(_updateRoot, SUBDIRECTORY)))
						_updateRoot = UpgradeSystem.appendUrl(_updateRoot, SUBDIRECTORY);
				}
				else
				{
					_updateRoot = UpgradeSystem.getDefaultURL();
					_modelArch = "xxx";
				}
				// Without a base enclosure, or when appversion does not parse, no lookup starts
				// and the page stays on the checking layout with Next disabled.
				if (baseEnc!=null)
				{
					try {
						this._bwVersion = NBVersion.buildNBVersion(baseEnc.getProductString("appversion"));		
						startBotzWareCheck();
					} catch (IllegalArgumentException e)
					{				
						e.printStackTrace();
					}
				}
		   }
	   }	

		/**
		 * Keeps returned files in the order they arrive, matching them by name against the
		 * expected image names, and posts them to the device's upgrade CGI. When nothing matches
		 * and no earlier files are held, the upgrade is reported as failed.
		 */
		public void downloadComplete(File[] files)
		{
			ArrayList availBWFiles = new ArrayList();
			if (files != null && files.length > 0)
			{
				for (int cnt = 0; cnt < files.length; cnt++)
				{
					System.out.println("Got back file " + files[cnt].getPath());
					String name = files[cnt].getName();
					String filesPath = files[cnt].getPath().replace('\\', '/');
					if (name.equals(_bwFileName))
					{
						File bwFile = files[cnt];
						availBWFiles.add(bwFile);
					}
					else if (name.equals(_bootFileName))
					{
						File bootFile = files[cnt];
						availBWFiles.add(bootFile);
					}
				}
			}
				
			if(availBWFiles != null && availBWFiles.size() > 0)
			{
				_bwFiles = new File[availBWFiles.size()];
				_bwFiles= (File[]) availBWFiles.toArray(_bwFiles);
			}
			Host host = getAVWizard().getHost();
			if (_bwFiles!=null && _bwFiles.length>0)
			{
				try
				{
					URL url = host.createURL("/cgi-bin/nbUpgradeCGI");
					FileUploadJob upload = new FileUploadJob(url, null);
					upload.add("upgrade_0", _bwFiles[0]);
					if (_bwFiles.length>1)
						upload.add("upgrade_1", _bwFiles[1]);
					upload.addJobListener(new UploadListener(upload));
					JobUtils.start(ThreadPool.getInstance(), upload);
				}
				catch (MalformedURLException e){
						
				}
			}
			else
				bwUpgradeComplete(false);
		}
			
		/**
		 * Both helpers log at error level through the logger for this class.
		 */
		private void error(String s)
		{
			Logger logger = Logger.getLogger(getClass());
			logger.error(s);					
		}

		private void error(String s, Throwable t)
		{
			Logger logger = Logger.getLogger(getClass());
			logger.error(s,t);					
		}
		
     /***********************************************************************
      *       Class:  UploadListener
      *
      *   Description:
      *       Listener class to handle callbacks when upload completes.
      *
      ***********************************************************************/
		private class UploadListener implements BotzRebootMonitor.Listener,
			JobListener, NBDialog.Listener
		{
			private FileUploadJob _upload;
			private ProgressDialog _progressDialog;
			
			/**
			 * The progress dialog opens as soon as the listener is created, which happens just
			 * before the upload job starts.
			 */
			public UploadListener(FileUploadJob upload)
			{
				_upload = upload;

				_progressDialog = new ProgressDialog(getAVWizard());
				_progressDialog.addNBDialogListener(this);
				_progressDialog.setMessage(NLS.tr("config.upgrade.progress"));
				_progressDialog.start();
			}

			public void botzRebootComplete(Host host, boolean closed)
			{
				bwUpgradeComplete(true);
			}

			/**
			 * Closing the dialog without OK cancels the upload and reports failure, so the upgrade
			 * button is enabled again.
			 */
			public void nbDialogEvent(NBDialog.Event ev)
			{
				if (!_progressDialog.isOk())
				{
					_upload.cancel(true);
					bwUpgradeComplete(false);
				}
			}

			/**
			 * Progress of 100 or more is not shown, because completion is handled by the done
			 * event. A cancelled job only closes the dialog.
			 */
			public void jobEvent(JobEvent ev)
			{
				if (ev.isProgress())
				{
					if (ev.getProgress() < 100)
						_progressDialog.setProgress(ev.getProgress());
				} else if (ev.isDone())
				{
					if ((ev.getJob()).isCancelled())
					{
						_progressDialog.forceCancel();
					}
					else
					{
						complete();
					}
				}
			}

			
			/**
			 * The switch to the verify message runs later on the event thread. Success needs both
			 * a successful job and a reply containing "rebooting". On failure, an error message
			 * that contains "Stream closed" is logged as the storage-full message, and anything
			 * else is logged with the HTTP return code.
			 */
			private void complete()
			{
				Runnable runner = new Runnable()
				{
					public void run()
					{
						_progressDialog.setMessage(NLS.tr("config.upgrade.verify"));
						_progressDialog.setIndeterminate(true);
						_progressDialog.setCancelEnabled(false);
					}
				};
				SwingUtilities.invokeLater(runner);

				if (_upload.isSuccess())
				{
					String data = _upload.getHttpResultString();
					_progressDialog.ok();
					if (data.indexOf("rebooting") != -1)
					{
						bwUpgradeComplete(true);						
					}
					else
					{			
					  //Got a 200 OK but not the text indicating a success.
					  error(NLS.tr("config.upgrade.error.badPatch"),null);
					}
				} 
				else
				{
					Throwable problem = _upload.getThrowable();
					_progressDialog.forceCancel();
					
					if(problem != null && problem.getMessage() != null && problem.getMessage().contains("Stream closed"))
					{
						error(NLS.tr("config.upgrade.error.full"),problem);
					}
					else
					{					
						error(NLS.tr("config.upgrade.error.badRC", HttpUtils.getURLReturnCodeString(_upload.getURLReturnCode())), _upload.getThrowable());
					}									
				}
			}
		}
		
		/**
		 * On success a reboot monitor is started with this page as its listener, and the data
		 * state is marked complete. On failure the upgrade button is enabled again. In both cases
		 * the downloaded image files that still exist are deleted.
		 */
		private void bwUpgradeComplete(boolean success)
		{
			if(success)
			{
				BotzRebootMonitor monitor = new BotzRebootMonitor(GuiUtils.findParentDialog(this), getAVWizard().getHost());
				monitor.setListener(this);
				monitor.start();
				setDataState(STATE_COMPLETE);
			}
			else
			{
				_upgradeButton.setEnabled(true);
				setDataState(STATE_INCOMPLETE_OR_INVALID);
			}
			if (_bwFiles != null)
			{
				for(int i=0;i<_bwFiles.length;i++)
				{
					if(_bwFiles[i].exists())
						_bwFiles[i].delete();
				}
			}
		}

		
		/**
		 * The button is enabled again so the user can retry the download.
		 */
		public void downloadAborted(String fileName, String error)
		{
			_upgradeButton.setEnabled(true);
		}
		
		/**
		 * Sets the state to default, so the check below always disables Next and Back. Each call
		 * creates a new combo model, and the layout then sends the about request if none has
		 * succeeded.
		 */
		public void init()
		{
			_inited = true;
			_aboutCheckRun = false;
			_internalState = INTERNAL_STATE_DEFAULT;
			_releasesModel = new NBComboBoxModel(new NBListModel());
			_releasesCombo = new NBComboBox(_releasesModel);
			
			if (_internalState == INTERNAL_STATE_DEFAULT || _internalState == INTERNAL_STATE_TRYING_WITH_PROXY)
			{
				isNextEnabled = false;
				isBackEnabled = false;
			}
			else
			{
				isNextEnabled = true;
				isBackEnabled = true;						
			}
			 
			getAVWizard().determineNextEnabled();
			doBotzwareLayout();
			_proxySettingsSubPage.load();
		}
		
		   /**
		    * Clears _inited so the next display runs init again, and keeps both buttons disabled
		    * until then.
		    */
		   public void load()
		   {
			   _inited = false;
			   isNextEnabled = false;
			   isBackEnabled = false;
		   }

			/**
			 * After the device reboots, the page runs init again, so the installed version is
			 * re-read and compared anew.
			 */
			public void botzRebootComplete(Host host, boolean closed)
			{
				_inited = false;
				BotzwarePage.this.notifyPageAboutToBeDisplayed();
			}
	   
}
