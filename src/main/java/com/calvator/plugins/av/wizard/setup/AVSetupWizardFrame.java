/*
 * Runs a setup wizard for one host in a single window. Pages are stacked in a card panel, and each
 * main page has a matching check item in a left column. The back, next and close buttons walk the
 * page list and skip pages marked not appropriate. Progress is kept as a status string with one
 * hex digit per page position. It is read from the host through a RequesterWorker before the
 * window is shown and written back, with a COMPLETE or SWATTED prefix, when the wizard closes. One
 * static instance is kept and is replaced only when a different host is asked for.
 */
package com.calvator.plugins.av.wizard.setup;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVApp;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.av.wizard.AVWizardPage;
import com.calvator.plugins.av.wizard.AVWizardPanel;
import com.calvator.request.AVBotSettingsRequester;
import com.calvator.request.AVBotSettingsWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBFrame;
import com.calvator.widgets.NBWizardCheckItem;
import com.calvator.widgets.NBWizardCheckItemListener;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class AVSetupWizardFrame 
    extends NBFrame
    implements NBWizardCheckItemListener, 
		RequesterWorker.Listener2
{

    private NBButton        	_back;
    private NBButton        	_next;
    private NBButton        	_close;
    private CardLayout      	_cardLayout;
    private JPanel          	_cardPanel;
    private ArrayList  		  	_pages;
   	private ArrayList     	 	_checkItems;
    private Box             	_btnPanel;
    private JPanel          	_checkboxPanel;
    /**
     * Shared instance handed out by getWizard; replaced whenever a different Host object is
     * requested.
     */
    private static AVSetupWizardFrame	theInstance = null;
    private JCheckBox       	_dontDisplayAgain;
    private AVWizardPage 		_introPage;
    private AVWizardPage 		_gettingStartedPage;
    private NBWizardCheckItem	_currentCheckItem;
    private AVWizardPage     	_lastPage;
    private AVWizardPage    	_currentPage;
    private ClockCalendarPage  	_clockCalendarPage;
    private Host			  	_host;
    private RegionPage           _regionPage;
    private AdminPasswordPage  	_adminPWPage;
    private FinishedPage        _finishedPage;
    private EmailSettingsPage 	_emailSettingsPage;
    private EmailAlertPage		_emailAlertPage;
    /**
     * Results of evaluateWizardStatusFromBot: run the wizard, skip it because every page was
     * complete, or skip it because the user asked not to see it again.
     */
    public static final int 	WIZARD_SHOULD_RUN = 0;
    public static final int 	WIZARD_WAS_COMPLETED = 1;
    public static final int 	WIZARD_WAS_SWATTED = 2;
    private BotzwarePage		_botzwarePage;
    /**
     * Maps each check item to its page so a click on an item can show that page and initCheckItems
     * can copy page states into items; sub pages never get an entry.
     */
    private HashMap 			_checksPagesMap; 
    /**
     * Static so evaluateWizardStatusFromBot can store the host's status before any frame exists;
     * initPages and writeStatusToBot read it through the instance.
     */
    private static String		_botWizardStatus;
    /**
     * Index into _pages of the page to open first, or -1 meaning every page digit was 2 and the
     * finished page opens.
     */
    private int					_firstIncompletePageIndex;
    private AVWizardPage 		_dnsSettingsPage;
    /**
     * When true, setVisible fetches the status from the host first and shows the window only when
     * that request finishes.
     */
    private boolean 			_needsReadBotVar;
    /**
     * While set, closing the window does nothing.
     */
    private boolean				_isRebooting;
    /**
     * Read by addPages during construction and by the status encode/decode, so it must be set
     * before the first getWizard call for the page list and the digit positions to agree.
     */
    private static boolean		_smtpAvailable;
    /**
     * While set, cancel only clears this flag instead of closing the wizard.
     */
    private boolean				_isAuthenticating;

static	{
	// Registers the message bundle before any instance is built, because the constructor looks up
	// its title and button texts through NLS.
	NLS.addBundle("com.calvator.plugins.av.wizard.setup.avwizard");
}

/**
 * A first instance trusts the static status already stored and is not re-read on show. A reused
 * instance, or one replaced because the host differs, is flagged to fetch a fresh status when
 * shown.
 */
public static AVSetupWizardFrame getWizard(Host host) {
	if (theInstance == null) {
		theInstance = new AVSetupWizardFrame(host);
		theInstance.setNeedsReadBotVar(false);
		theInstance.initPages();
		theInstance.initCheckItems();
	} else {
		if (theInstance.getHost() != host) {
			theInstance = new AVSetupWizardFrame(host);
			theInstance.initPages();
			theInstance.initCheckItems();
		}
		theInstance.setNeedsReadBotVar(true);
	}
	return theInstance;
}

private void setNeedsReadBotVar(boolean needsReadBotVar) {
	_needsReadBotVar = needsReadBotVar;
}

/**
 * Runs the settings read off the calling thread, with this frame as the listener, so
 * requestFinished finishes the showing.
 */
private void startReadBotVar() {
	AVBotSettingsRequester req = new AVBotSettingsRequester( _host);
	new RequesterWorker(this, req, this).start();
}

/**
 * When a status read is pending, setVisible returns before the window appears, and requestFinished
 * shows it later.
 */
public static void  showWizard(Host host) {
	AVSetupWizardFrame wiz =getWizard(host);
	wiz.setResizable(true);
	wiz.setVisible(true);
}

/**
 * For example, "COMPLETE 2222222222" gives WIZARD_WAS_COMPLETED, and "COMPLETE 2212222222" gives
 * WIZARD_SHOULD_RUN because of the 1. A string starting with SWATTED returns WIZARD_WAS_SWATTED
 * without checking its digits. The raw string is stored first, even when it is null, for later use
 * by initPages.
 */
public static int evaluateWizardStatusFromBot(String statusString) {
	boolean originallyComplete = false;
	setBotWizardStatus(statusString);
	if(statusString == null) 
		return WIZARD_SHOULD_RUN;
	StringTokenizer st = new StringTokenizer(statusString, " ");
	String hexValString = st.nextToken();
	if (hexValString.equals("COMPLETE")) {
		originallyComplete = true;
		hexValString = st.nextToken();
	} else if (hexValString.equals("SWATTED")) {
		return WIZARD_WAS_SWATTED;
	}
	if (originallyComplete && evaluateAllComplete(hexValString)) {
		return WIZARD_WAS_COMPLETED;
	}
	return WIZARD_SHOULD_RUN;
}

public static void setBotWizardStatus(String newStatus) {
	_botWizardStatus = newStatus;
}

/**
 * Builds the layout and every page but sets no page states. getWizard calls initPages and
 * initCheckItems afterwards. Closing the window is left to this_windowClosing.
 */
public AVSetupWizardFrame(Host host) {

	super(NLS.getString("nbc.avswizard.frametitle"));

	_host = host;
	
 	this.setResizable(false);
 	
    this.setIconImage(((AVApp)AVApp.getInstance()).getIcon().getImage());

	this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

	// Create tools
	_back            = new NBButton(NLS.getString("avWizard.back"));
	_next            = new NBButton(NLS.getString("avWizard.next"));
	_close           = new NBButton(NLS.getString("avWizard.close"));

	_dontDisplayAgain = new JCheckBox(NLS.getString("avwizard.dontshownexttime"));
	
	_cardLayout 		= new CardLayout();
	_cardPanel  		= new JPanel( _cardLayout );
	_pages				= new ArrayList();
	_checkItems			= new ArrayList();
	_checksPagesMap		= new HashMap();
	_btnPanel			= createButtonPanel();
	_checkboxPanel		= createCheckboxPanel();
	
	// Force all buttons to the same width
	GuiUtils.setButtonsToSameWidth(new NBButton[]{_back, _close, _next});

	_back.setEnabled( false );
	
	// Layout this frame
	JPanel pane = (JPanel)this.getContentPane();
	pane.setBorder( BorderFactory.createEmptyBorder(5, 3, 3, 3) );
	pane.setLayout( new BorderLayout() );
	pane.add( _checkboxPanel, BorderLayout.WEST );
	pane.add( _btnPanel, BorderLayout.SOUTH );
	pane.add( _cardPanel, BorderLayout.CENTER );
	
	
	// Pages are added after the card, check item and map collections exist, because addPage writes
	// into all of them.
	EventInitializer.addEventListeners(this);
	addPages();
	
	this.setSize(860, 630);
	

}

/**
 * Copies each main page's data state onto its check item. It must run after initPages has set
 * those states.
 */
private void initCheckItems() {
		Set keys = _checksPagesMap.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			NBWizardCheckItem checkItem = (NBWizardCheckItem) iter.next();
			AVWizardPage page = (AVWizardPage) _checksPagesMap.get(checkItem);
			if (page != null) {
				checkItem.setState(checkItemStateFromPageState(page.getDataState()));
			}
		}
}
	

