package com.calvator.plugins.common;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UtcType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbLicensableFunc;
import com.calvator.parser.variable.NbRmtLinkStatus;
import com.calvator.request.AboutRequester;
import com.calvator.util.NBConstants;
import com.calvator.util.NBVersion;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.URLLabel;

import java.text.DateFormat;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Provides information display on product and licensable functionality.  Allows
 * ability to request only information for one Enclosure.
 */
public class AboutRaptorPanel extends JPanel
{
//------------------------------------------------------------------------------

	/** All the possible product data fields.  They will be checked and
	 * put up if they exist in the right order.
	 */
	private static final String[] PRODUCT_DATA =
	{
		"vendor",
		"type",
		"model",
		"fullmodel",
		"submodel",
		"serial_num",
		"mac_addr",
		"manufacturer",
		"manuf_date",
		"revision",
		"board_id",
		"bootversion",
		"osversion",
		"appversion",
		"svc_date",
		"bootinfo",
		"xaddress",
		"channel",
		"reserved1",
		"reserved2"
	};

//------------------------------------------------------------------------------

	/** Adds variable data in to the config panel.  The getVariableSet method
	 * on the request object will be used to get the data.
	 */
	public AboutRaptorPanel(final AboutRequester req)
	{
		this(req, null, null, null);
	}

	/**
	 * Adds variable data in to the config panel.  The getVariableSet method
	 * on the request object will be used to get the data.
	 * Only information about the given enclosure ID will be displayed.
	 */
	public AboutRaptorPanel(final AboutRequester req,
		final String encId, final URLLabel label1, final URLLabel label2)
	{
		// A null layout is passed because the form builder below installs its own layout on this
		// panel.
		super(null);
			// Get the data set.
		VariableSet set = req.getVariableSet();


			// Build the form panel.
		FormLayout layout = FormFactory.createColumnLayout(2, 1,
				new ColumnSpec("l:p"),
				FormFactory.PREF_COLSPEC,
				Sizes.DLUX9,
				Sizes.DLUX2,
				Sizes.DLUX1);
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
		// Offset 1 skips the leading gap column so appended components start in the label column.
		builder.setLeadingColumnOffset(1);

                // Add urls if set
		builder.append(new JLabel());
                builder.nextLine();
		if(label1!=null)
		    builder.append(label1);
		if(label2!=null) {
		    builder.append(label2);
		    builder.nextLine();
		}


			// Get the NB_Enclosure data items.
		NbEnclosure[] enclosures = set.getVariableArray(NbEnclosure.class);
		// Sorting first fixes the display order within each of the three groups below, since each
		// group is a filtered pass over the same sorted array.
		Arrays.sort(enclosures);

			// if we are only focused on one enclosure, just do it
			// Otherwise do the base modules, then the expansion bays, then linked Bays
		if (encId == null) {

			// Do the base enclosures first.
			for(int i = 0; i < enclosures.length; ++i)
			{
				NbEnclosure enc = enclosures[i];
				if (enc.isBaseEnclosure()) {
					createDataPanel(builder, enc.getDisplayLabel(),
							enc.getProductData(), req.getHost().isLocalHost());
				}
			}

			// Do the expansion bays next.
			for(int i = 0; i < enclosures.length; ++i) {
				NbEnclosure enc = enclosures[i];
				// An enclosure with a docked-to id is an expansion bay; an enclosure could also
				// match the base test above and be listed twice, as the two tests do not exclude
				// each other.
				if(enc.getDockedToEnclosureId() != null){
					createDataPanel(builder, enc.getDisplayLabel(),
							enc.getProductData(), false);
				}
			}
			// Do the linked bays last.
			NbRmtLinkStatus[] rmtStatusArray = set.getVariableArray( NbRmtLinkStatus.class);
			for (int i=0; i<enclosures.length; i++) {
				NbEnclosure enc = enclosures[i];
				// Neither base nor docked is treated as linked; these are the only ones that get a
				// remote link status suffix and a pod identifier row.
				if (!enc.isBaseEnclosure() &&
					enc.getDockedToEnclosureId() == null) { // will be an "linked" enclosure
					String varLabel = enc.getDisplayLabel();
					String rmtStatus = getRmtStatusString(rmtStatusArray,enc);
					if (rmtStatus != null) {
						// Append the remote link status to the enclosure label
						varLabel += " ("+rmtStatus+")";
					}
					createDataPanel(builder, varLabel,
							enc.getProductData(), false);
					// The pod identifier row is added only for linked enclosures and only when its
					// value is neither null nor empty.
					if (enc.get("pod_identifier") != null) {
						String pod_ident = enc.get("pod_identifier").getStringValue();
						if (pod_ident != null && !pod_ident.equals("")) {
							String fieldId = "pod_ident";
							NBTextField label = NBTextField.createLabel(pod_ident);
							builder.append(createFieldLabel(fieldId));
							builder.append(label);
							builder.nextLine();
						}
					}
				}
			}
		} else { // look for the one we are focused on
			// In single-enclosure mode every enclosure whose id matches is shown, with version
			// fields parsed rather than shown as the local server label.
			for(int i = 0; i < enclosures.length; ++i)
			{
				NbEnclosure enc = enclosures[i];
				if (enc.getId().equals(encId)) {
					createDataPanel(builder, enc.getDisplayLabel(),
							enc.getProductData(), false);
				}
			}
		}

			// Get the NB_LicensableFunc data items.
		if (encId == null) {
			NbLicensableFunc[] licenses =
				set.getVariableArray(NbLicensableFunc.class);
			Arrays.sort(licenses);
			for(int i = 0; i < licenses.length; ++i)
			{
				NbLicensableFunc func = licenses[i];
				if(func.isLicensed())
					createDataPanel(builder, func.getDisplayLabel(),
							func.getProductData(), false);
			}
		}
	}

//------------------------------------------------------------------------------

