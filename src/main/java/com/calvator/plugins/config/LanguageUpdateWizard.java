/*
 * Runs a two-page wizard that fetches a language pack, either downloaded from the update host or
 * read from a local .zip, and pushes its manifest and .mo entries to the device's language-update
 * CGI. For a download, next() first requests the list of available languages, and requestFinished
 * opens a selection dialog and then starts the pack download. For a local file, next() validates
 * the file and derives the locale before starting the read. Both paths end in requestFinished,
 * which calls upload() and puts the outcome in the page-two note label. _selectedLanguage and
 * _isUpdated are shared between these steps and are reset on failure.
 */
package com.calvator.plugins.config;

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
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbLanguageSettings;
import com.calvator.request.LanguageUpdateListRequester;
import com.calvator.request.LanguageUpdateRequester;
import com.calvator.request.Requester;
import com.calvator.util.NBUtils;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FileBrowseButton;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.LanguageSelectDialog;
import com.calvator.widgets.LocaleItem;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.NBWizardDialog;
import com.zookitec.event.EventInitializer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LanguageUpdateWizard extends NBWizardDialog implements RequesterWorker.Listener {
    
    /**
     * Path on _host that upload() posts the pack entries to; getCGIName exposes it to other
     * classes.
     */
    private static final String _languageUpdateCGI = "/cgi-bin/nbLanguageUpdCGI";
    /**
     * Appended to the selected locale to name the download, and searched for in a local file name
     * to locate the locale id.
     */
    private static final String _languageFileExt   = ".zip";
    private Dialog _owner;
    private JRadioButton _file;
    private JRadioButton _web;
    private NBTextField _fileText;
    private FileBrowseButton _browse;
    private NbLanguageSettings _languageSettings;
    private String _selectedLanguage;
    private JLabel _note;
    private Host _host, _updateHost;
    /**
     * Stored but not read anywhere in this class.
     */
    private int _version;
    private boolean _isUpdated;
    /**
     * Only ever null here; getUpdatedLanguage returns it as is.
     */
    private byte[] _languageUpdate;

    public LanguageUpdateWizard(Dialog owner, Host host, Host updateHost, int version, boolean doUpdates, NbLanguageSettings languageSettings)
    {
        super(owner, NLS.getString("config.region.language.wizard.title"), true);
        _owner = owner;
        
        _host         = host;
        _updateHost   = updateHost;
        _version      = version;
        _languageSettings = languageSettings;
        _languageUpdate = null;
        
        _file  = new JRadioButton(NLS.getString("config.extPorts.wizard.file"));
        _web   = new JRadioButton(NLS.getString("config.extPorts.wizard.web"));
        _fileText = new NBTextField(30);
        _browse = new FileBrowseButton(true);
        _note = new JLabel(NLS.getString("config.region.language.wizard.download"));
        
        ButtonGroup bg = new ButtonGroup();
        bg.add(_file);
        bg.add(_web);
      
        _browse.setAcceptAllFileFilterAvailable(false);
        _browse.addExtension("zip", NLS.getString("config.region.language.wizard.ext"));
        _browse.setInstructions(NLS.getString("config.region.language.wizard.fileInstructions"));
      
        JPanel page1 = buildPage1();
        JPanel page2 = buildPage2();
      
        addPage(page1, NLS.getString("config.region.language.wizard.1"));
        addPage(page2, NLS.getString("config.region.language.wizard.2"));
      
        // Cancel and Finish stay off on the progress page; requestFinished enables Finish only
        // after upload() returns, so the dialog cannot close mid-transfer.
        setCancelEnabled(page2, false);
        setFinishEnabled(page2, false);
      
        // Registered after every field exists, before the web option is selected below.
        EventInitializer.addEventListeners(this);
      
        // Selecting this after listener registration lets the item handlers disable the file field
        // and browse button for the default web choice.
        _web.setSelected(true);
    }
  
    public boolean isCancelled()
    {
        // True unless the last attempt finished with the language pack sent or found up to date.
        return !_isUpdated;
    }
  
    public void help()
    {
        HelpLauncher.showHelp(this);
    }
  
    /**
     * The web path does not advance the page here; it waits for the language list and advances in
     * requestFinished after a choice. The file path advances at once, and both paths hand the
     * requester to a RequesterWorker whose result arrives in requestFinished.
     */
    public void next()
    {
        Requester req = null;
      
        if (_web.isSelected())
        {
            req = new LanguageUpdateListRequester(_updateHost);
        }
        else
        {
            String filename = _fileText.getText();
          
            if (filename.length() == 0)
            {
                AlertDialog.error(this, NLS.getString("config.crawlers.oid.wizard.noFile"),
                                  null);
                return;
            }
          
            if (_languageSettings != null)
            {
                List botlist = _languageSettings.getLanguages();
              
                // When the installed count is at the maximum (for example 4 of 4), only a file
                // whose path contains an already installed language name is accepted, so it
                // replaces one rather than adding one.
                if (botlist.size() > _languageSettings.getMaximum() - 1)
                {
                    boolean found = false;
                  
                    for (int i = 0; i < botlist.size(); i++)
                    {
                        if (_fileText.getText().contains(botlist.get(i).toString()))
                        {
                            found = true;
                            break;
                        }
                    }
                  
                    if (!found)
                    {
                        AlertDialog.error(this, NLS.getString("config.region.language.wizard.reachedLanguageMax", _fileText.getText()));
                        _fileText.setText("");
                        return;
                    }
                }
            }
          
            File language_file = new File(_fileText.getText());
          
            if (!language_file.exists() || !language_file.canRead())
            {
                AlertDialog.error(this, NLS.getString("config.crawlers.oid.wizard.notExist", language_file.getAbsolutePath()));
                return;
            }
          
            // Files over 500000 bytes are rejected before any read.
            if (language_file.length() > 500000)
            {
                AlertDialog.error(this, NLS.getString("config.region.language.wizard.badupload", language_file.getAbsolutePath()));
                return;
            }
          
            // Fallback locale used when no extension is found or too few characters precede it.
            String language = "en_US";
            int    index;
          
            // The locale id is taken from the five characters before the extension
            if (((index = filename.indexOf(_languageFileExt)) != -1) && (index > 5))
            {
                index -= 5;
              
                language = filename.substring(index, index + 5);
            }
          
            // Normalises case as two lowercase letters then uppercase: "fr_fr" becomes "fr_FR",
            // which upload() compares with the installed language names.
            _selectedLanguage = language.substring(0, 2).toLowerCase() + language.substring(2).toUpperCase();
            req = new LanguageUpdateRequester(_fileText.getText());
          
            // The page turns before the read starts, so the download note is visible while the
            // worker runs.
            super.next();
        }
      
        (new RequesterWorker(this, req, this)).start();
    }
  
    public void finish()
    {
        super.finish();
      
        // Only a ConfigRegionDialog owner is restarted after the wizard closes; other owners are
        // left alone.
        if (_owner instanceof ConfigRegionDialog)
        {
            ((ConfigRegionDialog) _owner).restart();
        }
    }
    
    public static String getCGIName()
    {
        return _languageUpdateCGI;
    }
  
    private JPanel buildPage1()
    {
        // Four columns: a 15dlu indent, the field, a 4dlu gap, and the browse button.
        FormLayout layout = new FormLayout("15dlu, p, 4dlu, p", "p, p");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
      
        builder.setBorder(Borders.DIALOG_BORDER);
      
        // Each radio button spans every column so it sits flush left above the indented file row.
        builder.append(_web, builder.getColumnCount());
        builder.append(_file, builder.getColumnCount());
      
        // Offsets the next appends by one column, placing the text field and button under the
        // indent.
        builder.setLeadingColumnOffset(1);
        builder.append(_fileText);
        builder.append(_browse);
      
        return builder.getPanel();
    }

    private JPanel buildPage2()
    {
        ButtonStackBuilder builder = new ButtonStackBuilder();
      
        builder.setBorder(Borders.DIALOG_BORDER);
        // This label is the only content of page two; requestFinished rewrites it with the result
        // or error text.
        builder.addFixed(_note);
        builder.addRelatedGap();
      
        return builder.getPanel();
    }

    /**
     * Walks every zip entry, keeping those whose name ends in ".mo"/".MO" or contains
     * "manifest.mf", and queues them on a FileUploadJob. It posts them only if at least one of
     * each kind is present. If the manifest already names the installed version of
     * _selectedLanguage, it returns the up-to-date note and uploads nothing. Any exception inside,
     * including the ones thrown here, is rethrown as the errorupload message with
     * _selectedLanguage cleared. A manifest entry needs _languageSettings to be non-null.
     */
    private String upload(byte[] buf) throws Exception
    {
        String note = NLS.getString("config.region.language.wizard.done");
        ZipInputStream zip = null;
        ByteArrayOutputStream out = null;
        URL url = _host.createURL(_languageUpdateCGI);
        FileUploadJob upload = new FileUploadJob(url);
        ZipEntry entry = null;
      
        try
        {
            zip = new ZipInputStream(new ByteArrayInputStream(buf));
            entry = zip.getNextEntry();
          
            boolean hasManifest = false;
            boolean hasMO = false;
          
            while (entry != null)
            {
                boolean isManifestType = false;
                boolean isMOType = false;
              
                // A fresh buffer per entry so each queued entry carries only its own bytes.
                out = new ByteArrayOutputStream();
              
                if (entry.getName().endsWith(".mo") || entry.getName().endsWith(".MO"))
                {
                    isMOType = true;
                    hasMO = true;
                }
                else if (entry.getName().contains("manifest" + ".mf"))
                {
                    isManifestType = true;
                    hasManifest = true;
                }
              
                // Reads the current entry fully; this is done for every entry, including ones that
                // are not uploaded, before the next getNextEntry call.
                NBUtils.copy(zip, out);
              
                if (isManifestType)
                {
                    hasManifest = true;
                  
                    String manifest = out.toString();
                  
                    List list = _languageSettings.getLanguages();
                    int index = -1;
                  
                    // Finds the position of the selected locale among the installed languages; the
                    // versions list is read at the same position.
                    for (int i = 0; i < list.size(); i++)
                    {
                        StringType language = (StringType) list.get(i);
                      
                        if (language.getStringValue().equals(_selectedLanguage))
                        {
                            index = i;
                            break;
                        }
                    }
                  
                    if (index != -1)
                    {
                        List versions = _languageSettings.getVersions();
                      
                        // Example: if installed version "3" is at the language's index, a manifest
                        // containing "Manifest-Version= 3" counts as up to date. The return still
                        // passes through finally, which closes the stream.
                        if (((index = manifest.indexOf("Manifest-Version= " + versions.get(index))) != -1))
                        {
                            return note = NLS.getString("config.region.language.wizard.uptodate");
                        }
                    }
                }
              
                // Entries of any other kind are read but left out of the upload.
                if (isManifestType || isMOType)
                {
                    upload.add(entry.getName(), out.toByteArray());
                }
              
                entry = zip.getNextEntry();
            }
          
            if (!hasManifest || !hasMO)
            {
                _selectedLanguage = null;
                throw new Exception(NLS.getString("config.region.language.wizard.badupload"));
            }
          
            upload.run();
          
            HttpResult result = upload.getHttpResult();
          
            if (!result.isSuccess())
            {
                _selectedLanguage = null;
                throw new Exception(result.getResultString());
            }
          
            String value = result.getResultString();
          
            // A successful HTTP reply whose body contains "ERROR" is still treated as a failed
            // upload.
            if (value.indexOf("ERROR") != -1)
            {
                _selectedLanguage = null;
                throw new Exception(NLS.getString("config.region.language.wizard.badupload"));
            }
        }
        catch (Exception e)
        {
            _selectedLanguage = null;
            throw new Exception(NLS.getString("config.region.language.wizard.errorupload"));
        }
        finally
        {
            if (zip != null)
            {
                zip.close();
            }
        }
      
        return note;
    }
  
    /**
     * Reached on the worker's completion for both requester types. A pack result is uploaded and
     * reported in the note. A list result drives the language choice and starts the pack download.
     * Any other requester finishes the wizard. An error the handler reports clears
     * _selectedLanguage.
     */
    public void requestFinished(Requester req, Throwable exception)
    {
        if (!RequesterErrorHandler.error(req, exception))
        {
            if (req instanceof LanguageUpdateRequester)
            {
                if (req.isSuccess())
                {
                    try
                    {
                        // Marked updated only when upload() returns normally, either after posting
                        // or when the pack is already up to date; isCancelled reads this flag.
                        String note = upload(((LanguageUpdateRequester) req).getBufferArray());
                        _isUpdated = true;
                      
                        _note.setText(note);
                        // Back is disabled once the pack has been applied, so the wizard can only
                        // be finished.
                        setBackEnabled(false);
                        setFinishEnabled(true);
                    }
                    catch (Exception e)
                    {
                        _note.setText(e.getMessage());
                    }
                }
                else
                {
                    _note.setText(NLS.getString("config.crawlers.oid.wizard.error"));
                }
            }
            else if (req instanceof LanguageUpdateListRequester)
            {
                if (req.isSuccess())
                {
                    List<LocaleItem> list = ((LanguageUpdateListRequester) req).getList();
                  
                    if (_languageSettings == null)
                    {
                        AlertDialog.error(this, NLS.getString("config.region.language.wizard.errorversion"), null);
                        return;
                    }

                    LanguageSelectDialog dialog;

                    // Modal dialog; execution waits here until the user confirms or cancels.
                    dialog = new LanguageSelectDialog(GuiUtils.findParentDialog(this), list,
                                                      NLS.getString("config.region.language.select.title"),
                                                      NLS.getString("config.region.language.select.heading"), _languageSettings);
                  
                    dialog.setVisible(true);
                  
                    if (dialog.isOk())
                    {
                        // The dialog may return a LocaleItem, a String or a StringType; any other
                        // type ends the step without a download.
                        Object o = dialog.getSelectedLanguage();
                      
                        if (o != null)
                        {
                            if (o instanceof LocaleItem)
                            {
                                _selectedLanguage = ((LocaleItem) o).getId();
                            }
                            else if (o instanceof String)
                            {
                                _selectedLanguage = (String) o;
                            }
                            else if (o instanceof StringType)
                            {
                                _selectedLanguage = ((StringType) o).getStringValue();
                            }
                            else
                            {
                                return;
                            }
                          
                            _isUpdated = false;
                          
                            if (_web.isSelected())
                            {
                                // The download name is the locale plus ".zip", for example
                                // "fr_FR.zip".
                                req = new LanguageUpdateRequester(_updateHost, _selectedLanguage + _languageFileExt);
                                _note.setText(NLS.getString("config.region.language.wizard.download"));
                            }
                            else
                            {
                                if (_fileText.getText().length() == 0)
                                {
                                    AlertDialog.error(this, NLS.getString("config.crawlers.oid.wizard.noFile"),
                                                      null);
                                    return;
                                }
                              
                                File language_file = new File(_fileText.getText());
                              
                                if (!language_file.exists() || !language_file.canRead())
                                {
                                    AlertDialog.error(this, NLS.getString("config.crawlers.oid.wizard.notExist",
                                                                          language_file.getAbsolutePath()));
                                    return;
                                }
                              
                                req = new LanguageUpdateRequester(_fileText.getText());
                            }

                            // The page is advanced only once a language is chosen and a requester
                            // is ready.
                            super.next();

                            new RequesterWorker(this, req, this).start();
                        }
                    }
                }
            }
            else
            {
                super.finish();
            }
        }
        else
        {
            _selectedLanguage = null;
        }
    }
  
    /**
     * Fills the path field from the chosen file, then applies the same maximum-language rule as
     * next(), clearing the field when a new language would exceed the limit.
     */
    private void _browse_fileBrowseButtonEvent(FileBrowseButton.Event ev)
    {
        _fileText.setText(ev.getFile().getAbsolutePath());
      
        if (_languageSettings != null)
        {
            List botlist = _languageSettings.getLanguages();
          
            if (botlist.size() > _languageSettings.getMaximum() - 1)
            {
                boolean found = false;
              
                for (int i = 0; i < botlist.size(); i++)
                {
                    if (_fileText.getText().contains(botlist.get(i).toString()))
                    {
                        found = true;
                        break;
                    }
                }
              
                if (!found)
                {
                    AlertDialog.error(this, NLS.getString("config.region.language.wizard.reachedLanguageMax", _fileText.getText()));
                    _fileText.setText("");
                }
            }
        }
    }
  
    /**
     * Both radio handlers set the same state, so the file controls follow the file option
     * whichever button fires the event.
     */
    private void _web_itemStateChanged(ItemEvent ev)
    {
        _fileText.setEnabled(_file.isSelected());
        _browse.setEnabled(_file.isSelected());
    }
  
    private void _file_itemStateChanged(ItemEvent ev)
    {
        _fileText.setEnabled(_file.isSelected());
        _browse.setEnabled(_file.isSelected());
    }
  
    private void _fileText_ActionPerformed(ActionEvent ev)
    {
    }
  
    public byte[] getUpdatedLanguage()
    {
        return _languageUpdate;
    }
  
    public String getSelectedLanguage()
    {
        return _selectedLanguage;
    }
    
    public void setSelectedLanguage(String language)
    {
        _selectedLanguage = language;
    }
}
