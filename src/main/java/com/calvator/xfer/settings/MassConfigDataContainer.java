/*
 * Tracks one mass-configuration request against a single target host: the read or write requester
 * that carries it, its status code, progress percentage, queued flag, timing values and a lazily
 * built list of localized error messages. Any requester attached by a constructor or setter is
 * tagged with the container's panel key as its request group. Status is either set directly or
 * derived from an HTTP or custom return code. getStatusString maps each code to a localized label
 * that NLS loads once, when the class is initialized. Display tab, row and attribute let callers
 * map a result back to the panel entry that raised it.
 */
package com.calvator.xfer.settings;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class MassConfigDataContainer
{
  // mass configuration target status literals
  private static final String COMPLETE_STATUS =
      NLS.getString("plugin.massconfig.complete");
  private static final String PENDING_STATUS =
      NLS.getString("plugin.massconfig.pending");
  private static final String FAILED_STATUS =
      NLS.getString("plugin.massconfig.failed");
  private static final String READY_STATUS =
      NLS.getString("plugin.massconfig.ready");
  private static final String OFFLINE_STATUS =
      NLS.getString("plugin.massconfig.offline");
  private static final String OFFLINE_AVAIL_STATUS =
      NLS.getString("plugin.massconfig.offline.avail");
  private static final String OFFLINE_NOAVAIL_STATUS =
      NLS.getString("plugin.massconfig.offline.noavail");
  private static final String NOTAUTH_STATUS =
      NLS.getString("plugin.massconfig.notauth");
  private static final String REBOOTING_STATUS =
      NLS.getString("plugin.massconfig.rebooting");
  private static final String NEEDS_UPGRADE_STATUS =
      NLS.getString("plugin.massconfig.needsUpgrade");
  private static final String UP_TO_DATE_STATUS =
      NLS.getString("plugin.massconfig.upToDate");
  private static final String POST_ONLY_STATUS =
      NLS.getString("plugin.massconfig.postOnlyMode");
  private static final String EXECUTING_STATUS =
      NLS.getString("plugin.massconfig.executing");
  private static final String RETRY_STATUS =
	      NLS.getString("plugin.massconfig.retry") ;
 
  /**
   * Holds ten of the fourteen labels. The offline-available, offline-unavailable, executing and
   * retry labels are left out, so a list built from this array has no entry for those codes.
   */
  private static final String[] _allStatusNames = { COMPLETE_STATUS,
      PENDING_STATUS, FAILED_STATUS, READY_STATUS,
      OFFLINE_STATUS, NOTAUTH_STATUS, REBOOTING_STATUS,
      NEEDS_UPGRADE_STATUS, UP_TO_DATE_STATUS, POST_ONLY_STATUS };

  // mass configuration target status codes
  public static final short REQUEST_COMPLETE = 0;
  public static final short REQUEST_PENDING = 1;
  public static final short REQUEST_FAILED = 2;
  public static final short TARGET_READY = 3;
  public static final short TARGET_OFFLINE = 4;
  public static final short TARGET_OFFLINE_AVAIL = 5;
  public static final short TARGET_OFFLINE_NOAVAIL = 6;
  public static final short TARGET_NOT_AUTHORIZED = 7;
  public static final short TARGET_REBOOTING = 8;
  public static final short TARGET_NEEDS_UPGRADE = 9;
  public static final short TARGET_UP_TO_DATE =  10;
  public static final short TARGET_POST_ONLY = 11;
  /**
   * Codes run from 0 to 11 and then 13 and 14. Code 12 has no constant, so getStatusString shows
   * it, like any other unlisted code, as the ready label.
   */
  public static final short REQUEST_EXECUTING = 13;
  public static final short REQUEST_RETRY = 14 ;

  // target server
  private Host _host;

  // configuration request object
  private MassConfigSetRequester _readRequester;
  /**
   * The constructors set at most one of the read and write requesters and leave the other null,
   * though the two setters can fill in both.
   */
  private MassConfigWriteRequester _writeRequester;
  private Host[] _serverHostnames;
  /**
   * Both ports are -1 until their setters are called; no default port is chosen in this class.
   */
  private int _httpPort;
  private int _httpsPort;

  // request result status
  private short _requestStatus;

  // extraneous output data
  private Object _extraneousData;

  // percentage of mass configuration operation completed
  private int _percentComplete;

  // associated error message array.
  private ArrayList _errorMsgs;

  // associated display tab for this container.
  private int _displayTab;

  // associated display row for this container.
  private int _displayRow;

  // associated configuration object for this container.
  private Object _attribute;

  // associated panel-key for locating/mapping processing
  private String _panelKey;
  
  //reference to a pod, if needed
  private String _bot;
  private String _pod;
  
  //keep track of jobs submitted and whether queued
  private boolean _jobQueued;
  /**
   * Both times start at 0 and are only stored and returned; nothing in this class reads them.
   */
  private long _submitTime;
  private long _attemptTime;

  /**
   * Delegates to the reader constructor and then fills in bot and pod, which the six-argument
   * constructors leave null. The model argument is not stored.
   */
  public MassConfigDataContainer(String bot,
		  						 String pod,
                                 Host botHost,
                                 MassConfigSetRequester reader,
                                 String model,
                                 Object attr,
                                 String key,
                                 int tab,
                                 int row
                                 )
  {
	this(botHost, reader, attr, key, tab, row);
	_bot = bot;
	_pod = pod;
  }

  public MassConfigDataContainer(Host botHost,
                                 MassConfigSetRequester reader,
                                 Object attr,
                                 String key,
                                 int tab,
                                 int row
                                 )
  {
    _host = botHost;
    _readRequester = reader;
    _writeRequester = null;
    _serverHostnames = null;
    _httpPort = -1;
    _httpsPort = -1;
    _extraneousData = null;
    _percentComplete = 0;
    // A new container reports REQUEST_COMPLETE, so hasValidData is true before any request has
    // run.
    _requestStatus = REQUEST_COMPLETE;
    _errorMsgs = null;
    _panelKey = key;
    _displayTab = tab;
    _attribute = attr;
    _displayRow = row;
    _jobQueued = false;
    _submitTime = 0;
    _attemptTime = 0;

    // The panel key is assigned above, before this call, so the requester is grouped under this
    // container's key. A null reader is allowed and is simply skipped.
    if (null != _readRequester)
      _readRequester.setRequestGroup(_panelKey);
  }

  /**
   * Builds the same state as the reader constructor, but for a write request; the read requester
   * starts null.
   */
  public MassConfigDataContainer(Host botHost,
                                 MassConfigWriteRequester writer,
                                 Object attr,
                                 String key,
                                 int tab,
                                 int row
                                 )
  {
    _host = botHost;
    _readRequester = null;
    _writeRequester = writer;
    _serverHostnames = null;
    _httpPort = -1;
    _httpsPort = -1;
    _extraneousData = null;
    _percentComplete = 0;
    _requestStatus = REQUEST_COMPLETE;
    _errorMsgs = null;
    _panelKey = key;
    _displayTab = tab;
    _attribute = attr;
    _displayRow = row;
    _jobQueued = false;
    _submitTime = 0;
    _attemptTime = 0;

    if (null != _writeRequester)
      _writeRequester.setRequestGroup(_panelKey);
  }

  /**
   * Returns the same static array on every call rather than a copy, so a change made by one caller
   * is seen by all later callers.
   */
  public static String[] getAllStatusNames()
  {
    return _allStatusNames;
  }

  /**
   * Maps a code to its localized label. For example, TARGET_OFFLINE_AVAIL (5) gives the
   * offline-available label, which getAllStatusNames does not include.
   */
  public static String getStatusString(short status)
  {
    String retval;

    switch (status)
    {
      case REQUEST_COMPLETE:
        retval = COMPLETE_STATUS;
        break;
      case REQUEST_PENDING:
        retval = PENDING_STATUS;
        break;
      case REQUEST_FAILED:
        retval = FAILED_STATUS;
        break;
      case TARGET_READY:
        retval = READY_STATUS;
        break;
      case TARGET_OFFLINE:
        retval = OFFLINE_STATUS;
        break;
      case TARGET_OFFLINE_AVAIL:
        retval = OFFLINE_AVAIL_STATUS;
        break;
      case TARGET_OFFLINE_NOAVAIL:
        retval = OFFLINE_NOAVAIL_STATUS;
        break;
      case TARGET_NOT_AUTHORIZED:
        retval = NOTAUTH_STATUS;
        break;
      case TARGET_REBOOTING:
        retval = REBOOTING_STATUS;
        break;
      case TARGET_NEEDS_UPGRADE:
        retval = NEEDS_UPGRADE_STATUS;
        break;
      case TARGET_UP_TO_DATE:
        retval = UP_TO_DATE_STATUS;
        break;
      case TARGET_POST_ONLY:
        retval = POST_ONLY_STATUS;
        break;
      case REQUEST_EXECUTING:
      	retval = EXECUTING_STATUS;
      	break;
      case REQUEST_RETRY:
      	retval = RETRY_STATUS ;
      	break ;

      default:
        // unrecognized status codes are shown as ready
        retval = READY_STATUS;
        break;
    }

    return retval;
  }

  /**
   * Stores only the key and arguments; the text is formatted later, in getErrorMsgs. Duplicate
   * messages are kept, and the list is created on the first append.
   */
  public void appendErrorMessage(String key, Object[] args)
  {
    if (_errorMsgs == null)
      _errorMsgs = new ArrayList();

    _errorMsgs.add(new RequestErrorMessage(key, args));
  }

  public Host getHost()
  {
    return _host;
  }

  public MassConfigSetRequester getReadRequester()
  {
    return _readRequester;
  }

  public MassConfigWriteRequester getWriteRequester()
  {
    return _writeRequester;
  }

  /**
   * Tags the new requester with the panel key that was fixed at construction. Passing null
   * detaches the current requester without calling anything.
   */
  public void setReadRequester(MassConfigSetRequester readRequester)
  {
    _readRequester = readRequester;
    if (null != _readRequester)
      _readRequester.setRequestGroup(_panelKey);
  }

  public void setWriteRequester(MassConfigWriteRequester writeRequester)
  {
    _writeRequester = writeRequester;
    if (null != _writeRequester)
      _writeRequester.setRequestGroup(_panelKey);
  }

  public Host[] getServerHostnames()
  {
    return _serverHostnames;
  }

  public void setServerHostnames(Host[] serverHostnames)
  {
    _serverHostnames = serverHostnames;
  }

  public int getHTTPPort()
  {
    return _httpPort;
  }

  public void setHTTPPort(int httpPort)
  {
    _httpPort = httpPort;
  }

  public int getHTTPSPort()
  {
    return _httpsPort;
  }

  public void setHTTPSPort(int httpsPort)
  {
    _httpsPort = httpsPort;
  }


  public short getRequestStatus()
  {
    return _requestStatus;
  }

  public String getRequestStatusString()
  {
    return getStatusString(_requestStatus);
  }

  /**
   * Exactly four codes count as usable data: complete, ready, post-only and offline-but-available.
   * Pending, failed, executing, retry, not-authorized and the other offline states do not.
   */
  public boolean hasValidData()
  {
    boolean hasValid = ( _requestStatus == REQUEST_COMPLETE
                      || _requestStatus == TARGET_READY
                      || _requestStatus == TARGET_POST_ONLY
                      || _requestStatus == TARGET_OFFLINE_AVAIL);

    return hasValid;
  }

  public void setRequestStatus(short requestStatus)
  {
    _requestStatus = requestStatus;
  }

  /**
   * Codes 4000 to 4002 are custom: 4000 means ready and queued, 4001 executing, and 4002 retry.
   * The else-if chain hangs off the 4002 test, so 4000 and 4001 fall into it, match none of its
   * branches and keep the status set above. Negative codes and HTTP 408, 500, 503 and 504 mean
   * offline; 401, 403 and 407 mean not authorized; 200 means complete; 304 means failed. Any other
   * code, for example 404, changes nothing.
   */
  public void setRequestStatusFromHttpRC(int httpRC)
  {
    if ( httpRC == 4000 )  //request queued
    {
       _requestStatus = TARGET_READY;
       _jobQueued = true;
    }
    if ( httpRC == 4001 )  //request executing
    {
    	// The executing, retry and offline branches leave the queued flag as it was, so a queued
    	// job stays queued through them.
    	_requestStatus = REQUEST_EXECUTING;
    }
    if ( httpRC == 4002 )  //request retried
    {
    	_requestStatus = REQUEST_RETRY;
    }
    else if ( httpRC < 0 || httpRC == HttpURLConnection.HTTP_CLIENT_TIMEOUT
         ||  httpRC == HttpURLConnection.HTTP_GATEWAY_TIMEOUT 
         ||  httpRC == HttpURLConnection.HTTP_INTERNAL_ERROR
         ||  httpRC == HttpURLConnection.HTTP_UNAVAILABLE)
    {
      _requestStatus = TARGET_OFFLINE;
    }
    else if ( httpRC == HttpURLConnection.HTTP_UNAUTHORIZED
      ||  httpRC == HttpURLConnection.HTTP_FORBIDDEN
      ||  httpRC == HttpURLConnection.HTTP_PROXY_AUTH)
    {
      _requestStatus = TARGET_NOT_AUTHORIZED;
      _jobQueued = false;
    }
    else if ( httpRC == HttpURLConnection.HTTP_OK )
    {
      _requestStatus = REQUEST_COMPLETE;
      _jobQueued = false;
    }
    else if ( httpRC == HttpURLConnection.HTTP_NOT_MODIFIED )
    {
      _requestStatus = REQUEST_FAILED;
      _jobQueued = false;
    }

  }

  public Object getExtraneousData()
  {
    return _extraneousData;
  }

  public void setExtraneousData(Object object)
  {
    _extraneousData = object;
  }

  public int getPercentComplete()
  {
    return _percentComplete;
  }

  public void setPercentComplete(int i)
  {
    _percentComplete = i;
  }

  /**
   * Formats every stored message through NLS at call time. For example, two appended messages give
   * a two-element array, and none gives an empty array rather than null.
   */
  public String[] getErrorMsgs()
  {
    int size = 0;

    if (null != _errorMsgs)
      size = _errorMsgs.size();

    String[] retval = new String[size];

    if (size > 0)
    {
      for (int cnt = 0; cnt < _errorMsgs.size(); cnt++)
      {
        RequestErrorMessage msg = (RequestErrorMessage) _errorMsgs.get(cnt);

        retval[cnt] = msg.formatMessage();
      }
    }

    return retval;
  }

  /**
   * Returns the live list, or null if nothing was appended. A list passed to setRawErrorMessages
   * must hold only RequestErrorMessage entries, which only this class can create, so it has to
   * come from some container's getRawErrorMessages; any other entry makes getErrorMsgs throw
   * ClassCastException.
   */
  public ArrayList getRawErrorMessages()
  {
    return _errorMsgs;
  }

  public void setRawErrorMessages(ArrayList msgs)
  {
    _errorMsgs = msgs;
  }

  /**
   * Keeps the key and arguments unformatted, so NLS produces the text only when the message is
   * read.
   */
  private static class RequestErrorMessage
  {
    private String _key;
    private Object[] _args;

    RequestErrorMessage(String key, Object[] args)
    {
      _key = key;
      _args = args;
    }

    String formatMessage()
    {
      return NLS.getString(_key, _args);
    }
  }

  public int getDisplayTab()
  {
    return _displayTab;
  }

  public Object getAttribute()
  {
    return _attribute;
  }

  public int getDisplayRow()
  {
    return _displayRow;
  }

  /**
   * The row can be moved after construction, while the tab, attribute and panel key stay fixed.
   */
  public void setDisplayRow(int i)
  {
    _displayRow = i;
  }

  public String getPanelKey()
  {
    return _panelKey;
  }

  /**
   * setRequestStatusFromHttpRC also sets and clears this flag, so a value set here can be
   * overwritten by the next return code.
   */
  public void setJobQueued(boolean jobQueued) { _jobQueued = jobQueued; }
  public boolean isJobQueued() { return _jobQueued; }

  public void setSubmitTime(long submitTime) { _submitTime = submitTime; }
  public long getSubmitTime() { return _submitTime; }

  public void setAttemptTime(long attemptTime) { _attemptTime = attemptTime; }
  public long getAttemptTime() { return _attemptTime; }
  
  /**
   * Bot and pod ids stay null unless the nine-argument constructor or these setters supplied them.
   */
  public String getBotId() { return _bot; }
  public void setBotId(String bot) { _bot = bot; }

  public String getPodId() { return _pod; }
  public void setPodId(String pod) { _pod = pod; }

}
