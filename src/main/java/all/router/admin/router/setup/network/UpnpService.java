/*
 * Describes one UPnP service of a device, which UpnpDevice fills with its type, control URL and
 * description URL. The method list is loaded lazily from the description URL on the first
 * containsMethod or getMethods call and is retried on later calls until a parse completes. call
 * hands the action to upnp.sendSoap using the control URL and service type.
 */
package all.router.admin.router.setup.network;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class UpnpService {

    public String namespace;
    public String control_url;
    public String methods_url;
    public Upnp upnp;
    private boolean initialized = false;
    public TreeMap<String, UpnpMethod> methods;

    public void getMethodsList() {
        getMethodsList(DocumentBuilderFactory.newInstance());
    }

    public void getMethodsList(Upnp upnp) {
        getMethodsList(upnp.getFactory());
    }

    public void getMethodsList(DocumentBuilderFactory factory) {

        if (methods_url == null) return;

        // Each load replaces the map, so a retry drops any actions kept from an earlier failed
        // attempt.
        methods = new TreeMap<>();
        try {
            DocumentBuilder dBuilder = factory.newDocumentBuilder();
            dBuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = dBuilder.parse(methods_url);
            // action elements are matched at any depth in the description.
            NodeList method_list = doc.getElementsByTagName("action");
            for (int i=0,n=method_list.getLength(); i<n; i++) {
                UpnpMethod method = new UpnpMethod();
                ArrayList<String> inArgs = new ArrayList<>();
                ArrayList<String> outArgs = new ArrayList<>();
                NodeList method_data = method_list.item(i).getChildNodes();
                for (int j=0,m=method_data.getLength(); j<m; j++) {
                    Node val = method_data.item(j);
                    String name = val.getNodeName();
                    if (name.equals("name"))
                        method.name = val.getTextContent();
                    else if (name.equals("argumentList")) {
                        NodeList args = val.getChildNodes();
                        for (int k=0,l=args.getLength(); k<l; k++) {
                            NodeList arg_data = args.item(k).getChildNodes();
                            String arg_name = null;
                            String direction = null;
                            for (int o=0,p=arg_data.getLength(); o<p; o++) {
                                Node name_val = arg_data.item(o);
                                String arg_name_val = name_val.getNodeName();
                                if (arg_name_val.equals("name")) {
                                    arg_name = name_val.getTextContent();
                                } else if (arg_name_val.equals("direction")) {
                                    direction = name_val.getTextContent();
                                }
                            }
                            if (arg_name == null || direction == null) continue;
                            // The direction must be exactly "in" or "out"; other values are
                            // ignored. Document order is kept, so in_names lists the inputs in the
                            // order they appear.
                            if (direction.equals("in")) {
                                inArgs.add(arg_name);
                            } else if (direction.equals("out")) {
                                outArgs.add(arg_name);
                            }
                        }
                    }
                }
                // Actions with no name are dropped; a repeated name replaces the earlier action.
                if (method.name != null) {
                    method.in_names = inArgs.toArray(new String[inArgs.size()]);
                    method.out_names = outArgs.toArray(new String[outArgs.size()]);
                    methods.put(method.name, method);
                }
            }
            // Set only if parsing finishes. After an exception, methods holds only the actions
            // added so far, and the next use loads the description again.
            initialized = true;
        } catch (Exception ex) {
        }
    }

    public boolean containsMethod(String method) {
        if (!initialized) getMethodsList(upnp);
        // This is false when methods_url is null, because methods is then never created.
        return methods != null && methods.get(method) != null;
    }

    public ArrayList<UpnpMethod> getMethods() {
        if (!initialized) getMethodsList(upnp);
        return methods == null ? new ArrayList<UpnpMethod>() : new ArrayList<>(methods.values());
    }

    /**
     * The method is not checked here; upnp must be set before calling.
     */
    public int call(String method, String[] args, String[] args_valued, String[] ret, String[] ret_valued) {
        return upnp.sendSoap(control_url, namespace, method, args, args_valued, ret, ret_valued);
    }

}
