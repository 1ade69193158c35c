/* Stand-in for a network-tools library, which no registry here serves, under the names the app uses. */
package com.a.a;

import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;

/** Pings an address a number of times with InetAddress.isReachable; callbacks arrive on the main thread. */
public class c_2 {
    public interface a_2 {
        void onResult(com.a.a.a.b_2 pingResult);

        void onFinished(com.a.a.a.c_2 pingStats);

        void onError(Exception e);
    }

    private final String address;
    private int timeOutMillis = 1000;
    private int times = 1;

    private c_2(String address) {
        this.address = address;
    }

    public static c_2 onAddress(String address) {
        return new c_2(address);
    }

    public c_2 setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    public c_2 setTimes(int times) {
        this.times = times;
        return this;
    }

    public void doPing(final a_2 listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress target = InetAddress.getByName(address);
                    for (int i = 0; i < times; i++) {
                        long start = System.nanoTime();
                        // A try that times out gives no onResult here and is counted nowhere,
                        // unlike the library's ping, which reports every try, reachable or not.
                        if (target.isReachable(timeOutMillis)) {
                            final com.a.a.a.b_2 reply = new com.a.a.a.b_2((System.nanoTime() - start) / 1e6f);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResult(reply);
                                }
                            });
                        }
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The c_2 sent to onFinished is empty, so none of the run's counts or
                            // times reach the listener.
                            listener.onFinished(new com.a.a.a.c_2());
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
