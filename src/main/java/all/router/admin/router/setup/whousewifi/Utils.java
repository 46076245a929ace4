/*
 * Turns a 32-bit IPv4 value stored lowest byte first into dotted text, returning null if no
 * address can be built.
 */
package all.router.admin.router.setup.whousewifi;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import org.apache.commons.lang3.ArrayUtils;

public class Utils {
    public static String parseIpAddress(long ip) {
        try {
            byte[] bytes = ByteBuffer.allocate(4).putInt((int) ip).array();
            // putInt writes the high byte first, and reversing puts the low byte first, so
            // 0x0101A8C0 becomes 192.168.1.1.
            ArrayUtils.reverse(bytes);
            return InetAddress.getByAddress(bytes).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }
}
