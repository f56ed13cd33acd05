/*
 * Wraps one NbSNMPScanDDF as a table row. The constructor parses the DDF's XML with a
 * DDFScannerContentHandler and copies the name, version, removability and DDF id from the
 * resulting ScanDDF into public fields. setStatus turns one of the three STATUS codes into a
 * localized label. If parsing throws, the stack trace is printed and those fields stay null, and
 * the panel's isValidRow then rejects the row.
 */
package com.calvator.plugins.crawlers;

import com.apc.isxc.util.XmlUtils;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbSNMPScanDDF;

import java.io.IOException;

import org.xml.sax.SAXException;

class  ScanDDFTableRow
{
    public static final int STATUS_NEW = 0;
    public static final int STATUS_INSTALLED = 1;
    public static final int STATUS_UPDATED = 2;

    public String name;
    public String version;
    public String status;
    public Boolean canRemove;
    public NbSNMPScanDDF nbScanDDF;
    public String ddfid;
    public ScanDDF scanDDF;

    /**
     * Each row gets its own handler, so getScanDDF returns only this row's parse result.
     */
    private DDFScannerContentHandler handler = new DDFScannerContentHandler();

    public ScanDDFTableRow(NbSNMPScanDDF scanDDF)
    {
        nbScanDDF = scanDDF;
        try {
                XmlUtils.parse(scanDDF.getXML(), handler);
                this.scanDDF = handler.getScanDDF();
                name = this.scanDDF.getName();
                // canRemove stays null if parsing failed; the panel reads it when a row is
                // selected.
                canRemove = this.scanDDF.getCanRemove();
                version = this.scanDDF.getVersion();
                ddfid = this.scanDDF.getDDFId();
          } catch (IOException e) {
                e.printStackTrace();
          } catch (SAXException e) {
                e.printStackTrace();
          }
    }

    public void setStatus(int status)
    {
        // A code outside 0 to 2 matches no case and leaves status unchanged, which is null on a
        // new row.
        switch(status)
        {
            case ScanDDFTableRow.STATUS_NEW:
                this.status = NLS.getString("config.crawlers.ddf.new");
                break;
            case STATUS_INSTALLED:
                this.status = NLS.getString("config.crawlers.ddf.installed");
                break;
            case STATUS_UPDATED:
                this.status = NLS.getString("config.crawlers.ddf.updated");
                break;
        }
    }

    public ScanDDFTableRow(NbSNMPScanDDF scanDDF, int status)
    {
        // Parsing runs first, so the status label is set even when parsing failed.
        this(scanDDF);
        setStatus(status);
    }
}
