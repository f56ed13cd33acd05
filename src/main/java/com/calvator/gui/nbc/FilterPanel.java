/*
 * Edits a DeviceFilter through a Swing panel holding a name, one of five host-visibility choices,
 * two extra check boxes, and a growing list of expression rows. The bot rows and pod rows are each
 * joined with and/or into dynamic predicates. setDeviceFilter loads a filter by selecting the
 * matching radio and parsing the stored predicate strings back into rows, and getDeviceFilter
 * reads the controls back into a new filter. The More and Less buttons append or drop the last
 * row, and inner listeners keep each row's widgets in step with its combo boxes. The Test button
 * checks the rows, builds a filter and shows which bot families it keeps, so the bot and pod
 * collections must be supplied before rows are created or tested.
 */
package com.calvator.gui.nbc;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.BotFamily;
import com.apc.varlib.model.devices.DeviceExpression;
import com.apc.varlib.model.devices.DynamicDevicePredicate;
import com.apc.varlib.model.devices.Pod;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;
import com.calvator.gui.nbc.inventory.DeviceExpressionSelector;
import com.calvator.model.common.PersistentUtils;
import com.calvator.model.usergroup.DeviceFilter;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class FilterPanel extends JPanel
{   
    private static final int EXPR_SELECTOR_MIN_COUNT = 0;
    /**
     * The five host radios share one button group, with _botsRadio selected at start, so one
     * choice is always active; getDeviceFilter and setDeviceFilter translate it to and from the
     * showBots, showDocked and botsOnly flags.
     */
    private JRadioButton    _botsRadio;
    private JRadioButton    _botsOnlyRadio;
    private JRadioButton    _podsRadio;
    private JRadioButton    _botsOnlyDockedRadio;
    private JRadioButton    _onlyDockedRadio;
    private JCheckBox       _showAlertBox;
    private JCheckBox       _showSurveillanceBox;
    private NBTextField     _nameField;
    private JPanel          _dynamicPanel;
    private JScrollPane     _scrollPane;
    private PanelBuilder    _builder;
    private NBButton _moreButton;
    private NBButton _lessButton;
    private NBButton _testButton;

    /**
     * Decides whether row expressions are joined with and or or, and is stored as the filter's
     * matchAll flag; both options start disabled until rows exist or a non-empty predicate is
     * loaded.
     */
    private JRadioButton _allRequiredOption;
    private JRadioButton _anyRequiredOption;
    private JCheckBox    _regExCheckBox;
    
    /**
     * One entry per row shown in _dynamicPanel, in the same order, so the Less button can drop the
     * last of each together.
     */
    private ArrayList<DeviceExpressionSelector> _expressionSelectors;

    /**
     * Supplied by the caller and passed to every new row and to the test; null until setAllBots
     * and setAllPods run.
     */
    private Collection<Bot> _allBots;
    private Collection<Pod> _allPods;
    
    /**
     * Id of the filter last loaded; while null, getDeviceFilter asks PersistentUtils for a new id.
     */
    private String          _id;
    /**
     * Becomes true the first time a stored expression is parsed into rows, so the row list is
     * cleared only before that first parse and later parses, including the pod part right after
     * the bot part, append to it.
     */
    private boolean _selectorsSet = false;
    
    public FilterPanel()
    {
        super(new BorderLayout(5, 0));

        setBorder(Borders.DIALOG_BORDER);

        _nameField = new NBTextField();
    
        _botsRadio = new JRadioButton(NLS.tr("nbc.filter.bots"), true);
        _botsOnlyRadio = new JRadioButton(NLS.tr("nbc.filter.botsonly"));
        _podsRadio = new JRadioButton(NLS.tr("nbc.filter.pods"));
        _botsOnlyDockedRadio = new JRadioButton(NLS.tr("nbc.filter.botsonlydocked"));
        _onlyDockedRadio = new JRadioButton(NLS.tr("nbc.filter.onlydocked"));

        ButtonGroup visibleButtonGroup = new ButtonGroup();
        visibleButtonGroup.add(_botsRadio);
        visibleButtonGroup.add(_botsOnlyRadio);
        visibleButtonGroup.add(_podsRadio);
        visibleButtonGroup.add(_botsOnlyDockedRadio);
        visibleButtonGroup.add(_onlyDockedRadio);
        
        // The three plain host choices sit on one button bar and the two docked choices on a
        // second bar below them.
        ButtonBarBuilder builder = new ButtonBarBuilder();
        builder.addGridded(_botsRadio);
        builder.addRelatedGap();
        builder.addGridded(_botsOnlyRadio);
        builder.addRelatedGap();
        builder.addGridded(_podsRadio);
        
        ButtonBarBuilder middleBuilder = new ButtonBarBuilder();
        middleBuilder.addGridded(_botsOnlyDockedRadio);
        middleBuilder.addRelatedGap();
        middleBuilder.addGridded(_onlyDockedRadio);
        
        // These map directly to the filter's showAlerting and showSurveillance flags.
        _showAlertBox = new JCheckBox(NLS.tr("nbc.action.filter.showalerting"), false);
        _showSurveillanceBox = new JCheckBox(NLS.tr("nbc.action.filter.showsurveillance"), false);
        
        ButtonBarBuilder bottomBuilder = new ButtonBarBuilder();
        bottomBuilder.addGridded(_showAlertBox);
        bottomBuilder.addRelatedGap();
        bottomBuilder.addGridded(_showSurveillanceBox);
        
        JPanel northPanel = new JPanel(new BorderLayout(5,0));

        FormPanel subPanel = new FormPanel();
        subPanel.addRow(NLS.tr("nbc.action.filter.name"), _nameField, true);
        subPanel.addSeparator(NLS.tr("nbc.filter.hostfilters"));
        subPanel.addRow(builder.getPanel(), true);
        subPanel.addRow(middleBuilder.getPanel(), true);
        subPanel.addSeparator(NLS.tr("nbc.filter.additionalfilters"));
        subPanel.addRow(bottomBuilder.getPanel(), true);
        subPanel.addSeparator("");
        northPanel.add(subPanel, BorderLayout.NORTH);

        // Starts selected, so the and join is the default once the options are enabled.
        _allRequiredOption = new JRadioButton(NLS.tr("nbc.inventory.allRequired"), true);
        _allRequiredOption.setEnabled(false);
        
        _anyRequiredOption = new JRadioButton(NLS.tr("nbc.inventory.anyRequired"));  
        _anyRequiredOption.setEnabled(false);
 
        ButtonGroup logicButtonGroup = new ButtonGroup();
        logicButtonGroup.add(_allRequiredOption);
        logicButtonGroup.add(_anyRequiredOption);
        
        // A second form below the host filters holds the logic options and the regex check box.
        subPanel = new FormPanel();
        subPanel.addRow(_allRequiredOption, _anyRequiredOption, true);
        
        _regExCheckBox = new JCheckBox(NLS.tr("nbc.inventory.regexcheckbox"), false);
        _regExCheckBox.addActionListener(new RegExAction());
        _regExCheckBox.setEnabled(true);
        
        subPanel.addRow(_regExCheckBox, true);
        northPanel.add(subPanel, BorderLayout.SOUTH);

        _expressionSelectors = new ArrayList<DeviceExpressionSelector>();
        
        _dynamicPanel = new JPanel();
        _dynamicPanel.setBorder(Borders.DIALOG_BORDER);
        
        // Eight columns but no rows: each call to the private addExpressionSelector appends one
        // default-height row.
        FormLayout layout = new FormLayout("p, r:p, 4dlu, l:p:g, 4dlu, l:p, 4dlu, l:p", "");
        _builder = new PanelBuilder(layout, _dynamicPanel);

        _scrollPane = new JScrollPane(_dynamicPanel);
        _scrollPane.setBorder(null);
        
        _moreButton = new NBButton(NLS.tr("nbc.inventory.more"));
        // MoreLessAction is added to both buttons; it enables or disables the logic options and
        // regex box by whether any rows remain.
        _moreButton.addActionListener(new MoreLessAction());
        
        _lessButton = new NBButton(NLS.tr("nbc.inventory.less"));
        _lessButton.addActionListener(new MoreLessAction());
        
        _testButton = new NBButton(NLS.tr("nbc.inventory.test"));
        
        builder = new ButtonBarBuilder();
        builder.setBorder(Borders.createEmptyBorder(Sizes.DLUY7, Sizes.ZERO, Sizes.ZERO, Sizes.ZERO));
        builder.addGlue();
        builder.addGridded(_moreButton);
        builder.addRelatedGap();
        builder.addGridded(_lessButton);
        builder.addRelatedGap();
        builder.addGridded(_testButton);
        builder.addGlue();

        // Filters go at the top, the scrollable row list in the center, and the More, Less and
        // Test bar at the bottom.
        add(northPanel, BorderLayout.NORTH);
        add(_scrollPane, BorderLayout.CENTER);
        add(builder.getPanel(),BorderLayout.SOUTH);
        
        EventInitializer.addEventListeners(this);
    }

    /**
     * Stores the reference as given; rows created afterwards and the Test button read it, so call
     * this before setDeviceFilter or before adding rows.
     */
    public void setAllBots( Collection<Bot> bots ){
        _allBots = bots;        
    }
    public void setAllPods( Collection<Pod> pods ){
        _allPods = pods;        
    }

    public void setAllRequiredEnabled( boolean v ){
        _allRequiredOption.setEnabled(v);
    }
    public void setAnyRequiredEnabled( boolean v ){
        _anyRequiredOption.setEnabled(v);
    }
    public void setRegExCheckBoxEnabled( boolean v ){
        _regExCheckBox.setEnabled(v);
    }
    
    public int getSelectorCount(){
        return _expressionSelectors.size();
    }
    
    public String getNameFieldValue(){
        return _nameField.getText();
    }

    /**
     * Builds a new filter from the current controls on each call. The predicates are read before
     * the host flags and come back empty when any row fails the silent checks.
     */
    public DeviceFilter getDeviceFilter()
    {
        DeviceFilter filter = new DeviceFilter();
        // Reusing the loaded id keeps an edited filter's identity; an unloaded panel gets an id
        // with the nbDeviceFilter_ prefix.
        if(null != _id)
            filter.setId(_id);
        else
            filter.setId(PersistentUtils.createId("nbDeviceFilter_"));

        filter.setRegExValues(_regExCheckBox.isSelected());
        filter.setDynamicBotPredicate(getBotPredicate());
        filter.setDynamicPodPredicate(getPodPredicate());
        filter.setShowAlerting(_showAlertBox.isSelected());
        filter.setShowSurveillance(_showSurveillanceBox.isSelected());
        filter.setName(_nameField.getText());
        filter.setMatchAll(_allRequiredOption.isSelected());
        
         // Only one branch runs because the radios share a group; for example, the docked-only
         // radio yields showBots false and showDocked true.
         if (_botsRadio.isSelected())
         {  
             filter.setShowBots(true);
             filter.setShowDocked(false);
         }
        else if (_botsOnlyRadio.isSelected())
        {
            filter.setShowBots(true);
            filter.setBotsOnly(true);
        }
        else if (_podsRadio.isSelected())
        {
            filter.setShowBots(false);
            filter.setShowDocked(false);
        }
        else if (_botsOnlyDockedRadio.isSelected())
        {
            filter.setShowBots(true);
            filter.setShowDocked(true);
        }
        else if (_onlyDockedRadio.isSelected())
        {
            filter.setShowBots(false);
            filter.setShowDocked(true);
        }
        
        /*
         * No expressions, just set permissions to true
         */
        if (filter.getBotPredicate().isEmpty())
        	filter.setAllowBots(true);
        // Pods are allowed outright only when there is no pod expression, rows are joined with
        // and, and the filter is not bots-only; otherwise allowPods keeps the value the new filter
        // started with.
        if (filter.getPodPredicate().isEmpty() && 
        	filter.getMatchAll()      && 
            !filter.getBotsOnly()  )
        	filter.setAllowPods(true);
        
        return filter;
    }
    
    /**
     * Loads a filter into the controls. The regex box is set before the predicates so rows parsed
     * from them start with the stored regex state, and bot rows are created before pod rows.
     */
    public void setDeviceFilter( DeviceFilter filter )
    {
        _id = filter.getId();
        _nameField.setText(filter.getName());
        _showAlertBox.setSelected(filter.getShowAlerting());
        _showSurveillanceBox.setSelected(filter.getShowSurveillance());
        // The five tests, taken in order, cover every combination of showBots, showDocked and
        // botsOnly; showBots with botsOnly wins over showDocked, so all three true selects the
        // bots-only radio.
        if (filter.getShowBots() && !filter.getShowDocked() && !filter.getBotsOnly())
        {
            _botsRadio.setSelected(true);
        }
        else if (filter.getShowBots() && filter.getBotsOnly())
        {
            _botsOnlyRadio.setSelected(true);
        }
        else if (!filter.getShowBots() && !filter.getShowDocked())
        {
            _podsRadio.setSelected(true);
        }
        else if (filter.getShowBots() && filter.getShowDocked())
        {
            _botsOnlyDockedRadio.setSelected(true);
        }
        else if (!filter.getShowBots() && filter.getShowDocked())
        {
            _onlyDockedRadio.setSelected(true);
        }
        if (filter.getMatchAll())
            _allRequiredOption.setSelected(true);
        else
            _anyRequiredOption.setSelected(true);

        _regExCheckBox.setSelected(filter.getRegExValues());
        // Both setters share _selectorsSet, so the first non-empty one clears the old rows and the
        // second appends after them.
        setBotPredicate(filter.getBotPredicate());
        setPodPredicate(filter.getPodPredicate());
        
    }
    
    /**
     * Returns an empty predicate when either row check reports a problem (checked with no alert)
     * or when no row has the bot type. Otherwise the bot rows are joined; with the all option,
     * rows A and B give the expression "A and B".
     */
    private DynamicDevicePredicate<Bot> getBotPredicate()
    {
        String expression = "";
        if( checkValueExpression(false) || checkNullEntries(false) )
            ;    
        else if (_allRequiredOption.isSelected())
            expression = getUserSelectedBotExpression("and");
        else if (_anyRequiredOption.isSelected())
            expression = getUserSelectedBotExpression("or");
        // An empty string means no bot rows, which getDeviceFilter treats as allowing all bots.
        if (expression.length() > 0)
            return new DynamicDevicePredicate<Bot>(new DeviceExpression(expression));
        return new DynamicDevicePredicate<Bot>();
    }
    
    /**
     * A non-empty predicate is split back into rows and turns on the logic options and regex box;
     * a null or empty one only disables the regex box.
     */
    private void setBotPredicate(DynamicDevicePredicate<Bot> predicate)
    {
        if(null != predicate && !predicate.isEmpty()){
            setUserSelectedBotExpression(predicate.getDeviceExpression().getValue());
            _allRequiredOption.setEnabled(true);
            _anyRequiredOption.setEnabled(true);
            _regExCheckBox.setEnabled(true);
        }else{
            _regExCheckBox.setEnabled(false);
        }
        
        
    }
    
    /**
     * Same steps as getBotPredicate but for rows whose type is pod; the silent checks run again
     * here.
     */
    private DynamicDevicePredicate<Pod> getPodPredicate()
    {
        String expression = "";
        if( checkValueExpression(false) || checkNullEntries(false) )
            ;    
        else if (_allRequiredOption.isSelected())
            expression = getUserSelectedPodExpression("and");
        else if (_anyRequiredOption.isSelected())
            expression = getUserSelectedPodExpression("or");
        if (expression.length() > 0)
            return new DynamicDevicePredicate<Pod>(new DeviceExpression(expression));
        return new DynamicDevicePredicate<Pod>();
    }

    private void setPodPredicate(DynamicDevicePredicate<Pod> predicate)
    {
        if(null != predicate && !predicate.isEmpty()){
            setUserSelectedPodExpression(predicate.getDeviceExpression().getValue());
            _allRequiredOption.setEnabled(true);
            _anyRequiredOption.setEnabled(true);
            _regExCheckBox.setEnabled(true);
        }else{
            _regExCheckBox.setEnabled(false);
        }
    }
        
    /**
     * Appends an empty row and lays out the row panel again so it appears at once.
     */
    private void _moreButton_actionPerformed( ActionEvent ev ) {
        addExpressionSelector();        
        _dynamicPanel.revalidate();
        _dynamicPanel.repaint();
    }
    
    /**
     * Drops the last selector and the last component in the row panel; each row adds one
     * component, so both shrink in step. The size checks make Less do nothing when no rows are
     * left.
     */
    private void _lessButton_actionPerformed( ActionEvent ev ) {
        int n = _expressionSelectors.size();
        if(n > 0)
            _expressionSelectors.remove(n-1);
        
        int c = _dynamicPanel.getComponentCount();
        if(c > 0)
            _dynamicPanel.remove(c-1);

        _dynamicPanel.revalidate();
        _dynamicPanel.repaint();
    }

    
    /**
     * Runs the checks with alerts. Because of the short-circuit or, a failed value expression
     * shows its warning and the empty-field check is not run at all.
     */
    private void _testButton_actionPerformed( ActionEvent ev ) {

        if( checkValueExpression(true) || checkNullEntries(true) ){
            
        }else{
            // Each bot becomes a family holding the pods whose bot id equals the bot's id, so pods
            // with no matching bot are never tested. A null result from evaluate means the filter
            // drops that family. Both collections must be set, or the for-each loops throw a
            // NullPointerException.
            DeviceFilter filter = getDeviceFilter();
            Collection<BotFamily> families = new ArrayList<BotFamily>();
            for (Bot bot: _allBots) {
                BotFamily family = new BotFamily(bot);
                for (Pod pod: _allPods) {
                    if (bot.getId().equals(pod.getBotId()))
                        family.add(pod);
                }
                family = filter.evaluate(family);
                if (null != family)
                    families.add(family);
            }

            // The fifth argument is true when any radio that shows bots is chosen, and the sixth
            // only for bots-only.
            FilterTestDialog testPanel = FilterTestDialog.create(this, NLS.tr("nbc.filter.testDialogTitle"), families, NLS.tr("nbc.inventory.testListLabel"),
                    _botsRadio.isSelected() || _botsOnlyDockedRadio.isSelected() || _botsOnlyRadio.isSelected(), _botsOnlyRadio.isSelected());
            testPanel.setVisible(true);
        }
    }

    /**
     * Scans rows in order. The first row whose other-attribute field fails stops the scan and
     * clears any value warning already found, so only the other-attribute alert shows. A failing
     * value field alone sets the value warning. With no rows it returns false and shows nothing.
     */
    public boolean checkNullEntries(boolean alert){
        boolean valueWarn = false;
        boolean otherAttrWarn = false;
        for( DeviceExpressionSelector es: _expressionSelectors ){
            if( es.getExprSelector().checkOtherField() ){
                otherAttrWarn = true;
                valueWarn = false;
                break;
            }else{
                if( es.getExprSelector().checkValueField() ){
                    valueWarn = true;
                }
            }
        }
        if( alert ){
            if( otherAttrWarn )
            {
                AlertDialog.warn(this, NLS.tr("nbc.filter.otherAttrAlert"));
            }
            else if( valueWarn ){
                AlertDialog.warn(this, NLS.tr("nbc.filter.valueAlert"));
            }
        }
        return ( valueWarn || otherAttrWarn );        
    }
    
    /**
     * True as soon as one row's value expression check fails; when alerts are asked for, the
     * warning appears once however many rows fail.
     */
    public boolean checkValueExpression(boolean alert){
        boolean result = false;
        for( DeviceExpressionSelector es: _expressionSelectors ){
            if( es.getExprSelector().checkValueExpression() ){
                result = true;
                break;
            }
        }
        if( alert && result ){
            AlertDialog.warn(this, NLS.tr("nbc.inventory.regexpAlert"));
        }
        return result;
    }
    
    /**
     * Parses a stored bot expression into rows. The join is read from the text: " or " if present,
     * else " and ". When the text has " or " and mentions RackBotz or WallBotz, it splits on " and
     * " if that also appears, else on " or ", and then trims the family terms.
     */
    private void setUserSelectedBotExpression(String expression) {
        String op = " or ";
        boolean breakBotz = false;
        // Expressions that mention the RackBotz/WallBotz families need their extra terms stripped
        if ((expression.contains(op))
            && ((expression.contains("RackBotz")) || (expression.contains("WallBotz")))) {
            if (expression.contains(" and "))
                op = " and ";
            breakBotz = true;
        } else if (!expression.contains(op))
            op = " and ";
        // String.split takes a regular expression, but both separators are plain words with
        // spaces, so they match literally.
        String[] expressions = expression.split(op);
        if (breakBotz) {
            // Mixed joins: only the first piece holding " or " is cut to the text before its first
            // " or ". Example: "x and y or RackBotz" splits to "x" and "y or RackBotz", which then
            // becomes "x" and "y".
            if (op.equals(" and ")) {
                String cutExp = null;
                int index = -1;
                for (String exp : expressions) {
                    index++;
                    if (exp.contains(" or ")) {
                        cutExp = exp.split(" or ")[0];
                        break;
                    }
                }
                if (null != cutExp)
                    expressions[index] = cutExp;
            } else if (op.equals(" or ")) {
                // Pure or join: pieces naming either family are dropped. At least one piece names
                // a family, so length minus one slots is enough, and copyOf trims further when
                // more are dropped. Example: "p or q or r" with r naming WallBotz gives "p" and
                // "q".
                String[] exps = new String[expressions.length - 1];
                int index = -1;
                for (String exp : expressions) {
                    if ((exp.contains("RackBotz")) || (exp.contains("WallBotz")))
                        continue;
                    else {
                        index++;
                        exps[index] = exp;
                    }
                }
                expressions = Arrays.copyOf(exps, index + 1);
            }
        }
        // Splitting gives at least one piece, but trimming can leave none, in which case the rows
        // stay as they are.
        if (expressions.length > 0) {
            if (!_selectorsSet) {
                _expressionSelectors.clear();
                _dynamicPanel.removeAll();
                _selectorsSet = true;
            }
            // Each piece becomes a row built from the stored bots and pods with the current regex
            // state.
            for (int index = 0; index < expressions.length; index++) {
                addExpressionSelector(DeviceExpressionSelector.createDeviceExpressionSelector(
                    expressions[index], _allBots, _allPods, true, _regExCheckBox.isSelected()));
            }
        }
    }
    
    /**
     * Joins, in row order, the toString form of each row whose type value equals the translated
     * bot label, with the operator between single spaces. It returns an empty string when no row
     * is a bot row.
     */
    private String getUserSelectedBotExpression(String opDelim)
    {
        DeviceExpressionSelector des;
        StringBuffer expression = new StringBuffer();
        ArrayList<DeviceExpressionSelector> botExprs = new ArrayList<DeviceExpressionSelector>();
        for (DeviceExpressionSelector exprs : _expressionSelectors) {
            if (exprs.getTypeValue().equals(NLS.tr("nbc.inventory.bot")))
                botExprs.add(exprs);
        }
        if (botExprs.size() > 0) {
            des = botExprs.get(0);
            expression.append(des.toString());
            for (int index = 1; index < botExprs.size(); index++) {
                des = botExprs.get(index);
                expression.append(" ");
                expression.append(opDelim);
                expression.append(" ");
                expression.append(des.toString());
            }
        }
        return expression.toString();
    }
    
    /**
     * Has no family trimming: it splits on " or " when present, otherwise on " and ". Example: "a
     * and b" yields two pod rows.
     */
    private void setUserSelectedPodExpression(String expression) {
        String op = " or ";
        if (!expression.contains(op))
            op = " and ";
        String[] expressions = expression.split(op);
        if (expressions.length > 0) {
            if (!_selectorsSet) {
                _expressionSelectors.clear();
                _dynamicPanel.removeAll();
                _selectorsSet = true;
            }
            for (int index = 0; index < expressions.length; index++){
                addExpressionSelector(DeviceExpressionSelector.createDeviceExpressionSelector(
                        expressions[index], _allBots, _allPods, false, _regExCheckBox.isSelected()));
            }
        }
    }
    
    /**
     * Same join as getUserSelectedBotExpression, but it keeps rows whose type value equals the
     * translated pod label.
     */
    private String getUserSelectedPodExpression(String opDelim)
    {
        DeviceExpressionSelector des;
        StringBuffer expression = new StringBuffer();
        ArrayList<DeviceExpressionSelector> podExprs = new ArrayList<DeviceExpressionSelector>();
        for (DeviceExpressionSelector exprs : _expressionSelectors) {
            if (exprs.getTypeValue().equals(NLS.tr("nbc.inventory.pod")))
                podExprs.add(exprs);
        }
        if (podExprs.size() > 0) {
            des = podExprs.get(0);
            expression.append(des.toString());
            for (int index = 1; index < podExprs.size(); index++) {
                des = podExprs.get(index);
                expression.append(" ");
                expression.append(opDelim);
                expression.append(" ");
                expression.append(des.toString());
            }
        }
        return expression.toString();
    }

    /**
     * Creates a blank row over the stored bots and pods, copies the regex check box state into it
     * and appends it through the private overload.
     */
    public void addExpressionSelector()
    {
        DeviceExpressionSelector des = new DeviceExpressionSelector(_allBots,_allPods);
        des.getExprSelector().getAttributeBox().addActionListener(new AttributeAction());
        des.getExprSelector().getLocationBox().addActionListener(new LocationAction());
        des.getTypeBox().addActionListener(new DeviceTypeAction());
        des.setRegExValue(_regExCheckBox.isSelected());
        addExpressionSelector(des);
    }
    
    /**
     * Registers the attribute, location and type listeners on the row, records it, and gives it a
     * new default-height layout row; the builder then moves to the next line so the following row
     * lands below.
     */
    private void addExpressionSelector( DeviceExpressionSelector des )
    {
        des.getExprSelector().getAttributeBox().addActionListener(new AttributeAction());
        des.getExprSelector().getLocationBox().addActionListener(new LocationAction());
        des.getTypeBox().addActionListener(new DeviceTypeAction());
        _expressionSelectors.add(des);
        
        _builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
        _builder.setHAlignment(CellConstraints.LEFT);
        _builder.add(des.getComponentBox());
        _builder.nextLine();
    }
    
    /**
     * Finds the row whose attribute box fired and sets up its fields for the chosen attribute. In
     * the location case it also passes whether the location box shows the relative-enclosure
     * choice. The labels compared are NLS translations, and the loop checks every row rather than
     * stopping at the match.
     */
    private class AttributeAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Iterator<DeviceExpressionSelector> di = _expressionSelectors.iterator();
            DeviceExpressionSelector des;
            while (di.hasNext()) {
                des = di.next();
                if ( des.getExprSelector().getAttributeBox().equals(e.getSource()) )
                {
                    if ( ((String)des.getExprSelector().getAttributeBox().getSelectedItem()).equals(NLS.tr("nbc.inventory.location")) ) {
                        if (((String) des.getExprSelector().getLocationBox().getSelectedItem()).equals(NLS.tr("location.ENCLOSURERELLOC"))) {
                            des.getExprSelector().setLocationSelected(true);
                        } else {
                            des.getExprSelector().setLocationSelected(false);
                        }
                    } else if (((String)des.getExprSelector().getAttributeBox().getSelectedItem()).equals(NLS.tr("nbc.inventory.other"))) {
                        des.getExprSelector().setOtherSelected();
                    } else if (((String)des.getExprSelector().getAttributeBox().getSelectedItem()).equals(NLS.tr("nbc.inventory.type"))) {
                        des.getExprSelector().setTypeSelected();
                    } else if (((String)des.getExprSelector().getAttributeBox().getSelectedItem()).equals(NLS.tr("nbc.inventory.model"))) {
                        des.getExprSelector().setModelSelected();
                    } else {
                        des.getExprSelector().setDefaultSelected();
                    }
                }
            }
            _dynamicPanel.revalidate();
            _dynamicPanel.repaint();
        }
    }

    /**
     * Reacts only when the row's attribute is location. The relative-enclosure choice swaps the
     * text field for the enclosure position box, and any other location does the reverse. Either
     * way the text field is emptied, so a value typed for one location kind never carries over.
     */
    private class LocationAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Iterator<DeviceExpressionSelector> di = _expressionSelectors.iterator();
            DeviceExpressionSelector des;
            while (di.hasNext()) {
                des = di.next();
                if ( des.getExprSelector().getLocationBox().equals(e.getSource()) ) 
                {
                    if (((String)des.getExprSelector().getAttributeBox().getSelectedItem()).equals(NLS.tr("nbc.inventory.location"))
                        && ((String)des.getExprSelector().getLocationBox().getSelectedItem()).equals(NLS.tr("location.ENCLOSURERELLOC")))
                    {
                        des.getExprSelector().getEnclosurePosBox().setVisible(true);
                        des.getExprSelector().getValueField().setVisible(false);
                         des.getExprSelector().getValueField().setText("");
                    }
                    else if (((String)des.getExprSelector().getAttributeBox().getSelectedItem()).equals(NLS.tr("nbc.inventory.location")))
                    {
                        des.getExprSelector().getValueField().setVisible(true);
                        des.getExprSelector().getEnclosurePosBox().setVisible(false);
                        des.getExprSelector().getValueField().setText("");
                    }
                }
            }
            _dynamicPanel.revalidate();
            _dynamicPanel.repaint();
        }
    }
    
    /**
     * Switches the firing row to bot or pod mode from the translated type label and stops at the
     * first match; a label matching neither leaves the row unchanged.
     */
    private class DeviceTypeAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            DeviceExpressionSelector des = null;
            int index = 0;
            while (index < _expressionSelectors.size()) {
                des = _expressionSelectors.get(index);
                if (src.equals(des.getTypeBox())) {
                    if (des.getTypeValue().equals(NLS.tr("nbc.inventory.bot"))){
                        des.setBotExpression();
                    }else if (des.getTypeValue().equals(NLS.tr("nbc.inventory.pod"))){
                        des.setPodExpression();
                    }
                    break;
                }
                index++;
            }
            _dynamicPanel.revalidate();
            _dynamicPanel.repaint();
        }
    }
    
    /**
     * Enables the all/any options and the regex box only while rows exist; with zero rows all
     * three are disabled.
     */
    private class MoreLessAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if(_expressionSelectors.size() > 0){
                _allRequiredOption.setEnabled(true);
                _anyRequiredOption.setEnabled(true);
                _regExCheckBox.setEnabled(true);
            }else{
                _allRequiredOption.setEnabled(false);
                _anyRequiredOption.setEnabled(false);
                _regExCheckBox.setEnabled(false);
            }
        }
    }

    /**
     * Pushes the check box state into every existing row; rows made later take the current state
     * when they are created.
     */
    private class RegExAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            boolean v = _regExCheckBox.isSelected();
            for( DeviceExpressionSelector es:_expressionSelectors ){
                es.setRegExValue(v);
            }
        }
    }
}
