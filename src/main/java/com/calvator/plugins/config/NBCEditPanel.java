/*
 * Loads the host's alert actions, periodic reports, surveillance cameras and post-only reports
 * through a PostToNBCRequester. It keeps those that post to an NBC host and lists each one as a
 * host and type row in a table where several rows can be selected. Each row is an Entry holding
 * the parsed Host, a localized type label and the Variable it came from. Surveillance rows also
 * carry the whole camera array and the correlator of their URL. Removal asks once for
 * confirmation, then turns each selected row into delete, update or add calls on one
 * PostToNBCWriteRequester, which is run after the loop.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.apc.isxc.util.HostUtils;
import com.calvator.camera.SurveillanceCameraSettings;
import com.calvator.gui.VariableTablePanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbPeriodicReportHTTP;
import com.calvator.parser.variable.NbPeriodicReportPostOnly;
import com.calvator.parser.variable.Variable;
import com.calvator.request.PostToNBCRequester;
import com.calvator.request.PostToNBCWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBTableModel;

import javax.swing.ListSelectionModel;

/**
 * A panel listing the alert actions, reports and surveillance posts sent to NBC hosts,
 * allowing them to be removed
 */
public class NBCEditPanel extends VariableTablePanel {

	private static final long serialVersionUID = 1L;

	//--------------------------private nested classes----------------------------------//
	
	private static class PostTableModel extends NBTableModel {

		private static final long serialVersionUID = 1L;

		/**
		 * The table has two columns, host and localized type, and getValueAt fills both from the
		 * Entry stored in each row.
		 */
		public PostTableModel() {
			super(new String[] { NLS.getString("config.nbc.host"),
					             NLS.getString("config.nbc.type") });
		}

		/**
		 * Column 0 returns the Host object and column 1 the label; any other column gives null.
		 */
		public Object getValueAt(int row, int col) {
			Entry entry = (Entry)get(row);

			switch (col) {
				case 0: return entry.host; 
				case 1: return entry.label;
			} 

			return null;
		}
	}
	
	/**
	 * One table row: the host a post goes to, which of the four kinds it is, and the Variable that
	 * doRemove deletes or edits.
	 */
	private static class Entry {
		public static final short ALERT = 0;
		public static final short POST_ONLY = 1;
		public static final short REPORT = 2;
		public static final short SURV = 3;
		
		public Host host;
		public String label;
		public short type;
		public Variable post;
		/**
		 * allCameras and nbcCorrelator are set only by the SURV rows built in handleSetRequest;
		 * doRemove uses them to strip the same post from the other cameras.
		 */
		public NbCamera[] allCameras;
		public String nbcCorrelator;
		
		public Entry(Host host, short type, Variable post) {
			this(host, type, post, null, null);
		}
		
		public Entry(Host host, short type, Variable post, 
				     NbCamera[] allCameras, String nbcCorrelator) {
			// The type picks the localized label; a type outside the four constants leaves label
			// null.
			switch (type) {
				case ALERT: 
					label = NLS.getString("config.nbc.type.alert");
					break;
				case POST_ONLY: 
					label = NLS.getString("config.nbc.type.postOnly");
					break;
				case REPORT: 
					label = NLS.getString("config.nbc.type.report");
					break;
				case SURV: 
					label = NLS.getString("config.nbc.type.surv");
					break;
			}
			
            // Why aren't the hosts SSL?
            ((HostImpl)host).setSSL(false);

			this.host = host;
			this.type = type;
			this.post = post;
			this.allCameras = allCameras;
			this.nbcCorrelator = nbcCorrelator;
		}		
		
		// class hackery so that cameras with multiple urls
		// only show up once in the list
		public boolean equals(Object obj) {
			// Two entries match when their types match and either their host names or their IP
			// addresses match, so model.contains in handleSetRequest drops a second URL that
			// points at the same NBC host.
			Entry other = (Entry)obj;
			
			return type == other.type &&
			       (host.getHostName().equals(other.host.getHostName()) ||
			    	host.getIpAddress().equals(other.host.getIpAddress()));
		}
	}

	//---------------------------public constructors-----------------------------------//
	
	public NBCEditPanel(Host host, NBVersion nbVers) {
		super(host,
			  NLS.getString("config.nbc.title"), 
			  NLS.getString("config.nbc.desc"),
			  "/com/calvator/plugins/config/images/isxc.png");
	}

	public NBCEditPanel(Host host) {
		super(host,
			  NLS.getString("config.nbc.title"), 
			  NLS.getString("config.nbc.desc"),
			  "/com/calvator/plugins/config/images/isxc.png");

	}


	//-------------------------protected VariableTablePanel methods---------------------//
	
	public VariableSetRequester getLoadRequester() {
		// Fetches everything handleSetRequest reads: alert actions, periodic reports, cameras and
		// post-only reports.
		return new PostToNBCRequester(getHost());
	}
	
	public VariableWriteRequester getWriteRequester() {
		// There is no general write requester; doRemove builds its own PostToNBCWriteRequester.
		return null; 
	}
	
