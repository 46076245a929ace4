package all.router.admin.router.setup.network;

public class Utils {

    public static long WRONG_IP = -1;

    public static String ip_to_str(long ip) {
        byte[] data = ip_to_byte(ip);
        return Integer.toString(data[0] & 0xFF) + '.' +
                Integer.toString(data[1] & 0xFF) + '.' +
                Integer.toString(data[2] & 0xFF) + '.' +
                Integer.toString(data[3] & 0xFF);
    }

    /**
     * Lowercase hex, two digits per byte, colon-separated: {0x0A, 0xFF} gives "0a:ff". An empty
     * array makes substring(0, -1) throw.
     */
    public static String mac_to_str(byte[] data) {
        String str = "";
        String tmp;
        for (byte aData : data) {
            tmp = Integer.toString(aData & 0xFF, 16);
            if (tmp.length() < 2)
                tmp = '0' + tmp;
            str += tmp + ':';
        }
        str = str.substring(0, str.length() - 1);
        return str;
    }

    /**
     * @param ip & mask
     * @return array with min & max ip in the network (if you want to get list of all the ips,
     *          find the difference between max and min, like "max - min" and in loop add 1 to
     *          the first IP until you get difference break)
     */
    public static long[] get_ip_range(long ip, long mask) {
        long min_ip = ((ip & mask) + 1) & 0xFFFFFFFFL;
        long max_ip = ((ip | (mask ^ 0xFFFFFFFFL)) - 1) & 0xFFFFFFFFL;
        return new long[] {min_ip, max_ip};
    }

    public static byte[] ip_to_byte(long ip) {
        byte[] data = new byte[4];
        data[0] = (byte) (ip >> 24);
        data[1] = (byte) ((ip >> 16) & 0xFF);
        data[2] = (byte) ((ip >> 8) & 0xFF);
        data[3] = (byte) (ip & 0xFF);
        return data;
    }

}
