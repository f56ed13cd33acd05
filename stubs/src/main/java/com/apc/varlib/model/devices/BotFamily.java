// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// BotFamily, an appliance with its enclosures.
package com.apc.varlib.model.devices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BotFamily implements Serializable
{
    private Bot _bot;
    private List<Pod> _pods = new ArrayList<Pod>();

    public BotFamily(Bot bot)
    {
        _bot = bot;
    }

    public Bot getBot()
    {
        return _bot;
    }

    public void setBot(Bot bot)
    {
        _bot = bot;
    }

    /** @return the family's own list of pods */
    public List<Pod> getPods()
    {
        return _pods;
    }

    public void add(Pod pod)
    {
        _pods.add(pod);
    }

    public void remove(Pod pod)
    {
        _pods.remove(pod);
    }

    /** @return the pod whose variable id on the appliance is varId, or null */
    public Pod getPodByVarId(String varId)
    {
        for (Pod pod : _pods)
        {
            if (varId.equals(pod.getVarId()))
            {
                return pod;
            }
        }
        return null;
    }

    /** @return the appliance's base enclosure, or null */
    public Pod getBasePod()
    {
        for (Pod pod : _pods)
        {
            if (pod.isBase())
            {
                return pod;
            }
        }
        return null;
    }
}
