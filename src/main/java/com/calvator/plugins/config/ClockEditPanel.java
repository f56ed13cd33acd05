/*
 * Lets a user view and change a host's NTP on/off switch, its NTP servers and, when NTP is off,
 * its clock, both as a standalone edit panel and as a mass-configuration and setup-wizard panel.
 * load() sends an NTP request and a locale request on separate RequestJob threads. The NTP reply
 * builds the form once and fills it, while the locale reply records the time zone later used to
 * turn the edited date into an NbClock. verify() tidies the server fields before
 * getWriteRequester() packs them into an NtpWriteRequester. The run-now button chains a write, an
 * ntpdate support request and a reload through the _runNtpNow flag read in handleWriteRequest.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.RequestJob;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbClock;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbNTPSettings;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.av.wizard.AVWizardSubPanel;
import com.calvator.plugins.av.wizard.setup.AVSetupWizardFrame;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.LocaleRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.NtpRequester;
import com.calvator.request.NtpWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.SupportRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBValidate;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.DateTimePanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBHostIPField;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.joda.time.DateTimeZone;

/**
 * Serves two roles: a MassConfigPanel, where most hooks give fixed answers because there is one
 * tab, and an AVWizardSubPanel, where joining a wizard relaxes server validation.
 */
public class ClockEditPanel extends VariableEditPanel implements MassConfigPanel, AVWizardSubPanel
{
	/**
	 * Column headings returned for every tab, since getColumnNamesForTab ignores its argument.
	 */
	private static final String[] columnNames = {
		NLS.getString("massconfig.ntp.enabled"),
		NLS.getString("massconfig.ntp.currentClock") };


	private static final String title = NLS.getString( "config.clock.title" );

	/**
	 * Also marks whether the form has been built: handleRequest builds it while this is null, and
	 * clearData sets it back to null.
	 */
	private JCheckBox _enableNtp;
	private DateTimePanel _dateTimePanel;
	private NBHostIPField _ntp1, _ntp2, _ntp3;
	private FormPanel _ntpPanel;
	private NBButton _runNtpDate;
	private NbNTPSettings _settings;
	/**
	 * Set just before a write started by the run-now button; handleWriteRequest consumes it to
	 * queue the ntpdate request, and handleError clears it so a failed write does not leave the
	 * next ordinary write chained.
	 */
	private boolean _runNtpNow;
	/**
	 * Read only when the form is first built, so setIsMassConfig must be called before the first
	 * NTP reply for the run-now button to be left out.
	 */
	private boolean _isMassConfig;
	private AVSetupWizardFrame _avWizard;
	/**
	 * True once setAVWizard runs; lets verify accept NTP enabled with no servers.
	 */
	private boolean _wizardMode;
	private int _dataState;
	/**
	 * Zone of the host's locale, filled by the locale reply and used by getWriteRequester when the
	 * manual clock is sent; a reply without a zone leaves the previous value in place.
	 */
	private DateTimeZone _tzone;

	public ClockEditPanel( Frame frame )
	{
		// The frame is not passed on; the panel starts without a host.
		this( (Host)null, (NBVersion) null );
	}


	public ClockEditPanel( Host host )
	{
		this( host, null );
	}


	public ClockEditPanel( Host host, NBVersion nbVersion )
	{
		super( host,  NLS.getString( "config.clock.title" ),
		NLS.getString( "config.clock.desc" ),
		"/com/calvator/plugins/config/images/clock.png" );

		setShowResetButton( true );
	}


   	/**
     * Utility to start a RequestJob thread
     *
     */
	protected void startRequestJob( Requester req, Object target )
	{
		// Each call runs on its own RequestJob thread, so the NTP and locale replies from load()
		// are handled independently of each other.
		new RequestJob( req, this, target ).start();
	}


   	/**
     * send requests to retrieve the current NTP and locale settings
     *
     */
	@Override
	public final void load()
	{
		startRequestJob( new NtpRequester( getHost() ), this );
		startRequestJob( new LocaleRequester( getHost() ), this );
	}

	/**
	 * Takes the zone from the first NbLocaleSettings in the reply that carries a non-null zone ID
	 * and stops there; a failed or empty reply leaves _tzone untouched.
	 */
	private void handleRequest( RequestJob job, LocaleRequester req )
	{
		if ( req != null && req.isSuccess() )
		{
			VariableSet set = req.getVariableSet();

			// Any non-empty set is scanned, including one holding a single variable.
			if ( set != null && set.getVariableSize() > 0 )
			{
				for ( int i=0; i<set.getVariableSize(); i++ )
				{
					Variable var = set.getVariable( i );

					if ( var instanceof NbLocaleSettings )
					{
						NbLocaleSettings settings = (NbLocaleSettings) var;

						String tzString = settings.getTimeZone();

						if ( tzString != null )
						{
							// Joda-Time's forID throws IllegalArgumentException for an ID it does
							// not recognise.
							_tzone = DateTimeZone.forID( tzString );
							return;
						}
					}
				}
			}
		}
	}

