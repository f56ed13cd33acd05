package com.calvator.parser.variable;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.apc.isxc.util.IPAddress;
import com.calvator.parser.datatype.StructListType;
import com.calvator.parser.datatype.StructType;

import java.util.ArrayList;
import java.util.List;

/**
* Class to handle CalvaTor Rack Access object.
*
* It is a list of StructType.
* The structure has the field as follow.
*     nbHostname: string
*    nbPort: int
*    nbSsl: bool
*    nbTimeout: int
*/
public class NbRackAccessGroup extends Variable implements Comparable
{
	// Class name of this object
	public static final String VARID = "nbRackAccessGroup";

	// Class path of this object
	protected static final String CLASSPATH = "/nbRackAccess/nbRackAccessGroup";

	// Structure field names used in this struct
	private static final String FIELD_IP = "nbIpAddress";
    private static final String FIELD_HOSTNAME = "nbHostname";
    private static final String FIELD_PORT = "nbPort";
    private static final String FIELD_SSL = "nbSsl";
    private static final String FIELD_TIMEOUT = "nbTimeout";

    // Fields
    private static final String SLOT_LAST_UPDATE = "nbLastUpdate";

	/**
	* Construct a NbRackAccessGroup object
	*/
	public NbRackAccessGroup()
	{
		super( VARID, CLASSPATH );
	}

	/**
	 * To register an enclosure IP to config, overwriting a matching entry
	 *
	 * @param   host - new Host object to add
	 */
	public void addHost(Host host, boolean isHostname)
	{
		// Update status
		boolean newHost = true;

		// Host info
		String ip = host.getIpAddress().getJustIP();
		// The hostname may be empty; the match test below then falls back to the IP alone.
		String hostname = host.getHostName();
		int port = host.getPort();
		int timeout = host.getTimeoutValue();
		boolean ssl = host.isSSL();

		// Hostname list
		StructListType structList = (StructListType)getValue();
		// The new list is not stored until setValue at the end, so nothing changes if a host
		// getter throws.
		if (structList == null) {
			structList = new StructListType();
		}

		// new entry
		StructType structEntry = new StructType();
		// Kept outside the loop so the overwrite branch can reuse the index of the matched entry.
		int index = 0;
		// loop thru the struct list and check any previous match
		for (index = 0; index < structList.size(); index++) {
			// get the entry
			StructType currentEntry = structList.get(index);
			String entry_ip = currentEntry.getString(FIELD_IP);
			String entry_hostname = currentEntry.getString(FIELD_HOSTNAME);
			// A host matches an entry by the same IP or, when it has a non-empty name, the same
			// hostname; the first match is overwritten.
			if (ip.equals(entry_ip) ||
                    (!"".equals(hostname) && hostname.equals(entry_hostname))) {
				// found a duplicate hostname, so can't insert, only override
				// so set the struct entry and exit
				structEntry = currentEntry;
				newHost = false;
				break; // exit the for loop
			}
		} // end of for loop

		// make and set info to the new struct type
		structEntry.setString(FIELD_IP,ip); // set ip first
		// When not addressed by name, the IP is written into the hostname field; getHostList
		// relies on that to tell IPs from names.
		if (isHostname) // if accessing as host name, set the hostname to host name
			structEntry.setString(FIELD_HOSTNAME,hostname);
		else // if accessing as ip address, set hostname to ip address
			structEntry.setString(FIELD_HOSTNAME,ip);

        // Port and timeout are signed int32 here, unlike the uint32 fields in other variables.
        structEntry.setInt32(FIELD_PORT,port);
		structEntry.setBool(FIELD_SSL,ssl);
		structEntry.setInt32(FIELD_TIMEOUT,timeout);

		// need to set the struct entry back in
		if (newHost)
			structList.add(structEntry); // new entry - add
		else
			structList.set(index,structEntry); // old entry - over write

		// synchronize the new struct list to the variable
		setValue(structList);

		return;
	}


	/**
	 * To remove an enclosure IP from config
	 *
	 * @param   host - new Host object to remove
	 */
	public void removeHost(Host host)
	{
		// ip and hostname
		String ip = host.getIpAddress().getJustIP();
		String hostname = host.getHostName();

		// Hostname list
		StructListType structList = (StructListType)getValue();
		if (structList == null) {
			structList = new StructListType();
		}

		// loop thru the struct list and check any previous match
		for (int i = 0; i < structList.size(); i++) {
			// get the entry
			StructType structEntry = structList.get(i);
			String entry_ip = structEntry.getString(FIELD_IP);
			String entry_hostname = structEntry.getString(FIELD_HOSTNAME);
			// Unlike addHost, an empty hostname can match an entry whose stored hostname is also
			// empty.
			if (ip.equals(entry_ip) || hostname.equals(entry_hostname)) {
				// found a matching host, so can remove
				structList.remove(i);
				// synchronize the removed struct list to the variable
				setValue(structList);
				// Only the first matching entry is removed, and the list is stored back only when
				// something was removed.
				break;
			}
		}

		return;
	}


