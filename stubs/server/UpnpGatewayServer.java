// Stand-in for a router's UPnP Internet Gateway Device, which is not on this machine. On 127.0.0.1 it
// answers SSDP searches over UDP, serves its device and service descriptions over HTTP, and answers
// GetExternalIPAddress at its control URL with the WAN address it was started with; any other action
// gets a UPnP fault with errorCode 401.
// Start: java -cp target/classes server.UpnpGatewayServer [ssdp-port] [wan-address]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class UpnpGatewayServer implements Closeable {

    private static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";
    private static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:WANIPConnection:1";
    private static final String ENVELOPE = "<?xml version=\"1.0\"?>\r\n<s:Envelope"
            + " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>%s</s:Body></s:Envelope>\r\n";

    private final String wanAddress;
    private final DatagramSocket ssdp;
    private final HttpServer http;

    /** Starts both servers on 127.0.0.1; an SSDP port of 0 picks a free one. */
    public UpnpGatewayServer(int ssdpPort, String wanAddress) throws IOException {
        this.wanAddress = wanAddress;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/rootDesc.xml", exchange -> reply(exchange, 200, deviceDescription()));
        http.createContext("/WANIPCn.xml", exchange -> reply(exchange, 200, serviceDescription()));
        http.createContext("/ctl/IPConn", this::control);
        http.start();
        ssdp = new DatagramSocket(new InetSocketAddress(loopback, ssdpPort));
        Thread searches = new Thread(this::answerSearches, "ssdp");
        searches.setDaemon(true);
        searches.start();
    }

    public int getSsdpPort() {
        return ssdp.getLocalPort();
    }

    private String location() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/rootDesc.xml";
    }

    private void answerSearches() {
        byte[] buffer = new byte[4096];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String[] lines = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\r\n");
                String target = header(lines, "ST");
                // A UPnP device also answers searches for its service types and its uuid; here
                // those go unanswered.
                if (!lines[0].startsWith("M-SEARCH") || !(DEVICE_TYPE.equals(target)
                        || "upnp:rootdevice".equals(target) || "ssdp:all".equals(target))) continue;
                // Replies at once, with no random delay up to MX, and without the EXT and SERVER
                // headers that UPnP requires in search replies.
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=120\r\nST: " + target + "\r\n"
                        + "USN: uuid:gateway-stand-in::" + target + "\r\nLOCATION: " + location() + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed, or a datagram that could not be answered
            }
        }
    }

    /** The value of a "Name: value" line, matching the name case-insensitively, or null. */
    private static String header(String[] lines, String name) {
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
                return line.substring(colon + 1).trim();
        }
        return null;
    }

    private String deviceDescription() {
        return "<?xml version=\"1.0\"?>\r\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>" + DEVICE_TYPE + "</deviceType><friendlyName>Gateway</friendlyName>"
                + "<serviceList><service><serviceType>" + SERVICE_TYPE + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:WANIPConn1</serviceId>"
                + "<controlURL>/ctl/IPConn</controlURL><SCPDURL>/WANIPCn.xml</SCPDURL>"
                + "</service></serviceList></device></root>\r\n";
    }

    private String serviceDescription() {
        return "<?xml version=\"1.0\"?>\r\n<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><actionList>"
                + "<action><name>GetExternalIPAddress</name><argumentList><argument>"
                + "<name>NewExternalIPAddress</name><direction>out</direction>"
                + "<relatedStateVariable>ExternalIPAddress</relatedStateVariable>"
                + "</argument></argumentList></action></actionList><serviceStateTable>"
                + "<stateVariable sendEvents=\"yes\"><name>ExternalIPAddress</name><dataType>string</dataType>"
                + "</stateVariable></serviceStateTable></scpd>\r\n";
    }

    /** Answers a SOAP call by the action named in its SOAPAction header ("namespace#action"). */
    private void control(HttpExchange exchange) throws IOException {
        // The body is read and dropped, so in-arguments are never checked and only the SOAPAction
        // header picks the reply.
        exchange.getRequestBody().readAllBytes();
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        action = action == null ? "" : action.replace("\"", "");
        if (action.equals(SERVICE_TYPE + "#GetExternalIPAddress")) {
            reply(exchange, 200, String.format(ENVELOPE, "<u:GetExternalIPAddressResponse xmlns:u=\"" + SERVICE_TYPE
                    + "\"><NewExternalIPAddress>" + wanAddress + "</NewExternalIPAddress></u:GetExternalIPAddressResponse>"));
        } else {
            reply(exchange, 500, String.format(ENVELOPE, "<s:Fault><faultcode>s:Client</faultcode>"
                    + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                    + "<errorCode>401</errorCode><errorDescription>Invalid Action</errorDescription>"
                    + "</UPnPError></detail></s:Fault>"));
        }
    }

    private static void reply(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        ssdp.close();
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UpnpGatewayServer gateway = new UpnpGatewayServer(args.length > 0 ? Integer.parseInt(args[0]) : 1900,
                args.length > 1 ? args[1] : "203.0.113.7");
        System.out.println("Gateway: SSDP on 127.0.0.1:" + gateway.getSsdpPort() + ", description at " + gateway.location());
    }
}
