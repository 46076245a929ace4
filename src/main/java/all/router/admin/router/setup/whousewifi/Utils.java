package all.router.admin.router.setup.whousewifi;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.ArrayUtils;

public class Utils {
    public static String parseIpAddress(long ip) {
        try {
            byte[] bytes = BigInteger.valueOf(ip).toByteArray();
            ArrayUtils.reverse(bytes);
            return InetAddress.getByAddress(bytes).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }
}
