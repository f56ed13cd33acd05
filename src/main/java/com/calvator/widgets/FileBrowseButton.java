package com.calvator.widgets;

import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

public class FileBrowseButton extends NBButton
{
  //----- Public inner types -----------------------------------------
  
  /**
   * Receives the file chosen through the button
   */
  public interface Listener extends EventListener
  {
    void fileBrowseButtonEvent(Event ev);
  }
  
  /**
   * Holds event details for listener
   */
  public static class Event extends EventObject
  {
    /**
     * Private, so only this button creates events, and each one carries the file the user
     * approved.
     */
    private Event(Object src, File file)
    {
      super(src);
      
      _file = file;
    }

    public File getFile()
    {
      return _file;
    }
    
    //----- Private variables ---------------------------------------
    
    private File _file;
  }

  //----- Public methods ---------------------------------------------
  
  /**
   * An NBButton which opens a jFileChooser when clicked on
   * @param openDialog if true, open dialog else save dialog
   */
  public FileBrowseButton(boolean openDialog)
  {
    this(openDialog, NLS.getString("fileBrowseButton"));
  }
  
  /**
   * An NBButton which opens a jFileChooser when clicked on
   * @param openDialog if true, open dialog else save dialog
   * @param text the text of the button
   */
  public FileBrowseButton(boolean openDialog, String text)
  {
    super(text);
    
    _openDialog = openDialog;
    _acceptAllFilter = true;
    
    // Hooks this button's events to the handler methods, such as this_actionPerformed.
    EventInitializer.addEventListeners(this);
  }
  
  /**
   * Add a file browse button listener
   */
  public void addFileBrowseButtonListener(Listener l)
  {
    listenerList.add(Listener.class, l);
  }
  
  /**
   * Remove this listener 
   */
  public void removeFileBrowseButtonListener(Listener l)
  {
    listenerList.remove(Listener.class, l);
  }
  
  /**
   * Set whether the default AcceptAllFileFilter is used
   */
  public void setAcceptAllFileFilterAvailable(boolean avail)
  {
    _acceptAllFilter = avail;
  }

  /**
   * Add a file extension filter
   */
  public void addExtension(String ext, String desc)
  {
    if (_exts==null)
    {
      _exts = new ArrayList();
    }
    NBFileFilter nff = new NBFileFilter(ext, desc);
    // The filter takes the ends-with setting in force now. setAcceptEndsWith below also updates
    // filters that are already in the list.
    nff.setAcceptEndsWith(_acceptEndsWith);
    _exts.add(nff);
  }
  
  /**
   * Add file extensions filter
   */
  public void addExtension(String[] exts, String desc)
  {
    if (_exts==null)
    {
      _exts = new ArrayList();
    }
    NBFileFilter nff = new NBFileFilter(exts, desc);
    nff.setAcceptEndsWith(_acceptEndsWith);
    _exts.add(nff);
  }
  
  /**
   * Set any instructions that should appear in the chooser 
   */
  public void setInstructions(String instructions)
  {
    _instructions = instructions;
  }
  
  /**
   * Get the current directory for the browse button
   */
  public java.io.File getCurrentDirectory()
  {
    return _directory;
  }
  
  /**
   * Set the current directory of the browse button
   */
  public void setCurrentDirectory(File dir)
  {
    _directory = dir;
  }

  //----- Private methods --------------------------------------------
  
  /**
   * Notify all the listeners for our events
   */
  private void notifyListeners(Event ev)
  {
    Object [] listeners = listenerList.getListenerList();
    
    // Swing's listener list holds pairs of listener class and instance, so the walk steps by two
    // and reads the instance at i+1. Going from the end calls listeners in reverse order of
    // adding.
    for (int i=listeners.length-2; i>=0; i-=2)
    {
      if (listeners[i]==Listener.class)
      {
        ((Listener) listeners[i+1]).fileBrowseButtonEvent(ev);
      }
    }
  }
  
  /**
   * Action has been performed on this button.
   */
  private void this_actionPerformed(ActionEvent ev)
  {
    // A new chooser is built on each click, so filters, directory and instructions set since the
    // last click all apply.
    NBFileChooser _chooser = new NBFileChooser();
    _chooser.setAcceptAllFileFilterUsed(_acceptAllFilter);
    _chooser.setCurrentDirectory(_directory);
    _chooser.setInstructions(_instructions);
    
    if (_exts!=null)
    {
      // The default filters are cleared only when extensions were added. Otherwise the chooser
      // keeps its own defaults.
      _chooser.resetChoosableFileFilters();
      for (int i=0; i<_exts.size(); ++i)
      {
        _chooser.addChoosableFileFilter((NBFileFilter) _exts.get(i));
      }
    }
    
    // A parent dialog is tried first so a button inside a dialog owns the chooser from that
    // dialog, not from the frame behind it.
    Window owner = GuiUtils.findParentDialog(this);
    if (owner==null)
    {
      owner = GuiUtils.findParentFrame(this);
    }
    
    int rc = (_openDialog) ? _chooser.showOpenDialog(owner)
                           : _chooser.showSaveDialog(owner);
    
    // The directory is saved even on cancel, so the next chooser opens where the user last
    // browsed.
    _directory = _chooser.getCurrentDirectory();
    
    // Listeners hear only an approved choice. On cancel or error they get no event.
    if (rc==NBFileChooser.APPROVE_OPTION)
    {
      notifyListeners(new Event(this,  _chooser.getSelectedFile()));
    }
  }

  //----- Private variables ------------------------------------------
  
  private boolean    _openDialog;
  private boolean    _acceptAllFilter;
  private ArrayList  _exts;
  private String     _instructions;
  private File       _directory;
  private boolean _acceptEndsWith;
  
  /**
   * Updates the flag for filters added later and pushes it to every filter already added.
   */
  public void setAcceptEndsWith(boolean b) 
  {
    _acceptEndsWith=b;
    if (_exts==null)
      return;
    for (int i=0;i<_exts.size();i++)
      ((NBFileFilter)_exts.get(i)).setAcceptEndsWith(b);
  }
}
