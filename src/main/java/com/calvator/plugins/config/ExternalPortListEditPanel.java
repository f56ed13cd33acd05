/*
 * Swing panel that loads an enclosure's external ports, lets the user pick a sensor or output type
 * and a label for each one, and builds the requester that writes the changes back.
 * handleSetRequest takes a PortListRequester's result and builds one PortRow per port, with input
 * ports first and then outputs. It also builds one type list per side whose index 0 is the
 * localized "none" text, then lays out the rows and the add, remove and view buttons. Each PortRow
 * owns a combo box and a label field; its update() copies them into its NbPort, and the write
 * requesters call update() for every row and compare the result against the type ids captured at
 * load. The add, view and remove handlers open dialogs to create, edit or drop non-read-only
 * types, keep both lists sorted with "none" first and, in mass config mode, record added and
 * removed types for the caller.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbAlinkInputPort;
import com.calvator.parser.variable.NbAlinkOutputPort;
import com.calvator.parser.variable.NbDINPort;
import com.calvator.parser.variable.NbDINSensorType;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbPort;
import com.calvator.parser.variable.NbPowerCtlEnclosure;
import com.calvator.parser.variable.NbRelayOutPort;
import com.calvator.parser.variable.NbRelayOutType;
import com.calvator.parser.variable.NbSensorType;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.Variable;
import com.calvator.request.DeleteRequester;
import com.calvator.request.EnclosureWriteRequester;
import com.calvator.request.MassConfigEnclosureWriteRequester;
import com.calvator.request.PortListRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBUtils;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ComponentFactory;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBoxModel;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ExternalPortListEditPanel extends VariableEditPanel
{
	/**
	 * PortRow objects in display order: DIN, Alink input, relay out, then Alink output rows; null
	 * until a non-empty port list is loaded.
	 */
	private List					_portRows;
	private NbEncFolder				_folder;
	private NbEnclosure				_enc;
	/**
	 * Type list shared by the input rows; index 0 holds the localized "none" string and the rest
	 * are sorted by TypesComparator, which is why loops over it start at 1.
	 */
	private NBListModel				_dinTypes;
	/**
	 * Same layout as _dinTypes for relay and Alink output rows; on a power control enclosure it
	 * holds only the two outlet types besides "none".
	 */
	private NBListModel				_relayOutTypes;
	private NBButton				_add;
	private NBButton				_remove;
	private NBButton				_view;
	/**
	 * Port arrays from the load request, used to work out which sensor kinds the add dialog can
	 * offer and passed on to the remove dialog.
	 */
	private NbDINPort[]				_dinPorts;
	private NbAlinkInputPort[]		_alinkInputPorts;
	private NbRelayOutPort[]		_relayOutPorts;
	private NbAlinkOutputPort[]		_alinkOutputPorts;
	private NbUnits[]				_units;
	/**
	 * When true, added and removed types are collected in the two lists below and each new type
	 * gets a freshly generated id.
	 */
	private boolean					_isMassConfig;
	private ArrayList				_editedSensorTypes;
	private ArrayList				_removedSensorTypes;
	private Host					_updateHost;
	NbSoftUpgradeCls				_softUpgrade;
	/**
	 * Type id of each port as loaded, kept at the same index as its row in _portRows; the write
	 * requesters compare against it so only ports whose type changed are sent.
	 */
	private ArrayList				_currentPortTypes;
	
	/**
	 * Passes a null first argument and a title built from the enclosure label; the panel content
	 * is not built until handleSetRequest runs.
	 */
	public ExternalPortListEditPanel( Host host, NbEnclosure enc,
			boolean isMassConfig )
	{
		super( null, host, NLS.getString( "config.hawk.port.title", enc
				.getDisplayLabel() ), NLS.getString( "config.hawk.port.desc" ),
				"/com/calvator/plugins/config/images/hawk.png" );
		_enc = enc;
		_isMassConfig = isMassConfig;
		_currentPortTypes = new ArrayList();
	}
	
	/**
	 * Null unless a type was added in mass config mode.
	 */
	public ArrayList getEditedSensorTypes()
	{
		return _editedSensorTypes;
	}
	
	/**
	 * Null unless a type was removed in mass config mode.
	 */
	public ArrayList getRemovedSensorTypes()
	{
		return _removedSensorTypes;
	}
	
	/**
	 * Asks for the port list of this enclosure on the panel's host; its result arrives in
	 * handleSetRequest.
	 */
	public VariableSetRequester getLoadRequester()
	{
		return new PortListRequester( getHost(), _enc.getId() );
	}
	
	/**
	 * Builds the same change set as getWriteRequester, but addressed to the given host instead of
	 * this panel's host and keyed by this enclosure's id.
	 */
	public MassConfigEnclosureWriteRequester getMassConfigWriterRequester(
			Host bot )
	{
		// This is to mass configure the ports in an enclosure
		MassConfigEnclosureWriteRequester req = new MassConfigEnclosureWriteRequester(
				bot );
		req.setRequestKey( _enc.getId() ); // enclosure id
		for ( int i = 0; i < _portRows.size(); i++ )
		{
			PortRow row = ( PortRow ) _portRows.get( i );
			// update() copies the combo and label into the port, so calling this changes the port
			// objects themselves.
			NbPort port = row.update();
			// A port is queued only when its type id differs from the one captured at load,
			// counting null to non-null and back as a change; for example, a null id now against a
			// loaded id is queued.
			if ( ( port.getTypeId() != null && !port.getTypeId().equals(
					_currentPortTypes.get( i ) ) )
					|| ( port.getTypeId() == null && _currentPortTypes.get( i ) != null ) )
				req.add( port );
			// Labels are passed for every port, whether or not its type changed.
			req.updatePortLabel( port );
		}
		return req;
	}
	
	/**
	 * Same per-row comparison as the mass config version, sent to this panel's own host.
	 */
	public VariableWriteRequester getWriteRequester()
	{
		EnclosureWriteRequester req = new EnclosureWriteRequester( getHost() );
		
		for ( int i = 0; i < _portRows.size(); i++ )
		{
			PortRow row = ( PortRow ) _portRows.get( i );
			NbPort port = row.update();
			if ( ( port.getTypeId() != null && !port.getTypeId().equals(
					_currentPortTypes.get( i ) ) )
					|| ( port.getTypeId() == null && _currentPortTypes.get( i ) != null ) )
				req.add( port );
			req.updatePortLabel( port );
		}
		return req;
	}
	
	/**
	 * Drops the references held by the panel and its child components before the base class
	 * disposes of itself.
	 */
	public void dispose()
	{
		_portRows = null;
		_folder = null;
		_dinTypes = null;
		_relayOutTypes = null;
		_add = null;
		_remove = null;
		_view = null;
		_dinPorts = null;
		_relayOutPorts = null;
		_units = null;
		_editedSensorTypes = null;
		_removedSensorTypes = null;
		_updateHost = null;
		_softUpgrade = null;
		_currentPortTypes = null;
		removeAll();
		super.dispose();
	}
	
	/**
	 * Builds the whole panel from a finished load; it must run before any write requester or
	 * button handler, since they all use _portRows and the buttons created here.
	 */
	public void handleSetRequest( VariableSetRequester setReq )
	{
		PortListRequester req = ( PortListRequester ) setReq;
		NbDINPort[] dinEncPorts = req.getDINEnclosurePorts();
		NbRelayOutPort[] relayOutEncPorts = req.getRelayOutEnclosurePorts();
		NbAlinkInputPort[] alinkInputEncPorts = req
				.getAlinkInputEnclosurePorts();
		NbAlinkOutputPort[] alinkOutputEncPorts = req
				.getAlinkOutputEnclosurePorts();
		_units = req.getUnits();
		NbSoftUpgradeCls softUpgrade = req.getSoftUpgrade();
		// keep the previous softUpgrade class if the request has none
		if ( softUpgrade != null )
			_softUpgrade = softUpgrade;
		
		// With no ports of any kind the panel content is never built, and the load is reported as
		// failed.
		if ( dinEncPorts.length <= 0 && relayOutEncPorts.length <= 0
				&& alinkInputEncPorts.length <= 0
				&& alinkOutputEncPorts.length <= 0 )
		{
			showErrorDialog( NLS.getString( "config.hawk.port.noPorts", _enc
					.getDisplayLabel() ), null );
			fireLoadEvent( false );
		}
		else
		{
			_portRows = null; // clear the Port list
			
			if ( dinEncPorts.length > 0 || alinkInputEncPorts.length > 0 )
			{
				NbDINSensorType[] types = req.getDINSensorTypes();
				_dinPorts = req.getDINPorts();
				_alinkInputPorts = req.getAlinkInputPorts();
				_dinTypes = new NBListModel();
				// The "none" entry is added before sorting; TypesComparator puts a String ahead of
				// every Variable, so it stays at index 0.
				_dinTypes.add( 0, NLS.getString( "config.hawk.port.none" ) );
				_dinTypes.addAll( Arrays.asList( types ) );
				_dinTypes.sort( new TypesComparator() );
				// Ports are sorted by their natural order so rows appear in a stable sequence;
				// each row's load-time type id is appended in step with the row.
				Arrays.sort( dinEncPorts );
				_portRows = new ArrayList( dinEncPorts.length );
				for ( int i = 0; i < dinEncPorts.length; i++ )
				{
					_portRows.add( new PortRow( this, dinEncPorts[i],
							_dinTypes ) );
					_currentPortTypes.add( dinEncPorts[i].getTypeId() );
				}
				// Alink input ports take the same sensor types and follow the DIN rows.
				Arrays.sort( alinkInputEncPorts );
				for ( int i = 0; i < alinkInputEncPorts.length; i++ )
				{
					_portRows.add( new PortRow( this, alinkInputEncPorts[i],
							_dinTypes ) );
					_currentPortTypes.add( alinkInputEncPorts[i].getTypeId() );
				}
			}
			
			if ( relayOutEncPorts.length > 0 || alinkOutputEncPorts.length > 0 )
			{
				NbRelayOutType[] types = req.getRelayOutTypes();
				_relayOutPorts = req.getRelayOutPorts();
				_alinkOutputPorts = req.getAlinkOutputPorts();
				_relayOutTypes = new NBListModel();
				_relayOutTypes.add( 0, NLS.getString( "config.hawk.port.none" ) );
				// for NbPowerCtlEnclosure: only outlet types are offered
				if ( _enc instanceof NbPowerCtlEnclosure )
				{
					for ( int i = 0; i < types.length; i++ )
					{
						NbRelayOutType type = types[i];
						// Each relay out type is treated as an NbSensorType to read its id.
						NbSensorType st = ( NbSensorType ) type;
						String uid = st.getId();
						if ( uid.equals( "nbRelayOutType_outlet_no" )
								|| uid.equals( "nbRelayOutType_outlet_nc" ) )
							_relayOutTypes.add( type );
					}
				}
				else
				{
					_relayOutTypes.addAll( Arrays.asList( types ) );
				}
				_relayOutTypes.sort( new TypesComparator() );
				Arrays.sort( relayOutEncPorts );
				// _portRows is still null here when the enclosure has no input ports.
				if ( _portRows == null )
					_portRows = new ArrayList( relayOutEncPorts.length );
				for ( int i = 0; i < relayOutEncPorts.length; i++ )
				{
					_portRows.add( new PortRow( this, relayOutEncPorts[i],
							_relayOutTypes ) );
					_currentPortTypes.add( relayOutEncPorts[i].getTypeId() );
				}
				// Alink output ports take the same relay out types and follow the relay rows.
				Arrays.sort( alinkOutputEncPorts );
				for ( int i = 0; i < alinkOutputEncPorts.length; i++ )
				{
					_portRows.add( new PortRow( this, alinkOutputEncPorts[i],
							_relayOutTypes ) );
					_currentPortTypes.add( alinkOutputEncPorts[i].getTypeId() );
				}
			}
			
			// The buttons must exist before buildButtonPanel lays them out and before
			// updateButtonState enables or disables them.
			_add = new NBButton( NLS.getString( "config.dry.add" ) );
			_add.setEnabled( true );
			_view = new NBButton( NLS.getString( "config.dry.view" ) );
			_remove = new NBButton( NLS.getString( "config.dry.remove" ) );
			
			// Rows go in the centre and the button bar goes below, with 10 pixels between them.
			setLayout( new BorderLayout( 0, 10 ) );
			add( buildPortPanel(), BorderLayout.CENTER );
			add( buildButtonPanel(), BorderLayout.SOUTH );
			
			EventInitializer.addEventListeners( this );
			// Remove and view start enabled only if some non-read-only type was loaded; add stays
			// enabled.
			updateButtonState();
			fireLoadEvent( true );
		}
	}
	
	/**
	 * After a delete the whole panel is emptied and loaded again, so rows and type lists are
	 * rebuilt rather than patched.
	 */
	protected void handleWriteRequest( VariableWriteRequester req )
	{
		if ( req instanceof DeleteRequester )
		{
			// TODO: in the future only remove the deleted sensor
			// type only
			removeAll();
			load();
		}
		else
		{
			super.handleWriteRequest( req );
		}
	}
	
	public void setEncFolder( NbEncFolder folder )
	{
		_folder = folder;
	}
	
	public void help()
	{
		if ( _folder != null )
		{
			// The help topic is this class name, a dot and the folder id; with no folder set,
			// nothing is shown.
			HelpLauncher.showHelp( getClass().getName() + '.' + _folder.getId() );
		}
	}
	
	private JComponent buildPortPanel()
	{
		// Seven columns: id, type, label and the row's remove button, separated by 6dlu gaps; rows
		// are added as the builder appends them.
		FormLayout layout = new FormLayout( "p, 6dlu, p, 6dlu, p, 6dlu, p", "" );
		DefaultFormBuilder builder = new DefaultFormBuilder( layout );
		
		boolean sensorHeaderAdded = false;
		boolean relayOutHeaderAdded = false;
		builder.setHAlignment( CellConstraints.LEFT );
		builder.setHAlignment( CellConstraints.DEFAULT );
		// Rows are ordered inputs first and outputs second, so each header is written once, just
		// above the first row of its group.
		for ( int i = 0; i < _portRows.size(); i++ )
		{
			PortRow row = ( PortRow ) _portRows.get( i );
			if ( ( row.getNbPort() instanceof NbDINPort || ( row.getNbPort() instanceof NbAlinkInputPort ) ) && !sensorHeaderAdded )
			{
				sensorHeaderAdded = true;
				builder.append( GuiUtils.createBoldLabel( NLS
						.getString( "config.hawk.port.id" ) ) );
				builder.append( GuiUtils.createBoldLabel( NLS
						.getString( "config.hawk.port.sensorType" ) ) );
				builder.append( GuiUtils.createBoldLabel( NLS
						.getString( "config.hawk.port.label" ) ) );
				builder.nextLine();
			}
			else if ( ( row.getNbPort() instanceof NbRelayOutPort || ( row
					.getNbPort() instanceof NbAlinkOutputPort ) )
					&& !relayOutHeaderAdded )
			{
				relayOutHeaderAdded = true;
				builder.append( GuiUtils.createBoldLabel( NLS
						.getString( "config.hawk.port.id" ) ) );
				builder.append( GuiUtils.createBoldLabel( NLS
						.getString( "config.hawk.port.relayOutType" ) ) );
				builder.append( GuiUtils.createBoldLabel( NLS
						.getString( "config.hawk.port.label" ) ) );
				builder.nextLine();
			}
			row.addToBuilder( builder );
		}
		JPanel pane = builder.getPanel();
		
		ComponentFactory factory = ComponentFactory.getInstance();
		JScrollPane scrollPane = factory.createBorderlessScrollPane( pane );
		// Past 10 rows the viewport is cut to about ten rows. The row height is the panel height
		// averaged over the port rows, so header rows raise it a little. For example, 20 rows in a
		// 600 pixel panel give 30 per row and a 350 pixel viewport.
		if ( _portRows.size() > 10 )
		{
			Dimension size = pane.getPreferredSize();
			int rowHeight = size.height / _portRows.size();
			scrollPane.getViewport().setPreferredSize(
					new Dimension( size.width, rowHeight * 10 + 50 ) );
		}
		
		return scrollPane;
	}
	
	private JPanel buildButtonPanel()
	{
		
		// Layout the Button
		ButtonBarBuilder builder = new ButtonBarBuilder();
		// The three buttons get equal widths in a gridded bar.
		builder.addGriddedButtons( new NBButton[]
		{ _add, _remove, _view } );
		return builder.getPanel();
	}
	
	/**
	 * Collects every non-read-only type from both lists, DIN types first, skipping the "none"
	 * entry at index 0; the view and remove dialogs offer only these types.
	 */
	private List getCustomTypes()
	{
		List types = new ArrayList();
		if ( _dinTypes != null )
		{
			for ( int i = 1; i < _dinTypes.size(); i++ ) // skip none
			{
				NbDINSensorType type = ( NbDINSensorType ) _dinTypes.get( i );
				if ( !type.isReadOnly() )
				{
					types.add( type );
				}
			}
		}
		if ( _relayOutTypes != null )
		{
			for ( int i = 1; i < _relayOutTypes.size(); i++ ) // skip none
			{
				NbRelayOutType type = ( NbRelayOutType ) _relayOutTypes.get( i );
				if ( !type.isReadOnly() )
				{
					types.add( type );
				}
			}
		}
		return types;
	}
	
	/**
	 * Clears the type from every row's combo before dropping it from the shared list, so no row is
	 * left selecting an entry the list no longer holds.
	 */
	private void remove( Variable type )
	{
		if ( type instanceof NbDINSensorType )
		{
			NbDINSensorType dst = ( NbDINSensorType ) type;
			
			for ( int i = 0; i < _portRows.size(); i++ )
			{
				PortRow row = ( PortRow ) _portRows.get( i );
				row.remove( dst );
			}
			_dinTypes.remove( dst );
		}
		else if ( type instanceof NbRelayOutType )
		{
			NbRelayOutType rot = ( NbRelayOutType ) type;
			
			for ( int i = 0; i < _portRows.size(); i++ )
			{
				PortRow row = ( PortRow ) _portRows.get( i );
				row.remove( rot );
			}
			_relayOutTypes.remove( rot );
		}
	}
	
	/**
	 * Remove and view are enabled when either list holds at least one non-read-only type; the
	 * relay list is scanned only if the DIN list had none.
	 */
	private void updateButtonState()
	{
		boolean isCustom = false;
		if ( _dinTypes != null )
		{
			for ( int i = 1; i < _dinTypes.size(); i++ ) // skip none
			{
				NbDINSensorType type = ( NbDINSensorType ) _dinTypes.get( i );
				if ( !type.isReadOnly() )
				{
					isCustom = true;
					break;
				}
			}
		}
		if ( !isCustom && _relayOutTypes != null )
		{
			for ( int i = 1; i < _relayOutTypes.size(); i++ ) // skip none
			{
				NbRelayOutType type = ( NbRelayOutType ) _relayOutTypes.get( i );
				if ( !type.isReadOnly() )
				{
					isCustom = true;
					break;
				}
			}
		}
		_remove.setEnabled( isCustom );
		_view.setEnabled( isCustom );
	}
	
	/**
	 * Works out which sensor kinds the ports can take as a bit mask, lets the user pick one when
	 * more than one is possible, and opens the editor for that kind; an accepted type is inserted
	 * in sorted position into the matching list.
	 */
	private void _add_actionPerformed( ActionEvent ev )
	{
		// select sensor type
		int sensorType = 0;
		// Bits are gathered across all DIN ports: 0x10 if any port supports 4-20mA, 0x01 for dry
		// contact, and 0x02 with 0x20 together for average or RMS.
		if ( _dinPorts != null && _dinPorts.length > 0 )
		{
			for ( int i = 0; i < _dinPorts.length; i++ )
			{
				NbDINPort dinPort = _dinPorts[i];
				if ( dinPort.supports4to20mA() )
					sensorType |= 0x10;
				if ( dinPort.supportsDryContact() )
					sensorType |= 0x01;
				if ( dinPort.supportsAverage() || dinPort.supportsRMS() )
					sensorType |= 0x02 | 0x20;
			}
		}
		// only add these logic when analog
		if ( _alinkInputPorts != null && _alinkInputPorts.length > 0 )
		{
			for ( int i = 0; i < _alinkInputPorts.length; i++ )
			{
				NbAlinkInputPort alinkPort = _alinkInputPorts[i];
				if ( alinkPort.supports4to20mA() )
					sensorType |= 0x10;
				if ( alinkPort.supportsDryContact() )
					sensorType |= 0x01;
				if ( alinkPort.supportsAverage() || alinkPort.supportsRMS() )
					sensorType |= 0x02 | 0x20;
			}
		}
		
		// 0x04: relay out or button
		// 0x08: alink output off /on
		if ( ( _relayOutPorts != null && _relayOutPorts.length > 0 )
				|| ( _alinkOutputPorts != null && _alinkOutputPorts.length > 0 ) )
		{
			// 0x04 and 0x08 are set together here, so with any output port the mask is never a
			// single bit and the choice dialog below opens. Average or RMS support adds 0x22 with
			// the same effect, and a mask of 0 also opens it. For example, dry contact plus 4-20mA
			// gives 0x11 and opens the dialog.
			sensorType |= 0x04 | 0x08;
		}
		
		// let the user choose when more than one kind is possible
		if ( !( ( sensorType == 0x10 ) || ( sensorType == 0x01 )
				|| ( sensorType == 0x02 ) || ( sensorType == 0x20 )
				|| ( sensorType == 0x04 ) || ( sensorType == 0x08 ) ) )
		{
			// to do: 0x22 is (amperere | 0to5v); WHY is 0x22 for 0to5v?
			SelectSensorTypeDialog sstDialog = new SelectSensorTypeDialog(
					GuiUtils.findParentDialog( this ), sensorType );
			
			sstDialog.setVisible( true );
			
			// Cancelling sets the mask to 0, which matches neither branch below, so nothing is
			// created.
			if ( sstDialog.isOk() )
			{
				sensorType = sstDialog.getSensorType();
			}
			else
			{
				sensorType = 0;
			}
		}
		
		// for analog and dry contact
		// to do: 0x33 is (0x01 | 0x02 | 0x20 | 0x10)
		if ( ( sensorType & 0x33 ) > 0 )
		{
			// Analog and dry contact bits are tested before output bits, so a mask holding both
			// goes down this branch.
			NbDINSensorType newType = null;
			
			// Only exactly 0x01 opens the dry contact editor; any other value here opens the
			// analog editor.
			if ( sensorType == 0x01 )
			{
				DryContactEditDialog dialog = new DryContactEditDialog( GuiUtils
						.findParentDialog( this ), getHost(), _isMassConfig );
				dialog.setVisible( true );
				if ( dialog.isOk() )
				{
					newType = dialog.getDINSensorType();
				}
			}
			else
			{
				// to do: investigate 0x20
				String sensorClass = "ANALOG"; // 0to5v, humi, temp
				// 0x20 is checked before 0x10, so 0x22 gives "0TO5V", 0x10 gives "4TO20MA" and
				// 0x02 alone keeps "ANALOG".
				if ( ( sensorType & 0x20 ) > 0 )
				{
					sensorClass = "0TO5V";
				}
				else if ( ( sensorType & 0x10 ) > 0 )
				{
					sensorClass = "4TO20MA";
				}
				AnalogSensorEditDialog dialog = new AnalogSensorEditDialog(
						GuiUtils.findParentDialog( this ), getHost(),
						_isMassConfig, _units, sensorClass );
				dialog.setVisible( true );
				if ( dialog.isOk() )
				{
					newType = dialog.getDINSensorType();
				}
			}
			
			// update the data and combo boxes
			if ( newType != null )
			{
				boolean added = false;
				if ( _dinTypes == null )
				{
					_dinTypes = new NBListModel();
				}
				// Inserts before the first entry that sorts after the new type, starting past
				// "none". For example, with [none, A, C] a new B goes to index 2, and a type that
				// sorts after all others is appended.
				for ( int i = 1; i < _dinTypes.size(); i++ ) // skip none
				{
					NbDINSensorType type = ( NbDINSensorType ) _dinTypes.get( i );
					if ( newType.compareTo( type ) < 0 )
					{
						_dinTypes.add( i, newType );
						added = true;
						break;
					}
				}
				if ( !added )
				{
					_dinTypes.add( newType );
				}
				
				// DIN and Alink input rows keep filtered copies of the model, so each row is given
				// the updated list to filter again.
				for ( int i = 0; i < _portRows.size(); i++ )
				{
					PortRow row = ( PortRow ) _portRows.get( i );
					if ( row.getNbPort() instanceof NbDINPort || row.getNbPort() instanceof NbAlinkInputPort )
						row.setTypes( _dinTypes );
				}
				
				// remember the new sensor type
				if ( _isMassConfig )
				{
					// The id is replaced after the type is recorded; the list holds the same
					// object, so it sees the new id.
					if ( _editedSensorTypes == null )
						_editedSensorTypes = new ArrayList();
					_editedSensorTypes.add( newType );
					if ( _isMassConfig )
					{
						String newId = "nbDINSensorType_"
								+ NBUtils.generateRandomUserid();
						newType.setId( newId );
					}
				}
				
				// Remove and view are enabled directly instead of rescanning the lists.
				_remove.setEnabled( true );
				_view.setEnabled( true );
			}
		}
		// relay out
		else if ( ( sensorType & 0x0C ) > 0 )
		{
			NbRelayOutType newType = null;
			// Exactly 0x04 opens the button editor; 0x08 or a combined value opens the switch
			// editor.
			if ( sensorType == 0x04 )
			{
				ButtonEditDialog dialog = new ButtonEditDialog( GuiUtils
						.findParentDialog( this ), getHost(), _isMassConfig );
				dialog.setVisible( true );
				if ( dialog.isOk() )
				{
					newType = dialog.getRelayOutType();
				}
			}
			else
			{
				SwitchEditDialog dialog = new SwitchEditDialog( GuiUtils
						.findParentDialog( this ), getHost(), _isMassConfig );
				dialog.setVisible( true );
				if ( dialog.isOk() )
				{
					newType = dialog.getRelayOutType();
				}
			}
			// update the data and combo boxes
			if ( newType != null )
			{
				boolean added = false;
				if ( _relayOutTypes == null )
				{
					_relayOutTypes = new NBListModel();
				}
				// Same sorted insert as for DIN types; unlike the DIN path, the rows are not given
				// the updated list here.
				for ( int i = 1; i < _relayOutTypes.size(); i++ ) // skip none
				{
					NbRelayOutType type = ( NbRelayOutType ) _relayOutTypes.get( i );
					if ( newType.compareTo( type ) < 0 )
					{
						_relayOutTypes.add( i, newType );
						added = true;
						break;
					}
				}
				if ( !added )
				{
					_relayOutTypes.add( newType );
				}
				
				// remember the new sensor type
				if ( _isMassConfig )
				{
					if ( _editedSensorTypes == null )
						_editedSensorTypes = new ArrayList();
					_editedSensorTypes.add( newType );
					if ( _isMassConfig )
					{
						String newId = "nbRelayOutType_"
								+ NBUtils.generateRandomUserid();
						newType.setId( newId );
					}
				}
				
				_remove.setEnabled( true );
				_view.setEnabled( true );
			}
		}
	}
	
	/**
	 * Opens the chosen custom type in its editor, using only the first selected type. A DIN type
	 * whose class is "DRY" gets the dry contact editor, and any other class goes to the analog
	 * editor along with that class.
	 */
	private void _view_actionPerformed( ActionEvent ev )
	{
		SensorListDialog slDialog = new SensorListDialog( GuiUtils
				.findParentDialog( this ), NLS
				.getString( "config.sensor.view.title" ), NLS
				.getString( "config.sensor.view.msg" ), getCustomTypes(), true );
		slDialog.setVisible( true );
		
		if ( slDialog.isOk() )
		{
			Variable[] sensorList = slDialog.getSelectedSensors();
			
			if ( sensorList != null && sensorList.length > 0 )
			{
				ArrayList l = new ArrayList();
				l.add( sensorList[0] );// one selection only
				if ( sensorList[0] instanceof NbDINSensorType )
				{
					NBDialog dialog;
					if ( "DRY"
							.equals( ( ( NbDINSensorType ) sensorList[0] )
									.getSensorClass() ) )
					{
						dialog = new DryContactEditDialog( GuiUtils
								.findParentDialog( this ), getHost(), l,
								_isMassConfig );
					}
					else
					{
						dialog = new AnalogSensorEditDialog( GuiUtils
								.findParentDialog( this ), getHost(), l,
								_isMassConfig, _units,
								( ( NbDINSensorType ) sensorList[0] )
										.getSensorClass() );
					}
					dialog.setVisible( true );
				}
				else
				{
					// Anything that is not a DIN type is taken to be a relay out type; buttons and
					// switches have separate editors.
					NbRelayOutType relayOut = ( NbRelayOutType ) sensorList[0];
					if ( relayOut.isButton() )
					{
						ButtonEditDialog dialog = new ButtonEditDialog(
								GuiUtils.findParentDialog( this ), getHost(), l,
								_isMassConfig );
						dialog.setVisible( true );
					}
					else
					{
						SwitchEditDialog dialog = new SwitchEditDialog( GuiUtils
								.findParentDialog( this ), getHost(), l,
								_isMassConfig );
						dialog.setVisible( true );
					}
				}
			}
		}
	}
	
	/**
	 * Lets the user pick custom types to delete; each picked type is cleared from every row and
	 * from its list, then the button state is recomputed, since the last custom type may be gone.
	 */
	private void _remove_actionPerformed( ActionEvent ev )
	{
		SensorRemoveDialog dialog = new SensorRemoveDialog( GuiUtils
				.findParentDialog( this ), getHost(), getCustomTypes(),
				_dinPorts, _relayOutPorts, _isMassConfig );
		dialog.setVisible( true );
		if ( dialog.isOk() )
		{
			Variable[] removed = dialog.getSelectedSensors();
			// remember the removed sensor types
			if ( _isMassConfig && _removedSensorTypes == null )
				_removedSensorTypes = new ArrayList();
			// In mass config mode each removed type is also recorded in _removedSensorTypes.
			for ( int i = 0; i < removed.length; i++ )
			{
				remove( removed[i] );
				if ( _isMassConfig )
					_removedSensorTypes.add( removed[i] );
			}
			updateButtonState();
		}
	}
	
	// Runs the external port update wizard over all sensor types
	private void _update_actionPerformed( ActionEvent ev )
	{
		// Builds one array of every type except "none": DIN types first, then relay types, with i
		// carried across both loops as the write index. For example, 3 DIN entries and 2 relay
		// entries give [din1, din2, relay1].
		int numSensorTypes = 0;
		int i = 0;
		if ( _dinTypes != null )
		{
			numSensorTypes += _dinTypes.size() - 1; // -1 is for none
		}
		if ( _relayOutTypes != null )
		{
			numSensorTypes += _relayOutTypes.size() - 1; // -1 is for none
		}
		NbSensorType[] types = new NbSensorType[numSensorTypes];
		if ( _dinTypes != null )
		{
			for ( ; i < _dinTypes.size() - 1; i++ ) // -1 is for none
			{
				types[i] = ( NbSensorType ) _dinTypes.get( i + 1 ); // +1 is for
																	// none
			}
		}
		if ( _relayOutTypes != null )
		{
			for ( int j = 0; j < _relayOutTypes.size() - 1; j++ ) // -1 is for
																	// none
			{
				types[i] = ( NbSensorType ) _relayOutTypes.get( j + 1 ); // +1 is
																			// for
																			// none
				i++;
			}
		}
		
		if ( types.length > 0 )
		{
			// set update Host
			try
			{
				// The update host comes from the soft upgrade's root when one was loaded,
				// otherwise from a fixed default.
				if ( _softUpgrade != null )
					_updateHost = HostUtils.createFromURL( _softUpgrade
							.getUpdateRoot(), false );
				else
					_updateHost = HostUtils.createFromURL(
							"updates.example", false );
			}
			catch ( MalformedURLException e )
			{
				// the update host stays unchanged
			}
			
			// Display the wizard
			ExternalPortUpdateWizard wizard = new ExternalPortUpdateWizard(
					GuiUtils.findParentDialog( this ), getHost(), types,
					_updateHost );
			wizard.setEncFolder( _folder );
			wizard.setVisible( true );
			// Each returned type replaces an equal entry in its list or is appended, then both
			// lists are re-sorted so "none" stays first.
			if ( !wizard.isCancelled() )
			{
				NbSensorType[] newTypes = wizard.getTypes();
				for ( i = 0; i < newTypes.length; i++ )
				{
					if ( newTypes[i] instanceof NbDINSensorType )
					{
						NbDINSensorType newType = ( NbDINSensorType ) newTypes[i];
						// indexOf uses equals to find the existing entry; -1 means the type is new
						// to the list.
						int index = _dinTypes.indexOf( newType );
						if ( index == -1 )
						{
							_dinTypes.add( newType );
						}
						else
						{
							_dinTypes.set( index, newType );
						}
					}
					else if ( newTypes[i] instanceof NbRelayOutType )
					{
						NbRelayOutType newType = ( NbRelayOutType ) newTypes[i];
						int index = _relayOutTypes.indexOf( newType );
						if ( index == -1 )
						{
							_relayOutTypes.add( newType );
						}
						else
						{
							_relayOutTypes.set( index, newType );
						}
					}
				}
				if ( _dinTypes != null )
				{
					_dinTypes.sort( new TypesComparator() );
				}
				if ( _relayOutTypes != null )
				{
					_relayOutTypes.sort( new TypesComparator() );
				}
			}
		}
	}
	
	/**
	 * Orders a type list with any String, the "none" entry, before every Variable, and orders
	 * Variables by their own compareTo; compare("none", t) gives -1 and compare(t, "none") gives
	 * 1.
	 */
	private static class TypesComparator implements Comparator
	{
		public int compare( Object o1, Object o2 )
		{
			if ( o1 == o2 )
			{
				return ( 0 );
			}
			
			if ( o1 instanceof String )
			{
				return ( -1 );
			}
			else if ( o2 instanceof String )
			{
				return ( 1 );
			}
			else
			{
				Variable t1 = ( Variable ) o1;
				Variable t2 = ( Variable ) o2;
				
				return ( t1.compareTo( t2 ) );
			}
		}
	}
	
	/**
	 * One port's row: its default label, a type combo, an editable label field and a remove button
	 * that is enabled only while the port is disconnected.
	 */
	private static class PortRow extends JPanel implements ActionListener
	{
		private ExternalPortListEditPanel	_editPanel;
		private NbPort						_port;
		private JComboBox					_combo;
		private NBTextField					_label;
		private NBButton					_remove;
		
		public PortRow( ExternalPortListEditPanel editPanel, NbPort port,
				NBListModel types )
		{
			_editPanel = editPanel;
			_port = port;
			// Labels are limited to 64 characters.
			_label = NBTextField.createMaxLengthTextField( 64 );
			
			// Input rows get a copy of the list filtered to what the port supports; output rows
			// get a model built over the full list.
			if ( port instanceof NbDINPort || ( port instanceof NbAlinkInputPort ) )
			{
				filterTypes( types );
			}
			else // RelayOutPort
			{
				_combo = new JComboBox( new NBComboBoxModel( types ) );
			}
			// The combo starts on "none" at index 0, then selects the first type in the unfiltered
			// list that the port reports as its own.
			_combo.setSelectedIndex( 0 );
			
			for ( int i = 1; i < types.size(); i++ ) // skip none
			{
				if ( types.get( i ) instanceof NbDINSensorType )
				{
					NbDINSensorType type = ( NbDINSensorType ) types.get( i );
					if ( port.isType( type ) )
					{
						_combo.setSelectedItem( type );
						break;
					}
				}
				else
				{
					NbRelayOutType type = ( NbRelayOutType ) types.get( i );
					if ( port.isType( type ) )
					{
						_combo.setSelectedItem( type );
						break;
					}
				}
			}
			
			_remove = new NBButton( NLS.getString( "config.port.remove" ) );
			_remove.addActionListener( this );
			_remove.setEnabled( port.isDisconnected() );
			
			_label.setText( port.getLabel() );
		}
		
		/**
		 * Appends four cells to match the four content columns of buildPortPanel, then starts the
		 * next line.
		 */
		public void addToBuilder( DefaultFormBuilder builder )
		{
			builder.append( _port.getStringValue( "nbDefLabel" ) );
			builder.append( _combo );
			builder.append( _label );
			if ( _remove != null )
			{
				builder.append( _remove );
			}
			builder.nextLine();
		}
		
		public NbPort getNbPort()
		{
			return ( _port );
		}
		
		/**
		 * Only input rows refilter; output rows ignore the call.
		 */
		public void setTypes( NBListModel types )
		{
			if ( _port instanceof NbDINPort || ( _port instanceof NbAlinkInputPort ) )
			{
				filterTypes( types );
			}
		}
		
		/**
		 * Builds this row's combo model from a copy of the given list, dropping types whose sensor
		 * class the port cannot take.
		 */
		private void filterTypes( NBListModel types )
		{
			NbDINPort dinPort = null;
			NbAlinkInputPort alinkPort = null;
			if ( _port instanceof NbDINPort )
				dinPort = ( NbDINPort ) _port;
			if ( _port instanceof NbAlinkInputPort )
				alinkPort = ( NbAlinkInputPort ) _port;
				
			ArrayList temp = new ArrayList( types );
			NBListModel filteredTypes = new NBListModel( temp );
			// Walks backwards so that removing index i leaves the indices still to be visited
			// unchanged; the "none" String is not an NbSensorType, so it is always kept.
			for ( int i = filteredTypes.getSize() - 1; i >= 0; i-- )
			{
				Object obj = filteredTypes.get( i );
				if ( obj instanceof NbSensorType )
				{
					NbSensorType dinType = ( NbSensorType ) obj;
					String sensorClass = dinType.getSensorClass();
					if ( dinPort != null && sensorClass != null )
					{
						// Without average support TEMP, HUMI, ANALOG and 0TO5V are dropped;
						// without RMS, AMP; without dry contact, DRY; without 4-20mA, 4TO20MA.
						if ( !dinPort.supportsAverage()
								&& ( sensorClass.equals( "TEMP" )
										|| sensorClass.equals( "HUMI" )
										|| sensorClass.equals( "ANALOG" ) || sensorClass
										.equals( "0TO5V" ) ) )
							filteredTypes.remove( i );
						else if ( !dinPort.supportsRMS()
								&& sensorClass.equals( "AMP" ) )
							filteredTypes.remove( i );
						else if ( !dinPort.supportsDryContact()
								&& sensorClass.equals( "DRY" ) )
							filteredTypes.remove( i );
						else if ( !dinPort.supports4to20mA()
								&& sensorClass.equals( "4TO20MA" ) )
							filteredTypes.remove( i );
					}
					// below is for Alink input port
					if ( alinkPort != null && sensorClass != null )
					{
						// Alink input ports apply the same checks plus one for ALINK4TO20MA.
						if ( !alinkPort.supportsAverage()
								&& ( sensorClass.equals( "TEMP" )
										|| sensorClass.equals( "HUMI" )
										|| sensorClass.equals( "ANALOG" ) || sensorClass
										.equals( "0TO5V" ) ) )
							filteredTypes.remove( i );
						else if ( !alinkPort.supportsRMS()
								&& sensorClass.equals( "AMP" ) )
							filteredTypes.remove( i );
						else if ( !alinkPort.supportsDryContact()
								&& sensorClass.equals( "DRY" ) )
							filteredTypes.remove( i );
						else if ( !alinkPort.supports4to20mA()
								&& sensorClass.equals( "4TO20MA" ) )
							filteredTypes.remove( i );
						else if ( !alinkPort.supportsAlink4to20mA()
								&& sensorClass.equals( "ALINK4TO20MA" ) )
							filteredTypes.remove( i );
					}
				}
			} // for
			// The first call creates the combo. Later calls swap in the new model and restore the
			// previous selection, so the user's choice survives when types are added.
			if ( _combo == null )
				_combo = new JComboBox( new NBComboBoxModel( filteredTypes ) );
			else
			{
				Object selObject = _combo.getSelectedItem();
				_combo.setModel( new NBComboBoxModel( filteredTypes ) );
				if ( selObject != null )
					_combo.setSelectedItem( selObject );
			}
		}
		
		/**
		 * Resets the row to "none" if it had this type selected, then drops the first entry in its
		 * own model whose id matches.
		 */
		public void remove( NbDINSensorType type )
		{
			if ( _combo.getSelectedItem().equals( type ) )
			{
				_combo.setSelectedIndex( 0 );
			}
			
			NBComboBoxModel model = ( NBComboBoxModel ) _combo.getModel();
			
			for ( int i = 0; i < model.size(); i++ )
			{
				Object obj = model.get( i );
				if ( obj instanceof NbDINSensorType )
				{
					if ( ( ( NbDINSensorType ) obj ).getId().equals(
							type.getId() ) )
					{
						model.remove( i );
						break;
					}
				}
			}
		}
		
		/**
		 * Only moves the selection to "none"; the entry itself is dropped from the shared relay
		 * list by the panel's remove.
		 */
		public void remove( NbRelayOutType type )
		{
			if ( _combo.getSelectedItem().equals( type ) )
			{
				_combo.setSelectedIndex( 0 );
			}
		}
		
		/**
		 * Writes the row back into its port. Index 0 clears the type; any other index sets the
		 * selected type through the setter that matches the port's class. The label is copied in
		 * both cases, and the same port object is returned.
		 */
		public NbPort update()
		{
			if ( _combo.getSelectedIndex() == 0 )
			{
				if ( _port instanceof NbDINPort )
				{
					( ( NbDINPort ) _port ).setDINSensorType( null );
				}
				else if ( _port instanceof NbRelayOutPort )
				{
					( ( NbRelayOutPort ) _port ).setRelayOutType( null );
				}
				else if ( _port instanceof NbAlinkInputPort )
				{
					( ( NbAlinkInputPort ) _port ).setDINSensorType( null );
				}
				else if ( _port instanceof NbAlinkOutputPort )
				{
					( ( NbAlinkOutputPort ) _port ).setRelayOutType( null );
				}
			}
			else
			{
				if ( _port instanceof NbDINPort )
				{
					( ( NbDINPort ) _port )
							.setDINSensorType( ( NbDINSensorType ) _combo
									.getSelectedItem() );
				}
				else if ( _port instanceof NbRelayOutPort )
				{
					( ( NbRelayOutPort ) _port )
							.setRelayOutType( ( NbRelayOutType ) _combo
									.getSelectedItem() );
				}
				else if ( _port instanceof NbAlinkInputPort )
				{
					( ( NbAlinkInputPort ) _port )
							.setDINSensorType( ( NbDINSensorType ) _combo
									.getSelectedItem() );
				}
				else if ( _port instanceof NbAlinkOutputPort )
				{
					( ( NbAlinkOutputPort ) _port )
							.setRelayOutType( ( NbRelayOutType ) _combo
									.getSelectedItem() );
				}
			}
			_port.setLabel( _label.getText() );
			return ( _port );
		}
		
		/**
		 * After confirmation the row is set to none and written into its port, then the panel
		 * sends its full write request, which also carries every other row's changes.
		 */
		public void actionPerformed( ActionEvent ev )
		{
			int rc = AlertDialog.remove( _remove, NLS.getString(
					"config.port.remove.msg", _port ), NLS
					.getString( "config.port.remove.info" ) );
			
			if ( rc == AlertDialog.YES_OPTION )
			{
				_combo.setSelectedIndex( 0 );
				update();
				_editPanel.runRequest( _editPanel.getWriteRequester() );
			}
		}
	}
}
