/*
 * Finds an Internet gateway device by running a blocking UPnP scan in the constructor, keeping the
 * first device reported and stopping the scan there. Through that device it requests the
 * WANIPConnection external address. Scan errors are ignored, so the device can stay null, and
 * queries then return "".
 */
package all.router.admin.router.setup.network;

public class UpnpControl
{
    private Upnp upnp=null;
    private UpnpDevice device=null;

    public UpnpControl() throws Throwable
    {
        upnp = new Upnp();
        upnp.setFilter(Upnp.FILTER_GATEWAY);
        upnp.setOnUpdateListener(new Upnp.onUpdateListener()
        {
            @Override
            public void onUpdate(UpnpDevice local_device)
            {
                // Because the scan stops at the first report, only the first gateway found is
                // kept.
                device=local_device;
                upnp.stopScan();
            }

            @Override
            public void onError(String error_message)
            {

            }
        });
        upnp.scan();
    }

    public String getExternalIp()
    {
        if(device==null)
            return "";
        String out_names[]={"NewExternalIPAddress"},out_values[]={""};
        // A result other than 0 is a UPnP or local error code, and "" is returned for it. On 0,
        // the slot still holds its initial "" if the reply had no NewExternalIPAddress element.
        int res=device.call(
                "urn:schemas-upnp-org:service:WANIPConnection:1",
                "GetExternalIPAddress", new String[]{}, new String[]{},
                out_names,out_values);
        if(res!=0)
            return "";
        return out_values[0];
    }
}
