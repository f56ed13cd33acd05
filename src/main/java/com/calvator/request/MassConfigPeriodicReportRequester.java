/*
 * Supplies mass-configuration table cells for one periodic report on a host, chosen by report
 * class, tab number and report id. The query fetches every nbPeriodicReport variable. getReport
 * then picks the one whose class and id match, and getColumnValue formats that report's name,
 * target host, interval and enabled flag. The target cell depends on the tab: tabs 0 and 1 use the
 * host of the first URL, tab 2 the first FTP host name, and any other tab the first email target.
 * An extra column 4 compares the report id with the server id given through setServerId.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbPeriodicReport;
import com.calvator.parser.variable.NbPeriodicReportEmail;
import com.calvator.parser.variable.NbPeriodicReportFTP;
import com.calvator.parser.variable.NbPeriodicReportHTTP;
import com.calvator.parser.variable.NbPeriodicReportPostOnly;
import com.calvator.parser.variable.Variable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MassConfigPeriodicReportRequester extends MassConfigSetRequester
	{
		/**
		 * The tab number chooses how the target column is read; see case 1 of getColumnValue.
		 */
		private int				_tabNum;
		private String[]		_columnNames;
		/**
		 * Id of the report this row shows; while it is null, getReport finds nothing.
		 */
		private String			_myReportId;
		/**
		 * Variable class a report must have to be picked; getReport can overwrite it.
		 */
		private String			_reportClass;
		/**
		 * Id prefix that column 4 treats as configured.
		 */
		private String      _serverId;

		public MassConfigPeriodicReportRequester(Host host, String reportClass, int tab)
			{
				super(host);
				_tabNum = tab;
				_reportClass = reportClass;

				ArrayList names = new ArrayList();
        
        // the order in which columns are added here must match
        // the column numbers in getColumnValue.
				// Common columns
				names.add(NLS.getString("massconfig.reportName")); //$NON-NLS-1$
				names.add(NLS.getString("massconfig.reportTarget")); //$NON-NLS-1$
				names.add(NLS.getString("config.report.interval")); //$NON-NLS-1$
        
				// specific columns
				names.add(NLS.getString("massconfig.reportEnabled")); //$NON-NLS-1$

				// Four names are added, so getVisibleColumnCount reports four columns.
				_columnNames = new String[names.size()];
				_columnNames = (String[]) names.toArray(_columnNames);
			}

		/**
		 * @see com.calvator.request.MassConfigRequester#getColumnValue(int, boolean)
		 */
		@Override
		public Object getColumnValue(int column, boolean success)
			{
				// A failed request, or no matching report, gives an empty cell.
				if(!success)
					return ""; //$NON-NLS-1$

				NbPeriodicReport report = getReport();
				if(report == null)
					return ""; //$NON-NLS-1$

				switch(column)
					{
						case 0: // Common Report Name column
							return report.getDisplayLabel();

						case 1: // Common target column
              switch (_tabNum) {
                case 0:
                case 1:
                  String host = ""; //$NON-NLS-1$
                  String url = null;
                  // HTTP and post-only reports show the host part of their first URL. An empty,
                  // missing or unparsable URL gives an empty cell, and so does any other report
                  // class on these tabs.
                  if (report instanceof NbPeriodicReportHTTP) {
                    NbPeriodicReportHTTP http = (NbPeriodicReportHTTP) report;
                    url = http.getURL(0);
                    if (url == null || url.length() == 0) {
                      host = ""; //$NON-NLS-1$
                    } else {
                      try {
                        URL postUrl = new URL(url);
                        host = postUrl.getHost();
                      } catch (MalformedURLException e) {
                        //If we can't parse the host name then leave it blank.
                      }
                    }
                  } else if (report instanceof NbPeriodicReportPostOnly) {
                    NbPeriodicReportPostOnly http = (NbPeriodicReportPostOnly) report;
                    url = http.getURL(0);
                    if (url == null || url.length() == 0) {
                      host = ""; //$NON-NLS-1$
                    } else {
                      try {
                        URL postUrl = new URL(url);
                        host = postUrl.getHost();
                      } catch (MalformedURLException e) {
                        //If we can't parse the host name then leave it blank.
                      }
                    }
                  }
                  return host;
                case 2: {
                  // Tab 2 expects an FTP report and shows its first host name.
                  NbPeriodicReportFTP ftp = (NbPeriodicReportFTP) report;
                  return ftp.getHostName(0);
                }
                default: {
                  // Any other tab expects an email report and shows its first target, or an empty
                  // cell when the target list is null or empty.
                  NbPeriodicReportEmail email = (NbPeriodicReportEmail) report;
                  List targets = email.getTargets();
                  if (targets == null || targets.size() == 0) {
                    return "";
                  } else {
                    StringType target = (StringType) targets.get(0);
                    return target.getStringValue();
                  }
                }
              }

						case 2: // common column - Interval
							// The interval is divided by 60 with integer division, so the
							// remainder is dropped: 3600 shows as 60 followed by the localized
							// minutes unit, and 90 shows as 1.
							return (report.getInterval() / 60) + " " + NLS.getString("unit.minutes"); //$NON-NLS-1$ //$NON-NLS-2$

            case 3: { // common column Enabled
  						return getBoolDisplay(report.isEnabled());
  					}
					
						// Column 4 has no header in _columnNames. It shows yes for the fixed id
						// nbPeriodicReportHTTPnbc or for any id starting with the server id, and
						// no otherwise.
						case 4:// Specific column - shows isConfigured 
            String id = report.getId();
            if (id.equals("nbPeriodicReportHTTPnbc")) {
              return NLS.getString("generic.yes");
            }
						if (id.startsWith(_serverId))
							return NLS.getString("generic.yes");

						return NLS.getString("generic.no");

						default:
							return null;

					}

			}

		/**
		 * Returns null when there is no variable set or no report id, otherwise the first report
		 * whose class and id both match. A report id ending in nbPeriodicReportPostOnlyNBC
		 * switches _reportClass to nbPeriodicReportPostOnly, and that change stays for later
		 * calls, including getReports.
		 */
		public NbPeriodicReport getReport()
			{		
				VariableSet vars = getVariableSet();
        if (vars == null) {
          return null;
        }
        if(_myReportId!=null){
          if(_myReportId.endsWith("nbPeriodicReportPostOnlyNBC"))
      	  	_reportClass="nbPeriodicReportPostOnly";
          
          for(int cnt = 0; cnt < vars.getVariableSize(); cnt++)
            {
              Variable var = vars.getVariable(cnt);
              if(var instanceof NbPeriodicReport){
                NbPeriodicReport report = (NbPeriodicReport)var;
                if(report.getVariableClass().equals(_reportClass) && _myReportId!=null){
                  if(report.getId().equals(_myReportId))
                    return report;
                }
          }
        }
        }
				return null;
			}
		
		/**
		 * Returns every report of the current class in set order. It returns null when there is no
		 * variable set and an empty list when no report matches.
		 */
		public ArrayList getReports(){
			ArrayList retval = new ArrayList();
			VariableSet vars = getVariableSet();
			if(vars == null){
      return null;
			}
      for(int cnt = 0; cnt < vars.getVariableSize(); cnt++)
        {
          Variable var = vars.getVariable(cnt);
          if(var instanceof NbPeriodicReport){
          NbPeriodicReport report = (NbPeriodicReport)var;
          if(report.getVariableClass().equals(_reportClass)){
            retval.add(var);
          }
      }
      }
			return retval;
		}

		/**
		 * 
		 * @see com.calvator.request.MassConfigRequester#getColumnClass(int)
		 */
		@Override
		public Class getColumnClass(int column)
			{
				return MassConfigSetRequester.CenteredString.class;
			}

		/**
		 * 
		 * @see com.calvator.request.MassConfigRequester#getVisibleColumnCount()
		 */
		@Override
		public int getVisibleColumnCount()
			{
				return _columnNames.length;
			}

		/**
		 * @see com.calvator.request.MassConfigSetRequester#getXMLQuery()
		 */
		@Override
		protected String getXMLQuery()
			{
        // The query is not narrowed by class or id; getReport and getReports do that filtering on
        // the fetched set.
        return "<variable-query>" +
               "<result-filter>" +
               "<incmeta/>" +
               "</result-filter>" +
               "<type-class-query class=\"nbPeriodicReport\"/>" +
               "</variable-query>";

			}

		/**
		 * @return Returns the _reportId.
		 */
		public String getReportId()
			{
				return _myReportId;
			}

		/**
		 * @param id
		 *            The _reportId to set.
		 */
		public void setReportId(String id)
			{
				// This must be set before getReport can find a report; while it is null, every
				// cell of a successful request is empty.
				_myReportId = id;
			}

		/**
		 * @return Returns the _tabNum.
		 */
		public int getTabNum()
			{
				return _tabNum;
			}

		/**
		 * @param serverId
		 *            The _server id to set.
		 */
		public void setServerId(String serverId)
			{
				_serverId = serverId;
			}

		/**
		 * @return Returns the _server id.
		 */
		public String getServerId()
			{
				return _serverId;
			}

}
