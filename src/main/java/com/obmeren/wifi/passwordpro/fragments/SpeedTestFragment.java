/*
 * Runs a three-step network test in a fragment: a ping, an FTP download, then an FTP upload, each
 * shown on an ArcProgress and in text views. The start button pings through startPing, whose
 * finish or error starts a DownloadTask; the first download update at 100 percent starts an
 * UploadTask, and the first upload update at 100 percent shows the restart layout. The phase
 * flags, the cancelled flag and the current socket are fields shared by both tasks and the
 * buttons, and removeAllTasks uses them to stop a run.
 */
package com.obmeren.wifi.passwordpro.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.obmeren.wifi.passwordpro.R;
import com.obmeren.wifi.passwordpro.utils.NetworkUtils;
import com.obmeren.wifi.passwordpro.utils.RipplePulseLayout;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;
import fr.bmartel.speedtest.utils.SpeedTestUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class SpeedTestFragment extends Fragment {
    private TextView downloadText, pingText, uploadText;
    private ArcProgress arcProgress;
    private RelativeLayout restartLayout, testBegunLayout, testStartLayout;
    private LinearLayout testResultLayout, noInternetLayout, startLayout;
    private View rootView;

    /**
     * Each turns true on the first update at 100 percent of its phase, so a later such update
     * cannot start another upload or rewrite the result; both buttons reset them.
     */
    private boolean downloadDone, uploadDone;
    private RipplePulseLayout ripplePulseLayout;
    private boolean cancelled;
    /**
     * Last ping text, written by showPingResult or by the restart thread, then read when the ping
     * text and arc suffix are filled.
     */
    private String pingResult;
    /**
     * Assigned on each task's background thread and read by removeAllTasks on another thread, so
     * volatile makes the newest socket visible; the upload socket replaces the download one.
     */
    private volatile SpeedTestSocket socket;

    public SpeedTestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_speed_test, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first: every view field used below and in the button handlers is filled by it.
        initViews();
        // The network is checked once, at view creation, only to pick which layout shows.
        if(NetworkUtils.isNetworkAvailable(getContext())){
            noInternetLayout.setVisibility(View.GONE);
            startLayout.setVisibility(View.VISIBLE);
            testStartLayout.setVisibility(View.VISIBLE);
        }else{
            noInternetLayout.setVisibility(View.VISIBLE);
            testStartLayout.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
        }

        bindStartButton();
        bindRestartButton();
    }

    private void bindRestartButton() {
        rootView.findViewById(R.id.btn_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartLayout.setVisibility(View.GONE);
                downloadText.setText("");
                pingText.setText("");
                uploadText.setText("");
                testBegunLayout.setVisibility(View.VISIBLE);
                arcProgress.setProgress(0);
                arcProgress.setBottomText(getString(R.string.downloading));
                // Restart uses the shell ping in ping() rather than the callback ping. It runs off
                // the UI thread, and back on it the ping text is set before the download starts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The system property can override the host; ping blocks on a shell
                        // process, so it runs on this thread, and on failure its empty string
                        // becomes the shown ping.
                        pingResult = ping(System.getProperty("passwordpro.ping.host", "www.google.com"));
                        // Back on the UI thread because views are changed and an AsyncTask is
                        // started there.
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                pingText.setText(pingResult);
                                new DownloadTask().execute();
                            }
                        });
                    }
                }).start();
                // These run before the posted Runnable, which cannot start until this click
                // handler returns, so DownloadTask sees cleared flags.
                cancelled = false;
                uploadDone = false;
                downloadDone = false;
            }
        });
    }

    private void bindStartButton() {
        rootView.findViewById(R.id.btn_start_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testStartLayout.setVisibility(View.GONE);
                testBegunLayout.setVisibility(View.VISIBLE);
                arcProgress.setBottomText(getString(R.string.ping));
                // As on restart: a test run before, or stopped by onDestroy, left them set.
                cancelled = false;
                uploadDone = false;
                downloadDone = false;
                startPing();
            }
        });
    }

    private void startPing() {
        try {
            // Pings the address, which a system property can override, five times with a
            // one-second timeout each; onFinished and onError both start the download, so a failed
            // ping does not stop the test.
            com.a.a.c_2.onAddress(System.getProperty("passwordpro.ping.address", "8.8.8.8"))
                    .setTimeOutMillis(1000)
                    .setTimes(5)
                    .doPing(new com.a.a.c_2.a_2() {

                        @Override
                        public void onResult(com.a.a.a.b_2 pingResult) {
                            showPingResult(pingResult);
                        }

                        @Override
                        public void onFinished(com.a.a.a.c_2 pingStats) {
                            startDownloadTest();
                            try {
                                // Shows the last ping beside the arc until the first download
                                // update changes the suffix to "mbps".
                                arcProgress.setSuffixText(SpeedTestFragment.this.pingResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            startDownloadTest();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPingResult(com.a.a.a.b_2 result) {
        // Kept in the field as well as shown, so onFinished can put it on the arc.
        pingResult = result.d + " Ms";
        pingText.setText(pingResult);
    }

    private void startDownloadTest() {
        new DownloadTask().execute();
    }

    private void initViews() {
        ripplePulseLayout = rootView.findViewById(R.id.layout_ripplepulse);
        ripplePulseLayout.startRippleAnimation();
        testStartLayout = rootView.findViewById(R.id.relative_test_start);
        testBegunLayout = rootView.findViewById(R.id.test_begun_relative);

        pingText = rootView.findViewById(R.id.ping_text);
        downloadText = rootView.findViewById(R.id.download_text);
        uploadText = rootView.findViewById(R.id.upload_text);

        arcProgress = rootView.findViewById(R.id.arc_progress);

        restartLayout = rootView.findViewById(R.id.restart_relative);
        testResultLayout = rootView.findViewById(R.id.test_result_linear);

        noInternetLayout = rootView.findViewById(R.id.no_internet_linear);
        startLayout = rootView.findViewById(R.id.linear_start);
    }

    /**
     * Runs "ping -c 1" on the given host through a shell process and returns the text after
     * "time=" on the second output line, e.g. "12.3 ms" from a line ending "ttl=117 time=12.3 ms".
     * It blocks until the output ends, and any failure, such as no second line or no "time=", is
     * logged and gives an empty string.
     */
    public String ping(String url) {
        String str = "";

        try {
            Process process = Runtime.getRuntime().exec("ping -c 1 " + url);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int i;
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            while ((i = reader.read(buffer)) > 0)
                output.append(buffer, 0, i);
            reader.close();

            // second line of the ping output holds the round-trip time
            String[] temp = output.toString().split("\n")[1].split("time=");

            str = temp[1];

            Log.i("Pinger", "Ping: " + temp[1]);

        } catch (Exception e) {
            if(e.getMessage() != null)
                Log.e("Error in ping", e.getMessage());
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Downloads a fixed file and hands speed and percent to onProgressUpdate, which
     * publishProgress runs on the UI thread.
     */
    public class DownloadTask extends AsyncTask<Float, Float, Float> {
        private Float[] speeds;

        @Override
        protected Float doInBackground(Float... params) {
            speeds = new Float[2];
            // Also stored in the shared socket field so removeAllTasks can force-stop it.
            SpeedTestSocket downloader = socket = new SpeedTestSocket();
            downloader.startDownload("ftp://" + System.getProperty("passwordpro.ftp.host", "speedtest.tele2.net") + "/10MB.zip");
            downloader.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(SpeedTestReport report) {

                }

                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {

                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    speeds[0] = getMbps(report.getTransferRateOctet());
                    speeds[1] = percent;
                    // A copy is published so later writes to speeds cannot change values still
                    // queued for the UI thread.
                    publishProgress(speeds.clone());
                }
            });

            return speeds[0];
        }

        @Override
        protected void onProgressUpdate(Float... values) {

            super.onProgressUpdate(values);
            // A raised cancelled flag cancels the task on its next update, and isCancelled then
            // skips the UI work.
            if (cancelled) {
                cancel(true);
            }
            if (!isCancelled()) {
                // intValue truncates, so 12.87 shows as 12, while the upload phase rounds the same
                // speed to 13.
                arcProgress.setProgress(values[0].intValue());
                arcProgress.setSuffixText("mbps");
                // The first update at 100 percent records the final speed and starts the upload;
                // earlier updates reveal the result layout once and switch the label from ping to
                // downloading.
                if (values[1].intValue() == 100 && !downloadDone) {
                    downloadDone = true;

                    arcProgress.setBottomText(getString(R.string.upload));
                    arcProgress.getBottomText();

                    downloadText.setText(values[0] + " mbps");

                    new UploadTask().execute();
                } else if (testResultLayout.getVisibility() != View.VISIBLE) {
                    testResultLayout.setVisibility(View.VISIBLE);
                    arcProgress.setBottomText(getString(R.string.downloading));
                }

            }
        }

        @Override
        protected void onPostExecute(Float aFloat) {
            super.onPostExecute(aFloat);

        }
    }

    /**
     * Raw AsyncTask, so progress values arrive as Objects and are cast back to Float below.
     */
    class UploadTask extends AsyncTask {
        private Float[] speeds;

        @Override
        protected Object doInBackground(Object[] objects) {
            speeds = new Float[2];
            SpeedTestSocket uploader = socket = new SpeedTestSocket();

            String fileName = SpeedTestUtils.generateFileName() + ".txt";
            // The upload goes under /upload/ on the same host as the download, with a file name
            // from the library.
            String url = "ftp://" + System.getProperty("passwordpro.ftp.host", "speedtest.tele2.net") + "/upload/" + fileName;
            uploader.startUpload(url, 1000000);
            uploader.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(SpeedTestReport report) {

                }

                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {

                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    speeds[0] = getMbps(report.getTransferRateOctet());
                    speeds[1] = percent;
                    publishProgress(speeds.clone());
                }
            });

            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            if (cancelled) {
                cancel(true);
            }
            if (!isCancelled()) {

                float tempSpeed = (Float) values[0];
                arcProgress.setProgress(Math.round(tempSpeed));
                arcProgress.setSuffixText("mbps");

                float tempPercent = (Float) values[1];
                // On the first update at 100 percent the restart layout replaces the test layout,
                // and the final speed joins the ping and download results.
                if((int) tempPercent == 100 && !uploadDone){
                    uploadDone = true;
                    restartLayout.setVisibility(View.VISIBLE);
                    testStartLayout.setVisibility(View.GONE);
                    testBegunLayout.setVisibility(View.GONE);

                    uploadText.setText(values[0] + " mbps");
                }
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }


    /**
     * Turns a rate in octets per second into megabits per second with at most two decimals: divide
     * by 1024 for kilobytes, then by 128 for megabits. For 1310720 octets per second, 1310720/1024
     * is 1280 and 1280/128 gives 10.0.
     */
    public float getMbps(BigDecimal speed) {
        float rawDown = speed.floatValue();

        rawDown = rawDown / 1024;
        //byte . kbyte
        rawDown = rawDown / 128;
        //1024/8

        // A fixed locale without grouping gives text such as "1234.5" that Float.valueOf reads.
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        formatter.setGroupingUsed(false);
        formatter.setMaximumFractionDigits(2);
        String downValue = formatter.format(rawDown);


        float downLoad;
        try {
            // Parsing the formatted text back leaves two decimal places, e.g. 3.14159 becomes
            // 3.14; a parse failure yields 0.
            downLoad = Float.valueOf(downValue);
        } catch (Exception ex) {
            downLoad = 0.0f;
        }
        return downLoad;

    }

    /**
     * Raises the flag, which running tasks see on their next progress update, and stops the
     * transfer in progress.
     */
    public void removeAllTasks() {
        cancelled = true;
        // Null until the first task runs, and only the socket assigned most recently is stopped.
        if (socket != null) socket.forceStopTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops a running transfer and makes any task cancel on its next
        // update.
        removeAllTasks();
    }
}
