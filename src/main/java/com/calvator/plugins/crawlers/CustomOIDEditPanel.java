/*
 * Adds or edits one custom OID and its description in a crawled DDF. A null oid means add mode,
 * where the OID field is shown; otherwise only the description row appears and both fields are
 * prefilled. verify requires a non-empty OID that passes checkOID and a description without ':'.
 * getWriteRequester then adds the pair to the DDF and wraps the DDF in a
 * CrawlersDDFWriteRequester.
 */
package com.calvator.plugins.crawlers;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCrawledDDF;
import com.calvator.request.CrawlersDDFWriteRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTextField;

import java.util.StringTokenizer;

public class CustomOIDEditPanel extends VariableEditPanel
{
	private NBTextField	_oid;
	private NBTextField	_desc;

	private NbCrawledDDF _customDDF;

	/**
	 * Ctor
	 */
	public CustomOIDEditPanel(Host host, NbCrawledDDF ddf)
	{
		this(host, ddf, null, null);
	}
	
	public CustomOIDEditPanel(Host host, NbCrawledDDF ddf, String oid, String desc)
	{
		super(host, (oid == null) ? NLS.getString("config.crawlers.oid.add") : NLS.getString("config.crawlers.oid.edit"), NLS.getString("config.crawlers.oid.help"), "/com/calvator/plugins/config/images/crawlers.png");
		_customDDF = ddf;
		// init ui
		_oid = new NBTextField(32);
		_desc = new NBTextField(32);
		// Both fields are prefilled only when both values are given.
		if (oid != null && desc != null) {
			_oid.setText(oid);
			_desc.setText(desc);
		}

		FormPanel pane = new FormPanel();
		// In edit mode the OID field keeps the given value but is not shown, so it cannot be
		// changed.
		if (oid == null) {
			pane.addRow(NLS.getString("config.crawlers.oid"), _oid);
		}
		pane.addRow(NLS.getString("config.crawlers.oid.desc"), _desc);

		// add
		add(pane);
	}

	public boolean verify()
	{
		if(_oid.getText().length() == 0)
		{
			showErrorDialog(NLS.getString("config.crawlers.oid.noOid"), null);
			return false;
		}
		
		if(!checkOID(_oid.getText()))
		{
			showErrorDialog(NLS.getString("config.crawlers.oid.badOid"), null);
			return false;
		}

		if(_desc.getText().indexOf(':') != -1)
		{
			showErrorDialog(NLS.getString("config.crawlers.oid.badDesc"), null);
			return false;
		}

		return true;
	}

	public VariableWriteRequester getWriteRequester()
	{
		// This adds the pair to the DDF object passed into the constructor, which the caller also
		// holds.
		_customDDF.add(_oid.getText(), _desc.getText());
		CrawlersDDFWriteRequester req = new CrawlersDDFWriteRequester(getHost());
		req.add(_customDDF);
		return req;
	}

	private boolean checkOID(String oid)
	{
		StringTokenizer st = new StringTokenizer(oid, ".");
		int sids = st.countTokens();
		String result;

		if(sids > 256)
			return false;

		for(int i = 0; i < sids; i++)
		{
			result = st.nextToken();
			try
			{
				// Each part must parse as a non-negative int. "a" fails, and "-1" is rejected by
				// the sign check. "99999999999" overflows int, so it throws NumberFormatException
				// and also returns false.
				int testInt = Integer.parseInt(result);
				if(!(testInt >= 0))
					return false;
			}
			catch(NumberFormatException ex)
			{
				return false;
			}
		}

		return true;
	}

	public String getOid()
	{
		return _oid.getText();
	}
	
	public String getDesc()
	{
		return _desc.getText();
	}
}