/**
 * The order of these calls fixes the indexes in _pages that initPages' index arithmetic and
 * showPage's bottom-label choice depend on.
 */
private void addPages() {
	
	 	_gettingStartedPage = new GettingStartedPage();
	 	addPage(_gettingStartedPage);

	 	_dnsSettingsPage = new DNSSettingsPage();
	 	addPage(_dnsSettingsPage);

	 	_clockCalendarPage = new ClockCalendarPage();
	 	addPage(_clockCalendarPage);

	 	_regionPage = new RegionPage();
	 	addPage(_regionPage);

		_adminPWPage = new AdminPasswordPage();
	 	addPage(_adminPWPage);
	 	
	 	if (_smtpAvailable) {
			_emailSettingsPage = new EmailSettingsPage();
			addPage(_emailSettingsPage);
			_emailAlertPage = new EmailAlertPage();
			addPage(_emailAlertPage);
		}
		
		_botzwarePage = new BotzwarePage(this);
	 	addPage(_botzwarePage);

	 	_finishedPage = new FinishedPage();
	 	addPage(_finishedPage);

}	

/**
 * The string starts with an optional COMPLETE or SWATTED word, followed by digits. If the string
 * is null, or is shorter than ten digits, the exception ends the decode. Pages not reached keep
 * their previous states. A non-hex character gives Character.digit's -1.
 */
