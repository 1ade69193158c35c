/* Stand-in for a network-tools library, which no registry here serves, under the names the app uses. */
package com.a.a;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Finds the devices of the local network in the kernel's neighbour table, which lists each address
 * this machine has reached with its MAC; nothing is sent. The table's path is the system property
 * passwordpro.neighbour.table.
 */
public class d_2 {
    public interface a_2 {
        void onDeviceFound(com.a.a.b.a_2 device);

        void onFinished(ArrayList<com.a.a.b.a_2> devicesFound);
    }

    public static d_2 fromLocalAddress() {
        return new d_2();
    }

    /**
     * Reads the table on the calling thread and reports each complete entry, then the whole list.
     * As no name is looked up, a device's host name is its address.
     */
    public void findDevices(a_2 listener) {
        ArrayList<com.a.a.b.a_2> found = new ArrayList<>();
        String path = System.getProperty("passwordpro.neighbour.table", "/proc/net/arp");
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            reader.readLine(); // column titles
            String line;
            while ((line = reader.readLine()) != null) {
                // IP address, HW type, Flags, HW address, Mask, Device
                String[] columns = line.trim().split("\\s+");
                if (columns.length < 4 || "0x0".equals(columns[2]) || "00:00:00:00:00:00".equals(columns[3]))
                    continue;
                com.a.a.b.a_2 device = new com.a.a.b.a_2(columns[0], columns[0], columns[3]);
                found.add(device);
                listener.onDeviceFound(device);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        listener.onFinished(found);
    }
}
