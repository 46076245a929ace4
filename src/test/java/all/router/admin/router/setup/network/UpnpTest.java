/*
 * JUnit tests that drive Upnp, UpnpService, UpnpDevice, UpnpControl and HttpHeader against servers
 * on the loopback address. A UpnpGatewayServer is started once for the whole class and shared by
 * most tests, and some tests add their own UDP responder or HTTP server. The class setup also sets
 * the system property ssdp.port to the gateway's SSDP port, which is the only thing that can lead
 * the no-argument UpnpControl test to that gateway. The scan helper reads its result list right
 * after Upnp.scan returns, so these tests rely on scan blocking until the replies have arrived.
 */
package all.router.admin.router.setup.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import server.UpnpGatewayServer;

public class UpnpTest {

    /**
     * Service type the gateway describes, used both to look up its service and as the SOAP
     * namespace of each call.
     */
    private static final String WAN_IP = "urn:schemas-upnp-org:service:WANIPConnection:1";
    /**
     * Shared by all tests; created in startGateway and closed in stopGateway.
     */
    private static UpnpGatewayServer gateway;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = new UpnpGatewayServer(0, "203.0.113.7");
        // Has to follow construction, because the chosen port is known only once the socket is
        // bound.
        System.setProperty("ssdp.port", Integer.toString(gateway.getSsdpPort()));
    }

    @AfterClass
    public static void stopGateway() {
        // Cleared so the property does not carry over into later test classes that run in the same
        // JVM.
        System.clearProperty("ssdp.port");
        gateway.close();
    }

    /**
     * Collects every device reported through onUpdate and ignores errors, so a failed scan shows
     * up as an empty or short list rather than an exception.
     */
    private static List<UpnpDevice> scan(Upnp upnp, int port) throws Throwable {
        List<UpnpDevice> found = new ArrayList<>();
        upnp.setOnUpdateListener(new Upnp.onUpdateListener() {
            @Override
            public void onUpdate(UpnpDevice device) {
                found.add(device);
            }

            @Override
            public void onError(String error_message) {
            }
        });
        upnp.scan("127.0.0.1", port);
        return found;
    }

    private static UpnpDevice gatewayDevice() throws Throwable {
        Upnp upnp = new Upnp();
        upnp.setFilter(Upnp.FILTER_GATEWAY);
        // get(0) throws if no gateway answered, so discovery failures surface here.
        return scan(upnp, gateway.getSsdpPort()).get(0);
    }

    @Test
    public void upnpControlAsksTheGatewayForItsExternalAddress() throws Throwable {
        // Passes only if UpnpControl finds the gateway through the ssdp.port property and reads
        // its WAN address through SOAP.
        assertEquals("203.0.113.7", new UpnpControl().getExternalIp());
    }

    @Test
    public void scanWaitsThroughQuietGapsSkipsNon200RepliesAndReportsEachDeviceOnce() throws Throwable {
        // Plays a device on an OS-chosen loopback port, and try-with-resources closes it even when
        // an assertion fails.
        try (DatagramSocket responder = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            Thread answer = new Thread(() -> {
                try {
                    DatagramPacket search = new DatagramPacket(new byte[4096], 4096);
                    // Waits for the search first, so the replies go back to the address the scan
                    // sent from.
                    responder.receive(search);
                    for (String reply : new String[]{
                            "HTTP/1.1 404 Not Found\r\nLOCATION: http://127.0.0.1:2/other.xml\r\n\r\n",
                            "HTTP/1.1 200 OK\r\nLocation: http://127.0.0.1:5000/desc.xml\r\n\r\n",
                            "HTTP/1.1 200 OK\r\nLOCATION: http://127.0.0.1:5000/desc.xml\r\n\r\n"}) {
                        // A 500 ms pause before each reply, about 1.5 s in total, so scan must
                        // keep listening through quiet gaps to see the later replies.
                        Thread.sleep(500);
                        byte[] data = reply.getBytes(StandardCharsets.UTF_8);
                        responder.send(new DatagramPacket(data, data.length, search.getSocketAddress()));
                    }
                } catch (Exception ignored) {
                }
            });
            answer.start();
            Upnp upnp = new Upnp();
            List<UpnpDevice> found = scan(upnp, responder.getLocalPort());
            // Joining ensures every reply has been sent before the counts are checked.
            answer.join();

            // One callback and one stored device show that the duplicate was dropped both from the
            // listener and from getDevices.
            assertEquals(1, found.size());
            assertEquals(1, upnp.getDevices().size());
            assertEquals("127.0.0.1", found.get(0).host);
            assertEquals(5000, found.get(0).port);
        }
    }

    @Test
    public void descriptionsGiveServicesAndMethodsWithTheirArguments() throws Throwable {
        UpnpDevice device = gatewayDevice();
        UpnpService service = device.getService(WAN_IP);
        assertEquals(1, device.getServices().size());
        assertEquals(WAN_IP, service.namespace);
        // getFile drops the host and port, which change each run, and leaves the path from the
        // description.
        assertEquals("/ctl/IPConn", new java.net.URL(service.control_url).getFile());
        UpnpMethod getIp = service.getMethods().get(0);
        assertEquals("GetExternalIPAddress", getIp.name);
        assertArrayEquals(new String[]{"NewExternalIPAddress"}, getIp.out_names);

        // A local SCPD read through a file: URI tests the parsing without an HTTP server.
        File scpd = folder.newFile("scpd.xml");
        // NewShout's direction is "IN" in upper case and is expected in neither array, so the
        // direction match is case-sensitive. The second action has no name and is expected to be
        // dropped, which leaves one method.
        Files.write(scpd.toPath(), ("<scpd><actionList><action><name>AddPortMapping</name><argumentList>"
                + "<argument><name>NewExternalPort</name><direction>in</direction></argument>"
                + "<argument><name>NewProtocol</name><direction>in</direction></argument>"
                + "<argument><name>NewShout</name><direction>IN</direction></argument>"
                + "<argument><name>NewLeaseTime</name><direction>out</direction></argument>"
                + "</argumentList></action><action><argumentList/></action></actionList></scpd>")
                .getBytes(StandardCharsets.UTF_8));
        UpnpService local = new UpnpService();
        local.upnp = new Upnp();
        local.methods_url = scpd.toURI().toString();
        UpnpMethod add = local.getMethods().get(0);
        assertEquals(1, local.getMethods().size());
        assertArrayEquals(new String[]{"NewExternalPort", "NewProtocol"}, add.in_names);
        assertArrayEquals(new String[]{"NewLeaseTime"}, add.out_names);

        // A service with no methods_url must report no method rather than throw.
        UpnpService bare = new UpnpService();
        bare.upnp = new Upnp();
        assertFalse(bare.containsMethod("GetExternalIPAddress"));
    }

    @Test
    public void sendSoapGivesOutValuesFaultCodesAndLocalErrors() throws Throwable {
        String control = gatewayDevice().getService(WAN_IP).control_url;
        Upnp upnp = new Upnp();
        String[] none = {};
        // The one-element out array is filled in place with the value of the matching out name.
        String[] out = {""};

        // 0 is the success result.
        assertEquals(0, upnp.sendSoap(control, WAN_IP, "GetExternalIPAddress", none, none,
                new String[]{"NewExternalIPAddress"}, out));
        assertEquals("203.0.113.7", out[0]);
        // The gateway's UPnP fault errorCode 401 comes back as the return value.
        assertEquals(401, upnp.sendSoap(control, WAN_IP, "ForceTermination", none, none, none, none));
        assertEquals(Upnp.ERROR_WRONG_URL, upnp.sendSoap("no url", WAN_IP, "GetExternalIPAddress", none, none, none, none));
        // One in-name with no in-value gives the parameter-mismatch error before anything is sent.
        assertEquals(Upnp.ERROR_WRONG_METHOD_PARAMS, upnp.sendSoap(control, WAN_IP, "GetExternalIPAddress",
                new String[]{"NewPort"}, none, none, none));
        // This overload takes host, port and path separately, and an empty path is rejected as a
        // wrong control URL.
        assertEquals(Upnp.ERROR_WRONG_CONTROL_URL, upnp.sendSoap("127.0.0.1", 80, "", WAN_IP, "GetExternalIPAddress",
                none, none, none, none));
        int closedPort;
        // Binding and then closing the socket yields a port with no listener, so the connection is
        // refused and sendSoap reports a send error.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(Upnp.ERROR_SEND_REQUEST, upnp.sendSoap("http://127.0.0.1:" + closedPort + "/ctl", WAN_IP,
                "GetExternalIPAddress", none, none, none, none));
    }

    @Test
    public void sendSoapSendsArgumentValuesAsXmlText() throws Throwable {
        // A one-element array lets the handler lambda hand back the parsed text.
        String[] received = {null};
        HttpServer device = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        device.createContext("/ctl", exchange -> {
            try {
                // If the value were sent unescaped, "&" and "<" would make the body unparseable,
                // received[0] would stay null and the final assertion would fail.
                received[0] = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody())
                        .getElementsByTagName("NewPortMappingDescription").item(0).getTextContent();
            } catch (Exception malformed) {
            }
            // The reply is a bare 500 because only the request is under test, and sendSoap's
            // result is not checked.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        device.start();
        try {
            new Upnp().sendSoap("http://127.0.0.1:" + device.getAddress().getPort() + "/ctl", WAN_IP, "AddPortMapping",
                    new String[]{"NewPortMappingDescription"}, new String[]{"Tom & Jerry <web>"}, new String[]{}, new String[]{});
        } finally {
            // Stopping in finally frees the port even when sendSoap throws.
            device.stop(0);
        }
        assertEquals("Tom & Jerry <web>", received[0]);
    }

    @Test
    public void deviceCallReportsUnknownServicesAndMethods() throws Throwable {
        UpnpDevice device = gatewayDevice();
        String[] none = {};
        // Layer3Forwarding is not in the gateway's description, so the call returns 8 without
        // contacting the device.
        assertEquals(8, device.call("urn:schemas-upnp-org:service:Layer3Forwarding:1", "GetExternalIPAddress",
                none, none, none, none));
        // This overload has no service type, and DeletePortMapping is not in the SCPD, so the call
        // returns 9.
        assertEquals(9, device.call("DeletePortMapping", none, none, none, none));
    }

    @Test
    public void errorTexts() {
        assertEquals("Error 4: Wrong URL", Upnp.getStringError(Upnp.ERROR_WRONG_URL));
        // 402 has its own text, while 401 falls back to "Unknown error", as ERROR_UNKNOWN does.
        assertEquals("Error 402: Invalid Args", Upnp.getStringError(402));
        assertEquals("Error 401: Unknown error", Upnp.getStringError(401));
        assertEquals("Error 11: Unknown error", Upnp.getStringError(Upnp.ERROR_UNKNOWN));
    }

    @Test
    public void httpHeaderReadsStatusAndHeadersCaseInsensitively() {
        // The Location value has two leading spaces and the input has a body after the blank line,
        // to test trimming and where the header ends.
        HttpHeader header = new HttpHeader("HTTP/1.1 200 OK\r\nLocation:  http://x/\r\nST: a\r\n\r\nbody\r\n");
        assertEquals(200, header.getCode());
        // Looking up "LOCATION" finds "Location", and the value comes back trimmed.
        assertEquals("http://x/", header.getHeader("LOCATION"));
        // A missing header gives an empty string, not null.
        assertEquals("", header.getHeader("USN"));
        header.setHeader("st", "b");
        header.setHeader("USN", "u");
        // Setting "st" replaced the ST line in place under the new spelling, USN was appended
        // before the blank line, the Location spacing was kept, and the body is not part of the
        // output.
        assertEquals("HTTP/1.1 200 OK\r\nLocation:  http://x/\r\nst: b\r\nUSN: u\r\n\r\n", header.getHeader());
        // A first line without a readable status code gives -1.
        assertEquals(-1, new HttpHeader("garbage\r\n\r\n").getCode());
    }
}
