package com.calvator.gui.av;

import com.calvator.parser.Severity;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbEnclosureSet;
import com.calvator.parser.variable.NbErrorCond;
import com.calvator.parser.variable.NbIconable;
import com.calvator.parser.variable.NbModbusMasterEnclosure;
import com.calvator.parser.variable.NbRmtLinkCliStatus;
import com.calvator.parser.variable.NbRmtLinkStatus;
import com.calvator.parser.variable.NbSensorSet;
import com.calvator.parser.variable.Variable;
import com.calvator.util.Disposable;
import com.calvator.util.Preferences;
import com.calvator.util.PreferencesMap;
import com.calvator.widgets.NBTree;
import com.calvator.widgets.NBTreeNode;
import com.zookitec.event.EventInitializer;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree showing the enclosure structure for a given CalvaTor
 * appliance.
 */
public class BotzTree extends NBTree implements Disposable, EventChannelListener
{
    /* preference keys */
    private static final String PREF_SELECTION_LOCKED	= "selectionLocked";
    private static final String PREF_SELECTED_VARID	    = "selectedVarId";

    private AVBotz                      _botz;
    private SelectionModel              _selectionModel;
    private EnclosureTreeRenderer       _treeRenderer;
    private ArrayList                   _noParentNodes;
    private List                        _rmtStatus;
    private List                        _rmtCliStatus;
    private List                        _enclosures;

    /**
     * Instantiates a new 'BotzTree' widget.
     */
    public BotzTree()
    {
        super();
        _selectionModel = new SelectionModel();
        _treeRenderer = new EnclosureTreeRenderer();
        _noParentNodes = new ArrayList();

        setCellRenderer(_treeRenderer);
        setRootVisible(false);
        setSelectionModel(_selectionModel);
        setToolTipText("");

        // Events are delivered synchronously, so tree changes happen within the sender's send
        // call.
        EventChannel.getInstance().subscribe(this, true);  //synchronous receipt
        EventInitializer.addEventListeners(this);
    }



    /**
     * Tracks whether the current tree selection is locked.
     */
    public boolean isSelectionLocked()
    {
        return (_selectionModel._selectionLocked);
    }



    /**
     * See isSelectionLocked().
     */
    public void setSelectionLocked(boolean v)
    {
        _selectionModel._selectionLocked = v;
    }



    /**
     * To be called by the object's owner when it is no longer used.
     * Disposes all the memory/resources used by this object.
     */
    @Override
    public void dispose()
    {
        // Unsubscribing first stops events from arriving while the preferences are saved.
        EventChannel.getInstance().unsubscribe(this);

        savePreferences();
    }



