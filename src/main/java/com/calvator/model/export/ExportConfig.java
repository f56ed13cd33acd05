/*
 * Persists an export configuration whose own value is a UINT32 of 0 and which stores a remote
 * resource id in a slot, while server, port, credentials and label are read from and written to an
 * attached RemoteResourceConfig object. setRemoteResource must be called before any of those
 * delegating methods, since each dereferences the field directly.
 */
package com.calvator.model.export;

import com.apc.varlib.VarUtils;
import com.apc.varlib.impl.LabeledPersistentImpl;
import com.calvator.model.remoteresource.RemoteResourceConfig;

public abstract class ExportConfig extends LabeledPersistentImpl implements GetExportTransportConfig
{
    public static final String CLASS_PATH = "/nbExportConfig";
    public static final String SLOT_RESOURCEID = "remoteResourceId";

    /**
     * Held only in memory: setRemoteResourceID does not change this field, and setRemoteResource
     * does not change the stored id, so callers keep the two in step.
     */
    protected RemoteResourceConfig remoteResource;

    public ExportConfig()
    {
        setClassPath(CLASS_PATH);
        setId("nbExportConfig_*");
        setValue(VarUtils.makeUInt32(0));
    }

    public String getServer()
    {
        return remoteResource.getServer();
    }

    public int getPort() {
        return remoteResource.getPort();
    }

    public String getUserName()
    {
        return remoteResource.getUserName();
    }

    public String getPassWord() {
        return remoteResource.getPassword();
    }

    public RemoteResourceConfig getRemoteResource()
    {
        return remoteResource;
    }

    public void setRemoteResource(RemoteResourceConfig remoteResourceConfig)
    {
        remoteResource = remoteResourceConfig;
    }

    public String getRemoteResourceID() {
        return getString(SLOT_RESOURCEID);
    }

    public void setRemoteResourceID(String remoteResourceId) {
        putString(SLOT_RESOURCEID, remoteResourceId);
    }

    /**
     * The label belongs to the attached remote resource, so setting it here changes that object
     * for every holder of it.
     */
    @Override
    public String getLabel()
    {
        return remoteResource.getLabel();
    }

    @Override
    public void setLabel(String label)
    {
        remoteResource.setLabel(label);
    }
}
