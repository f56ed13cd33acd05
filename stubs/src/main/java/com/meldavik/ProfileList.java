/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: the configured analytics
 * profiles (VideoAnalytics service), serialized as a bean with one element per profile.
 */
package com.meldavik;

public class ProfileList implements java.io.Serializable
{
    private ProfileSummary[] profile;

    public ProfileList()
    {
    }

    public ProfileSummary[] getProfile()
    {
        return profile;
    }

    public void setProfile(ProfileSummary[] profile)
    {
        this.profile = profile;
    }

    public ProfileSummary getProfile(int i)
    {
        return profile[i];
    }

    public void setProfile(int i, ProfileSummary value)
    {
        profile[i] = value;
    }
}