    /**
     * Switches the tooltip which is in use.  Returns null to
     * disabled the text.
     *
     * Overrides JComponent.getToolTipText
     *
     * @param me The mouse event which caused the tool tip to appear
     * @return The text to place in the tip.
     */
    @Override
    public String getToolTipText(MouseEvent me)
    {
        // Remote link status takes priority. If the hovered enclosure has a matching status, its
        // tip is returned and the client links are never consulted.
        if (_rmtStatus != null && _rmtStatus.size() > 0) {

            // Which node was hovered upon?
            int row = getRowForLocation(me.getPoint().x, me.getPoint().y);
            if (row != -1) {

                TreePath path = getPathForRow(row);  //finds the row of the mouse
                DefaultMutableTreeNode node =
                                   (DefaultMutableTreeNode)path.getLastPathComponent();
                Object obj = node.getUserObject();   // checking the current node
                if ( obj instanceof NbEnclosure ) {
                    NbRmtLinkStatus rmtStatus = getRmtLinkStatus((NbEnclosure) obj);
                    if (rmtStatus != null) {
                        return NLS.getString("config.enclosure.rmtlink",
                                             rmtStatus.getRemoteBotLabel(),
                                             rmtStatus.getRemoteHostname());
                    }
                }
            }
        }

        // The client tooltip lists every client link whose linked enclosures include this
        // enclosure's id. Entries are joined by <br> in one HTML block, so two matching clients
        // give "<html>a<br>b</html>".
        if (_rmtCliStatus != null) {
            // Which node was hovered upon?
            int row = getRowForLocation(me.getPoint().x, me.getPoint().y);
            if (row != -1) {

                TreePath path = getPathForRow(row);  //finds the row of the mouse
                DefaultMutableTreeNode node =
                                   (DefaultMutableTreeNode)path.getLastPathComponent();
                Object obj = node.getUserObject();   // checking the current node
                if (obj instanceof NbEnclosure) {

                    StringBuffer tip = new StringBuffer();  // Build tooltip
                    for (int i=0; i < _rmtCliStatus.size(); i++) {
                        NbRmtLinkCliStatus cliStatus = (NbRmtLinkCliStatus) _rmtCliStatus.get(i);
                        VaridListType pods = cliStatus.getLinkedEnclosures();
                        if (pods != null) {
                            for (int j=0; j < pods.size(); j++) {
                                if (pods.get(j).getValue().equals(((NbEnclosure)obj).getId())) {

                                    if (tip.length() == 0){  // new tooltip
                                        tip.append("<html>");
                                    }
                                    else{
                                        tip.append("<br>");  // new line for additional text labels
                                    }

                                    tip.append(NLS.getString("config.enclosure.rmtlink.by",
                                                             cliStatus.getRemoteHostname()));
                                }
                            }
                        }
                    }

                    // Close the HTML tooltip
                    if (tip.length() > 0) {
                        tip.append("</html>");

                        return tip.toString();
                    }
                }
            }
        }

        return null;   // no tooltip text remote link has yet been found
    }

    /**
     * Returns the NbRmtLinkStatus which matches the passed in NbEnclosure,
     * NULL otherwise.
     *
     * @param nbEnc The CalvaTor enclosure from the tree.
     */
    public NbRmtLinkStatus getRmtLinkStatus(NbEnclosure nbEnc)
    {
         NbRmtLinkStatus rmtStatus = null;

         // Match the NbEnclosure w/ appropriate Remote Link
         if (nbEnc != null){

             String rmtId = nbEnc.getRmtLinkCfgId();
             if (rmtId != null){

                 // Status variables are identified by the config id plus the "_STATUS" suffix, so
                 // config id "x" matches status id "x_STATUS".
                 rmtId += "_STATUS";
                 // This reads _rmtStatus directly, so it expects botzRequesterUpdate to have
                 // stored a status list first.
                 for (int i = 0; i < _rmtStatus.size(); i++){
                     NbRmtLinkStatus temp = ((NbRmtLinkStatus)_rmtStatus.get(i));
                     // see if we found the right Remote Link
                     if ( (temp.getId()).equals(rmtId) ){

                         rmtStatus = temp;   // the object to keep
                         break;
                     }
                 }
             }
         }

        return rmtStatus;   // no Remote Link Status has been found
    }


    /**
     * Sets the botz instance to show.
     */
    public void setBotz(AVBotz botz)
    {
       // Clear the tree only when a different appliance is shown, so that re-setting the same botz
       // keeps its nodes.
       if (!botz.equals(_botz))
       {
           getRoot().removeAllChildren();
           this.reload();
       }

       _treeRenderer.setBotz(botz);

       /* Save the selection that's currently in use so it can
          be recovered. */
       savePreferences();

       _botz = botz;

       DefaultTreeModel model = botz.getTreeModel();
       this.setModel(model);

       /* Expand the base enclosure node. */
       DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
       // The tree model's root is expected to have the base enclosure as its first child. Child 0
       // is used both for expansion and as the fallback selection.
       DefaultMutableTreeNode base = (DefaultMutableTreeNode)root.getChildAt(0);
       this.expand(base);

       Preferences prefs = Preferences.getInstance();
       PreferencesMap botPrefs = prefs.getMap(botz.getPreferenceKey());

       /* Get the last selected enclosure varId.  If none was stored,
          select the base enclosure node initially. */
       String varId = botPrefs.get(PREF_SELECTED_VARID, "nbBaseEnclosure");
       DefaultMutableTreeNode node = null;

       // If the stored varId no longer exists in this tree, the selection falls back to the base
       // enclosure.
       node = findNode(root, varId);

       if (node == null)
           node = base;

       // While locked, SelectionModel ignores every selection change, so the lock is dropped
       // before restoring the stored node. The saved lock state is applied only afterwards.
       this.setSelectionLocked(false);
       this.select(node);
       this.setSelectionLocked(botPrefs.getBoolean(PREF_SELECTION_LOCKED, false));
    }



