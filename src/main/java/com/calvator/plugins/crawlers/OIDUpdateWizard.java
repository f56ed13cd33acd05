/*
 * Two-page wizard that gets an OID update archive, either downloaded through updateHost or read
 * from a local file, then checks and repackages it. next validates page 1, moves to page 2 and
 * starts an OIDUpdateRequester on a RequesterWorker. requestFinished receives the buffer, and
 * upload checks the archive and recompresses its first entry as gzip. The result is either posted
 * to the unit or kept for getUpdatedDDF. _note on page 2 shows progress and outcome, and
 * _isUpdated records success for isCancelled.
 */
package com.calvator.plugins.crawlers;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.net.url.FileUploadJob;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.request.OIDUpdateRequester;
import com.calvator.request.Requester;
import com.calvator.util.NBUtils;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FileBrowseButton;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.NBWizardDialog;
import com.zookitec.event.EventInitializer;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class OIDUpdateWizard extends NBWizardDialog
                             implements RequesterWorker.Listener {


  /**
   * CGI path on _host that receives the gzip data as the "oids" upload field.
   */
  private static final String _oidUpdateCGI = "/cgi-bin/nbOIDSUpdCGI";
  
  private JRadioButton _file, _web;
  private NBTextField _fileText;
  private FileBrowseButton _browse;
  private JLabel _note;
  private Host _host;
  /**
   * True posts the update to _host; false only stores it in _ddfUpdate.
   */
  private boolean _doUpdate;
  private Host _updateHost;
  /**
   * Version already installed; any VERSION line in the archive must be higher to pass checkFile.
   */
  private int _version;
  private boolean _isUpdated;
  /**
   * Gzip data kept when _doUpdate is false; null until such an upload gets past checkFile and
   * recompression.
   */
  private byte [] _ddfUpdate;
  /**
   * Switches the file instructions and the help topic to the scanner variant.
   */
  private boolean isDeviceScanners;
  

  public OIDUpdateWizard(Dialog owner, Host host, Host updateHost, int version,
                         boolean doUpdate) {
	  this(owner, host, updateHost, version, doUpdate, false);
  }
  
  public OIDUpdateWizard(Dialog owner, Host host, Host updateHost, int version,
                         boolean doUpdate, boolean isScanners) {
    super (owner, NLS.getString("config.crawlers.oid.wizard.title"), true);
    _host = host;
    _updateHost = updateHost;
    _version = version;
    _doUpdate = doUpdate;
    
    _ddfUpdate = null;
    
    _file = new JRadioButton(NLS.getString("config.extPorts.wizard.file"));
    _web = new JRadioButton(NLS.getString("config.extPorts.wizard.web"));

    _fileText = new NBTextField(30);
    _browse = new FileBrowseButton(true);
    _note = new JLabel(NLS.getString("config.crawlers.oid.wizard.download"));
    
    ButtonGroup bg = new ButtonGroup();
    bg.add(_file);
    bg.add(_web);

    _browse.addExtension("properties", NLS.getString("config.crawlers.oid.wizard.ext"));
    
    if( isScanners )
    	_browse.setInstructions(NLS.getString("config.scanners.oid.wizard.fileInstructions"));
    else
    	_browse.setInstructions(NLS.getString("config.crawlers.oid.wizard.fileInstructions"));

    isDeviceScanners = isScanners;
    
    JPanel page1 = buildPage1();
    JPanel page2 = buildPage2();
    addPage(page1, NLS.getString("config.crawlers.oid.wizard.1"));
    addPage(page2, NLS.getString("config.crawlers.oid.wizard.2"));
    setCancelEnabled(page2, false);
    setFinishEnabled(page2, true);

    EventInitializer.addEventListeners(this);

    _web.setSelected(true);
  }
  
  public boolean isCancelled() {
	// True unless the last attempt finished with the file checked and sent or stored.
	return !_isUpdated;
  }

  public void help() {
	if( isDeviceScanners )
		HelpLauncher.showHelp("com.calvator.plugins.crawlers.OIDUpdateWizard_scanners");
	else
		HelpLauncher.showHelp(this);
  }

  //################### NBWizardDialog methods ##########################

  public void next() {
    Requester req = null;

    // Reset first, so a failed or rejected attempt reports as cancelled even after an earlier
    // success.
    _isUpdated = false;
    if (_web.isSelected()) {
      req = new OIDUpdateRequester(_updateHost);
      _note.setText(NLS.getString("config.crawlers.oid.wizard.download"));
    }
    else {
      // The wizard stays on page 1 with no request started when the file choice has an empty path
      // or names a missing or unreadable file.
      if (_fileText.getText().length() == 0) {
        AlertDialog.error(this, NLS.getString("config.crawlers.oid.wizard.noFile"),
		                     null);
        return;
      } 
      else {
          File oid_file = new File(_fileText.getText());
          if ( !oid_file.exists() || !oid_file.canRead() ) {
            AlertDialog.error(this, NLS.getString("config.crawlers.oid.wizard.notExist",
            		                              oid_file.getAbsolutePath()));
            return;
          }      	
      }
      req = new OIDUpdateRequester(_fileText.getText());
    }
    // The page advances before the worker starts, so page 2's note is visible while the download
    // or file read runs and requestFinished reports into it.
    super.next();
    new RequesterWorker(this, req, this).start();
  }
  
  //############# Page 1 ##################

  private JPanel buildPage1() {
    // The first column is a 15dlu indent; the radio buttons span all columns, and the leading
    // offset puts the file field and browse button under the file option.
    FormLayout layout = new FormLayout("15dlu, p, 4dlu, p", "p, p");
    DefaultFormBuilder builder = new DefaultFormBuilder(layout);
    builder.setBorder(Borders.DIALOG_BORDER);

    builder.append(_web, builder.getColumnCount());

    builder.append(_file, builder.getColumnCount());

    builder.setLeadingColumnOffset(1);
    builder.append(_fileText);
    builder.append(_browse);
    
    return builder.getPanel();
  }
	        
  //############# Page 2 ##################
        
  private JPanel buildPage2() {
    ButtonStackBuilder builder = new ButtonStackBuilder();
    builder.setBorder(Borders.DIALOG_BORDER);
    builder.addFixed(_note);
    builder.addRelatedGap();

    return builder.getPanel();
  }
	        
  //########### Misc stuff ###############

	  private void checkFile(byte [] buf) throws IOException {
		  ZipInputStream zip = null;
		  ZipEntry entry = null;
		  try {
			  if (buf == null)
				  throw new IOException("config.crawlers.oid.wizard.badZip");
			  
			  zip = new ZipInputStream(new ByteArrayInputStream(buf));
			  entry = zip.getNextEntry();
			  if (entry != null && !"oids.properties".equals(entry.getName()))
				  throw new IOException("config.crawlers.oid.wizard.badZip");
			  
			  BufferedReader in = new BufferedReader(new InputStreamReader(zip));
			  String line = null;
			  while ((line = in.readLine()) != null) {
				  // A null buffer and a first entry not named oids.properties are rejected, but an
				  // archive with no entries passes. Each VERSION= line must carry a number above
				  // _version: with _version 5, "VERSION=5" fails and "VERSION=6" passes. An
				  // unparsable value ends the check without error and skips the remaining lines.
				  // Exception messages are NLS keys that requestFinished looks up.
				  if (line.startsWith("VERSION=")) {
					  int version = Integer.parseInt(line.substring("VERSION=".length()));
					  if (_version >= version)
						  throw new IOException("config.crawlers.oid.wizard.badVersion");
				  }
			  }
		  } catch (NumberFormatException e) {
			  // couldnt parse version, so just ignore whole thing
			  return;
		  }
		  finally {
			  if (zip != null)
				  zip.close();
		  }
	  }
	  
	  private void upload(byte [] buf) throws Exception {
		  checkFile(buf);
		  
		  ZipInputStream zip = null;
		  ByteArrayOutputStream out = null;
		  GZIPOutputStream gzip = null;

		  try {
			  // checkFile consumed and closed its own stream, so the buffer is read again from the
			  // start; only the first entry is copied.
			  zip = new ZipInputStream(new ByteArrayInputStream(buf));
			  zip.getNextEntry();
			  
			  out = new ByteArrayOutputStream();
			  gzip = new GZIPOutputStream(out);
			  
			  NBUtils.copy(zip, gzip);
		  }
		  finally {
			  if (zip != null)
				  zip.close();
			  // gzip must be closed before out.toByteArray is read, since closing writes the
			  // remaining compressed data and the gzip trailer.
			  if (gzip != null)
				  gzip.close();
		  }

		  //zip has been properly uncompressed, upload to unit
		  if (_doUpdate) {
			  URL url = _host.createURL(_oidUpdateCGI);
			  FileUploadJob upload = new FileUploadJob(url);
			  upload.add("oids", out.toByteArray());
			  upload.run();
			  HttpResult result = upload.getHttpResult();
			  if(!result.isSuccess())
				  throw new Exception(result.getResultString());

			  String value = result.getResultString();
			  // A reply can succeed at the HTTP level yet report failure in its body; any "ERROR"
			  // in it counts as a failed upload.
			  if(value.indexOf("ERROR") != -1) {
				  throw new Exception("config.crawlers.oid.wizard.badUpload");
			  }
		  }
		  else {
			  _ddfUpdate = out.toByteArray();
		  }
	  }
  
  //########### RequesterWorker.Listener ###############

  public void requestFinished(Requester req, Throwable exception) {
    //show error if there is one
    if (!RequesterErrorHandler.error(req, exception)) {
      //if the first requester was succesful, process the downloaded file
      if (req instanceof OIDUpdateRequester) {
        // Only a successful OIDUpdateRequester leads to checking and upload; an exception's
        // message is looked up as an NLS key, so the messages from checkFile and upload become
        // localized text.
        if (req.isSuccess()) {
          try {
        	  OIDUpdateRequester r = (OIDUpdateRequester)req;
        	  
        	  byte [] buf = r.getBufferArray();
        	  upload(buf);
        	  _isUpdated = true;
        	  _note.setText(NLS.getString("config.crawlers.oid.wizard.done"));
          }
          catch (Exception e) {
        	  _note.setText(NLS.getString(e.getMessage()));
          }
        }
        else {
          _note.setText(NLS.getString("config.crawlers.oid.wizard.error"));
        }
      }
      else {
        // Any other requester that finishes without error closes the wizard through finish.
        super.finish();
      }
    }
  }

  //############ Event handlers ####################

  private void _browse_fileBrowseButtonEvent(com.calvator.widgets.FileBrowseButton.Event ev) {
    // The chosen file's absolute path fills the text field that next validates.
    _fileText.setText(ev.getFile().getAbsolutePath());
  }

  private void _web_itemStateChanged(java.awt.event.ItemEvent ev) {
    // Both radio handlers do the same: the file path and browse button are enabled only while the
    // file option is selected.
    _fileText.setEnabled(_file.isSelected());
    _browse.setEnabled(_file.isSelected());
  }

  private void _file_itemStateChanged(java.awt.event.ItemEvent ev) {
    _fileText.setEnabled(_file.isSelected());
    _browse.setEnabled(_file.isSelected());
  }

  public byte [] getUpdatedDDF(){
  // Null until an upload with _doUpdate false has succeeded.
  return _ddfUpdate;
  }
}