private void initPages() {

	// Each hex digit of the status string holds the data state of one page
	try {
		StringTokenizer st = new StringTokenizer(_botWizardStatus, " ");
		String hexValString = st.nextToken();
		if (hexValString.equals("COMPLETE")) 
			hexValString = st.nextToken();
		else if (hexValString.equals("SWATTED"))
			hexValString = st.nextToken();
		char ch = hexValString.charAt(0);
		_gettingStartedPage.setDataState(Character.digit(ch,16));
		ch = hexValString.charAt(1);
		//position 1 belongs to no page
		ch = hexValString.charAt(2);
		_dnsSettingsPage.setDataState(Character.digit(ch,16));
		ch = hexValString.charAt(3);
		_clockCalendarPage. setDataState(Character.digit(ch,16));
		ch = hexValString.charAt(4);
		_regionPage. setDataState(Character.digit(ch,16));
		ch = hexValString.charAt(5);
		_adminPWPage. setDataState(Character.digit(ch,16));
		ch = hexValString.charAt(6);
		if (_smtpAvailable)
			_emailSettingsPage. setDataState(Character.digit(ch,16));
		ch = hexValString.charAt(7);
		if (_smtpAvailable)
			_emailAlertPage.setDataState(Character.digit(ch,16));
		ch = hexValString.charAt(8);
		_botzwarePage.setDataState(Character.digit(ch,16));
		ch = hexValString.charAt(9);
		_finishedPage.setDataState(Character.digit(ch,16));
	} catch (Exception e) {
		//nothing to worry about;
	}
	// This overwrites whatever digit 9 set for the finished page: 2 when evaluateAllComplete
	// accepts the digits after any prefix word, else 0.
	_finishedPage.setDataState(_botWizardStatus != null && evaluateAllComplete(_botWizardStatus.substring(_botWizardStatus.lastIndexOf(' ') + 1)) ? AVWizardPanel.STATE_COMPLETE : AVWizardPanel.STATE_DEFAULT);
	//now figure out which page should first be shown
	_firstIncompletePageIndex = -1;
	if (_botWizardStatus != null) {
		StringTokenizer st = new StringTokenizer(_botWizardStatus, " ");
		String hexValString = st.nextToken();
		if (hexValString.equals("COMPLETE")) 
			hexValString = st.nextToken();
		else if (hexValString.equals("SWATTED")) 
			hexValString = st.nextToken();
		// The first page digit that is not 2 gives the start page's index in _pages: position 1
		// has no page, the proxy sub page before the Botzware page takes its place from position 8
		// on, and without SMTP the two email pages are missing. If every digit is 2 the index
		// stays -1 and showInitialPage opens the finished page.
		for (int i=0; i < hexValString.length(); i++) {
			int pageState = Character.digit(hexValString.charAt(i),16);
			if (pageState != 2 && i != 1 && (_smtpAvailable || i < 6 || i > 7)) {
				_firstIncompletePageIndex = i - (i > 1 && i < 8 ? 1 : 0) - (!_smtpAvailable && i > 7 ? 2 : 0);
				break;
			}
		}
	}else{
		// No status known at all, so the wizard starts at the first page.
		_firstIncompletePageIndex = 0;
	}
	// Sub pages are skipped here. They load only through whatever their owning page does.
	for (int i=0; i<_pages.size(); i++) {
		AVWizardPage p = (AVWizardPage) _pages.get(i);
		if (!p.isSubPage())
			p.load();
	}
}

