package com.meldavik;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote service interface for video analytics profiles and behaviors, where profiles are
 * addressed by int id and behaviors by name.
 */
public interface VideoAnalyticsPortType extends Remote {

    /**
     * Gets the behavior availability for all behaviors for a given profileId.
     * The list will indicate which behaviors are available and which are not.
     */
    public AvailabilityList getBehaviorAvailability(int profileId) throws RemoteException;

    /**
     * Gets the behaviors availability list for a given set of behaviors.  For
     * each behavior, it will indicate if that behavior is available or not.
     */
    public AvailabilityList getBehaviorAvailability2(BehaviorIdList ids) throws RemoteException;

    /**
     * Executes a profile.
     */
    public void executeProfile(int profileId) throws RemoteException;

    /**
     * Returns the id of the currently active profile.
     */
    public int getActiveProfile() throws RemoteException;

    /**
     * Returns the list of the configured profiles.
     */
    public ProfileList getProfileList() throws RemoteException;

    /**
     * Stops the given profile.
     */
    public void stopProfile(int profileId) throws RemoteException;

    /**
     * Sends a numeric command to the analytics algorithm; valid values are defined by the remote
     * service.
     */
    public void algorithmControl(int command) throws RemoteException;

    /**
     * Deletes the profiles behavior configuration
     */
    public void deleteProfileBehavior(int profileId, String behavior) throws RemoteException;

    /**
     * Returns the default behavior configuration for the given behavior type.
     */
    public String getDefaultConfiguration(String behaviorType) throws RemoteException;

    /**
     * Returns the Default Scene the Video Analytics Algorithm will use when a
     * profile is executed.
     */
    public String getDefaultScene() throws RemoteException;

    /**
     * returns the profiles behavior configuration for a given behavior
     */
    public String getProfileBehavior(int profileId, String behavior) throws RemoteException;

    /**
     * Assigns a behavior configuration to a profile.
     */
    public void setProfileBehavior(int profileId, String behavior, String configuration) throws RemoteException;

    /**
     * gets the profile scene file name
     */
    public String getProfileScene(int id) throws RemoteException;

    /**
     * Creates a new profile. If successful, returns the ProfileId of the new profile
     */
    public int createProfile(String profileName) throws RemoteException;

    /**
     * Deletes the profile with the given profileId
     */
    public void deleteProfile(int profileId) throws RemoteException;

    /**
     * Sets the scene to be used with a profile.
     */
    public void setProfileScene(int profileId, String filename) throws RemoteException;
}
