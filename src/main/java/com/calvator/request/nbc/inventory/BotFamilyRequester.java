/*
 * Requests the bot families the server knows, optionally limited to chosen device groups. Callers
 * add groups before the request is built. decorateHttpHints then turns each group's id into a
 * repeated nbDeviceGroupID parameter, and handleXmlResult deserializes the returned collection for
 * getFamilies.
 */
package com.calvator.request.nbc.inventory;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.BotFamily;
import com.apc.varlib.model.devices.DeviceGroup;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Get a list of bot families
 */
public class BotFamilyRequester extends AbstractXmlServerRequester
{

    /**
     * Created lazily by addDeviceGroup; while it is null, no group parameter is sent. Duplicates
     * are kept, so adding the same group twice sends its id twice.
     */
    private Collection<String> _deviceGroupIds;
    private Collection<BotFamily> _families;

    public BotFamilyRequester(Host host)
    {
        super(host, "/nbc/compress/inventory/family");
    }

    public void addDeviceGroup(DeviceGroup group)
    {
        if (_deviceGroupIds == null)
        {
            _deviceGroupIds = new ArrayList<String>();
        }
        _deviceGroupIds.add(group.getId());
    }

    public void addDeviceGroups(Collection<DeviceGroup> groups)
    {
        for (DeviceGroup group : groups)
        {
            addDeviceGroup(group);
        }
    }

    public Collection<BotFamily> getFamilies()
    {
        return _families;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        hints = super.decorateHttpHints(hints);
        if (_deviceGroupIds != null)
        {
            // One parameter per stored id, all with the same name; for example, two added groups
            // give two nbDeviceGroupID parameters.
            for (String id : _deviceGroupIds)
            {
                hints.addParameter("nbDeviceGroupID", id);
            }
        }
        return hints;
    }

    @Override
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        // Only the Collection type is checked at runtime by this cast; a wrong element type shows
        // up later, when the families are used.
        _families = (Collection<BotFamily>)input.readObject();
    }
}