/**
 * Returns true only when every character is the hex digit 2. Examples: "2222" is true and "2122"
 * is false. An empty string is true because the loop never runs. A null string throws inside the
 * try and gives false.
 */
protected static boolean evaluateAllComplete(String statusString) {
	boolean complete = false;
	try {
		complete = true; //assume completion until whoops
		for (int i=0; i < statusString.length(); i++) {
			char ch = statusString.charAt(i);
			int ds = Character.digit(ch,16);
			if (ds != 2 )  { 
				complete = false;
				break;
			}
		}
	} catch (Exception e) {
		complete = false;
	}
	return complete;
}

private JPanel createCheckboxPanel() {
	
	JPanel cbPanel = new JPanel();
	cbPanel.setBackground(Color.white);
 	cbPanel.setMinimumSize(new Dimension(100, 100));
	cbPanel.setPreferredSize(new Dimension(150, 600));
	cbPanel.setLayout(new BoxLayout(cbPanel, BoxLayout.Y_AXIS));
	cbPanel.setBorder(new EmptyBorder(3, 3, 3, 3));

	return cbPanel;
}

/**
 * Showing while a read is pending starts the read and returns without calling super, so the frame
 * stays hidden until requestFinished calls super.setVisible itself.
 */
public void setVisible(boolean v) {
	if (v) {
		if (_needsReadBotVar) {
			startReadBotVar();
			return;
		} else {
			showInitialPage();
		}
	}
	super.setVisible(v);
}

/**
 * If the computed index is past the end of _pages, the first page is used instead.
 */
