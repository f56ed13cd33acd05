/*
 * Fetches a device's configuration backup over HTTP and keeps the bytes in memory. run requests
 * /backup.cfg, either through the inherited doRequest for a server or by posting the password
 * straight to the device. httpComplete then copies the response body into backupData and sets the
 * success flag. cloneRequester copies the password onto a requester for another host, and
 * isSuccess reports the flag that httpComplete sets.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpListener;
import com.calvator.net.url.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public class BotzBackupWriteRequester extends MassConfigWriteRequester implements
    HttpListener
{

    private String password;
    /**
     * Stays false until httpComplete has read a full successful body; an IOException partway
     * through the read leaves it false.
     */
    private boolean wasSuccess = false;
    /**
     * Null until a successful download; getBackupData returns this array itself.
     */
    private byte[] backupData;

    public BotzBackupWriteRequester(Host host)
    {
        super(host);
        password = "";
        backupData = null;
    }

    public MassConfigWriteRequester cloneRequester(Host host)
    {
        BotzBackupWriteRequester retval;
        retval = new BotzBackupWriteRequester(host);
        // Only the password carries over, so the clone starts with no backup data and no success.
        retval.setPassword(password);
        return retval;
    }

    public void run()
    {
        if (isServer())
        {
            try
            {
                // On the server path, the password goes to the inherited doRequest along with the
                // backup path.
                doRequest(false, "/backup.cfg", password, false);
            }
            catch (MalformedURLException exc)
            {
            }
        }
        else
        {
            Host host = getHost();
            URL url = null;
            try
            {
                url = host.createURL("/backup.cfg");
                HttpHints hints = new HttpHints(url);
                // The password is sent as the POST parameter pwd.
                hints.setMode(HttpHints.POST_MODE);
                hints.addParameter("pwd", password);

                Logger.getLogger(getClass()).debug("doing Http.execute");

                // The result of the call is passed to httpComplete directly on this same thread.
                httpComplete(Http.execute(hints));
                Logger.getLogger(getClass()).debug("http execute complete");
                // Set after httpComplete returns, so this value replaces any return code that
                // httpComplete recorded for a failed result.
                setURLReturnCode(200);
            }
            catch (MalformedURLException exc)
            { /* Ignore */
            }
        }
    }

    public void httpComplete(HttpResult result)
    {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try
        {
            Logger.getLogger(getClass()).debug("handling httpComplete");
            if (result.isSuccess())
            {
                // Copies the body in 8 KB chunks until read returns -1 at end of stream.
                byte[] buf = new byte[8 * 1024];
                int num = 0;

                in = result.getInputStream();
                out = new ByteArrayOutputStream();

                while ((num = in.read(buf)) != -1)
                {
                    out.write(buf, 0, num);
                }
                out.flush();
                out.close();
                backupData = out.toByteArray();

                // Clearing the reference stops the finally block from closing the already-closed
                // stream a second time.
                out = null;
                wasSuccess = true;
            }
            else
            {
                // On failure the response's return code is kept and backupData is left unchanged.
                setURLReturnCode(result.getURLReturnCode());
                wasSuccess = false;
            }
            Logger.getLogger(getClass()).debug("httpComplete complete");
        }
        catch (IOException exc)
        {
            /* ignore */
        }
        finally
        {
            try
            {
                if (out != null)
                    out.close();
            }
            catch (IOException exc)
            {
                /* ignore */
            }
        }
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public byte[] getBackupData()
    {
        return backupData;
    }

    public boolean isSuccess()
    {
        return wasSuccess;
    }

    public void setLoginUserPass(String userid, String pass)
    {

    }

}
