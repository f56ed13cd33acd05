/*
 * Fetches a client configuration file as raw bytes, either from a local path given to the
 * constructor or over HTTP from the update host. Over HTTP it tries the subdirectory location
 * before the top-level one and downloads the first that answers. Callers read the outcome after
 * run() through isSuccess(), getHttpError() and getBufferArray().
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.TEA;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpError;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.UnresolvedMemo;
import com.calvator.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class IPConfigUpdateRequester extends Requester {

    private File _configFile;
    private HttpError _error;
    private byte[] _buf;
    private static final String _updateTop = "/updates";
    private static final String _updateSubDir = "/botz";
    private static final String _updateFile = "/client-custom.conf";

    public IPConfigUpdateRequester(Host updateHost) {
        super(updateHost);
    }

    public IPConfigUpdateRequester(String configFile) {
        super(null);
        _configFile = new File(configFile);
    }

    @Override
    public void run()  {
        try {
            // With no local path the web route runs, and a read-failure error is recorded only
            // when both probes fail.
            if (_configFile == null) {
                if (webFileExists(_updateSubDir + _updateFile)) {
                    doHttpRequest(_updateSubDir + _updateFile);
                } else if (webFileExists(_updateFile)) {
                    doHttpRequest(_updateFile);
                } else {
                    _error = new HttpError(new UnresolvedMemo("upgrades.readURLContentFailed"));
                }
            } else {
                doFileRequest();
            }
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            // An I/O failure is recorded in the inherited problem field, not in _error, so
            // getHttpError() does not report it.
            problem = ioe;
        }
    }

    public HttpError getHttpError() {
        return _error;
    }

    public boolean isSuccess() {
        // Success needs all three: a filled buffer, no recorded error and a return code of 200.
        // The file route sets that code itself before it reads.
        if (_buf == null || _error != null) return false;
        return getURLReturnCode() == 200;
    }

    public byte[] getBufferArray() {
        byte[] result = null;
        try {
            result = _buf;
        }
        catch (Exception e) {
            result = null;
        }
        return result;
    }

    private void doFileRequest() throws IOException {
        // The code is set to 200 even when the file is missing, so it is the missing-file error
        // recorded below that makes isSuccess() false.
        setURLReturnCode(200);
        if (!_configFile.exists()) {
            Object [] msgArgs = { _configFile.getAbsolutePath() };
            _error = new HttpError(new UnresolvedMemo("config.ip.update.wizard.nofile", msgArgs));
            return;
        }

        _buf = FileUtils.readRawContents(_configFile);
    }
    
    /**
     * Probes a path with a 15-second timeout. A 404, a missing response stream or any exception
     * counts as absent, and any other response counts as present. The probe's result is closed in
     * every case.
     */
    private boolean webFileExists(String path) {
    	boolean success = true;
		HttpResult result = null;
		try {
			HttpHints hints = new HttpHints(createURL(path));
			hints.setTimeout(15000);
			result = Http.execute(hints);
			if(result.getURLReturnCode()==404) {
				success = false;
			}
			InputStream in = result.getInputStream();
			if(in==null)
				success = false;
		}
		catch (Exception e) {
			success = false;
		} finally {
            if (result != null) result.close();
        }
		return success;
	}

    private void doHttpRequest(String path) throws IOException {
        HttpResult result = null;
        try {
            result = doRequest(path);

            if (result.isSuccess()) {
                // The body is streamed to a temporary file in 1 KB chunks and then read back
                // whole. A result that is not a success leaves the buffer null.
                File tmpfile = File.createTempFile("tmp", "conf");
                InputStream in = result.getInputStream();
                byte tempBuff[] = new byte[1024];
                int bytesRead;
                FileOutputStream output = new FileOutputStream(tmpfile);
                while((bytesRead = in.read(tempBuff,0,1024)) > 0)
                    output.write(tempBuff,0,bytesRead);
                in.close();
                output.flush();
                output.close();

                _buf = FileUtils.readRawContents(tmpfile);
                tmpfile.deleteOnExit();
            }
        } finally {
            if (result != null) result.close();
        }
    }

    private byte[] decrypt(byte [] buf) throws Exception {
        String bigInt = "YOUR_HEX_KEY_HERE";
        byte[] key = new BigInteger(bigInt, 16).toByteArray();
        TEA tea = new TEA(key);
        int bin[] = tea.hexToBin(new String(buf, 0, buf.length-1));
        return tea.decode(bin);


    }
}
