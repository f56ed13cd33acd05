/*
 * Table model that shows one SSLCertificate per row: subject common name, organization, issue date
 * and expiry date. Column headers are localized through NLS, and the two dates use a medium-length
 * date format.
 */
package com.calvator.ssl;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBTableModel;

import java.text.DateFormat;

public class CertificateTableModel extends NBTableModel {
    private DateFormat format;

    public CertificateTableModel() {
        super(new String[] {NLS.tr("Subject"), NLS.tr("Organization"),
                NLS.tr("Issue Date"), NLS.tr("Expires")});

        // The format comes from the default locale, so a date prints as a locale-specific medium
        // date without a time part.
        format = DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        SSLCertificate cert = (SSLCertificate) get(rowIndex);

        switch (columnIndex) {
        case 0:
            return cert.getIssuedTo().getCommonName();
        case 1:
            return cert.getIssuedTo().getOrganization();
        case 2:
            return format.format(cert.getIssuedOn());
        case 3:
            return format.format(cert.getExpires());
        // Any column index outside 0 to 3 gives null rather than throwing an exception.
        default:
            return null;
        }
    }
}
