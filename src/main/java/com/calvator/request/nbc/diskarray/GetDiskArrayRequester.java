package com.calvator.request.nbc.diskarray;

import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

/**
 * Gets the state of the server's disk array and of each of its disks.
 */
public class GetDiskArrayRequester extends AbstractXmlServerRequester
{
    private String state;
    private Map<String, String> disks;

    public GetDiskArrayRequester()
    {
        super("/nbc/compress/diskarray/get");
    }

    @Override
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        // The overall state comes first, then the disk map. The map cast is unchecked, so a map
        // holding other types fails only when its entries are used.
        state = (String) input.readObject();
        disks = (Map<String, String>) input.readObject();
    }

    public String getState()
    {
        return state;
    }

    /** @return each disk's state, by disk name, in the server's order */
    public Map<String, String> getDisks()
    {
        return disks;
    }
}