	/**
	 * To check whether a given Host object is in the list.
	 *
	 * @param   host - new Host object to check
	 * @return  true if a host with the same ip or hostname is in the list
	 */
	public boolean containsHost(Host host)
	{
		// result to return
		boolean isInList = false;

		// ip and hostname
		String ip = host.getIpAddress().getJustIP();
		String hostname = host.getHostName();

		// Hostname list
		StructListType structList = (StructListType)getValue();
		if (structList == null) {
			structList = new StructListType();
		}

		// loop thru the struct list and check any previous match
		for (int i = 0; i < structList.size(); i++) {
			// get the entry
			StructType structEntry = structList.get(i);
			String entry_ip = structEntry.getString(FIELD_IP);
			String entry_hostname = structEntry.getString(FIELD_HOSTNAME);
			// Same match rule as removeHost, including the empty-hostname case.
			if (ip.equals(entry_ip) || hostname.equals(entry_hostname)) {
				// found a matching host
				isInList = true;
				break;
			}
		}

		return isInList;
	}


	/**
	 * To return the configured hosts
	 *
	 * @return  List of Host objects
	 */
	public List<Host> getHostList()
	{
		// host list to return
		List<Host> hostList = new ArrayList<Host>();

		// get the struct list
		StructListType structList = (StructListType)getValue();
		if (structList != null) {
			// loop thru the struct list and build the hostname list
			for (int i = 0; i < structList.size(); i++) {
				// Get status of one hostname
				StructType structEntry = structList.get(i);
				String ip       = structEntry.getString(FIELD_IP);
				String hostname = structEntry.getString(FIELD_HOSTNAME);
				int port = structEntry.getInt32(FIELD_PORT);
				boolean ssl = structEntry.getBool(FIELD_SSL);
				int timeout = structEntry.getInt32(FIELD_TIMEOUT);

				// figure out if this is an ip or host name
				boolean isHostname = false;
				// The hostname field is parsed as an IP; if that fails, the entry was stored as a
				// name.
				try {
					new IPAddress(hostname);
				} catch (Exception e) {
					isHostname = true;
				}

				// build hostname entry
				if (ip != null) {
					// make IPAddress
					IPAddress newIp = new IPAddress(ip);
					// make Host object
					Host currentHost = new HostImpl(newIp, hostname, port, ssl,
                            isHostname, (timeout > 0), timeout);
					hostList.add(currentHost);
				}
			} // end of for
		} // end of if

		// return the host list
		return hostList;
	}


	/**
	 * To set hostList
	 *
	 * @param   hostList - List of hostname Host objects
	 */
	public void setHostList(List<Host> hostList)
	{
		// Hostname list
		StructListType structList = new StructListType();
		setValue(structList);

		// new entry
		Host newHost;

		// loop thru the list and add the host
		for (int i = 0; i < hostList.size(); i++) {
			// get the entry
			newHost = hostList.get(i);
			// add the host to the list, classify the host type by looking at the host name, not ip.
			addHost(newHost,newHost.isContactAsHostName());
		}

		return;
	}


	/**
	 * Set:Object path last update unix time
	 */
	public void setUpdateTimestamp(long v)
	{
		this.putInt64(SLOT_LAST_UPDATE, v);
	}

    /**
     * Get:Object path last update unix time
     *
     * @return get the last updated timestamp
     */
    public long getUpdateTimestamp()
    {
        return this.getInt64(SLOT_LAST_UPDATE);
    }

	/**
	 * Get count of HostList
	 *
	 * @return  The number of entries in HostList array
	 */
	public int getCount()
	{
		int nCount = 0;

		// get struct list
		StructListType structList = (StructListType)getValue();
		if (structList != null) {
			nCount = structList.size();
		}

		// return the number of hostnames in the array
		return nCount;
	}


    /**
     * Compare the update timestamps of two objects
     *
     * @return comparison of this timestamp with obj's; 0 if obj is not a NbRackAccessGroup
     */
    public int compareTo(Object obj)
    {
    	int result = 0;

        // Unlike NbRackAccessCards, any other object compares as equal here.
        if (obj instanceof NbRackAccessGroup) {
        	NbRackAccessGroup c = (NbRackAccessGroup) obj;
            Long t = new Long(c.getUpdateTimestamp());
            Long m = new Long(this.getUpdateTimestamp());
            result = m.compareTo(t);
        }
        return result;
    }



}