    /**
     * Returns a list of all currently present enclosures.  It is
     * actually a list of NbEnclosure objects.
     */
    public List getEnclosures()
    {
       return (_enclosures);
    }



    /**
     * Save the user's current tree selection and selection locking
     * mode.  This information can then be retrieved by any caller
     * that calls setBotz with an AVBotz object.
     */
    private void savePreferences()
    {
        // Nothing is saved before any botz has been set.
        if (_botz != null)
        {
            Preferences prefs = Preferences.getInstance();
            PreferencesMap botPrefs = prefs.getMap(_botz.getPreferenceKey());
            DefaultMutableTreeNode node = getSelectedNode();

            botPrefs.putBoolean(PREF_SELECTION_LOCKED, isSelectionLocked());

            if (node != null)
            {
                // Every selectable node is expected to carry a Variable as its user object.
                Variable var = (Variable)node.getUserObject();
                botPrefs.put(PREF_SELECTED_VARID, var.getId());
            }
        }
    }


    /**
     * This method is called to inform the listener object that one or more
     * of Variables it is interested in have been updated.
     *
     * @param enclosures A list of NbEnclosures that have been updated
     * @param enclosureSets A list of NbEnclosureSets that have been updated
     * @param sensorSets A list of NbSensorSets that have been updated
     * @param errors The current error conditions
     * @param rmtStatus A list of NbRmtLinkStatus objects
     * @param rmtCliStatus A list of NbRmtLinkCliStatus objects
     */
    public void botzRequesterUpdate(
        List enclosures, List enclosureSets, List sensorSets, List errors, List rmtStatus,
        List rmtCliStatus)
    {
        ArrayList allVarList = new ArrayList();
        _noParentNodes.clear();

        // add all varaibles to one list
        if (sensorSets != null)
            allVarList.addAll(sensorSets);

        if (enclosures != null)
        {
            // The enclosure list is only replaced when a new one arrives. A null argument keeps
            // the previous list.
            _enclosures = enclosures;
            allVarList.addAll(enclosures);
        }
        else if (_enclosures != null)
            allVarList.addAll(_enclosures);
        if (enclosureSets != null)
            allVarList.addAll(enclosureSets);

        updateNodes(allVarList);

        // Errors are applied after updateNodes so that newly added enclosures can already be
        // selected.
        if (errors != null)
           updateForErrors(errors);

        // Save collections for tool tip usage
        _rmtStatus = rmtStatus;
        _rmtCliStatus = rmtCliStatus;
    }


