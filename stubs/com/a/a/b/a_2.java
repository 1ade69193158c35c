/* Stand-in for a network-tools library, which no registry here serves, under the names the app uses. */
package com.a.a.b;

/** One device on the local network. */
public class a_2 {
    /** IP address. */
    public final String a;
    /** Host name. */
    public final String b;
    /** MAC address. */
    public final String c;

    public a_2(String a, String b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