    /**
     * Override to provide an instance of the VariableWriteRequester subclass
     *
     */
	@Override
	public VariableWriteRequester getWriteRequester()
	{
		// Builds fresh settings from the form rather than editing _settings, so only the enable
		// switch and the three server fields are sent.
		NbNTPSettings settings = new NbNTPSettings();

		settings.setEnabled( _enableNtp.isSelected() );
		settings.setNtp1( _ntp1.getText() );

		// _ntp2 and _ntp3 are created together, so checking one covers both.
		if ( _ntp2 != null )
		{
			settings.setNtp2( _ntp2.getText() );
			settings.setNtp3( _ntp3.getText() );
		}

		NtpWriteRequester req = null;

		// With NTP on, no clock value is sent; with it off, the date typed in the panel is read in
		// _tzone and sent as an NbClock alongside the settings.
		if ( _enableNtp.isSelected() )
		{
			req = new NtpWriteRequester( getHost(), settings );
		}
		else
		{
			req = new NtpWriteRequester( getHost(), settings, new NbClock( _dateTimePanel.getDate(_tzone) ));
		}

		return req;
	}


    /**
     * Validate the value(s) entered in the dialog
     *
     * @return true if the value(s) are valid, otherwise false
     *
     */
    public boolean verify()
    {
		// With NTP off nothing is checked and the method returns true.
		if ( _enableNtp.isSelected() )
		{
			//
			// Parse the NTP servers and get rid of any duplicates or blanks
			//
			String ntp1val = _ntp1.getText().trim();
			String ntp2val = _ntp2.getText().trim();
			String ntp3val = _ntp3.getText().trim();

			// Collects the distinct non-blank entries in field order; a later field is skipped
			// when it matches an earlier raw field ignoring case, so a skipped duplicate is never
			// validated.
			List ntplist = new ArrayList();

			if (!ntp1val.isEmpty())
			{
				// Any non-zero result from checkHostname counts as a bad name; the first bad field
				// gets the focus and ends the check.
				if (NBValidate.checkHostname(ntp1val) != 0)
				{
					showErrorDialog(NLS.getString("config.clock.error.badname", ntp1val), null);
					_ntp1.requestFocus();
					return false;
				}
				ntplist.add( ntp1val );
			}

			if (!ntp2val.isEmpty() && !ntp2val.equalsIgnoreCase(ntp1val))
			{
				if (NBValidate.checkHostname(ntp2val) != 0)
				{
					showErrorDialog(NLS.getString("config.clock.error.badname", ntp2val), null);
					_ntp2.requestFocus();
					return false;
				}
				ntplist.add( ntp2val );
			}

			if (!ntp3val.isEmpty() && !ntp3val.equalsIgnoreCase(ntp1val) && !ntp3val.equalsIgnoreCase(ntp2val))
			{
				if (NBValidate.checkHostname(ntp3val) != 0)
				{
					showErrorDialog(NLS.getString("config.clock.error.badname", ntp3val), null);
					_ntp3.requestFocus();
					return false;
				}
				ntplist.add( ntp3val );
			}

			//
			// Must have at least 1 server if enabled
			//
			if (!_wizardMode && ntplist.isEmpty() )
			{
				showErrorDialog(NLS.getString("config.clock.error.noServers"), null);
				return false;
			}

			//
			// Clear the servers in the GUI
			//
			_ntp1.setText("");
			_ntp2.setText("");
			_ntp3.setText("");

			//
			// Populate GUI with valid entries
			//
			for ( int i=0; i<ntplist.size(); i++ )
			{
				if (i == 0)
				{
					_ntp1.setText( ntplist.get(i).toString() );
				}
				else if (i == 1)
				{
					_ntp2.setText( ntplist.get(i).toString() );
				}
				else if (i == 2)
				{
					_ntp3.setText( ntplist.get(i).toString() );
				}
			}
		}

		return true;
    }