protected void showInitialPage() {
	if (_pages.size() > 0) {
		AVWizardPage initPage;
		if (_firstIncompletePageIndex == -1) {
			initPage = _finishedPage;
		} else {
			initPage = getPageFromDataStateIndex(_firstIncompletePageIndex);
			if (initPage == null) {
				initPage = (AVWizardPage) _pages.get(0);
			}
		}
		showPage( initPage );
	}
}

/**
 * Treats the given index as an index into _pages and moves forward past sub pages. Returns null
 * when the index is past the end.
 */
protected AVWizardPage getPageFromDataStateIndex(int dsIndex) {
	int i = dsIndex;
	if (i >= _pages.size())
		return null;
	AVWizardPage page = (AVWizardPage) _pages.get(i);
	// Steps forward over sub pages so a start index that lands on one opens the next main page
	// instead.
	while (i < _pages.size() && page.isSubPage() ) {
		i++;
		page = (AVWizardPage) _pages.get(i);
	}
	return page;
}

public void addPage(AVWizardPage page) {
	addPage(page, page.name, true);
}

public void addPage(AVWizardPage page, boolean addCheckItem) {
	addPage(page, page.name, addCheckItem);
}

public void addPage(AVWizardPage page, String title) {
	addPage(page, title, true);
}

/**
 * The page goes into the card panel and _pages in the same call. This keeps card order equal to
 * list order, which getSelectedIndex relies on. showPage selects cards by page.name, so the title
 * passed here should equal that name.
 */
public void addPage(AVWizardPage page, String title, boolean addCheckItem) {

	_cardPanel.add( page, title );
	page.setAVWizard(this);
	_pages.add( page );

	if (addCheckItem) {
		 NBWizardCheckItem checkItem = new NBWizardCheckItem(title);
		_checkItems.add(checkItem);
		checkItem.addCheckItemListener(this);
		page.setCheckItem(checkItem);
		// Inserts a 2-pixel spacer before every item except the first.
		if (_checkItems.size() > 1) 
			_checkboxPanel.add(Box.createVerticalStrut(2));
		_checkboxPanel.add(checkItem);
		_checksPagesMap.put(checkItem, page);
	}

}

public int indexOf(JComponent page) {
	for (int i = 0; i < _pages.size(); i++) {
		AVWizardPage p = (AVWizardPage) _pages.get(i);
		if (p == page) {
			return i;
		}
	}
	return -1;
}

/**
 * Finds the visible card and returns its position, which equals the page's index in _pages. It
 * returns 0 if no card is visible.
 */
public int getSelectedIndex() {
	for (int i = 0; i < _cardPanel.getComponentCount(); i++) {
		if (_cardPanel.getComponent(i).isVisible() )
			return i;
	}
	return 0;
}

public JComponent getSelectedPage() {
	return getPage( getSelectedIndex() );
}

public int getPageCount() {
	return _pages.size();
}

/**
 * These per-page setters only store flags on the page. Buttons change when showPage or
 * determineNextEnabled next reads them. An unknown page makes getPage throw
 * IllegalArgumentException.
 */
public void setAppropriate(JComponent page, boolean appropriate) {
	getPage(page).isAppropriate = appropriate;
}

public void setTitle(JComponent page, String title) {
	getPage(page).title = title;
}

public void setBackEnabled(JComponent page, boolean enabled) {
	getPage(page).isBackEnabled = enabled;
}

public void setCancelEnabled(JComponent page, boolean enabled) {
	getPage(page).isCancelEnabled = enabled;
}

public void setNextEnabled(JComponent page, boolean enabled) {
	getPage(page).isNextEnabled = enabled;
}

public void setBackEnabled(boolean enabled) {
	_back.setEnabled( enabled );
}

public void setNextEnabled(boolean enabled) {
	_next.setEnabled( enabled );
}

/**
 * Sub pages hand navigation to their owning page. Otherwise it walks backwards past pages not
 * marked appropriate, but never below index 0. The first page is shown even when it is not
 * appropriate.
 */
