/*
 * Finds UPnP devices by sending one SSDP M-SEARCH datagram and collecting the replies for a fixed
 * time. Each reply's LOCATION URL becomes a UpnpDevice, stored once per ID and reported to an
 * optional listener. Devices keep a reference back to this object. SOAP actions are sent over a
 * plain TCP connection, and the XML reply fills the caller's output arrays. The result is 0, a
 * device error code or one of the local ERROR_ codes.
 */
package all.router.admin.router.setup.network;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Upnp
{
    public static final String FILTER_ROOTDEVICE="upnp:rootdevice";
    public static final String FILTER_GATEWAY="urn:schemas-upnp-org:device:InternetGatewayDevice:1";

    public final static int ERROR_WRONG_RESPONSE=1;
    public final static int ERROR_SEND_REQUEST=2;
    public final static int ERROR_XML_PARSING=3;
    public final static int ERROR_WRONG_URL=4;
    public final static int ERROR_WRONG_CONTROL_URL=5;
    public final static int ERROR_WRONG_METHOD=6;
    public final static int ERROR_WRONG_METHOD_PARAMS=7;
    public final static int ERROR_SERVICE_NOT_FOUND=8;
    public final static int ERROR_METHOD_NOT_FOUND=9;
    public final static int ERROR_NOT_INITIALIZED=10;
    public final static int ERROR_UNKNOWN=11;
    private static final int WAIT_TIMEOUT = 2000;

    private static final int TIMEOUT = 300;
    private static final String MULTICAST_ADDR="239.255.255.250";
    private static final int UPNP_PORT_DEFAULT=1900;
    /**
     * Volatile, so stopScan called from another thread, or from the listener, ends the receive
     * loop.
     */
    private volatile boolean STARTED=true;


    public interface onUpdateListener
    {
        void onUpdate(UpnpDevice device);
        void onError(String error_message);
    }

    /**
     * Keyed by the device ID, so a device answering several times is stored and reported only
     * once.
     */
    private TreeMap<Long,UpnpDevice> devices = new TreeMap<Long,UpnpDevice>();

    protected DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    {
        // keep the parser from resolving external entities in device responses
        try
        {
            // A failure to set either feature is ignored, and parsing then goes ahead with the
            // factory's defaults for that feature.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        }
        catch(Exception err){}
        try
        {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch(Exception err){}
        factory.setExpandEntityReferences(false);
    }

    private onUpdateListener listener=null;
    private String scanner_filter =FILTER_ROOTDEVICE;
    private int ttl=1;

    public void setOnUpdateListener(onUpdateListener listener)
    {
        this.listener=listener;
    }



    public static String getStringError(int err_code)
    {
        String res="Error "+Integer.toString(err_code)+": ";
        // Codes above 100 are taken as UPnP error codes from a device's errorCode element, such as
        // 501, which gives "Error 501: Action Failed". Smaller codes are this class's own.
        // Anything unlisted, including 0, gets "Unknown error".
        if(err_code>100)
        {
            switch (err_code)
            {
                case 402:
                    return res+"Invalid Args";
                case 501:
                    return res+"Action Failed";
                case 600:
                    return res+"Argument Value Invalid";
                case 601:
                    return res+"Argument Value Out of Range";
                case 602:
                    return res+"Optional Action Not Implemented";
                case 603:
                    return res+"Out of Memory";
                case 604:
                    return res+"Human Intervention Required";
                case 605:
                    return res+"String Argument Too Long";
                default:
                    return res+"Unknown error";
            }
        }

        switch(err_code)
        {
            case ERROR_WRONG_RESPONSE:
                return res+"Wrong response";
            case ERROR_SEND_REQUEST:
                return res+"Can not send request";
            case ERROR_XML_PARSING:
                return res+"Xml parsing error";
            case ERROR_WRONG_URL:
                return res+"Wrong URL";
            case ERROR_WRONG_CONTROL_URL:
                return res+"Wrong control URL";
            case ERROR_WRONG_METHOD:
                return res+"Wrong method";
            case ERROR_WRONG_METHOD_PARAMS:
                return res+"Wrong method params";
            case ERROR_SERVICE_NOT_FOUND:
                return res+"Service not found";
            case ERROR_METHOD_NOT_FOUND:
                return res+"Method not found";
            case ERROR_NOT_INITIALIZED:
                return res+"Not initialized";
        }
        return res+"Unknown error";
    }

    public void setFilter(String filter)
    {
        scanner_filter =filter;
    }

    public void setTtl(int ttl_val)
    {
        ttl=ttl_val;
    }

    public DocumentBuilderFactory getFactory()
    {
        return factory;
    }

    public ArrayList<UpnpDevice> getDevices()
    {
        return new ArrayList<UpnpDevice>(devices.values());
    }

    public void stopScan()
    {
        STARTED=false;
    }

    public void scan() throws Throwable
    {
        // The system properties ssdp.address and ssdp.port override the standard multicast group
        // and port when set.
        scan(System.getProperty("ssdp.address",MULTICAST_ADDR),Integer.getInteger("ssdp.port",UPNP_PORT_DEFAULT));
    }

    public void scan(String multicast, int upnp_port) throws Throwable
    {
        // Reset on every call, so a stopScan from an earlier scan does not cut this one short.
        STARTED=true;
        InetAddress NW_address;
        MulticastSocket NW_socket;

        String msearch = "M-SEARCH * HTTP/1.1\r\n" +
                "Host:" + multicast + ":" + Integer.toString(upnp_port) + "\r\n" +
                "ST:" + scanner_filter + "\r\n" +
                "Man:\"ssdp:discover\"\r\n" +
                "MX:3\r\n"+
                "\r\n";

        try
        {
            NW_address = InetAddress.getByName(multicast);
            NW_socket = new MulticastSocket();
        }
        catch(Exception err)
        {
            if(listener!=null)
                listener.onError(err.getMessage());
            return;
        }

        try
        {
            NW_socket.setTimeToLive(ttl);
            NW_socket.setSoTimeout(TIMEOUT);
            // Joining happens only for multicast targets, so a unicast or broadcast address given
            // to scan still works.
            if(NW_address.isMulticastAddress())
                NW_socket.joinGroup(NW_address);
            byte[] recbuf = new byte[4096];
            byte data[] = msearch.getBytes();
            // The same buffer serves for sending and receiving. The packet length starts at the
            // request size for the send.
            System.arraycopy(data, 0, recbuf, 0, data.length);

            DatagramPacket packet = new DatagramPacket(recbuf, data.length, NW_address, upnp_port);
            NW_socket.send(packet);
            long start_time = System.currentTimeMillis();

            while (STARTED && (System.currentTimeMillis() - start_time) < WAIT_TIMEOUT)
            {
                // receive shrinks the packet length to the datagram it got, so it is restored to
                // the full 4096 bytes before each wait.
                packet.setLength(recbuf.length);
                // A receive waiting past TIMEOUT throws; the loop then checks the scan time and
                // waits again, so devices replying after a quiet gap are still found.
                try
                {
                    NW_socket.receive(packet);
                }
                catch(SocketTimeoutException err)
                {
                    continue;
                }

                String str = (new String(packet.getData(), 0, packet.getLength()));
                HttpHeader header = new HttpHeader(str);

                // Only replies whose status line carries code 200 are used.
                if (header.getCode() != 200) continue;
                UpnpDevice device = new UpnpDevice();
                device.upnp = this;
                device.xml_url = header.getHeader("LOCATION");

                // URL.getPort gives -1 when LOCATION has no explicit port. A reply with a missing
                // or malformed LOCATION throws here, which ends the whole scan and is reported
                // through onError.
                URL url = new URL(device.xml_url);
                device.host = url.getHost();
                device.port = url.getPort();
                device.setID();
                if (!devices.containsKey(device.ID))
                {
                    devices.put(device.ID, device);
                    if (listener != null)
                        listener.onUpdate(device);
                }
            }

        }
        catch(Exception err)
        {
            if(listener!=null)
                listener.onError(err.getMessage());
        }
        finally
        {
            NW_socket.close();
        }
    }

    public int sendSoap(String url, String namespace, String action_name,
                        String in_args_name[], String in_args_value[],
                        String out_args_name[], String out_args_value[])
    {
        URL parsed_url=null;
        try
        {
            parsed_url=new URL(url);
        }
        catch(MalformedURLException err)
        {
            return ERROR_WRONG_URL;
        }
        // This overload takes namespace before action_name and the next takes it after, so the
        // two are swapped here.
        return sendSoap(parsed_url,action_name,namespace,in_args_name,in_args_value,
                            out_args_name,out_args_value);
    }

    public int sendSoap(URL url, String action_name, String namespace,
                        String in_args_name[], String in_args_value[],
                        String out_args_name[], String out_args_value[])
    {
        // Splits the URL into host, port and path, including any query, for the socket-level
        // overload.
        return sendSoap(url.getHost(),url.getPort(),url.getFile(),namespace,action_name,
                in_args_name,in_args_value,out_args_name,out_args_value);
    }

    public int sendSoap(String host, int port, String url_file,
                        String namespace, String action_name,
                        String in_args_name[], String in_args_value[],
                        String out_args_name[], String out_args_value[])
    {
        // Every in-name needs a value and every out-name a slot. Otherwise nothing is sent.
        if(url_file.isEmpty())
            return ERROR_WRONG_CONTROL_URL;
        if(in_args_name.length!=in_args_value.length ||
                out_args_name.length!=out_args_value.length)
            return ERROR_WRONG_METHOD_PARAMS;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\"?>\r\n" +
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<s:Body>"+
                    "<u:"+action_name+" xmlns:u=\""+namespace+"\">");
        for(int i=0;i<in_args_name.length;i++)
        {
            // '&' is escaped first so that the entities added for '<' and '>' are not escaped
            // twice.
            sb.append("<"+in_args_name[i]+">"+in_args_value[i].replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")+ "</"+in_args_name[i]+">");
        }
        sb.append("</u:"+action_name+"></s:Body></s:Envelope>\r\n");

        // HTTP/1.0 is used, so the device closes the connection after replying, and reaching
        // end-of-stream marks the end of the response.
        String msg=
                "POST "+url_file+" HTTP/1.0\r\n" +
                "Host: "+host+":"+Integer.toString(port)+"\r\n" +
                "Content-Type: text/xml\r\n" +
                "Content-Length: "+Integer.toString(sb.length())+"\r\n" +
                "SOAPAction: \""+namespace+"#"+action_name+"\"\r\n"+
                "\r\n"+sb.toString();

        byte tcprecbuf[]=new byte[4096];

        Socket client = new Socket();
        try
        {

            client.connect(new InetSocketAddress(host, port));
            InputStream tcp_in = client.getInputStream();
            OutputStream tcp_out = client.getOutputStream();

            tcp_out.write(msg.getBytes());

            int off=0;
            int lenght=tcprecbuf.length;
            int ret=0;
            // Reads until end-of-stream or a full buffer. Once off reaches 4096, a zero-length
            // read returns 0 and the loop stops, so any longer response is cut at 4096 bytes.
            for(;;)
            {
                if ((ret = tcp_in.read(tcprecbuf, off, lenght - off)) <= 0) break;
                off+=ret;
            }

            return parseResult(new String(tcprecbuf, 0, off),action_name,out_args_name,out_args_value);
        }
        catch(Exception err)
        {
            return ERROR_SEND_REQUEST;
        }
        finally
        {
            try
            {
                client.close();
            }
            catch(IOException err){}
        }
    }

    private int parseResult(String str, String action_name,
                            String out_args_name[], String out_args_value[])
    {
        // The body starts after the first blank line. A reply with no header/body break, or one
        // starting with the break, counts as a wrong response.
        int index=str.indexOf("\r\n\r\n");
        if(index<=0)
            return ERROR_WRONG_RESPONSE;
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(new ByteArrayInputStream(
                    str.substring(Math.min(str.length(),index+4),str.length()).getBytes()));

            // A SOAP fault is recognised by an errorCode element anywhere in the body, and its
            // number is returned, such as 402. Text that is not a number gives ERROR_UNKNOWN.
            NodeList nodes= dom.getElementsByTagName("errorCode");
            int i,j,k;
            if(nodes!=null && nodes.getLength()!=0)
            {
                try
                {
                    return Integer.parseInt(nodes.item(0).getTextContent());
                }
                catch(Exception err)
                {
                    return ERROR_UNKNOWN;
                }
            }

            // The match is on the literal tag name with the "u:" prefix, so a reply using another
            // prefix fills nothing and still returns 0.
            nodes= dom.getElementsByTagName("u:"+action_name+"Response");

            int nodeslen=nodes.getLength();
            for(j=0;j<nodeslen;j++)
            {
                NodeList child_node=nodes.item(j).getChildNodes();
                int child_len=child_node.getLength();
                for(k=0;k<child_len;k++)
                {
                    Node node=child_node.item(k);
                    int l=out_args_name.length;
                    for(i=0;i<l;i++)
                    {
                        // Children whose names match an out-argument overwrite its slot.
                        // Out-arguments the reply lacks keep whatever value the caller put in.
                        if(out_args_name[i].equals(node.getNodeName()))
                        {
                            out_args_value[i]=node.getTextContent();
                        }
                    }
                }
            }
            return 0;
        }
        catch(Exception err)
        {
            return ERROR_XML_PARSING;
        }
    }
}