    /**
     * Handle the NtpRequester object returned from the server
     *
     */
    protected void handleRequest( RequestJob job, NtpRequester setReq )
    {
		// Builds the form on the first reply after construction or clearData, then on every reply
		// refreshes the switch, servers and clock before firing the load event.
		NtpRequester req = setReq;

		NbLocaleSettings locale = req.getNbLocaleSettings();

		if ( _enableNtp == null )
		{
			_enableNtp = new JCheckBox( NLS.getString( "config.clock.enableNTP" ), true );

			// Pattern follows the host's locale, e.g. 15:05:00 in 24-hour mode and 03:05:00 PM in
			// 12-hour mode.
			String timeformat = "HH:mm:ss";

			if ( locale.is12HourMode() )
			{
				timeformat = "hh:mm:ss a";
			}

			_dateTimePanel = new DateTimePanel( timeformat, 13 );

			_ntp1 = new NBHostIPField();

			_ntpPanel = new FormPanel();

			_ntpPanel.addRow( NLS.getString( "config.clock.ntp1" ), _ntp1, true );

			_ntp2 = new NBHostIPField();
			_ntp3 = new NBHostIPField();

			_ntpPanel.addRow( NLS.getString( "config.clock.ntp2" ), _ntp2, true );
			_ntpPanel.addRow( NLS.getString( "config.clock.ntp3" ), _ntp3, true );

			// Left out in mass configuration, in which case _runNtpDate stays null.
			if ( !_isMassConfig )
			{
				_runNtpDate = new NBButton( NLS.getString( "config.clock.runNtpDate" ) );

				_ntpPanel.addRow( "", _runNtpDate, false );
			}

			FormPanel pane = new FormPanel();

			pane.addRow( _enableNtp, true );
			pane.addSeparator( NLS.getString( "config.clock.ntp" ) );

			pane.addRow( _ntpPanel, true );

			pane.addSeparator( NLS.getString( "config.clock.dateTime" ) );

			pane.addRow( _dateTimePanel, true );

			add( pane );

			// Starts disabled because the checkbox is created selected; the clock is meant to be
			// editable only while NTP is off.
			_dateTimePanel.setEnabled( false );

			// Runs once per build, after every component the handlers below touch has been
			// created.
			EventInitializer.addEventListeners( this );
		}

		_settings = req.getNbNTPSettings();

		//
		// Show the NTP pool values when present, otherwise the configured ones.
		//
		setField( _ntp1, _settings.getPoolNtp1(), _settings.getNtp1() );

		_enableNtp.setSelected( _settings.isEnabled() );

		// The clock shows the reply's timestamp in the zone from this NTP reply's own locale
		// settings, not in _tzone.
		_dateTimePanel.setTime( req.getVariableSet().getTimeStamp(), DateTimeZone.forID( locale.getTimeZone() ) );

		setField( _ntp2, _settings.getPoolNtp2(), _settings.getNtp2() );
		setField( _ntp3, _settings.getPoolNtp3(), _settings.getNtp3() );

		fireLoadEvent( true );
    }


    @Override
	protected void handleWriteRequest( VariableWriteRequester req )
    {
		// A finished ntpdate request reports and reloads the panel, a write started by the run-now
		// button queues the ntpdate request, and any other write goes to the superclass.
		if ( req instanceof SupportRequester )
		{
			AlertDialog.info( this, NLS.getString( "config.clock.runNtpDate.done" ), null );

			load();
		}
		else if ( _runNtpNow )
		{
			// Cleared first so the next ordinary write is not chained to another ntpdate run.
			_runNtpNow = false;

			runRequest( SupportRequester.newNtpDate( getHost() ) );
		}
		else
		{
			super.handleWriteRequest( req );
		}
    }


    @Override
    protected void handleError( Requester req, Throwable exception )
    {
		super.handleError( req, exception );

		_runNtpNow = false;
    }


	private void setField( NBHostIPField field, String poolValue, String value )
	{
		// A null or empty pool value falls back to the configured server; e.g. pool "" with
		// configured "ntpA" shows "ntpA".
		if ( poolValue == null || poolValue.length() == 0 )
		{
			//
			// No pool value, fall back to the configured server
			//
			field.setText( value  );
		}
		else
		{
			field.setText( poolValue );
		}
	}


	/**
	 * Keeps the two sections exclusive: the server fields are editable only with NTP on, the clock
	 * only with it off.
	 */
	private void _enableNtp_itemStateChanged( ItemEvent ev )
	{
		GuiUtils.setEnabled( _ntpPanel, _enableNtp.isSelected() );
		_dateTimePanel.setEnabled( !_enableNtp.isSelected() );
	}


	/**
	 * Validates first, then asks for confirmation; only a YES answer sets _runNtpNow and starts
	 * the write that leads to the ntpdate request.
	 */
	private void _runNtpDate_actionPerformed( ActionEvent ev )
	{
		//
		// Verify the fields
		//
		if ( verifyPanel() )
		{
			int rc = AlertDialog.ask( this, NLS.getString( "config.clock.runNtpDate.msg" ),
			NLS.getString( "config.clock.runNtpDate.info" ));

			if ( rc == AlertDialog.YES_OPTION )
			{
				//
				// Send a write request, and upon success, send a new NTP date request
				//
				_runNtpNow = true;

				write();
			}
		}
	}


	//
	// MassConfigPanel Interface Methods...
	//

