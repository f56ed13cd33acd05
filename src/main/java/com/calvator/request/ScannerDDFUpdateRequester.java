/*
 * Fetches scanner definition files either from an update host over HTTP or from a local file, and
 * turns them into an array of NbSNMPScanDDF objects. run picks the source. With no local file set,
 * it probes two web paths in order and downloads the first one that answers. Otherwise it reads
 * the local file, as a single definition if its name ends in ".xml" and as a zip archive if not.
 * The outcome is kept in fields read afterwards through getScanDDFs, getHttpError and isSuccess,
 * so run must finish before those are consulted.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpError;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.UnresolvedMemo;
import com.calvator.parser.variable.NbSNMPScanDDF;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ScannerDDFUpdateRequester extends Requester {

    /**
     * Parsed definitions. This stays null until a download or file read completes, and isSuccess
     * treats null as failure.
     */
    private NbSNMPScanDDF[] _scanDDFs;
    /**
     * Local source, non-null only when the path constructor was used; run checks this to choose
     * between reading a file and using HTTP.
     */
    private File _zipFile;
    /**
     * Set when neither web path exists or the local file is missing; any non-null value makes
     * isSuccess return false.
     */
    private HttpError _error;

    private static final String _updateSubDir = "/botz";
    private static final String _updateFile = "/scanners_ddfs.zip";

    public ScannerDDFUpdateRequester(Host updateHost) {
        super(updateHost);
    }

    public ScannerDDFUpdateRequester(String zipFile) {
        super(null);
        _zipFile = new File(zipFile);
    }

    public void run() {
        try {
            if (_zipFile==null) {
                // The path "/botz/scanners_ddfs.zip" is probed first, then the root
                // "/scanners_ddfs.zip". Each probe is a separate request made before the real
                // download.
                if (webFileExists(_updateSubDir+_updateFile)) {
                    doHttpRequest(_updateSubDir+_updateFile);
                } else if (webFileExists(_updateFile)) {
                    doHttpRequest(_updateFile);
                } else {
                    _error = new HttpError(new UnresolvedMemo("upgrades.readURLContentFailed"));
                }
            } else {
                doFileRequest();
            }
        } catch (IOException e) {
            e.printStackTrace();
            problem = e;
        }
    }

    public NbSNMPScanDDF[] getScanDDFs() {
        return _scanDDFs;
    }

    public HttpError getHttpError() {
        return _error;
    }

    /**
     * Success needs all three conditions: definitions parsed, no recorded error, and a return code
     * of 200. For a local file, doFileRequest sets that code itself.
     */
    public boolean isSuccess() {
        if ((_scanDDFs!=null) && (_error==null) ) {
            return getURLReturnCode()==HttpURLConnection.HTTP_OK;
        }
        return false;
    }

    private void doFileRequest() throws IOException {
        // The code is set to 200 before anything else, because a local read has no HTTP status and
        // isSuccess would otherwise fail.
        setURLReturnCode(HttpURLConnection.HTTP_OK);
        if (!_zipFile.exists()) {
            Object[] msgArgs = {_zipFile.getAbsolutePath()};
            _error = new HttpError(new UnresolvedMemo("request.scanners.notExist", msgArgs));
            return;
        }
        String directory = _zipFile.getParent();
        directory = (directory==null?"":directory);

        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(_zipFile));
            // The file name alone decides the format: "defs.xml" is parsed as one definition, and
            // any other name is parsed as a zip archive.
            if (_zipFile.getName().endsWith(".xml")) {
                _scanDDFs = parseXMLFile(in, _zipFile.getName());
            } else {
                _scanDDFs = parseZipFile(in);
            }
        } finally {
            if (in!=null) {
                in.close();
            }
        }
    }

    /**
     * Returns false on a 404, on a null body stream, or on any exception, including a timeout
     * after 15000 ms. Any other status that comes with a body, such as 500, counts as existing.
     * The result is closed in the finally block either way.
     */
    private boolean webFileExists(String path) {
        boolean success = true;
        HttpResult result = null;
        try {
            HttpHints hints = new HttpHints(createURL(path));
            hints.setTimeout(15000);
            result = Http.execute(hints);
            if (result.getURLReturnCode()==HttpURLConnection.HTTP_NOT_FOUND) {
                success = false;
            }
            InputStream in = result.getInputStream();
            if (in==null) {
                success = false;
            }
        } catch (Exception e) {
            success = false;
        } finally {
            if (result!=null) {
                result.close();
            }
        }
        return success;
    }

    private void doHttpRequest(String path) throws IOException {
        HttpResult result = null;
        try {
            result = doRequest(path);
            // If the request fails, _scanDDFs stays null and no _error is set; isSuccess then
            // returns false through its null check.
            if (result.isSuccess()) {
                _scanDDFs = parseZipFile(result.getInputStream());
            }
        } finally {
            if (result!=null) {
                result.close();
            }
        }
    }


    /**
     * Parse a single xml file.
     */
    private NbSNMPScanDDF[] parseXMLFile(InputStream in, String fileName) throws IOException {
        BufferedReader entryIn = null;
        ArrayList scanDDFs = new ArrayList();
        entryIn = new BufferedReader(new InputStreamReader(in));
        // A failed parse still produces a one-element array, whose only element is null.
        scanDDFs.add(parseDDFFile(entryIn, false, fileName));
        return (NbSNMPScanDDF[])scanDDFs.toArray(new NbSNMPScanDDF[scanDDFs.size()]);
    }

    /**
     * Parse a zip file containing updates.
     */
    private NbSNMPScanDDF[] parseZipFile(InputStream in) throws IOException {
        BufferedReader entryIn = null;
        ZipInputStream zip = null;
        ZipEntry entry = null;
        ArrayList scanDDFs = new ArrayList();
        String name = null;
        try {
            zip = new ZipInputStream(in);
            while ((entry=zip.getNextEntry())!=null) {
                // A new reader wraps the zip stream for each entry. Reading to the end stops at
                // the end of the current entry, so getNextEntry can move on. The reader is not
                // closed, because closing it would also close the zip stream.
                entryIn = new BufferedReader(new InputStreamReader(zip));
                name = entry.getName();
                // Only entries ending in ".xml" are parsed; all other entries, including directory
                // entries that end in "/", are skipped.
                if (name.endsWith(".xml")) {
                    // The path prefix is dropped, so "ddfs/abc.xml" is stored under the name
                    // "abc.xml".
                    int slash = name.lastIndexOf('/');
                    if (slash!=-1 && slash<name.length()-1) {
                        name = name.substring(slash+1);
                    }
                    // A null from parseDDFFile is added as it is, so the returned array can hold
                    // null elements for entries that failed to parse.
                    scanDDFs.add(parseDDFFile(entryIn, false, name));
                }
            }
        } finally {
            if (zip!=null) {
                zip.close();
            }
        }
        return (NbSNMPScanDDF[])scanDDFs.toArray(new NbSNMPScanDDF[scanDDFs.size()]);
    }

    /**
     * Create a NbSNMPScanDDF object parsed from an xml file
     */
    private NbSNMPScanDDF parseDDFFile(BufferedReader in, boolean close, String fileName) throws IOException {
        try {
            StringBuffer sbRead = new StringBuffer();
            // Reads one char at a time until -1, which marks the end of the stream or the end of
            // the current zip entry.
            int nChar = in.read();
            while (nChar > -1) {
                sbRead.append((char) nChar);
                nChar = in.read();
            }

            // Removes the text from the first "<?" through the first "?>", such as an XML
            // declaration, before the text reaches NbSNMPScanDDF. If "?>" comes before "<?", for
            // example start 10 and end 3, the check 10 < 5 fails and nothing is removed.
            int start = sbRead.indexOf("<?");
            if (start!=-1) {
                int end = sbRead.indexOf("?>");
                if (end!=-1 && start < end+2) {
                    sbRead.replace(start, end+2, "");
                }
            }

            return new NbSNMPScanDDF(sbRead.toString(), fileName);
        } catch (IOException ioe) {
            return null;
        } catch (Exception ex) {
            return null;
        } finally {
            // Both callers in this class pass false, because the stream underneath is closed by
            // the method that opened it.
            if (close) {
                in.close();
            }
        }
    }

}