	protected void handleSetRequest(VariableSetRequester setReq) {		
		PostToNBCRequester req = (PostToNBCRequester)setReq;
		PostTableModel model = new PostTableModel();
		Host host;
		
		//----------------------- alert actions ----------------------//
		
		NbAlertAction[] actions = req.getAlertActions();
		
		// Only NBC alert actions that have an HTTP host become rows, and unlike camera rows they
		// are added without a duplicate check.
		for (int i = 0; i < actions.length; i++) {
			NbAlertAction action = actions[i];

			if (action.isNBC()) {
				if ((host = action.getHttpHost()) != null) {
					model.add(new Entry(host, Entry.ALERT, action));
				}
			}
		}
		
		//---------------------------- reports -----------------------//
		
		NbPeriodicReportHTTP[] reports = req.getPeriodicReports();
		
		for (int i = 0; i < reports.length; i++) {
			if (reports[i].isNBC()) {
				if ((host = reports[i].getHost()) != null) {
					model.add(new Entry(host, Entry.REPORT, reports[i]));
				}
			}
		}

		//--------------------------- surveillance -------------------//
		
		NbCamera[] cameras = req.getCameras();
		
		// Each URL of a camera becomes a candidate SURV row tied to the correlator at the same
		// index j, and URLs that fail to parse are skipped silently. For example, a camera with
		// two URLs to the same NBC host gives one row, because the second Entry equals the first.
		for (int i = 0; i < cameras.length; i++) {
			SurveillanceCameraSettings settings = 
				cameras[i].getSurveillanceSettings();
			String[] urls = settings.getURLs();
			
			if (urls != null) {
				for (int j = 0; j < urls.length; j++) {
					host = null;
					try {
						host = HostUtils.createFromURL(urls[j]);
					} catch (Exception ex) {}
					if (host != null) {
						Entry entry = new Entry(
							host, 
							Entry.SURV, 
							cameras[i], 
							cameras, 
							settings.getCorrelator(j));
						
						if (!model.contains(entry))
							model.add(entry);
					}
				}
			}
		}
		
		//------------- reports that are post only (no http report) --//
		
		NbPeriodicReportPostOnly[] postOnly = req.getPostOnlyReports();
		
		// Only the first URL, at index 0, of each post-only report is used to find its host.
		for (int i = 0; i < postOnly.length; i++) {
			String url = postOnly[i].getURL(0);
			if (url != null) {
				host = null;
				try {
					host = HostUtils.createFromURL(url);
				} catch (Exception ex) {}
				if (host != null)
					model.add(new Entry(host, Entry.POST_ONLY, postOnly[i]));
			}
		}
		
		//-------------------------- build the table panel -----------//
		
		buildTablePanel(model, 4, null);
		// Several rows may be selected because doRemove walks every selected row, not just the row
		// it is passed.
		getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		fireLoadEvent(true);
	}

	protected void handleWriteRequest(VariableWriteRequester req) {
		removeSelectedObjects();
	}
	
	protected void doRemove(int row, Object selected) {
		// The row and selected arguments are not read; the one confirmation covers every selected
		// row.
		int rc = AlertDialog.remove(
			this, 
			NLS.getString("config.nbc.remove.msg"),
			NLS.getString("config.nbc.remove.info"));
		
		if (rc == AlertDialog.YES_OPTION) {
			PostToNBCWriteRequester req = new PostToNBCWriteRequester(getHost());
			int[] rows = getTable().getSelectedRows();
			
			for (int i = 0; i < rows.length; i++) {
				Entry entry = (Entry)getModel().get(rows[i]);
				Variable post = entry.post;
				
				if (post instanceof NbCamera) {
					NbCamera camera = (NbCamera)post;
					SurveillanceCameraSettings settings = 
						camera.getSurveillanceSettings();
					
					// if a single camera has more than one URL remove all by editing
					
					String[] urls = settings.getURLs();
					// With several URLs the camera's settings are edited so that only this entry's
					// post goes. With one URL the whole camera is taken out of surveillance
					// through deleteFromSurveillance.
					if (urls.length > 1) {
						// remove the selected URL
						
						settings.setURL(null);
						// Only the post matching this row's correlator is removed, and the edited
						// settings object is passed as both arguments to setSurveillanceSettings.
						settings.removeCameraPost(entry.nbcCorrelator);
						camera.setSurveillanceSettings(settings, settings);
						
						// The selected camera is queued with update, while the other cameras below
						// are queued with add, all under the nbSurveilCfg key.
						req.update(camera, "nbSurveilCfg");
						
						// remove the same post from all the other cameras
						
						for (int j = 0; j < entry.allCameras.length; j++) {
							NbCamera otherCamera = entry.allCameras[j];
							
							// Comparing ids keeps the camera already updated above from being
							// queued a second time.
							if (!otherCamera.getId().equals(camera.getId())) {
								SurveillanceCameraSettings otherSettings = 
									otherCamera.getSurveillanceSettings();
								
								otherSettings.setURL(null);
								otherSettings.removeCameraPost(entry.nbcCorrelator);
								otherCamera.setSurveillanceSettings(
									otherSettings, 
									otherSettings);
								
								req.add(otherCamera, "nbSurveilCfg");
							}
						}
					} else {
						// remove without editing
						
						req.deleteFromSurveillance(camera);
					}
				} else {
					req.delete(post);
				}
			}
			
			// Every queued change is sent in one request, and only after the user answers yes.
			runRequest(req);
		}
	}
}
