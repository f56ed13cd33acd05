package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpError;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.UnresolvedMemo;
import com.calvator.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Gets the zip of custom OID definitions (holding oids.properties), from the update host or
 * from a local file, and keeps its raw bytes.
 */
public class OIDUpdateRequester extends Requester
{
  /**
   * The update path is this subdirectory followed by _updateFile; run falls back to _updateFile
   * alone at the root.
   */
  private final static String _updateSubDir = "/isxc/legacy";
  private final static String _updateFile = "/oids.zip";

  private File _oidFile;
  private HttpError _error;
  private byte[] _buf;

  public OIDUpdateRequester(Host updateHost)
  {
    super(updateHost);
  }

  /**
   * @param oidFile the local zip file to read.
   */
  public OIDUpdateRequester(String oidFile)
  {
    super(null);
    _oidFile = new File(oidFile);
  }

  /**
   * The update host is asked in the subdirectory first, then at its root.
   */
  public void run()
  {
    try
    {
      if (_oidFile == null)
      {
        // The root is tried only when the first request fails with 404; any other failure stops
        // here and keeps its code.
        if (!download(_updateSubDir + _updateFile) && getURLReturnCode() == 404)
          download(_updateFile);
      }
      else
      {
        // A local read counts as a 200 reply.
        setURLReturnCode(200);
        if (!_oidFile.exists())
          _error = new HttpError(new UnresolvedMemo("config.crawlers.oid.wizard.nofile",
                                                    new Object[] {_oidFile.getAbsolutePath()}));
        else
          _buf = FileUtils.readRawContents(_oidFile);
      }
    }
    catch (IOException e)
    {
      // run declares no checked exceptions, so the I/O error is stored in problem instead of being
      // thrown.
      problem = e;
    }
  }

  /**
   * Returns true when a buffer is held after this call; a null result records the code -2.
   */
  private boolean download(String page) throws IOException
  {
    HttpResult result = doRequest(page);
    // The code of this reply, not of an earlier one
    setURLReturnCode((result != null) ? result.getURLReturnCode() : -2);
    try
    {
      if (result != null && result.isSuccess())
        _buf = result.getResult();
      return _buf != null;
    }
    finally
    {
      // The result is closed even when reading it throws.
      if (result != null) result.close();
    }
  }

  public HttpError getHttpError()
  {
    // The missing-file error takes precedence over any error kept by the base class.
    return (_error != null) ? _error : super.getHttpError();
  }

  public boolean isSuccess()
  {
    // A missing local file still sets the code to 200, so the _error check is what makes that case
    // fail.
    return _buf != null && _error == null && getURLReturnCode() == 200;
  }

  public byte[] getBufferArray()
  {
    return _buf;
  }
}
