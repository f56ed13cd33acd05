/*
 * Holds one camera's surveillance posting settings, read from the camera's nbSurveilCfg struct and
 * written back as a new struct. The constructor turns the enabled and only_on_* fields into a
 * SurveillancePostMode. It picks one numbered post entry (url_N, url_userid_N, url_correlator_N),
 * either entry 0 or the one matching a correlator, and keeps the struct so the post-list methods
 * can scan or blank entries later. toStruct reverses the mapping. Given another settings object
 * whose struct lists existing posts, it merges this object's URL into that list by correlator,
 * else into a blank slot, else at the end. Numbered entries are scanned from 0 until a lookup
 * returns null.
 */
package com.calvator.camera;

import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbCamera;
import com.calvator.ssl.SSLMode;
import com.calvator.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class SurveillanceCameraSettings implements Cloneable {
	private static final String FIELD_ENABLED = "enabled";
	private static final String FIELD_ONLY_ERR = "only_on_error";
	private static final String FIELD_ONLY_CHG = "only_on_change";
	private static final String FIELD_MODE_ID = "mode_id";
	private static final String FIELD_INTERVAL = "interval";
	private static final String FIELD_LOCALRECORD = "localrecord";
	private static final String FIELD_LOCALRECORD_AUDIO = "localrecordaudio";
	private static final String FIELD_MIN_DUR = "min_duration";
	private static final String FIELD_ERR_RETRY = "error_retry";
	private static final String FIELD_URL = "url_";
	private static final String FIELD_URL_USER = "url_userid_";
	private static final String FIELD_URL_PASS = "url_password_";
	private static final String FIELD_URL_IS_PRIMARY = "url_is_primary_";
	private static final String FIELD_URL_CORRELATOR = "url_correlator_";
	private static final String FIELD_SECOPT = "secopt";
	private static final String FIELD_SIGN_PICS = "signpix";
	private static final String FIELD_SCHED = "sched";

	/**
	 * Tri-state for picture signing: NOT_SET means the struct had no signpix field, so toStruct
	 * leaves that field out; ON and OFF come only from setSignPictures.
	 */
	private static final int SIGNING_NOT_SET = 0;
	private static final int SIGNING_ON = 1;
	private static final int SIGNING_OFF = 2;

	/**
	 * Same tri-state as signing, for the localrecord field.
	 */
	private static final int LOCALRECORD_NOT_SET = 0;
	private static final int LOCALRECORD_ON = 1;
	private static final int LOCALRECORD_OFF = 2;

	private SurveillancePostMode _postMode;
	private CameraMode _mode;
	private CameraRate _rate;
	private int _errorRetry;
	private int _minEventDuration;
	private String _schedule;
	private boolean _ssl;
	private SSLMode _sslMode;
	private String _hostname;
	private int _port;
	private String _url;
	private String _user;
	private char[] _password;
	private boolean _isPrimary;
	private String _correlator;
	private boolean _licensed;
	private boolean _audio;
	private int _idleTimeout;
	private int _signing;
	private int _localRecord;
	/**
	 * Struct the settings were read from, kept so removeCameraPost, getOtherServerPosts, getURLs,
	 * getCorrelator(int) and toStruct's merge can walk its numbered post entries. It is null for
	 * objects built with the no-argument constructor, and then those methods do nothing or return
	 * empty or null results.
	 */
	private StructType _struct;
	
	/**
	 * Gives a disabled, unlicensed object with no URL, user or password; having no struct,
	 * toStruct(null) on it writes a blank url_0 and url_userid_0.
	 */
	public static SurveillanceCameraSettings createUnlicensedSettings() {
		SurveillanceCameraSettings settings = new SurveillanceCameraSettings();
		settings.setLicensed(false);
		settings.setPostMode(SurveillancePostMode.DISABLED);
		settings.setURL(null);
		settings.setUser(null);
		settings.setPassword(null);
		return settings;
	}
	
	public SurveillanceCameraSettings() {
		
	}
	
	/**
	 * Only the first correlator argument is used, and with none, post entry 0 is taken. With a
	 * null camera every field keeps its default.
	 */
	public SurveillanceCameraSettings(NbCamera nbcCameraArg, String... nbcCorrelatorArg) {
		if(nbcCameraArg != null) {
			_struct = (StructType)nbcCameraArg.get("nbSurveilCfg");
			
			if(_struct != null) {
				if(_struct.getBool(FIELD_ENABLED)){
					String errorValue = _struct.getStringValue(FIELD_ONLY_ERR);
					boolean changeValue = _struct.getBool(FIELD_ONLY_CHG);
					
					// An only_on_error value counts as set whenever it is not exactly "", so a
					// null value also selects MOTION_ALERTS or ALERTS. Example: only_on_change
					// true with "" gives MOTION, while only_on_change false with "" gives DISABLED
					// even though enabled is true.
					if(changeValue) {
						// Either on change of motion/video
						if("".equals(errorValue)) {
							setPostMode(SurveillancePostMode.MOTION);
						} else {
							setPostMode(SurveillancePostMode.MOTION_ALERTS);
						}
					} else {
						if("".equals(errorValue)) {
							setPostMode(SurveillancePostMode.DISABLED);
						} else {
							setPostMode(SurveillancePostMode.ALERTS);
						}
					}
				} else {
					setPostMode(SurveillancePostMode.DISABLED);
				}
					
				String mode;

				// Without a correlator the first URL entry is used
				
				String firstURL = null;
				String url = null;
				String correlator = null;
				String userId = null;
				
				mode = _struct.getStringValue(FIELD_MODE_ID);
				// A missing mode_id falls back to the camera's first mode.
				if(mode == null) mode = nbcCameraArg.getMode(0);
				setMode(nbcCameraArg.getMode(mode));
				int interval = _struct.getInt(FIELD_INTERVAL);
				// Non-positive intervals are replaced, e.g. an interval of 0 or -5 yields
				// CameraRate(1000).
				if ( interval <= 0 ) interval = 1000;
				setRate(new CameraRate(interval));
				setErrorRetry(_struct.getInt(FIELD_ERR_RETRY));
				setMinimumEventDuration(_struct.getInt(FIELD_MIN_DUR));
				setSchedule(_struct.getStringValue(FIELD_SCHED));
				int correlatorIndex = -1;
				firstURL = _struct.getStringValue(FIELD_URL + correlatorIndex);
				userId = _struct.getStringValue(FIELD_URL_USER + correlatorIndex);				
				correlator = _struct.getStringValue(FIELD_URL_CORRELATOR + correlatorIndex);
				PasswordType pwValue = (PasswordType)_struct.get(FIELD_URL_PASS + correlatorIndex);
				
				// First step is to set the correlatorIndex and if there is a specified correlator then we need to 
				// ... search for the specified one 
				correlatorIndex = -1;
				String correlatorEntry = null;
				
				if(nbcCorrelatorArg != null && nbcCorrelatorArg.length > 0){
					correlatorEntry = nbcCorrelatorArg[0];
				}
				// Scans url_0, url_1, ... until the URL lookup returns null, comparing correlators
				// case-insensitively, and the first match wins. If none matches, correlatorIndex
				// stays -1, so URL, user and correlator stay null and the SSL flag ends false.
				if(correlatorEntry != null){
					int currentIndex = 0;
					
					while((url = _struct.getStringValue(FIELD_URL + currentIndex)) != null){
						correlator = _struct.getStringValue(FIELD_URL_CORRELATOR + currentIndex);
						
						if(correlator != null && correlator.equalsIgnoreCase(correlatorEntry)){
							correlatorIndex = currentIndex;
							break;
						}
						
						currentIndex++;
					}
				}
				else {
					correlatorIndex = 0;
				}
				
				if(correlatorIndex != -1){
					setURL(_struct.getStringValue(FIELD_URL + correlatorIndex));
					setUser(_struct.getStringValue(FIELD_URL_USER + correlatorIndex));				
					setCorrelator(_struct.getStringValue(FIELD_URL_CORRELATOR + correlatorIndex));				
				}
		
				url = getURL();
	
				// SSL follows only the chosen URL's https: prefix; secopt is mapped separately
				// through SSLMode.getInstance.
				setSSL(url != null && url.startsWith("https:"));
				setSSLMode(SSLMode.getInstance(_struct.getInt(FIELD_SECOPT)));
				// Signing, local recording and audio are set only when their field exists. Absent
				// fields keep the NOT_SET state (audio stays false), so toStruct won't write them.
				if(_struct.get(FIELD_SIGN_PICS) != null) {
					setSignPictures(_struct.getBool(FIELD_SIGN_PICS));
				}
				if(_struct.get(FIELD_LOCALRECORD) != null) {
					setLocalRecord(_struct.getBool(FIELD_LOCALRECORD));
				}
				if(_struct.get(FIELD_LOCALRECORD_AUDIO) != null) {
					setAudio(_struct.getBool(FIELD_LOCALRECORD_AUDIO));
				}
			} 
			else {
				// Without a struct, defaults apply: disabled posting, the first mode, a 1000
				// interval, 5 retries and no SSL verification. _struct stays null, so the
				// post-list methods later do nothing.
				setPostMode(SurveillancePostMode.DISABLED);
				setMode(nbcCameraArg.getMode(nbcCameraArg.getMode(0)));
				setRate(new CameraRate(1000));
				setErrorRetry(5);
				setSSLMode(SSLMode.NO_VERIFICATION);
			}
		}
	}
	
	/**
	 * Blanks, rather than deletes, the first non-empty entry whose correlator equals the argument
	 * (case-sensitive), leaving a free slot that toStruct's merge can reuse. A null argument
	 * matches only entry 0, and only when it has no correlator. Because clone is shallow, clones
	 * share this struct and see the change.
	 */
	public void removeCameraPost(String correlator){
		int index = 0;

		if(_struct != null){
			String url;
			String tempCorrelator;

			while((url = _struct.getString(FIELD_URL + index)) != null){
				// Empty URLs are already-free slots and are skipped.
				if(url != null && url.length() > 0){
					tempCorrelator = _struct.getString(FIELD_URL_CORRELATOR + index);

					if(tempCorrelator != null && tempCorrelator.equals(correlator)){
						_struct.setString(FIELD_URL + index, "");
						_struct.setString(FIELD_URL_USER + index, "");
						_struct.setString(FIELD_URL_CORRELATOR + index, "");

						break;
					}
					else if(tempCorrelator == null && correlator == null && index == 0){
						_struct.setString(FIELD_URL + index, "");
						_struct.setString(FIELD_URL_USER + index, "");

						break;
					}
				}
				index++;
			}
		}
	}

	/**
	 * Blanks entry index directly, with no check that the entry exists.
	 */
	public void removeCameraPost(int index){
		if(_struct != null){
			_struct.setString(FIELD_URL + index, "");
			_struct.setString(FIELD_URL_USER + index, "");
			_struct.setString(FIELD_URL_CORRELATOR + index, "");
		}
	}
	
	// Returns the non-empty post URLs, with their index, whose correlator differs from the given one.
	public List<Pair<Integer, String>> getOtherServerPosts(String excludeCorrelator){
		List<Pair<Integer, String>> otherPosts = new ArrayList<Pair<Integer, String>>();
		int index = 0;
		
		if(_struct != null){
			String url;
			String correlator;

			while((url = _struct.getString(FIELD_URL + index)) != null){
				if(url.length() > 0){
					correlator = _struct.getString(FIELD_URL_CORRELATOR + index);

					// Entries without a correlator are always included; the comparison is
					// case-sensitive, unlike the constructor's lookup.
					if(correlator == null || !correlator.equals(excludeCorrelator)){
						otherPosts.add(new Pair<Integer,String>(new Integer(index), url));
					}
				}
				index++;
			}
		}
		
		return otherPosts;
	}	
	
	public SurveillancePostMode getPostMode() {
		return _postMode;
	}
	
	public void setPostMode(SurveillancePostMode v) {
		_postMode = v;
	}
	
	/**
	 * True for any mode other than DISABLED, compared through SurveillancePostMode.equals, i.e. by
	 * localized label.
	 */
	public boolean isEnabled() {
		return !SurveillancePostMode.DISABLED.equals(getPostMode());
	}
	
	public CameraMode getMode() {
		return _mode;
	}
	
	public void setMode(CameraMode v) {
		_mode = v;
	}
	
	public CameraRate getRate() {
		return _rate;
	}
	
	public void setRate(CameraRate v) {
		_rate = v;
	}
	
	public int getErrorRetry() {
		return _errorRetry;
	}
	
	public void setErrorRetry(int v) {
		_errorRetry = v;
	}
	
	public int getMinimumEventDuration() {		
		return _minEventDuration;
	}
	
	public void setMinimumEventDuration(int v) {
		_minEventDuration = v;
	}
	
	public String getSchedule() {
		return _schedule;
	}
	
	public void setSchedule(String v) {
		_schedule = v;
	}
	
	public boolean isSSL() {
		return _ssl;
	}
	
	public void setSSL(boolean v) {
		_ssl = v;
	}
	
	public SSLMode getSSLMode() {
		return _sslMode;
	}
	
	public void setSSLMode(SSLMode mode) {
		_sslMode = mode;
	}
	
	public String getHostname() {
		return _hostname;
	}
	
	public void setHostname(String hostname) {
		_hostname = hostname;
	}
	
	public int getPort() {
		return _port;
	}
	
	public void setPort(int port) {
		_port = port;
	}
	
	public String getURL() {
		return _url;	
	}
	
	/**
	 * Returns the numbered URLs in index order, stopping at the first index whose lookup returns
	 * null; empty entries are not filtered out.
	 */
	public String[] getURLs(){
		List<String> urls = new ArrayList<String>();
		
		if(_struct != null){
			int index = 0;
			String url;
			
			while((url = _struct.getStringValue(FIELD_URL + index)) != null){
				urls.add(url);
				index++;
			}
		}
		
		return urls.toArray(new String[urls.size()]);
	}
	
	/**
	 * Reads entry index's correlator straight from the struct, or null when there is no struct.
	 */
	public String getCorrelator(int index) {
		String correlator = null;
		
		if(_struct != null){
			correlator = _struct.getStringValue(FIELD_URL_CORRELATOR + index);
		}
		
		return correlator;
	}

	public void setURL(String v) {
		_url = v;
	}
	
	public String getUser() {
		return _user;
	}

	public void setURLIsPrimary(boolean isPrimary){
		_isPrimary = isPrimary;
	}
	
	public boolean isURLPrimary(){
		return _isPrimary;
	}
	
	public void setCorrelator(String correlator) {
		_correlator = correlator;
	}

	public String getCorrelator() {
		return _correlator;
	}
	
	public void setUser(String v) {
		_user = v;
	}
	
	public char[] getPassword() {
		return _password;
	}
	
	public void setPassword(char[] v) {
		_password = v;
	}
	
	public boolean isLicensed() {
		return _licensed;
	}
	
	public void setLicensed(boolean v) {
		_licensed = v;
	}
	
	public boolean isAudio() {
		return _audio;
	}
	
	public void setAudio(boolean v) {
		_audio = v;
	}
	
	public int getIdleTimeout() {
		return _idleTimeout;
	}
	
	public void setIdleTimeout(int v) {
		_idleTimeout = v;
	}
	
	public boolean isSignPicturesSet() {
		return (_signing != SIGNING_NOT_SET);
	}
	
	/**
	 * False both when signing is off and when it was never set; isSignPicturesSet tells the two
	 * apart.
	 */
	public boolean isSignPictures() {
		return (_signing == SIGNING_ON);
	}
	
	public void setSignPictures(boolean v) {
		_signing = (v ? SIGNING_ON : SIGNING_OFF);
	}
	
	public boolean isLocalRecordSet() {
		return (_localRecord != LOCALRECORD_NOT_SET);
	}
	
	/**
	 * False both when off and when unset; see isLocalRecordSet.
	 */
	public boolean isLocalRecord() {
		return (_localRecord == LOCALRECORD_ON);
	}
	
	public void setLocalRecord(boolean v) {
		_localRecord = (v ? LOCALRECORD_ON : LOCALRECORD_OFF);
	}

	/**
	 * Builds a new struct and leaves _struct untouched. When mergePostSettings carries a struct,
	 * the result lists all of its post entries plus this object's URL; otherwise only entry 0 is
	 * written, from this object.
	 */
	public StructType toStruct(SurveillanceCameraSettings mergePostSettings) {
		StructType s = new StructType();
		
		if(!SurveillancePostMode.DISABLED.equals(getPostMode())) {
			s.putBool(FIELD_ENABLED, true);
			
			// Inverse of the constructor's mapping: e.g. ALERTS writes only_on_error "info" and
			// only_on_change false, which reads back as ALERTS.
			if (SurveillancePostMode.ALERTS.equals(getPostMode())) {
				s.setString(FIELD_ONLY_ERR, "info");  // non-empty
				s.putBool(FIELD_ONLY_CHG, false);
				
			} else if (SurveillancePostMode.MOTION.equals(getPostMode())) {
				s.setString(FIELD_ONLY_ERR, "");  // empty
				s.putBool(FIELD_ONLY_CHG, true);
				
			} else if (SurveillancePostMode.MOTION_ALERTS.equals(getPostMode())) {
				s.setString(FIELD_ONLY_ERR, "info");  // non-empty
				s.putBool(FIELD_ONLY_CHG, true);
			}
			
		} else {
			s.putBool(FIELD_ENABLED, false);
		}
		
		// Mode, interval and secopt are written only when non-null.
		if(getMode() != null)
			s.setString(FIELD_MODE_ID, getMode().getId());
		if(getRate() != null)
			s.setUInt32(FIELD_INTERVAL, getRate().getInterval());
		if(getSSLMode() != null)
			s.setUInt32(FIELD_SECOPT, getSSLMode().getValue());
		s.setUInt32(FIELD_MIN_DUR, getMinimumEventDuration());
		s.setUInt32(FIELD_ERR_RETRY, getErrorRetry());
		s.setString(FIELD_SCHED, getSchedule());
		
		if(mergePostSettings != null && mergePostSettings._struct != null){
			String existingURL = null;
			List<PostData> existingURLs = new ArrayList<PostData>();
			// Initial value of the new one.
			PostData newPost = (getURL() == null ? null : new PostData(getURL(), getUser(), getPassword(), getCorrelator()));
			PostData existingPost;
			int postIndex = 0;

			// ... get all the existing URLs
			while((existingURL = mergePostSettings._struct.getString(FIELD_URL + postIndex)) != null){
				existingPost = new PostData(existingURL, mergePostSettings._struct.getString(FIELD_URL_USER + postIndex),
						null, mergePostSettings._struct.getString(FIELD_URL_CORRELATOR + postIndex));
				
				existingURLs.add(existingPost);
				postIndex++;
					
			}		
			
			// Now we need to see if we have a match:
			if(newPost != null){
				// PostData.equals matches only when both correlators are non-null and equal, so a
				// new post without a correlator never replaces an entry here.
				for(PostData existingPostData : existingURLs){
					// newPost becomes null once it has been placed,
					// so only the first match takes it.
					if(newPost != null && existingPostData.equals(newPost)){
						existingPostData.url = newPost.url;
						existingPostData.user = newPost.user;
						existingPostData.password = newPost.password;
						existingPostData.correlator = newPost.correlator;
						newPost = null;
					}
				}
			}
			// if no match then see if there is one free
			// ... if there is one then replace that one
			if(newPost != null){
				// Otherwise the first entry whose URL is exactly "" is reused. Example: with
				// entries [a/X, ""] and a new post with correlator Y, no correlator matches, so
				// the post fills index 1.
				for(PostData existingPostData : existingURLs){
					if(newPost != null && existingPostData.isFree()){
						existingPostData.url = newPost.url;
						existingPostData.user = newPost.user;
						existingPostData.password = newPost.password;
						existingPostData.correlator = newPost.correlator;
						newPost = null;
					}
				}				
			}
			// if free space not found then add to the end
			if(newPost != null){
				// With no match and no free slot the post goes after the last entry, e.g. index 2
				// when there were two entries.
				existingURLs.add(newPost);
			}
			for(int i = 0; i < existingURLs.size(); i++){
				existingPost = existingURLs.get(i);
				
				s.setString(FIELD_URL + i, existingPost.url);
				s.setString(FIELD_URL_USER + i, existingPost.user);
				if(existingPost.password != null){
					s.put(FIELD_URL_PASS + i, new PasswordType(existingPost.password));
				}
				else {
					s.remove(FIELD_URL_PASS + i);
				}
				if(existingPost.correlator != null){
					s.setString(FIELD_URL_CORRELATOR + i, existingPost.correlator);
					// Every written entry that has a correlator is marked primary.
					s.putBool(FIELD_URL_IS_PRIMARY + i, true);
				}
			}
			// Reached only when this object has no URL and the merged struct has no url_0; posting
			// is then turned off whatever the mode said.
			if(existingURLs.size() == 0){
				s.putBool(FIELD_ENABLED, false);
			}
		} else if(getURL() != null) {
			// Without a merge source, only entry 0 is written.
			s.setString(FIELD_URL + 0, getURL());
			s.setString(FIELD_URL_USER + 0, getUser());
			if(getCorrelator() != null){
				s.setString(FIELD_URL_CORRELATOR + 0, getCorrelator());
				s.putBool(FIELD_URL_IS_PRIMARY + 0, true);
			}
			s.put(FIELD_URL_PASS + 0, new PasswordType(getPassword()));
		} else {
			// No URL, so entry 0 is stored blank, i.e. as a free slot.
			s.setString(FIELD_URL + 0, "");
			s.setString(FIELD_URL_USER + 0, "");
			if(getCorrelator() != null){
				s.setString(FIELD_URL_CORRELATOR + 0, "");
			}
		}
		
		if(isSignPicturesSet())
			s.putBool(FIELD_SIGN_PICS, isSignPictures());

		if(isLocalRecordSet()) {
			s.putBool(FIELD_LOCALRECORD, isLocalRecord());
			// The audio field is written only when audio is on, and it carries the local-record
			// value, so it is false when local recording is off.
			if(isAudio()){
				s.putBool(FIELD_LOCALRECORD_AUDIO, isLocalRecord());
			}
		}
		
		return s;
	}
	
	/**
	 * super.clone copies field references, so struct, mode and rate are shared with the copy. Only
	 * the password array is duplicated, so wiping one copy's characters leaves the other's intact.
	 */
	public SurveillanceCameraSettings clone() {
		try {
			SurveillanceCameraSettings settings = (SurveillanceCameraSettings)super.clone();
			
			char[] passwordChars = getPassword();
			if(passwordChars != null) {
				settings.setPassword(passwordChars.clone());
			}
			return settings;
		}
		catch(CloneNotSupportedException e) {
			// The class implements Cloneable, so this path is not expected to run.
			throw new InternalError();
		}
	}
	
	/**
	 * One post entry used during toStruct's merge; its fields are public so a slot can be
	 * overwritten in place.
	 */
	static class PostData {
		public String url;
		public String user;
		public char[] password;
		public String correlator;
		
		public PostData(String url, String user, char[] password, String correlator){
			this.url = url;
			this.user = user;
			this.password = password;
			this.correlator = correlator;
		}

		/**
		 * Equality is by correlator alone and is case-sensitive: URL and user are ignored, and two
		 * null correlators are not equal.
		 */
		public boolean equals(Object obj){
			if(obj != null && obj instanceof PostData){
				PostData other = (PostData)obj;
				
				return (this.correlator != null && other.correlator != null && this.correlator.equals(other.correlator));
			}
			
			return false;
		}
		
		/**
		 * A slot is free only when its URL is exactly "", the value removeCameraPost writes.
		 */
		public boolean isFree(){
			return (url != null && url.equals(""));
		}
	}
}
