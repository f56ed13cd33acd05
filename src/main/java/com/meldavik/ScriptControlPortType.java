/*
 * Declares the remote operations a client can call on the script-control service: starting,
 * ending, cancelling, deleting, listing, running, halting, uploading and downloading scripts,
 * setting an owner and querying activity. Every method throws RemoteException, so any call can
 * fail in transport.
 */
package com.meldavik;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

/**
 * Extends Remote so that implementing stubs can be returned as java.rmi.Remote by the locator's
 * getPort methods.
 */
public interface ScriptControlPortType extends Remote {

    public void beginScript(String name) throws RemoteException;

    public void endScript(String name) throws RemoteException;

    public void cancelScript(String name) throws RemoteException;

    public void deleteScript(String key) throws RemoteException;

    public ScriptList queryScripts(ScriptQuery query) throws RemoteException;

    public int executeScript(String name) throws RemoteException;

    public void haltScript(String name, Integer force) throws RemoteException;

    public int uploadScript(String name, String path, String category, int version, int enable) throws RemoteException;

    /**
     * Downloads a script; the script data and priority are returned through the holders.
     */
    public void downloadScript(String name, StringHolder data, IntHolder priority) throws RemoteException;

    /**
     * Sets the script owner.
     */
    public void setScriptOwner(String name, int owner) throws RemoteException;

    /**
     * Query Script activity.
     */
    public ScriptActionList queryActions(ScriptActionList actions) throws RemoteException;
}
