/*
 * Represents one UPnP device found at a description URL. It downloads that XML and parses it into
 * UpnpService entries keyed by service type, builds a numeric ID from host, URL and port, and
 * routes SOAP action calls to the matching service. The service list loads lazily the first time
 * getService, getServices or call needs it, using the factory from the upnp field. host, port and
 * xml_url must be set before setID or any lookup.
 */
package all.router.admin.router.setup.network;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class UpnpDevice {

    public Upnp upnp;
    public long ID;
    public String xml_url;
    public String host;
    public int port;
    /**
     * True only after a description parse ran to the end; a failed parse leaves it false.
     */
    public boolean initialized = false;
    public TreeMap<String, UpnpService> services;

    /**
     * The CRC object is not reset, so each call continues from the previous state: four 0xFF bytes
     * and then the string are added, and the running value is returned.
     */
    private static long crc32(CRC32 crc, byte[] str) {
        byte[] last = {(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
        crc.update(last);
        crc.update(str);
        return crc.getValue();
    }

    public void setID() {
        CRC32 crc32 = new CRC32();
        // The host CRC is computed first, so the URL CRC also covers the host bytes.
        long id = (crc32(crc32, host.getBytes()) << 32) | crc32(crc32, xml_url.getBytes());
        // The host CRC sits at bits 48-79, so only its low 16 bits remain. The URL CRC fills bits
        // 16-47, and port fills bits 0-15; for example, port 80 adds 0x0050.
        ID = (id << 16) | port;
    }

    public void getServicesList() {
        getServicesList(DocumentBuilderFactory.newInstance());
    }

    public void getServicesList(Upnp upnp) {
        getServicesList(upnp.getFactory());
    }

    public void getServicesList(DocumentBuilderFactory factory) {

        // Without a URL or host it returns before creating the map, so services stays null.
        if (xml_url == null || host == null) return;

        // The map is created before parsing, so services is non-null even after a failed parse and
        // the lazy callers will not load it again.
        services = new TreeMap<>();
        try {
            DocumentBuilder dBuilder = factory.newDocumentBuilder();
            dBuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity, such as a DTD, resolves to empty input, so the parser
                    // fetches nothing beyond xml_url.
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = dBuilder.parse(xml_url);
            // This matches service elements at any depth, including those of embedded devices.
            NodeList service_list = doc.getElementsByTagName("service");
            for (int i=0,n=service_list.getLength(); i<n; i++) {
                UpnpService service = new UpnpService();
                service.upnp = upnp;
                NodeList service_data = service_list.item(i).getChildNodes();
                for (int j=0,m=service_data.getLength(); j<m; j++) {
                    Node val = service_data.item(j);
                    String name = val.getNodeName();
                    if (name.equals("serviceType"))
                        service.namespace = val.getTextContent();
                    else if (name.equals("controlURL"))
                        service.control_url = "http://" + host + ":" + Integer.toString(port) + val.getTextContent();
                    else if (name.equals("SCPDURL"))
                        service.methods_url = "http://" + host + ":" + Integer.toString(port) + val.getTextContent();
                }
                // Entries lacking a type or control URL are dropped; when two entries share a
                // type, the later one replaces the earlier.
                if (service.namespace != null && service.control_url != null)
                    services.put(service.namespace, service);
            }
            initialized = true;
        } catch (Exception ex) {
        }
    }

    public UpnpService getService(String namespace) {
        if (services == null) getServicesList(upnp);
        return services.get(namespace);
    }

    public ArrayList<UpnpService> getServices() {
        if (services == null) getServicesList(upnp);
        return new ArrayList<>(services.values());
    }

    /**
     * Returns ERROR_NOT_INITIALIZED if the service list did not load and ERROR_METHOD_NOT_FOUND if
     * no service has the method; otherwise returns the service's own result. Services are tried
     * in key order and the first match wins.
     */
    public int call(String method, String[] args, String[] args_valued, String[] ret, String[] ret_valued) {

        if (services == null) getServicesList(upnp);
        // After a failed load, services is non-null and is not reloaded here, so this result
        // repeats until getServicesList is called again.
        if (!initialized) return Upnp.ERROR_NOT_INITIALIZED;

        // The loop walks a copy because containsMethod may load each service's description on its
        // first check.
        for (UpnpService service : new ArrayList<>(services.values())) {
            if (service.containsMethod(method)) return service.call(method, args, args_valued, ret, ret_valued);
        }
        return Upnp.ERROR_METHOD_NOT_FOUND;
    }


    public int call(String namespace, String method, String[] args, String[] args_valued, String[] ret, String[] ret_valued) {

        if (services == null) getServicesList(upnp);
        if (!initialized) return Upnp.ERROR_NOT_INITIALIZED;

        // The namespace must equal a serviceType exactly; whether the service has the method is
        // left to the SOAP call.
        UpnpService service = services.get(namespace);
        if (service != null) return service.call(method, args, args_valued, ret, ret_valued);

        return Upnp.ERROR_SERVICE_NOT_FOUND;
    }

}
