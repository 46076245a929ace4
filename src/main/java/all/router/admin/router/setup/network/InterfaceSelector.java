/*
 * Keeps a shared, lock-guarded list of network interfaces that have a non-loopback IPv4 address,
 * and tracks which one is current. The list is built and a default chosen when the class is first
 * loaded. Each public query checks that the current interface is still up. If it is not, the query
 * rebuilds the list, reapplies the name the caller last selected and otherwise falls back to the
 * first entry. The queries then read addresses, netmask, broadcast and hardware address from that
 * interface.
 */
package all.router.admin.router.setup.network;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class InterfaceSelector
{
	// last broadcast address seen by getIpAddress
	private static InetAddress BrAdrs;

    /**
     * Every field below is read and written under lock, except in getCurrentInterface and
     * getBrAddress.
     */
    private static ArrayList<NetworkInterface> interfaces=new ArrayList<NetworkInterface>();
    private static Object lock= new Object();
    private static NetworkInterface current_interface;
    private static String current_interface_name="";
    private static String selected_interface_name="";

    static
    {
        synchronized (lock)
        {
            update_interfaces_list();
            set_interface_default();
        }
    }

    private static void update_interfaces_list()
    {
        interfaces.clear();
        try
        {
            // An interface is added once for each qualifying IPv4 address, so it can appear in the
            // list more than once. If enumeration throws, the exception is swallowed and the list
            // keeps whatever was added before the failure.
            ArrayList<NetworkInterface> netInts = Collections.list(NetworkInterface.getNetworkInterfaces());
            for(NetworkInterface netInt : netInts)
            {
                ArrayList<InetAddress> addresses = Collections.list(netInt.getInetAddresses());
                for(InetAddress address : addresses)
                {
                    if(address instanceof Inet4Address) // ipv4 only
                    {
                        if(!address.isLoopbackAddress()) // non-loopback only
                        {
                            interfaces.add(netInt);
                        }
                    }
                }
            }
            // The count tested here is of all system interfaces, loopback included, not of the
            // filtered list. The comparator puts names containing "wlan" or "eth" ahead of other
            // names, so these become the default first entry.
            if(netInts.size()>1)
            {
                Collections.sort(interfaces,new Comparator<NetworkInterface>()
                {
                    @Override
                    public int compare(NetworkInterface lhs, NetworkInterface rhs)
                    {
                        if(lhs.getName().contains("wlan") || lhs.getName().contains("eth"))
                            return -1;
                        if(rhs.getName().contains("wlan") || rhs.getName().contains("eth"))
                            return 1;
                        return 0;
                    }
                });
            }
        }
        catch(Exception err){}
    }

    private static void set_interface_default()
    {
        if(!interfaces.isEmpty())
        {
            current_interface=interfaces.get(0);
            current_interface_name=current_interface.getName();
        }
    }

    private static void update()
    {
        // The current interface is cleared first, so that a selected name no longer in the list
        // leads to the default instead of the old object.
        current_interface=null;
        update_interfaces_list();
        if(!selected_interface_name.isEmpty())
        {
            set_interface(selected_interface_name);
        }
        if(current_interface==null)
        {
            set_interface_default();
        }
    }

    public static String[] getInterfacesNamesList()
    {
        synchronized (lock)
        {
            String[] names = new String[interfaces.size()];
            int size=interfaces.size();
            for (int i = 0; i < size; i++)
            {
                names[i] = interfaces.get(i).getName();
            }
            return names;
        }
    }

	/**
	 * isUp can throw, and that case counts as unavailable.
	 */
	private static boolean isAvaliable()
	{
		try
		{
			if(current_interface==null || !current_interface.isUp()) 
			    return false;
			return true;
		}
		catch(Exception e){}
		return false;
	}

    /**
     * Makes at most one refresh and retry, so callers either get a usable interface or an early
     * fallback value.
     */
    private static boolean interfaceIsAvaliable()
    {
        if(isAvaliable())
            return true;
        update();
        return isAvaliable();
    }

	private static void set_interface(String interface_name)
	{
	    // The name is remembered even when no interface matches yet, so a later update can select
	    // it once it appears. If several entries share the name, the last one wins.
	    selected_interface_name=interface_name;
        int size=interfaces.size();
	    for(int i=0;i<size;i++)
	    {
	        NetworkInterface intf=interfaces.get(i);
	        if(intf.getName().equals(interface_name))
            {
                current_interface=intf;
                current_interface_name=interface_name;
            }
	    }
    }


    public static void setInterface(String interface_name)
    {
        synchronized (lock)
        {
            set_interface(interface_name);
        }
    }

    public static String getCurrentInterfaceName()
    {
        synchronized (lock)
        {
            if(!isAvaliable())
            {
                update();
            }
            return current_interface_name;
        }
    }

	public static NetworkInterface getCurrentInterface() {
		return current_interface;
	}

    public static long getIpAddress()
    {
        synchronized (lock)
        {
            if( !interfaceIsAvaliable())
                return WRONG_IP;
            // Each address visited overwrites BrAdrs, including with null, so getBrAddress
            // reflects the last entry checked before the first IPv4 match.
            for(InterfaceAddress iface_addr: current_interface.getInterfaceAddresses())
            {
                InetAddress inet_address = iface_addr.getAddress();
                BrAdrs = iface_addr.getBroadcast();
                Log.e("nnnn"," getIpAddress bbbb "+BrAdrs);

                if(inet_address.getHostAddress().contains(".")){
                    Log.e("nnnn"," getIpAddress " + inet_address.getHostAddress());
                }
                if (inet_address instanceof Inet4Address) {
                    byte addr[] = inet_address.getAddress();
                    int ipaddr = 0;
                    ipaddr |= addr[3] & 0xFF;
                    ipaddr |= (addr[0] & 0xFF) << 24;
                    ipaddr |= (addr[1] & 0xFF) << 16;
                    ipaddr |= (addr[2] & 0xFF) << 8;
                    return ipaddr & 0xFFFFFFFFL;
                }
            }
            return WRONG_IP;
        }
    }

    public static  String getHostAddress()
    {
        synchronized (lock)
        {
            if( !interfaceIsAvaliable())
                return "";
            // The last address whose text contains '.' is kept. The result is null when none does,
            // and "" when no interface is up.
            String ipv4=null;
            for(InterfaceAddress iface_addr: current_interface.getInterfaceAddresses())
            {
                InetAddress inet_address = iface_addr.getAddress();

                if(inet_address.getHostAddress().contains(".")){
                    ipv4 = inet_address.getHostAddress();
                    Log.e("nnnn"," getIpAddress " + inet_address.getHostAddress());
                }
            }
            return ipv4;
        }
    }

    public static  String getMcAddress()
    {
        synchronized (lock)
        {
            if( !interfaceIsAvaliable())
                return "";
            // The last address whose text contains ':' is kept, which is how IPv6 literals are
            // written. The result is null when none does.
            String ipv6=null;
            for(InterfaceAddress iface_addr: current_interface.getInterfaceAddresses())
            {
                InetAddress inet_address = iface_addr.getAddress();

                if(inet_address.getHostAddress().contains(":")){
                    ipv6 = inet_address.getHostAddress();
                    Log.e("nnnn"," getIpAddress " + inet_address.getHostAddress());
                }
            }
            return ipv6;
        }
    }

    public static  InetAddress getBrAddress()
    {
        return BrAdrs;
    }

	public static String getBroadcastAddress()
	{
		String brdcst_addr[] = new String[0];
		synchronized (lock)
		{
			if( !interfaceIsAvaliable())
                return "";
			for(InterfaceAddress iface_addr: current_interface.getInterfaceAddresses())
			{
				Log.e("nnnn"," brrrrrd " + iface_addr.getBroadcast());
				// InetAddress.toString gives "host/literal", with host empty when unresolved, so
				// index 1 is the address literal. Only the last IPv4 address's broadcast is kept;
				// IPv6 addresses have none.
				if(iface_addr.getBroadcast()!=null)
				    brdcst_addr=iface_addr.getBroadcast().toString().split("/");
			}
			return brdcst_addr[1];
		}
	}

    public static int getNetmaskPrefix()
    {
        synchronized (lock)
        {
            // WRONG_NETMASK is also the result when the interface has no IPv4 address.
            if( !interfaceIsAvaliable())
                return WRONG_NETMASK;
            // The first IPv4 address's prefix length is used.
            for(InterfaceAddress iface_addr: current_interface.getInterfaceAddresses())
            {
                if (iface_addr.getAddress() instanceof Inet4Address)
                {
                    return iface_addr.getNetworkPrefixLength();
                }
            }
            return WRONG_NETMASK;
        }
    }


    /**
     * Shifts the all-ones 32-bit value right by the prefix and inverts it. Prefix 24 gives 0xFF ^
     * 0xFFFFFFFF, which is 0xFFFFFFFF00 truncated to 0xFFFFFF00. The fallback prefix of 32 gives
     * 0xFFFFFFFF.
     */
    public static long getNetmask()
    {
        return (0xFFFFFFFFL >> getNetmaskPrefix())^0xFFFFFFFFL;
    }


    public static long[] getLanRange()
    {
        synchronized (lock)
        {
            if( !interfaceIsAvaliable())
                return new long[]{0,0};
            // getIpAddress and getNetmask take the same lock again, which Java monitors allow from
            // the owning thread.
            return Utils.get_ip_range(getIpAddress(),getNetmask());
        }
    }

    public static byte[] getMacAddress()
    {
        synchronized (lock)
        {
            // A zero-filled six-byte array stands in whenever the interface is down, has no
            // hardware address or throws.
            if( !interfaceIsAvaliable())
                return new byte[6];
            try
            {
                byte bytes[]=current_interface.getHardwareAddress();
                if(bytes==null)
                    return new byte[6];
                return bytes;
            }
            catch(Exception err)
            {
                return new byte[6];
            }
        }
    }

    public static String getIpAddressStr()
    {
        return Utils.ip_to_str(getIpAddress());
    }

    public static String getMacAddressStr()
    {
        return Utils.mac_to_str(getMacAddress());
    }

	public static final long WRONG_IP=Utils.WRONG_IP;
	public static final int WRONG_NETMASK=32;


    /**
     * When the interface is down, this joins the WRONG_IP text with prefix 32.
     */
    public static String getCidr()
    {
        return Utils.ip_to_str(getIpAddress())+"/"+Integer.toString(getNetmaskPrefix());
    }

    public static String getMacAddr() {
        try
        {
            // Looks up "wlan0" by name, ignoring case, without using or changing the selected
            // interface.
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!iface.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = iface.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte is written as two lowercase hex digits plus a colon, and the
                    // trailing colon is then removed. For example, bytes 0x0A and 0x1B give
                    // "0a:1b".
                    res1.append(String.format("%02x:",b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        }catch (Exception e)
        {
            Log.e("nnnn " ,"jfljjfjfkjdfj "+e.getMessage());
        }


        // Returned when no "wlan0" interface exists or enumeration throws.
        return "02:00:00:00:00:00";
    }


}
