/* Stand-in for a network-tools library, which no registry here serves, under the names the app uses. */
package com.a.a.a;

/** One ping reply. */
public class b_2 {
    /** The round trip in milliseconds. */
    public final float d;

    public b_2(float d) {
        this.d = d;
    }
}
