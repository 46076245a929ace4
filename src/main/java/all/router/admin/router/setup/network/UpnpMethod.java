/*
 * Holds one action's name and its in and out argument names.
 */
package all.router.admin.router.setup.network;

public class UpnpMethod {
    public String name;
    public String[] in_names;
    public String[] out_names;
}