    /**
     * Updates the tree nodes according to the list of Variables provided.
     * 1st Procedure:  updates the nodes that are found on tree and adds any new/unfound nodes from list
     * 2nd Check:  removes nodes whose variables are not found in the list
     *
     * @param varList A list of Variables created from the XML
     */
    private void updateNodes(List varList)
    {
        DefaultTreeModel model = (DefaultTreeModel)getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel)getModel()).getRoot();
        DefaultMutableTreeNode base = (DefaultMutableTreeNode) root.getChildAt(0);
        boolean hasChanged = false;
        boolean keepGoing = true;
        int startingSize;

        // Listener notification stays off for the whole rebuild and is switched back on at the
        // end.
        setNotifyListeners(false);

        hasChanged = updateAndAdd(root, varList);

        // Do we have any orphaned nodes
        if (_noParentNodes.size() > 0){

            // A node can only be attached once its parent is in the tree, and that parent may
            // itself be an orphan. The loop repeats until a full pass attaches nothing or the list
            // is empty. For example, orphans A (child of B) and B (child of a tree node) need two
            // passes: B attaches in the first pass and A in the second. Orphans that still have no
            // parent stay detached.
            while (keepGoing){

                // What was the starting size of this array
                startingSize = _noParentNodes.size();
                // The loop walks backwards so that remove(i) only shifts entries that have already
                // been visited.
                for (int i = _noParentNodes.size()-1; i >= 0 ; i--){

                    // find parent
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)_noParentNodes.get(i);
                    NbEnclosureSet encSet = (NbEnclosureSet)node.getUserObject();
                    DefaultMutableTreeNode parent = findNode(root, encSet.getParentId());

                    // add to the list
                    if (parent != null){
                        parent.add(node);
                        _noParentNodes.remove(i);
                    }
                }

                // base case
                if ( (_noParentNodes.size() == startingSize) || (_noParentNodes.size() == 0) )
                    keepGoing = false;
            }
        }

        // Children of the base enclosure are pruned first, then the top-level children of root.
        if (remove(varList, base))
           hasChanged = true;
        if (remove(varList, root))
           hasChanged = true;

        if (hasChanged)
        {
            // nodeStructureChanged clears the view's selection, so the path and lock state are
            // captured beforehand.
            TreePath selection = getSelectionPath();
            boolean isLocked = isSelectionLocked();

            model.nodeStructureChanged(root);

            if (selection != null)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)selection.getLastPathComponent();
                Variable var = (Variable)node.getUserObject();

                // The old path is reapplied only if its variable still exists somewhere in the
                // tree. The lock is lifted for that call because a locked SelectionModel would
                // ignore it.
                if (findNode(getRoot(), var.getId()) != null)
                {
                    // The selection component is still valid.
                    setSelectionLocked(false);
                    setSelectionPath(selection);
                    setSelectionLocked(isLocked);
                }
                else
                    setSelectionLocked(false);
            }
        }

      setNotifyListeners(true);
    }



    /**
     * Updates the tree for the most severe error code in the passed in
     * list of error conditions.  Correct enclosure is opened in the tree.
     *
     * @param errors A list of the current error conditions as NbErrorConds.
     */
    private void updateForErrors(List errors)
    {
        // First see which is the most severe error
        if (errors.size() > 0)
        {

            NbErrorCond error = (NbErrorCond)errors.get(0);
            Severity sev = error.getSeverity();

            for (int i=1; i < errors.size(); i++)
            {
                // find most severe
                if (((NbErrorCond)errors.get(i)).getSeverity().compareTo(sev) > 0)
                {
                    error = (NbErrorCond)errors.get(i);
                    sev = error.getSeverity();
                }
            }

            DefaultTreeModel model = (DefaultTreeModel)getModel();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)model.getRoot();

            // search tree for node
            for (Enumeration e = node.depthFirstEnumeration(); e.hasMoreElements();)
            {
                node = (DefaultMutableTreeNode)e.nextElement();
                if (node.getUserObject() instanceof NbEnclosure)
                {
                    Variable var = (Variable)node.getUserObject();

                    if (var.getId().equals(error.getEnclosureId()))
                    {
                        // found affected node target in tree
                        setSelectionPath(new TreePath(model.getPathToRoot(node)));

                        return;
                    }
                }
            }
        }
    }


    /**
     * Recursive method for listing contents of a branch.
     *
     * @input parent Tree node (branch)
     * @input level Depth of the branch
     * @input sb Buffer collecting the listing
     *
     * @return tree Node (branch)
     */
    private DefaultMutableTreeNode listChildren(DefaultMutableTreeNode parent, int level, StringBuffer sb)
    {
           // Each level is prefixed with three spaces per depth. The accumulated buffer is printed
           // once at the top level (level 0).
           if (parent.getChildCount() > 0 )
           {
               DefaultMutableTreeNode child;
               String indent = "   ";

               if (sb == null)
                   sb = new StringBuffer();

               for (int i = 0; i < level; i++)
                   sb.append(indent);

               for (Enumeration children = parent.children();
                    children.hasMoreElements(); )
               {
                   child = (DefaultMutableTreeNode)children.nextElement();

                   sb.append(child.toString());
                   System.out.println("show child " + child.toString());
                   if (child.getChildCount() > 0)
                       listChildren(child, level + 1, sb);
               }

                  if (level == 0)
                     System.out.println("nodes " + sb);
           }
      return parent;
    }



    /**
     * Recursive method for finding all references to an ID in a tree branch.
     *
     * @input parent Tree node (branch)
     * @input id String node
     * @input int level -  depth of the recursion
     */
    private void findAllChildReferences(DefaultMutableTreeNode parent, String id, int level)
    {
        DefaultMutableTreeNode node = null;
        Variable varOnTree = null;

        for (int i = 0; i < parent.getChildCount(); i++){
            node = (DefaultMutableTreeNode) parent.getChildAt(i);
                varOnTree = (Variable)node.getUserObject();

                // check children
                if (node.getChildCount() > 0){
                    findAllChildReferences(node, id, level + 1);
                }

                // found - nuke any node that's owned by this parent
                if (varOnTree.getId().equals(id))
                    parent.remove(node);
        }
    }


    /**
     * This method will iterate over all the nodes in the tree and
     * remove any nodes whose variable is not found in the provided list.
     * Plus, the BotzTree listener is notified.
     *
     * @param variables Variable list of all variables in the XML
     * @param parent Current parent whose children are checked
     * @return Whether the tree was actually modified.
     */
    private boolean remove(List variables, DefaultMutableTreeNode parent)
    {
        DefaultMutableTreeNode node = null;
        Variable varOnTree = null;
        boolean found = false;
        boolean hasChanged = false;

        // just the children of parent passed into this method
        for (int i = 0; i < parent.getChildCount(); i++){

             node = (DefaultMutableTreeNode) parent.getChildAt(i);
            varOnTree = (Variable)node.getUserObject();

            found = false;

            // Check the passed in list
            for (int j = 0; j < variables.size(); j++){

                Variable var = (Variable) variables.get(j);
                if (varOnTree.getId().equals(var.getId())){

                    // We prefer to match by serial number
                    // but we can't always, so allow probation of this check :(

                    if ( (varOnTree.containsKey("nbSerialNum")) &&
                        (var.containsKey("nbSerialNum")) ){

                        // matched serial numbers
                        if (varOnTree.getString("nbSerialNum").equals(var.getString("nbSerialNum"))) {
                            found = true;
                            break;
                        }
                    }
                    else{
                        found = true;
                        break;
                    }
               }
            }

            // didn't find it, so remove it
            if ( (!found) && !(varOnTree instanceof NbEnclosureSet)){

                parent.remove(node);

                // After unlinking the node, any other node with the same id still under this
                // parent is also removed.
                findAllChildReferences(parent, varOnTree.getId(), 1);  // recurse on tree for node to kill
                hasChanged = true;
                i--;

                // Type 0 marks a removal. handleEventChannel treats 0 as remove and 1 as update.
                EnclosureEvent ev = new EnclosureEvent(varOnTree, 0);
                EventChannel.getInstance().send(ev, this);
            }
        }
        return hasChanged;
    }


    /**
     * This method will iterate over the new list of variables and either create new nodes
     * for a founds that are missing, or update an existing nodes found.
     * Plus, the BotzTree listener is notified.
     *
     * @param varList Variable list of all variables in the XML
     * @return Whether the tree was actually modified.
     */
    private boolean updateAndAdd(DefaultMutableTreeNode root, List varList)
    {
        DefaultMutableTreeNode node = null;
        Variable childVar = null;
        boolean foundNode;
        boolean treeChanged = false;

        // go through list of "new" nodes from bot much like remove()
        for (int i = 0; i < varList.size(); i++){

            Variable nbVarFromBot = (Variable) varList.get(i);
            foundNode = false;
            node = null;
            childVar = null;

            // search entire tree for existing node
            for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements(); ){

                node = (DefaultMutableTreeNode)e.nextElement();

                if (node.getUserObject() instanceof Variable) {

                    childVar = (Variable)node.getUserObject();
                    // see if id matches
                    if (childVar.getId().equals(nbVarFromBot.getId())){

                        // state variable - check for differences
                        if ( (childVar.containsKey("nbSerialNum")) &&
                        (nbVarFromBot.containsKey("nbSerialNum")) ){
                            if ( (childVar.getString("nbSerialNum")).equals(nbVarFromBot.getString("nbSerialNum")) )
                                foundNode = true;
                            else
                                foundNode = false;
                        }
                        else{
                            foundNode = true;
                        }

                        // it's a match except for displayed label or "real" icon mode
                        if ((!(childVar.getDisplayLabel()).equals(nbVarFromBot.getDisplayLabel())) ||
                    ( ( ((NbIconable)childVar).getIconName() != null) && (((NbIconable)nbVarFromBot).getIconName() != null) &&
                    !(((NbIconable)childVar).getIconName()).equals(((NbIconable)nbVarFromBot).getIconName() ) )  ) {

                            if (foundNode) {
                                //childVar is user object, while nbVarFromBot is what we are replacing it with
                                node.setUserObject(nbVarFromBot);
                                EnclosureEvent ev = new EnclosureEvent(nbVarFromBot, 1);
                                EventChannel.getInstance().send(ev, this);

                                treeChanged = true;
                            }
                        }

                        // Is it an enclosure set - see if children have changed
                        if ( (childVar instanceof NbEnclosureSet) && (nbVarFromBot instanceof NbEnclosureSet)) {

                            NbEnclosureSet encSet = (NbEnclosureSet)childVar;
                            NbEnclosureSet encSetFromBot = (NbEnclosureSet)nbVarFromBot;

                            String [] encList = encSet.getContents().toStringArray();
                            String [] encListFromBot = encSetFromBot.getContents().toStringArray();

                            // remove any equal children
                            for(int j = 0; j < encListFromBot.length; j++){

                                for (int k = 0; k < encList.length; k++){

                                    if (encListFromBot[j] != null && encList[k] != null ){

                                        // found it
                                       if ( encListFromBot[j].equals(encList[k]) ){
                                        encListFromBot[j] = null;
                                        encList[k] = null;
                                    }
                                }
                            }
                        }

                            DefaultMutableTreeNode temp = null;

                            // remove any nodes not found
                            for(int j = 0; j < encList.length; j++){
                                temp = findNode(node, encList[j]);
                                if (temp != null){
                                    try {
                                        node.remove(temp);
                                        node.setUserObject(nbVarFromBot);
                                        treeChanged = true;
                                    } catch (Exception e1){

                                    }
                                }
                            }

                            // add any new children at the list
                            for (int j = 0; j < encListFromBot.length; j++){

                                // child node exists, but it's not in this branch
                                temp = findNode(root, encListFromBot[j]);
                                if (temp != null){

                                    // add node to branch
                                    Variable varTemp = findVar(varList, encListFromBot[j]);
                                    if (varTemp != null){

                                        if (varTemp instanceof NbEnclosure){
                                            node.add(new NBTreeNode(varTemp, false, 400));
                                            node.setUserObject(nbVarFromBot);
                                            treeChanged = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // didn't find branch for this node, so we have to add it
            if (!foundNode) {

                DefaultMutableTreeNode parent = root;
                DefaultMutableTreeNode child = null;

                // Added new nodes
                // Enclosure nodes - go static
                if ( (nbVarFromBot instanceof NbEnclosure) && !(nbVarFromBot instanceof NbModbusMasterEnclosure)) {

                    // if a sub-enclosure, find "parent's" node
                    if ( ((NbEnclosure)nbVarFromBot).getDockedToEnclosureId() != null) {

                        parent = findNode(root, ((NbEnclosure)nbVarFromBot).getDockedToEnclosureId());
                        // Parent was not found - probably new to the tree - this is where to attach
                        if (parent == null) {
                            // When the docking parent is not in the tree yet, the enclosure is
                            // placed under root's second child.
                            parent = (DefaultMutableTreeNode)root.getChildAt(1);
                        }
                    }

                    // Enclosure might have been added above and therefore have it's own relatives
                    // Case where root parent is new
                    // still need to find child - as orphaned leaves don't show in new branch
                    child = findNodeBySerial(parent, nbVarFromBot.getString("nbSerialNum"));
                    if (child != null && child != parent) {
                        child.removeFromParent();
                    }

                    parent.setAllowsChildren(true);
                    parent.add(new NBTreeNode(nbVarFromBot, false, 400));
                    treeChanged = true;
                }
                else {

                    // Sensor nodes
                    if (nbVarFromBot instanceof NbSensorSet){

                        // The Alerting set is always inserted at index 0 and Security at index 1.
                        // Any other sensor set is added only if its id contains
                        // "nbSensorSet_Group", and all remaining sensor sets are ignored.
                        if (nbVarFromBot.getId().equals("nbSensorSet_Alerting")){
                            parent.insert(new NBTreeNode(nbVarFromBot, false, 0), 0);  // first position
                            treeChanged = true;
                        }
                        else if (nbVarFromBot.getId().equals("nbSensorSet_Security")){
                            parent.insert(new NBTreeNode(nbVarFromBot, false, 0), 1);  // second position
                            treeChanged = true;
                        }
                        else if((nbVarFromBot.getId()).indexOf("nbSensorSet_Group") != -1){
                            parent.add(new NBTreeNode(nbVarFromBot, false, 100));
                            treeChanged = true;
                        }
                    }

                    // Enclosure sets
                    else if (nbVarFromBot instanceof NbEnclosureSet) {

                        NbEnclosureSet encSet = (NbEnclosureSet)nbVarFromBot;

                        // is there a parent destination for this node set
                        if (encSet.getParentId() != null)
                            parent = findNode(root, encSet.getParentId());

                        // Create node now so we can send in to recurse it's creation for it's children
                        DefaultMutableTreeNode encSetNode = new NBTreeNode(encSet, true, 100);
                        // Children are built before the set node is attached, so the whole branch
                        // goes in together.
                        addEnclosureSet(encSetNode, encSet, varList);  // add children

                        // Add via parent, unless parent not found
                        if (parent != null) {

                            parent.add(encSetNode);

                            // set parent new data
                            if (encSet.getParentId() != null) {

                                // The parent node's user object is refreshed from the incoming
                                // list when its variable is present there.
                                Variable varTemp = findVar(varList, encSet.getParentId());
                                if (varTemp != null)
                                    parent.setUserObject(varTemp);
                            }
                        }
                        else {
                            _noParentNodes.add(encSetNode);  // parent might appear in the update list
                        }

                        treeChanged = true;
                    }
                }

                // Type 2 is sent for every variable not found, including sensor sets that were not
                // added.
                EnclosureEvent ev = new EnclosureEvent(nbVarFromBot, 2);
                EventChannel.getInstance().send(ev, this);
            }
        }
        return treeChanged;

    }


    /**
     * This method will Add this enclosure set and iterate through it's content variables
     * for new sets and add these too.
     *
     * Note: An enclosure set can be empty - it's just interesting in the tree.
     *
     * @param parent Parent Tree Node, possibly new
     * @param encSet Incoming enclosureset object
     * @param varList Variable list of all variables in the XML
     *
     */
    private void addEnclosureSet(DefaultMutableTreeNode parent, NbEnclosureSet encSet,
                 List varList)
    {
        Variable var = null;
        DefaultMutableTreeNode child = null;
        VaridListType varids = encSet.getContents();

        // Set contents
        for (int i = 0; i < varids.size(); i++) {

             var = findVar(varList, varids.getStringValue(i));
             if (var != null) {

                 if (var instanceof NbEnclosureSet){

                    // Recursevly build from set down .. yes fanatics, it has a base case
                    child = new NBTreeNode(var, true, 100);
                    parent.add(child);

                    addEnclosureSet(child, (NbEnclosureSet)var, varList);
                 }

                 else {
                    //Enclosure
                    parent.add(new NBTreeNode(var, false, 400));
                 }
             }
         }
    }


    /**
     * Finds the node that is represented by varId somewhere in this
     * node's children.
     * If a matching node is not found, null is returned.
     */
    private static DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent, String varId)
    {
        // A null id always yields null.
        if(varId != null) {

            for (Enumeration e = parent.children(); e.hasMoreElements(); )
            {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();

                if (child.getUserObject() instanceof Variable) {
                    Variable var = (Variable)child.getUserObject();

                    if (varId.equals(var.getId()))
                        return (child);
                }
            }

            for (Enumeration e = parent.depthFirstEnumeration(); e.hasMoreElements(); )
            {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();

                if (child.getUserObject() instanceof Variable) {
                    Variable var = (Variable)child.getUserObject();

                    if (varId.equals(var.getId()))
                        return (child);
                }
            }
        }

        return (null);
    }


    /**
     * Finds the node that is represented by serial number somewhere in this
     * node's children.
     * If a matching node is not found, null is returned.
     */
    private static DefaultMutableTreeNode findNodeBySerial(DefaultMutableTreeNode parent, String serial)
    {
        // Returns the first node in depth-first order whose nbSerialNum matches, which may be
        // parent itself. A null serial returns null.
        if(serial != null) {

            for (Enumeration e = parent.depthFirstEnumeration(); e.hasMoreElements(); )
            {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();

                if (child.getUserObject() instanceof Variable) {
                    Variable var = (Variable)child.getUserObject();

                    if (serial.equals( var.getString("nbSerialNum")))
                        return (child);
                }
            }
        }

        return (null);
    }


    /**
     * Finds the variable that matches the passed in id.
     *
     * @param vars List of Variables
     * @param varId Id of the variable to find
     */
    private static Variable findVar(List vars, String varId){

        Variable temp = null;
        Variable var = null;

        // Returns the first variable whose id matches, or null. Every list element is expected to
        // be a Variable with a non-null id.
        for (int i = 0; i < vars.size(); i++) {

            temp = (Variable)vars.get(i);
            if (temp.getId().equals(varId)){
                var = temp;
                break;
            }
        }

        return var;
    }


    /**
     * Type 0 removes the node and type 1 updates it. Other types, and events whose node is not in
     * the tree, are ignored.
     */
    private void handleEventChannel(EnclosureEvent ev)
    {
        DefaultMutableTreeNode node = findNode(ev.getSource());

        if (node != null) {
            int type = ev.getType();

            if (type == EnclosureEvent.TYPE_DELETE){

                // Unlock first if the node to remove is the locked selection.
                if (isSelectionLocked())
                {
                    DefaultTreeModel model = (DefaultTreeModel)getModel();
                    int row = getRowForPath(new TreePath(model.getPathToRoot(node)));

                    if (isRowSelected(row)){
                        setSelectionLocked(false);
                    }
                }

                removeNode(node);
                setSelectionRow(1);

            }
            else if (type == EnclosureEvent.TYPE_UPDATE){

                updateNode(node);

            }
        }
    }

    /**
     * When a tree item is collapsing, ensure that the selection lock is
     * obeyed...if it's locked, you can't collapse any nodes.
     */
    private void this_treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException
    {
        // Vetoing the collapse keeps the locked selection visible.
        if (isSelectionLocked())
            throw new ExpandVetoException(e);
    }


    /**
     * SelectionModel adds support for locking the tree selection.  When
     * locked, changes to the selection model in any form are ignored.
     */
    private static class SelectionModel extends DefaultTreeSelectionModel
    {
        private boolean _selectionLocked;

        public SelectionModel()
        {
            super();

            // Single selection keeps getSelectionPath and the one stored PREF_SELECTED_VARID in
            // agreement.
            setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        }



        /**
         * Only setSelectionPaths is guarded. The other DefaultTreeSelectionModel entry points are
         * passed through unchanged.
         */
        @Override
        public void setSelectionPaths(TreePath[] paths)
        {
           if (!_selectionLocked) {

              super.setSelectionPaths(paths);
           }
        }
    }
}
