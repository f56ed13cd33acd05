/*
 * FTP periodic report whose settings are indexed per destination. Each key is a prefix plus the
 * number passed in, so one struct can hold several hosts, paths, file names, user ids, passwords
 * and locales. Each getter/setter pair shares a prefix. Passwords are wrapped as PasswordType, and
 * a missing one reads back as null. The index is not range-checked.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.PasswordType;

public class NbPeriodicReportFTP
    extends NbPeriodicReport
{
    /**
     * Every prefix ends with an underscore, and the index is appended as decimal text. For
     * example, num 2 gives "hostname_2", and num 0 gives "path_0".
     */
    private static final String FIELD_HOSTNAME = "hostname_";
    private static final String FIELD_LOCALE = "locale_";
    private static final String FIELD_FNAME = "fname_";
    private static final String FIELD_PASSWORD = "password_";
    private static final String FIELD_PATH = "path_";
    private static final String FIELD_USERID = "userid_";
    
    //-----------------------------------------------------------------------
    //
    //  CTOR
    //
    //-----------------------------------------------------------------------
    
    public NbPeriodicReportFTP(NbPeriodicReport report)
    {
        // Gets only the base copy behaviour: an empty struct and the copied label. No indexed
        // fields exist until a setter writes one.
        super(report);
    } 
    
    protected NbPeriodicReportFTP()
    {
        super();
    }
    
    //-----------------------------------------------------------------------
    
    public String getHostName(int num)
    {
        return getStruct().getStringValue(FIELD_HOSTNAME+num);
    }
    
    public void setHostName(int num, String v)
    {
        getStruct().setString(FIELD_HOSTNAME+num, v);
    }
    
    //-----------------------------------------------------------------------
    
    public String getLocale(int num)
    {
        return getStruct().getStringValue(FIELD_LOCALE+num);
    }
    
    public void setLocale(int num, String v)
    {
        getStruct().setString(FIELD_LOCALE+num, v);
    }
    
    //-----------------------------------------------------------------------
    
    public String getPath(int num)
    {
        return getStruct().getStringValue(FIELD_PATH+num);
    }
    
    public void setPath(int num, String v)
    {
        getStruct().setString(FIELD_PATH+num, v);
    }
    
    //-----------------------------------------------------------------------
    
    public String getFileName(int num)
    {
        return getStruct().getStringValue(FIELD_FNAME+num);
    }
    
    public void setFileName(int num, String v)
    {
        getStruct().setString(FIELD_FNAME+num, v);
    }
    
    //-----------------------------------------------------------------------
    
    public String getUserId(int num)
    {
        return getStruct().getStringValue(FIELD_USERID+num);
    }
    
    public void setUserId(int num, String v)
    {
        getStruct().setString(FIELD_USERID+num, v);
    }
    
    //-----------------------------------------------------------------------
    
    public char[] getPassword(int num)
    {
        // The cast assumes that a value under this key, when present, is a PasswordType.
        PasswordType password = 
            (PasswordType)getStruct().get(FIELD_PASSWORD+num);
        if (password == null)
        {
            // No entry for this index means no password is set.
            return null;
        }
        else
        {
            return password.getValue();
        }
    }
    
    public void setPassword(int num, char[] password)
    {
        // The chars are wrapped in a PasswordType, so they stay separate from the plain string
        // fields.
        getStruct().put(FIELD_PASSWORD+num, new PasswordType(password));
    }
    
    //-----------------------------------------------------------------------
}