public void back() {
	if (_currentPage.isSubPage()) {
		_currentPage.getUberPage().subPageHitBack(_currentPage);
		return;
	}
	int i = getSelectedIndex() - 1;
	if (i >= 0) {
		AVWizardPage page = getPage(i);
		while (!page.isAppropriate && i > 0) {
			i--;
			page = getPage(i);
		}
		showPage( page );
	}
}

public void finish(boolean exitApp) {
	dispose();
	if(exitApp)
	AVApp.getInstance().exit(0);
}

/**
 * Moves on only when the current page accepts its input. The page's data is written before
 * leaving. On the last page, next closes the wizard through cancel, which also writes the status.
 */
public void next() {
	if (_currentPage.isSubPage()) {
		_currentPage.getUberPage().subPageHitNext(_currentPage);
		return;
	}
	if (_currentPage.checkInput()) {
		_currentPage.writeData();
		if (getSelectedIndex() >= _pages.size() - 1 ) {
			cancel();
			 return;
		}
		showPage(getNextPage());
	}
}

/**
 * Skips pages that are not appropriate, but stops at the last page. The last page is returned even
 * if it is not appropriate. The result is null only when already on the last page.
 */
public AVWizardPage getNextPage() {
	int i = getSelectedIndex() + 1;
	if (i < getPageCount()) {
		AVWizardPage page = getPage(i);
		while (!page.isAppropriate && i < getPageCount() - 1 ) {
			i++;
			page = getPage(i);
		}
		return page;
	}
	return null;
}

/**
 * The current page's data is written, and then the status string is built from all page states.
 * This keeps the edits on the page being closed in the stored digits.
 */
public void cancel() {
	if (!isAuthenticating()) {
		_currentPage.writeData();
		_currentPage.notifyCancel();
		boolean swatted = false;
		if (_dontDisplayAgain.isSelected())
			swatted = true;
		writeStatusToBot(swatted);	
		dispose();
	} else {
		setIsAuthenticating(false);
	}
	
}

/**
 * Order matters. The new page is told before its card shows. The previous page is told afterwards,
 * and its check item is set from its now-updated data state. Sub pages have no check item, so they
 * leave the item column and buttons unchanged.
 */
protected void showPage( JComponent comp ) {
	
	int i = indexOf( comp );
	AVWizardPage page = getPage( i );
	
	page.notifyPageAboutToBeDisplayed();

	_currentPage = page;		
	_cardLayout.show( _cardPanel, page.name );
	if (_lastPage != null && _lastPage != page ) {
		_lastPage.notifyNextPageDisplayed();
		//translate accepted status to checkitem & pagestate
		if (!_lastPage.isSubPage()) {
			NBWizardCheckItem ci = _lastPage.getCheckItem();
			ci.setState(checkItemStateFromPageState(_lastPage.getDataState()));
			ci.repaint();
		}
	}		
	_lastPage = page;
	if (!page.isSubPage()) {
		_currentCheckItem = page.getCheckItem();
		_currentCheckItem.setState(NBWizardCheckItem.STATE_CURRENT);
		// Back stays disabled on the first page whatever the page's own flag says.
		_back.setEnabled( page.isBackEnabled && i > 0 );
		_next.setEnabled( page.isNextEnabled );
		_close.setEnabled( page.isCancelEnabled );

		// The label depends on position. The next-to-last page gets the finish text and the last
		// page gets the close text. The first page gets the begin text only if it is not also
		// next-to-last. For example, with two pages, index 0 gets the finish text.
		if (i == getPageCount() -2 ) {
			page.getBottomLabel().setText("<html>" + NLS.getString("avwizard.general.nexttofinish"));
		} else if (i == getPageCount() -1 ) {
			page.getBottomLabel().setText("<html>" + NLS.getString("avwizard.general.nexttoclose"));
		} else if (i == 0) {
			page.getBottomLabel().setText("<html>" + NLS.getString("avwizard.general.nexttobegin"));
		} else {
			page.getBottomLabel().setText("<html>" + NLS.getString("avwizard.general.nexttoconfigure"));
		}
		_btnPanel.revalidate();
		_btnPanel.repaint();
	}
}