	/** Creates and populates a variable panel.
	 *
	 * @param builder is the form builder to use.
	 * @param varLabel - is a variable we will display to identify the product data
	 * @param data is the object containing all the names/values to put on.
	 * @param base_module true if the data belongs to the local server, in which
	 * case version fields are shown as the local server label
	 */
	private void createDataPanel(
		DefaultFormBuilder builder,
		String varLabel,
		final StructType data, boolean base_module)
	{
		//If no data no panel
		if (data == null) { return; }
			//Build title panel
		String fieldId = null;
		DataType value = null;
		NBTextField label = null;

		builder.appendSeparator(varLabel);

		// These displayed fields are interlaced, so we have to do this ourselves.
		int num = 0;
		for(int i = 0; i < PRODUCT_DATA.length; ++i)
		{
			boolean displayValue = true;
			fieldId = PRODUCT_DATA[i];

			// Special handling for serial number. For some modules, the apc provided
			// product number is stored, and we want to use that first.
		if (fieldId.equals("serial_num")) {
		    DataType apcSerialValue = data.get("apc_serial_num");
		    DataType serialValue = data.get("serial_num");

		    if (apcSerialValue != null) {
			 fieldId = "apc_serial_num";
		    }
		    else if (serialValue != null) {
			 fieldId = "serial_num";
		    }
		    else {
			    displayValue = false;
		    }
		}

			value = data.get(fieldId);
			if(value != null && displayValue)
			{
				builder.append(createFieldLabel(fieldId));

				// Date fields are formatted first, so a UTC field whose name contains "version" is
				// still shown as a date.
				if(value instanceof UtcType)
				{
					UtcType utc = (UtcType)value;
					DateFormat format = NBConstants.DATE_FORMAT;
					label = NBTextField
						.createLabel(format.format(utc.getDateValue()));
				}
				else if(fieldId.indexOf("version") == -1)
				{
					label = NBTextField
						.createLabel(value.getStringValue());
				}
				else if (!base_module) {
				    try {
					NBVersion version = NBVersion
						.buildNBVersion(value.getStringValue());
					label = NBTextField
						.createLabel(version.getDisplayName());
				    } catch(IllegalArgumentException e2){
					label = NBTextField
						.createLabel(value.getStringValue());
				    } catch(RuntimeException re) {
					// Application versions are shown raw; other unparseable versions are logged and shown raw
					if (fieldId.indexOf("appversion") != -1) {
					    label = NBTextField
						.createLabel(value.getStringValue());
					}
					else {
					    Logger.getLogger(this.getClass()).warn(
						"Incomprehensible version string for fieldId " + fieldId + " was " + value.getStringValue());
					    label = NBTextField
						.createLabel(value.getStringValue());
					}
				    }
				}
				else {
				    label = NBTextField.createLabel(NLS.tr("config.about.isLocalServer"));
				}
				builder.append(label);
				++num;
				// Two fields share a row: after every second field the builder moves to a new
				// line.
				if (num % 2 == 0) {
					builder.nextLine();
				}
			} else {
				// On the last field, if it is absent and an odd number of fields were shown, the
				// half-filled row is closed.
				if ((i == PRODUCT_DATA.length-1) &&
						(num % 2) == 1) {
					builder.nextLine();
				}
			}
		}
		// Any row still open after the loop is closed so the next separator starts on a fresh
		// line.
		if(builder.getColumn() > 2) {
			builder.nextLine();
		}
	}

//------------------------------------------------------------------------------

	/** Create the label for a product field.
	 */
	private JLabel createFieldLabel(String fieldId)
	{ return new JLabel(NLS.getString("productData." + fieldId)); }

	/** Get the label string for the remote link device if this enclosure
	 * is hosted on one.
	 */
	private String getRmtStatusString(NbRmtLinkStatus[] rmtStatusArray,NbEnclosure nbEnc) {
		String rc = null;
		NbRmtLinkStatus rmtStatus = getRmtLinkStatus(rmtStatusArray,nbEnc);
		if (rmtStatus != null) {
			rc = NLS.getString("config.enclosure.rmtlink",
					rmtStatus.getRemoteBotLabel(),rmtStatus.getRemoteHostname());
		}
		return rc;
	}

	/** Get the rmt link status object
	 */
	private NbRmtLinkStatus getRmtLinkStatus(NbRmtLinkStatus[] rmtStatusArray,NbEnclosure nbEnc) {
		NbRmtLinkStatus rmtStatus = null;
		if (rmtStatusArray == null || nbEnc == null) { return rmtStatus; }
		String rmtId = nbEnc.getRmtLinkCfgId();
		if (rmtId == null) { return rmtStatus; }
		// Status variables are matched by the link config id plus the suffix "_STATUS"; the first
		// match is returned, null when none match.
		rmtId += "_STATUS";
		for (int i=0; i<rmtStatusArray.length; i++) {
			NbRmtLinkStatus temp = rmtStatusArray[i];
			if (temp.getId().equals(rmtId)) {
				rmtStatus = temp;
				return rmtStatus;
			}
		}
		return rmtStatus;
	}

//------------------------------------------------------------------------------
}
