/*
 * Checks the address helpers: the conversions in network.Utils, whousewifi.Utils.parseIpAddress,
 * and both InterfaceSelector classes. The selectors are called by reflection through the same
 * static method names, so one set of checks covers each of them. The selector checks use the real
 * interface of the machine running the tests, so they compare methods against each other rather
 * than against fixed addresses.
 */
package all.router.admin.router.setup.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import all.router.admin.router.setup.NetworkDetailsScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.net.NetworkInterface;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddressHelpersTest {

    @Test
    public void utilsConvertAddressesMacsAndRanges() {
        // These helpers take longs with the first octet in the high byte, so 0xC0A80105 is
        // 192.168.1.5.
        assertEquals("192.168.1.5", Utils.ip_to_str(0xC0A80105L));
        assertArrayEquals(new byte[]{(byte) 192, (byte) 168, 1, 5}, Utils.ip_to_byte(0xC0A80105L));
        assertEquals("0a:ff:00:01:02:03", Utils.mac_to_str(new byte[]{0x0A, (byte) 0xFF, 0, 1, 2, 3}));
        // A /24 around .5 is expected to run from .1 to .254, excluding the network and broadcast
        // addresses. A /30 around .6 gives .5 to .6.
        assertArrayEquals(new long[]{0xC0A80101L, 0xC0A801FEL}, Utils.get_ip_range(0xC0A80105L, 0xFFFFFF00L));
        assertArrayEquals(new long[]{0xC0A80105L, 0xC0A80106L}, Utils.get_ip_range(0xC0A80106L, 0xFFFFFFFCL));
    }

    @Test
    public void parseIpAddressReadsWifiManagerOrder() {
        assertEquals("192.168.1.5", all.router.admin.router.setup.whousewifi.Utils.parseIpAddress(0x0501A8C0L));
        assertEquals("192.168.1.200", all.router.admin.router.setup.whousewifi.Utils.parseIpAddress(0xC801A8C0L));
        assertEquals("10.0.1.0", all.router.admin.router.setup.whousewifi.Utils.parseIpAddress(0x0001000AL));
    }

    /**
     * Finds a public static method by name and argument count only, then invokes it without an
     * instance. getMethods also lists inherited public methods. A missing name fails with that
     * name as the message.
     */
    private static Object call(Class<?> selector, String method, Object... args) {
        try {
            for (java.lang.reflect.Method m : selector.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) return m.invoke(null, args);
            }
            throw new AssertionError(method);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bothInterfaceSelectorsDescribeTheCurrentInterface() throws Exception {
        for (Class<?> selector : new Class<?>[]{InterfaceSelector.class, NetworkDetailsScreen.InterfaceSelector.class}) {
            String address = (String) call(selector, "getIpAddressStr");
            int prefix = (Integer) call(selector, "getNetmaskPrefix");
            long ip = (Long) call(selector, "getIpAddress");
            long mask = (Long) call(selector, "getNetmask");
            // The network part is ip & mask, and both ends of the LAN range must share it.
            long network = ip & mask;

            assertEquals(address + "/" + prefix, call(selector, "getCidr"));
            assertEquals(address, call(selector, "getHostAddress"));
            String[] octets = address.split("\\.");
            // getIpAddress must equal the dotted string rebuilt with the first octet highest.
            assertEquals(Long.parseLong(octets[0]) << 24 | Long.parseLong(octets[1]) << 16
                    | Long.parseLong(octets[2]) << 8 | Long.parseLong(octets[3]), ip);
            // The mask must be exactly prefix leading one bits within 32 bits; for a prefix of 24
            // that is 0xFFFFFF00.
            assertEquals((0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL, mask);
            long[] lan = (long[]) call(selector, "getLanRange");
            assertEquals(network, lan[0] & mask);
            assertEquals(network, lan[1] & mask);
            assertTrue(lan[0] <= ip && ip <= lan[1]);
            // The broadcast address is the address with every host bit set, formatted through
            // ip_to_str.
            assertEquals(Utils.ip_to_str(ip | (~mask & 0xFFFFFFFFL)), call(selector, "getBroadcastAddress"));
            String ipv6 = (String) call(selector, "getMcAddress");
            assertTrue(ipv6 == null || ipv6.contains(":"));

            assertEquals(6, ((byte[]) call(selector, "getMacAddress")).length);
            assertTrue(((String) call(selector, "getMacAddressStr")).matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
            // The fixed 02:00:00:00:00:00 fallback from getMacAddr is expected only when there is
            // no wlan0.
            if (NetworkInterface.getByName("wlan0") == null) {
                assertEquals("02:00:00:00:00:00", call(selector, "getMacAddr"));
            }

            String current = (String) call(selector, "getCurrentInterfaceName");
            assertTrue(Arrays.asList((String[]) call(selector, "getInterfacesNamesList")).contains(current));
            // An unknown name must leave the current interface and its address unchanged.
            call(selector, "setInterface", "no-such-interface");
            assertEquals(current, call(selector, "getCurrentInterfaceName"));
            assertEquals(address, call(selector, "getIpAddressStr"));
        }
    }
}