/**
 * Maps page data states to check item states. Any value not listed falls back to STATE_DEFAULT.
 */
private int checkItemStateFromPageState(int pageState) {
	int ciState = NBWizardCheckItem.STATE_DEFAULT;
	switch (pageState) {
		case AVWizardPanel.STATE_DEFAULT:
			ciState = NBWizardCheckItem.STATE_DEFAULT;
			break;
		case AVWizardPanel.STATE_INCOMPLETE_OR_INVALID:
			ciState = NBWizardCheckItem.STATE_INCOMPLETE_OR_SKIPPED;
			break;
		case AVWizardPanel.STATE_COMPLETE:
			ciState = NBWizardCheckItem.STATE_COMPLETE;
			break;
	}
	return ciState;
} 

private AVWizardPage getPage(int index) {
	return (AVWizardPage)_pages.get( index );
}

private AVWizardPage getPage(JComponent comp) {
	for (int i = 0; i < _pages.size(); i++) {
		AVWizardPage page = (AVWizardPage)_pages.get( i );
		if (page == comp) {
			return page;
		}
	}
	// Reached for any component that is not the same object as a registered page.
	throw new IllegalArgumentException("Page never added to wizard: " + comp);
}

/**
 * Uses the visible card, not _currentPage, to pick the page.
 */
protected AVWizardPage getCurrentPage() {
	int i = getSelectedIndex();
	return getPage(i);
}

private Box createButtonPanel() {
	
	Box pane = Box.createHorizontalBox();
	
	pane.add( _dontDisplayAgain );
	pane.add( Box.createHorizontalGlue() );
	pane.add( _back );
	pane.add( Box.createHorizontalStrut(5) );
	pane.add( _next );
	pane.add( Box.createHorizontalStrut(5) );
	pane.add( _close );
	
	return pane;
}

private void _back_actionPerformed(ActionEvent ev) {
	back();
}
private void _close_actionPerformed(ActionEvent ev) {
	cancel();
}
private void _next_actionPerformed(ActionEvent ev) {
	next();
}

/**
 * The window's own close action does nothing by itself. Closing is ignored while rebooting, and it
 * acts like Close only when that button is enabled.
 */
private void this_windowClosing(WindowEvent ev) {
	if (_isRebooting)
		return;
	if (_close.isEnabled()) {
		cancel();
	}
}

public void setCancelEnabled(boolean b) {
	_close.setEnabled(b);
}

public void checkItemStateChanged(int state) {
}

/**
 * Items come only from addPage, so an item missing from the map is ignored.
 */
public void checkItemSelected(NBWizardCheckItem item) {
	
	AVWizardPage pageToShow = (AVWizardPage)_checksPagesMap.get(item);
	if (pageToShow != null) {
		showPage(pageToShow);
	}
}

public void setHost(Host host) {
	_host = host;
}

public Host getHost() {
	return _host;
}

/**
 * Reapplies the current page's next and back flags after a page changes them. The first-page rule
 * that showPage applies to back is not applied here.
 */
public void determineNextEnabled() {
	if (_currentPage != null) {
		setNextEnabled(_currentPage.isNextEnabled);
		setBackEnabled(_currentPage.isBackEnabled);
	}
}

/**
 * Writes the status with writer.run() on the calling thread, so the write finishes before cancel
 * disposes the frame. A swatted status keeps its digits, so a later decode still restores each
 * page's state.
 */
