package com.calvator.plugins.config;

import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTextArea;

import java.awt.Dialog;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * An user - enter serial number white list dialog
 *
 */
public class WirelessWhiteListEntryDialog extends NBDialog {
	private NBTextArea _serialNum;
	private List<StringType> _whiteListModel;
	/**
	 * Limit on both one batch and the whole white list.
	 */
	private static final int MAX_ENTRIES = 48;
	private StringListType addedSerNums;
	
	/**
	 * Opens an interface that will allow the user to manually type in the serial numbers
	 * of the devices they wish to add to the White list, or use a QR scanner to automatically
	 * populate the text field.
	 * 
	 * @param owner Dialog to use
	 * @param whiteListModel List type that contains serial numbers of added devices.
	 */
	public WirelessWhiteListEntryDialog(Dialog owner, List<StringType> whiteListModel) {
		super(owner, true);
		this._whiteListModel = whiteListModel;
		this.addedSerNums = new StringListType();
		
		setTitle(NLS.getString("config.wireless.addserialnum.title"));
		
		this._serialNum = new NBTextArea(10 /*Rows- white list entry*/,
				30 /*Columns- white list entry*/);

		this._serialNum.setLineWrap(true);
		this._serialNum.setWrapStyleWord(true);
		this._serialNum.setBorder(BorderFactory.createEtchedBorder());
		this._serialNum.getDocument().addDocumentListener(new QRScannerListener());
		
		FormPanel pane = new FormPanel();
		pane.setBorder(Borders.DIALOG_BORDER);
		
		String message = NLS.tr("config.wireless.addserialnum.message",
				MAX_ENTRIES);
		
		JLabel temp = new JLabel("<html><body style='width: 300 px'>" + message);

		pane.addRow("", temp);
		pane.addRow("", new JScrollPane(this._serialNum));

		setContentPane(pane);
		pack();
		centerInFrame();
	}
	
	@Override
    public void ok() { 
        if (this._serialNum.getText().isEmpty()) {
        	//nothing entered, keep the dialog open
        	return;
        }
        if (this._whiteListModel == null) {
        	//no model to add to, just close the dialog
        	super.ok();
        	return;
        }
        
        String addressesString = _serialNum.getText();
        
        // One serial per line. The set removes exact duplicates only, before colons are removed
        // and case is changed, so "ab:cd..." and "ABCD..." are both kept.
        String addresses[] = addressesString.split("\n");
        
        //Add all addresses to an HashSet to prevent adding duplicates.
        HashSet<String> addressesSet = new HashSet<String>(Arrays.asList(addresses));
        
        //remove any empty sets that were created due to leading/trailing new lines.
        addressesSet.remove("");
        //check the number of addresses being added is below 48
        if(addressesSet.size() > WirelessWhiteListEntryDialog.MAX_ENTRIES) {
        	AlertDialog.error(this, NLS.tr("config.wireless.serialNumAmount", WirelessWhiteListEntryDialog.MAX_ENTRIES));
        	return;
        }
        // Validation is all-or-nothing: any bad or already-listed entry rejects the whole batch
        // before anything is added.
        for(String address: addressesSet) {
    	    //remove any colons to allow addresses to be entered with them;
        	//the fieldbots expect MAC addresses to not have them.
    		address = address.replaceAll(":", "");
    		address = address.toUpperCase();
    		//check if a devices serial number is exactly 16 characters
    		if(address.length() != 16) {
    			AlertDialog.error(this, NLS.tr("config.wireless.serialNumInvalid"));
    			return;
    		}

    		//check if devices serial number is already in the white list
    		for (StringType serialNum : this._whiteListModel) {
    			if(serialNum.getStringValue().equals(address)) {
    				AlertDialog.error(this, NLS.tr("config.wireless.serialNumExists"));
    				return;
    			}
    		}
        }
            //ok to continue to actually add the device.
            //check new white list amount does not exceed the limit
        int totalCount = this._whiteListModel.size() + addressesSet.size();
        
        if(totalCount > WirelessWhiteListEntryDialog.MAX_ENTRIES) {
            AlertDialog.error(this, NLS.tr("config.wireless.serialNumAmount", WirelessWhiteListEntryDialog.MAX_ENTRIES));
        	return;
        }
        
        // Normalised again the same way, so the stored value matches what was checked above.
        for(String address: addressesSet) {
    	    //remove any colons to allow addresses to be entered with them;
        	//the fieldbots expect MAC addresses to not have them.
    		address = address.replaceAll(":", "");
    		address = address.toUpperCase();

        	this._whiteListModel.add(new StringType(address));
        	// Only the entries added here are tracked, for getAddedSerNums().
        	this.addedSerNums.add(new StringType(address));
        }

        super.ok();
    }
	
	/**
	 * Method that allows external classes to get the added serials numbers in this Dialog
	 * to add them into field bot
	 * 
	 * @return List of StringTypes.  Contains the serial numbers added by this dialog.
	 */
	public StringListType getAddedSerNums() {
		return this.addedSerNums;
	}
	
	private class QRScannerListener implements DocumentListener {
		private void processUpdate() {
			// Deferred because a document cannot be changed from inside its own listener callback.
			Runnable processInput = new Runnable() {
				@Override
				public void run() {
					String text = WirelessWhiteListEntryDialog.this._serialNum.getText();
					int macIndex = text.indexOf("%MAC:");
					while (macIndex != -1) {
						// A scanned code is taken as 27 characters before the "%MAC:" marker and
						// 21 from it (the marker plus 16). A code too short on either side stops
						// the loop.
						if ((macIndex - 27 >= 0) && (macIndex + 21 <= text.length())) {
							String fullString = text.substring(macIndex - 27, macIndex + 21);
							// If the first character of the window is '/', the window is widened
							// by one more character to the left.
							if (text.charAt(macIndex - 27) == '/') { //if the character preceding Mac is / then adjust substring
								fullString = text.substring(macIndex - 28, macIndex + 21);
							}
							String substring = fullString.substring(fullString.indexOf("%MAC:") + 5);
							
							// Setting the text fires insertUpdate again and queues another pass;
							// that pass ends once no marker is left.
							WirelessWhiteListEntryDialog.this._serialNum.setText(text.replace(fullString, substring + "\n"));
							// Merges runs of CR/LF into one newline, so the scanned serials end up
							// one per line with no blank lines.
							WirelessWhiteListEntryDialog.this._serialNum.setText(WirelessWhiteListEntryDialog.this._serialNum.getText().replaceAll("[\\\n\\\r]+", "\\\n"));
						}
						else {
							break;
						}
						text = WirelessWhiteListEntryDialog.this._serialNum.getText();
						macIndex = WirelessWhiteListEntryDialog.this._serialNum.getText().indexOf("%MAC:");
					}
				}
			};
			SwingUtilities.invokeLater(processInput);
		}
		
		@Override
		public void removeUpdate(DocumentEvent e) {}

		@Override
		public void changedUpdate(DocumentEvent e) {}

		@Override
		public void insertUpdate(DocumentEvent e) {
			processUpdate();
		}
	}
}
