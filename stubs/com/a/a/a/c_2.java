/* Stand-in for a network-tools library, which no registry here serves, under the names the app uses. */
package com.a.a.a;

/** The end of a run of pings. */
public class c_2 {
}
