/*
 * Measures download speed from the account's server. It takes the first channel of the first
 * cached category that has any, and builds a live stream URL from the account and the streamFormat
 * pref. SpeedTestTask then reads that stream for up to 10 seconds off the main thread and shows
 * the rate. The button runs the same URL again.
 */
package com.synolix.fivetvpro.SpeedTest;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synolix.fivetvpro.R;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.database.ContentDatabase;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.StringTriple;
import com.synolix.fivetvpro.model.TwelveFieldRecord;
import com.synolix.fivetvpro.model.UserAccount;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Times a download of the first live channel from the account's server, by the stream path the
 * players build (server/live/user/password/stream_id.streamFormat), and shows the speed.
 */
public class SpeedTestActivity extends Activity {

    TextView txtSpeed;
    String testUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);

        txtSpeed = (TextView) findViewById(R.id.txt_speed);

        SharedPreferences prefs = getSharedPreferences(Config.BUNDLE_ID, MODE_PRIVATE);
        UserAccount account = new DatabaseHelper(this).getUserAccount();
        ContentDatabase cache = new ContentDatabase(this);
        // Stays null when no category has channels, and the URL then contains "null".
        String streamId = null;
        for (StringTriple category : cache.getCategories()) {
            ArrayList<TwelveFieldRecord> channels = cache.getChannels("all", category.getFirst());
            if (!channels.isEmpty()) {
                streamId = channels.get(0).getFourth();
                break;
            }
        }
        // A streamFormat that was never set gives "null" as the extension; LoginActivity stores
        // "ts".
        testUrl = account.getServerUrl() + "/live/" + account.getUsername() + "/" + account.getPassword() + "/"
                + streamId + "." + prefs.getString("streamFormat", null);

        Button again = (Button) findViewById(R.id.btn_speed_again);
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task on the same URL.
                new SpeedTestTask().execute(testUrl);
            }
        });

        new SpeedTestTask().execute(testUrl);
    }

    private class SpeedTestTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            txtSpeed.setText("Testing...");
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // The clock starts before the connection opens, so setup time is part of the
                // measured time.
                long start = System.nanoTime();
                InputStream in = new URL(urls[0]).openStream();
                byte[] buffer = new byte[8192];
                long bytes = 0;
                int count;
                // A live stream does not end: read for at most 10 seconds.
                while ((count = in.read(buffer)) != -1 && System.nanoTime() - start < 10000000000L) {
                    bytes += count;
                }
                in.close();
                double seconds = (System.nanoTime() - start) / 1e9;
                // Example: 12,500,000 bytes in 10 s are 100,000,000 bits, which is 10.00 Mbps.
                return String.format(Locale.US, "%.2f Mbps (%d bytes in %.3f s)", bytes * 8 / seconds / 1e6, bytes, seconds);
            } catch (IOException e) {
                // Any I/O failure, including a refused connection, shows a fixed message instead
                // of a speed.
                Log.d("XCIPTV_TAG", "Speed test failed: " + e);
                return "Speed test failed";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            txtSpeed.setText(result);
        }
    }
}
