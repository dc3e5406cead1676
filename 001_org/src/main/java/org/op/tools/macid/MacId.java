/*
 * Gathers the machine's hardware addresses from two sources and returns them as one normalized
 * list. One source runs an OS-specific command, chosen by the os.name property, and extracts an
 * address from each output line. The other reads hardware addresses from the Java network
 * interfaces. getMacIds joins both lists with command results first, and normalize then
 * upper-cases, unifies separators to dashes, removes duplicates and drops zero addresses. Failures
 * in either source are swallowed, so the result may be empty.
 */
package org.op.tools.macid;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class MacId {

    /**
     * Each stream is closed in its own try, so a failure on one does not stop the others from
     * being closed.
     */
    private static void closeQuietly(BufferedReader reader, InputStream errorStream, OutputStream outputStream) {
        try {
            reader.close();
        } catch (IOException e) {
        }

        try {
            errorStream.close();
        } catch (IOException e) {
        }

        try {
            outputStream.close();
        } catch (IOException e) {
        }
    }

    private static List<String> normalize(List<String> macIds) {
        List<String> uniqueIds = new ArrayList<String>();

        for (String macId : macIds) {
            if (macId != null) {
                // For example " 0a:1b:2c:3d:4e:5f " becomes "0A-1B-2C-3D-4E-5F"; entries keep the
                // order in which they first appear.
                String normalizedMacId = macId.trim().toUpperCase().replace(":", "-");
                if (normalizedMacId.length() > 0
                        && !uniqueIds.contains(normalizedMacId)
                        && !normalizedMacId.contains("0-0-0-0-0-0")
                        && !normalizedMacId.contains("00-00-00-00-00-00")) {
                    uniqueIds.add(normalizedMacId);
                }
            }
        }
        return uniqueIds;
    }

    /**
     * Returns only the first output line, or null when the command prints nothing; the process is
     * destroyed afterwards whether or not reading succeeded.
     */
    private static String execAndReadFirstLine(String... cmd) throws IOException {
        Process process = null;
        BufferedReader reader = null;

        try {
            process = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 128);
            return reader.readLine();
        } finally {
            if (process != null) {
                closeQuietly(reader, process.getErrorStream(), process.getOutputStream());
                process.destroy();
            }
        }
    }

    public List<String> getMacIds() {
        List<String> macIds = new ArrayList<String>();
        macIds.addAll(readMacIdsFromCommands());
        macIds.addAll(readMacIdsFromInterfaces());
        return normalize(macIds);
    }

    private static List<String> readMacIdsFromCommands() {
        List<String> macIds = new ArrayList<String>();
        Process process = null;
        BufferedReader reader = null;
        try {
            String property = System.getProperty("os.name", "");
            String osVersion = System.getProperty("os.version", "");

            // Windows uses ipconfig /all, Solaris 5.11 uses dladm, and older Solaris looks up the
            // host's own ARP entry. Other systems use lanscan if it exists, else ifconfig -a. When
            // none of these applies, process stays null and the list is empty.
            if (property.startsWith("Windows")) {
                process = Runtime.getRuntime().exec(
                        new String[]{"ipconfig", "/all"}, null);
            } else if (property.startsWith("Solaris")
                    || property.startsWith("SunOS")) {
                if (osVersion.startsWith("5.11")) {
                    process = Runtime.getRuntime().exec(
                            new String[]{"dladm", "show-phys", "-m"}, null);
                } else {
                    String hostName = execAndReadFirstLine("uname", "-n");
                    if (hostName != null) {
                        process = Runtime.getRuntime().exec(
                                new String[]{"/usr/sbin/arp", hostName}, null);
                    }
                }
            } else {
                File f = new File("/usr/sbin/lanscan");
                if (f.exists()) {
                    process = Runtime.getRuntime().exec(
                            new String[]{"/usr/sbin/lanscan"}, null);
                } else {
                    f = new File("/sbin/ifconfig");
                    if (f.exists()) {
                        process = Runtime.getRuntime().exec(
                                new String[]{"/sbin/ifconfig", "-a"}, null);
                    }
                }
            }

            if (process != null) {
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 128);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // lines mentioning DHCP are skipped
                    if (!line.toUpperCase().contains("DHCP")) {
                        // Each line is parsed on its own, and a parsed value is kept unless
                        // MACAddressParser returns null or Hex.parseShort gives 255 for it.
                        String macId = MACAddressParser.parse(line);
                        if (macId != null && Hex.parseShort(macId) != 255) {
                            macIds.add(macId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore exception
        } finally {
            if (process != null) {
                closeQuietly(reader, process.getErrorStream(), process.getOutputStream());
                process.destroy();
            }
        }
        return macIds;
    }

    private static List<String> readMacIdsFromInterfaces() {
        List<String> macIds = new ArrayList<String>();
        try {
            Enumeration<NetworkInterface> iterator = NetworkInterface.getNetworkInterfaces();
            while (iterator.hasMoreElements()) {
                try {
                    NetworkInterface networkInterface = iterator.nextElement();
                    // getHardwareAddress returns null for an interface without a hardware address.
                    // The resulting exception is caught per interface, so the loop moves on to the
                    // next one.
                    byte[] mac = networkInterface.getHardwareAddress();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mac.length; i++) {
                        // Each byte is printed as two uppercase hex digits with dashes between
                        // them; for example bytes 0x0A and -1 give "0A-FF".
                        sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                    }
                    macIds.add(sb.toString());
                } catch (Exception e) {
                    // ignore exception
                }
            }
        } catch (Exception e) {
            // ignore exception
        }
        return macIds;
    }
}
