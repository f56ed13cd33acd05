package com.calvator.model.export;

/**
 * The connection settings an export is sent with: the remote server, its port and the account.
 */
public interface GetExportTransportConfig
{
    public String getServer();

    /**
     * A plain int; nothing in this contract limits the port range.
     */
    public int getPort();

    public String getUserName();

    public String getPassWord();
}