	public String getDialogTitle()
	{
		return title;
	}

	@Override
	public MassConfigSetRequester getGetRequester( Host host, Object attr, int tab )
	{
		return new NtpRequester( host );
	}

	@Override
	public Class getSetRequester( int tab )
	{
		return NtpWriteRequester.class;
	}


	/**
	 * Drops the form so the next NTP reply builds a new one; _tzone and the mode flags are kept.
	 */
	public void clearData()
	{
		removeAll();

		_settings = null;
		_enableNtp = null;
		_dateTimePanel = null;
		_ntp1 = null;
		_ntp2 = null;
		_ntp3 = null;
		_ntpPanel = null;
	}


	private boolean verifyPanel()
	{

		return verify();
	}


	public MassConfigWriteRequester getWriteRequester( int tab, MassConfigDataContainer data )
	{
		// A null container keeps the current host.
		if ( data != null ) setHost( data.getHost() );

		return (MassConfigWriteRequester) getWriteRequester();
	}


	public void setMassConfigDialog( MassConfigDialog dialog )
	{}


	public boolean canBeSetToServer( int tab )
	{
		return true;
	}


	/**
	 * Turns NTP on and fills as many of the three server fields as the array has entries, starting
	 * from its first element; hosts beyond the third are ignored.
	 */
	public void setToServer( Host[] server, int httpPort, int httpsPort )
	{
		if ( server != null )
		{
			_enableNtp.setSelected( true );
			_ntp1.setHostAddress( server[0].getHostString() );

			if ( server.length > 1 && _ntp2 != null )
			{
				_ntp2.setHostAddress( server[1].getHostString() );
			}

			if ( server.length > 2 && _ntp3 != null )
			{
				_ntp3.setHostAddress( server[2].getHostString() );
			}
		}
	}


	/**
	 * Enabling restores the dependent state from the checkbox rather than enabling everything;
	 * disabling turns all three parts off.
	 */
	public void setPanelEnabled( boolean enabled )
	{
		_enableNtp.setEnabled( enabled );

		if ( enabled )
		{
			GuiUtils.setEnabled( _ntpPanel, _enableNtp.isSelected() );
			_dateTimePanel.setEnabled( !_enableNtp.isSelected() );
		}
		else
		{
			GuiUtils.setEnabled( _ntpPanel, enabled );
			_dateTimePanel.setEnabled( enabled );
		}
	}


	public void setSampleHost( Host bot ) {}

	public void setIsMassConfig()
	{
		_isMassConfig = true;
	}

	public int getNumPanels() { return 1; }

	public JPanel getPanelForTab( int tab )
	{
		return this;
	}

	public void setPostOnlyMode( boolean postOnly ) {}


	public void setupPanels( Collection<Device> selectedDevices, MassConfigDialog parent )
	{
		List selected = parent.getSelectedDevices( this, selectedDevices, true, false );

		// Set this to true since there is only one tab and its always supported
		parent.panelSetupComplete( selected, true );
	}


	public void setNumTargets( int count ) {}


	public ArrayList getTabTitles()
	{
		return null;
	}

	public boolean canAdd()
	{
		return false;
	}

	public boolean canTest()
	{
		return false;
	}

	public boolean canDelete()
	{
		return false;
	}

	public MassConfigDataContainer[] addAction( int tab, Host[] servers, int httpPort, int httpsPort )
	{
		return null;
	}


	public boolean deleteAction( int tab, Object target )
	{
		return false;
	}


	public void testAction( int tab, Object target )
	{}


	public String[] getColumnNamesForTab( int tab )
	{
		return columnNames;
	}


	public boolean isPanelOk()
	{
		return verify();
	}


	public void pack()
	{}


	public void requestFinished( Requester requester, Throwable exception, boolean setVisible )
	{
		// Every finished mass-config request is handled as a set request, whatever the exception
		// argument holds.
		handleSetRequest( (VariableSetRequester)requester );
	}


	public boolean tabSupportsMassConfig( int tab )
	{
		return supportsMassConfig();
	}

	public boolean supportsMassConfig()
	{
		return true;
	}

	public boolean supportsServerBot()
	{
		return false;
	}

	public String getPanelKey()
	{
		return "nbc.config.clock";
	}

	//
	// AVWizardSubPanel Interface Methods
	//

	public void setAVWizard( AVSetupWizardFrame wiz )
	{
		_avWizard = wiz;
		_wizardMode = true;
	}
	public int getDataState() { return _dataState; }
	public void setDataState( int newState ) { _dataState = newState; }
	public AVSetupWizardFrame getAVWizard() { return _avWizard; }

	public void writeData()
	{
		// The data state is set to 2 as soon as write() returns.
		write();
		setDataState( 2 );
	}
}
