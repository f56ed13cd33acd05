/*
 * Base record for connecting to a remote resource: server, port, user name, password and a
 * used-for tag, each in a named slot. Subclasses add their own slots and replace the class path
 * set here, and getType maps the runtime subclass to a display name. The password passes through
 * TEA.hideMe before it is stored and through TEA.showMe when read. Callers therefore pass and
 * receive the same text, while the slot holds the hideMe output.
 */
package com.calvator.model.remoteresource;

import com.apc.isxc.util.TEA;
import com.apc.varlib.VarUtils;
import com.apc.varlib.impl.LabeledPersistentImpl;

public class RemoteResourceConfig extends LabeledPersistentImpl {
    public static final String CLASS_PATH = "/nbRemoteResourceConfig";

    public static final String SLOT_SERVER = "server";
    public static final String SLOT_USERNAME = "username";
    public static final String SLOT_PASSWORD = "password";
    public static final String SLOT_PORT = "port";
    public static final String SLOT_USEDFOR = "used_for";

    /**
     * Every instance starts with the id pattern nbRemoteResource_* and an unsigned 32-bit zero as
     * its value. The subclass constructors run after this and change only the class path.
     */
    public RemoteResourceConfig() {
        setClassPath(CLASS_PATH);
        setId("nbRemoteResource_*");
        setValue(VarUtils.makeUInt32(0L));
    }

    public String getUsedFor() {
        return getString(SLOT_USEDFOR);
    }
    public String getServer() {
        return getString(SLOT_SERVER);
    }
    public String getUserName() {
        return getString(SLOT_USERNAME);
    }
    public String getPassword() {
        return TEA.showMe(getString(SLOT_PASSWORD));
    }
    /**
     * The checks run in order and the first match wins. The base class itself,
     * FilesystemRemoteResourceConfig and any unlisted subclass all give "unknown".
     */
    public String getType()
    {
      if(this instanceof FtpRemoteResourceConfig)
        return "FTP";
      if(this instanceof SmbRemoteResourceConfig)
        return "Windows";
      if(this instanceof SmtpRemoteResourceConfig)
        return "SMTP";
      if(this instanceof HttpRemoteResourceConfig)
        return "HTTP";
      if(this instanceof NfsRemoteResourceConfig)
        return "NFS";
      if(this instanceof EmailRemoteResourceConfig)
        return "E-Mail";

      return "unknown";
    }
    /**
     * The port is kept as a signed 32-bit value written through putInt32.
     */
    public int getPort() {
        return getInt(SLOT_PORT);
    }
    public void setUsedFor(String usedfor) {
      putString(SLOT_USEDFOR, usedfor);
    }
    public void setServer(String server) {
      putString(SLOT_SERVER, server);
    }
    public void setUserName(String userName) {
      putString(SLOT_USERNAME, userName);
    }
    public void setPassword(String password) {
      putString(SLOT_PASSWORD, TEA.hideMe(password));
    }
    public void setPort(int port) {
      putInt32(SLOT_PORT, port);
    }
    /**
     * Leaves out the password; NfsRemoteResourceConfig repeats these fields and appends its own.
     */
    public String toString() {
        StringBuffer data = new StringBuffer();
        
        data.append("id = ");
        data.append(getId());
        data.append("; server = ");
        data.append(getServer());
        data.append("; port = ");
        data.append(getPort());
        data.append("; username = ");
        data.append(getUserName());
        data.append("; usedfor = ");
        data.append(getUsedFor());

        return data.toString();
    }
}