private void writeStatusToBot(boolean swatted) {
	AVBotSettingsWriteRequester writer = new AVBotSettingsWriteRequester(getHost());

	String id = "/nbAdvancedViewConfigWizardStatus";
	String classpath = "/nbAdvancedViewSettings";
	StringType datatype = new StringType();
	String hexstringVal = stringStatusFromPageStates();
	String newval = hexstringVal;
	if (swatted) {
		newval = "SWATTED " + hexstringVal;
	} else {
		boolean complete = evaluateAllComplete(hexstringVal);
		if (complete)
			newval = "COMPLETE " + hexstringVal;
	}

	datatype.setValue(newval);
	Variable newVar = new Variable(id, classpath, datatype);
	
	writer.add(newVar);
	writer.run();
	
}

/**
 * Encodes one hex digit per position in the order initPages decodes them. Each state must stay
 * within 0 to 15, or toHexString emits extra characters and shifts every later position. Without
 * SMTP, the two email positions are written as complete so they never block completion.
 */
private String stringStatusFromPageStates() {
		StringBuffer sb = new StringBuffer(10);
		int dataState = _gettingStartedPage.getDataState();
		sb.append(Integer.toHexString(dataState));
		dataState = AVWizardPanel.STATE_COMPLETE; // position 1 belongs to no page, always ok
		sb.append(Integer.toHexString(dataState));
		dataState = _dnsSettingsPage.getDataState();
		sb.append(Integer.toHexString(dataState));
		dataState = _clockCalendarPage.getDataState();
		sb.append(Integer.toHexString(dataState));
		dataState = _regionPage.getDataState();
		sb.append(Integer.toHexString(dataState));
		dataState = _adminPWPage.getDataState();
		sb.append(Integer.toHexString(dataState));
		dataState = _smtpAvailable ? _emailSettingsPage.getDataState() : AVWizardPanel.STATE_COMPLETE;
		sb.append(Integer.toHexString(dataState));
		dataState = _smtpAvailable ? _emailAlertPage.getDataState() : AVWizardPanel.STATE_COMPLETE;
		sb.append(Integer.toHexString(dataState));
		dataState = _botzwarePage.getDataState();
		sb.append(Integer.toHexString(dataState));
		dataState = _finishedPage.getDataState();
		sb.append(Integer.toHexString(dataState));
		return sb.toString();
}

/**
 * On interruption or an error, the method returns before showing, so the frame stays hidden.
 */
public void requestFinished( RequesterWorker.Event ev ) {
	if (ev.isInterrupted() 
			|| RequesterErrorHandler.error(ev))
			return;

		boolean found_status = false;
		VariableSetRequester  req = (VariableSetRequester  )ev.getRequester();
    	VariableSet vs = req.getVariableSet();
    	for (int i = 0; i < vs.getVariableSize(); ++i) {
    		Variable var = vs.getVariable(i);
    		String id = var.getId();
    		if (id.equals("/nbAdvancedViewConfigWizardStatus")) {
    			found_status = true;
    			StringType dt = (StringType) var.getValue();
    			_botWizardStatus = dt.getStringValue();
    		}
    	}
    	// A host with no stored status is treated as all-zero. No digit is 2, so the first page
    	// opens and the finished page is marked default.
    	if (!found_status) {
    		_botWizardStatus  = "000000000000"; //=12 in fact
    	}
    	theInstance.initPages();
    	theInstance.initCheckItems();
		showInitialPage();
		super.setVisible(true);
	 return;
	}

	public RegionPage getRegionPage() {
		return _regionPage;
	}

	public void setIsRebooting(boolean b) {
		_isRebooting = b;
	}

	/**
	 * Static, so the value applies to the next frame built. An existing frame keeps the page list
	 * it was built with.
	 */
	public static void setSMTPAvailable(Boolean available) {
		_smtpAvailable = available;
	}

	public boolean isAuthenticating() {
		return _isAuthenticating;
	}

	public void setIsAuthenticating(boolean value) {
		_isAuthenticating = value;
	}
}//end AVSetupWizardFrame
