/*
 * Shows the enclosures of one folder in a sorted, single-selection list and keeps the list current
 * from the shared EventChannel. setEnclosures filters a full enclosure array down to the folder's
 * members, sorts it, and restores a remembered selection. setSelectedEnclosure selects by id, or
 * remembers the id for a later fill. The panel subscribes in its constructor and must be disposed
 * to unsubscribe; dispose also clears the folder it was given and drops the list and model, after
 * which the listener methods would throw.
 */
package com.calvator.plugins.av;

import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.gui.av.EnclosureListRenderer;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.util.Disposable;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.SingleListSelectionModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A list of the enclosures belonging to a folder.
 */
class EnclosureListPanel
    extends JPanel implements Disposable, EventChannelListener
{
    private NbEncFolder _folder;
    private NBList _list;
    private NBListModel _model;
    /**
     * Id saved by setSelectedEnclosure when no listed enclosure matched; the next setEnclosures
     * applies it again.
     */
    private String _encToSelect;

    public EnclosureListPanel(NbEncFolder folder)
    {
        super(new BorderLayout());

        _folder = folder;

        _model = new NBListModel();
        _list = new NBList(_model);
        _list.setCellRenderer(new EnclosureListRenderer());
        _list.setSelectionModel(new SingleListSelectionModel());

        add(new JScrollPane(_list), BorderLayout.CENTER);
        EventChannel.getInstance().subscribe(this, true);
    }

    ////////////////////////////////////////////////////////////////
    // EnclosureListPanel
    ////////////////////////////////////////////////////////////////
    
    public void setSelectedEnclosure(String encId)
    {
        // With an empty model nothing is selected and the id is only remembered.
        if(_model.size() > 0)
        {
            for(int i = 0; i < _model.size(); i++)
            {
                NbEnclosure enc = (NbEnclosure)_model.get(i);
                if(enc.getId().equals(encId))
                {
                    _list.setSelectedIndex(i);
                    return;
                }
            }   
            // When no id matches, the first row is selected and the id is still remembered. For
            // example, with ids A and B listed, a request for C selects A and stores C. A found
            // match returns early and keeps any earlier remembered id.
            _list.setSelectedIndex(0);
        }
        _encToSelect = encId;
    }

    ////////////////////////////////////////////////////////////////
    // Disposable
    ////////////////////////////////////////////////////////////////
    public void dispose()
    {
        EventChannel.getInstance().unsubscribe(this);
        
        // The folder passed to the constructor is cleared here, so any other holder of the same
        // folder sees it emptied.
        _folder.clear();
        _folder = null;

        _list.setCellRenderer(null);
        _list.removeAll();
        _list = null;

        _model.clear();
        _model = null;

        _encToSelect = null;


        removeAll();
        super.removeAll();
    }

    ////////////////////////////////////////////////////////////////
    // EnclosureListPanel
    ////////////////////////////////////////////////////////////////

    /**
     *  Process all the enclosures but show only
     *  those which belong to this folder. The "includeBaseEnc"
     *  flag is used to decide if we should display BaseEnc or not.
     */
    public void setEnclosures(NbEnclosure[] encs, boolean includeBaseEnc)
    {
        // Each call replaces the list contents rather than merging into them.
        _model.clear();

        for(int i = 0; i < encs.length; i++)
        {
            NbEnclosure enc = encs[i];
            //Should we include the baseEnc or not?
            if(includeBaseEnc || !enc.isBaseEnclosure())
            {
                if(_folder.contains(enc)) _model.add(enc);
            }
        }

        _model.sort();
        // A null remembered id can never equal an enclosure id, so in that case the first row is
        // selected.
        if(_model.size() > 0) setSelectedEnclosure(_encToSelect);
    }

    public NbEnclosure getSelectedEnclosure()
    {
        // Returns null once dispose has run, or when nothing is selected.
        if(_list != null)
            return (NbEnclosure)_list.getSelectedValue();
        else
            return null;
    }

    public void addNBListListener(NBList.Listener l)
    {
        _list.addNBListListener(l);
    }

    public void removeNBListListener(NBList.Listener l)
    {
        _list.removeNBListListener(l);
    }

    ////////////////////////////////////////////////////////////////
    // EnclosureListPanel
    ////////////////////////////////////////////////////////////////

    /**
     *   Update the list when an enclosure event is received.
     */
    private void handleEventChannel(EnclosureEvent ev)
    {
        // Events whose source is not an NbEnclosure are ignored.
        if(ev.getSource() instanceof NbEnclosure)
        {
            NbEnclosure encFromEvent = (NbEnclosure)ev.getSource();
            int type = ev.getType();
        
            // Adds are limited to enclosures in this folder, while deletes and updates act on
            // whatever the list already holds.
            if(type == EnclosureEvent.TYPE_ADD && _folder.contains(encFromEvent))
                _model.add(encFromEvent);
            else if(type == EnclosureEvent.TYPE_DELETE)
                _model.remove(encFromEvent);
            else if(type == EnclosureEvent.TYPE_UPDATE)
            {                           
                //Replace the matching enclosure, keeping
                //its current link info.
                String encId = encFromEvent.getId();

                for(int i = 0; i < _model.size(); i++)
                {
                    NbEnclosure enc = (NbEnclosure)_model.get(i);
                    if(enc.getId().equals(encId))
                    {
                        // The old entry's link info is copied onto the incoming object before it
                        // takes that entry's place, so link state survives the update; only the
                        // first matching id is replaced.
                        encFromEvent.setLinkInfo(enc.getLinkInfo());
                        _model.set(i, encFromEvent);
                        break;
                    }
                }
            }

            // The list is sorted again after each handled event, whichever branch ran.
            _model.sort();
        }
    }


}
