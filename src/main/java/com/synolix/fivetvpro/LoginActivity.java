/*
 * Signs in against the portal held in prefs, which SplashActivity stores from the licence's app
 * info. The click handler checks the fields, disables the button and starts LoginTask. The task
 * requests player_api.php off the main thread, then on the main thread parses the answer. On auth
 * 1 it saves the account row and the user_info fields, schedules the hourly guide job, opens
 * ChannelListActivity and finishes. Every failure leaves the screen open with a status message and
 * the button enabled again.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.EPGJobService;
import com.synolix.fivetvpro.Util.WebServiceAdapter;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in: user name and password, checked on the licence's portal. On success it stores the
 * account and the account prefs, schedules the guide job and opens the main screen.
 */
public class LoginActivity extends Activity {
    /**
     * Scheduling again with the same id replaces the earlier job instead of adding a second one.
     */
    static final int EPG_JOB_ID = 1;
    EditText usernameText, passwordText;
    TextView statusText;
    Button loginButton;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Same prefs file SplashActivity writes, so the stored portal is visible here.
        prefs = getSharedPreferences(Config.BUNDLE_ID, MODE_PRIVATE);
        usernameText = (EditText) findViewById(R.id.edt_username);
        passwordText = (EditText) findViewById(R.id.edt_password);
        statusText = (TextView) findViewById(R.id.txt_login_status);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameText.getText().toString().trim();
                String password = passwordText.getText().toString().trim();
                // Both values are trimmed first, so whitespace-only input counts as empty.
                if (username.equals("") || password.equals("")) {
                    statusText.setText("Please enter your user name and password.");
                    return;
                }
                statusText.setText("Signing in...");
                // Disabled so a second task cannot start while one runs; onPostExecute enables it
                // again on every outcome.
                loginButton.setEnabled(false);
                new LoginTask().execute(username, password);
            }
        });
    }

    private class LoginTask extends AsyncTask<String, Void, String> {
        /**
         * Kept on the task so onPostExecute saves exactly the values used for the request.
         */
        String portal, username, password;

        @Override
        protected String doInBackground(String... params) {
            portal = prefs.getString("portal", "");
            username = params[0];
            password = params[1];
            Log.d("XCIPTV_TAG", "Sign in as " + username);
            return new WebServiceAdapter().getJSONFromUrl(portal + "/player_api.php?username=" + username + "&password=" + password);
        }

        @Override
        protected void onPostExecute(String response) {
            loginButton.setEnabled(true);
            try {
                JSONObject account = new JSONObject(response);
                JSONObject userInfo = account.getJSONObject("user_info");
                // optInt gives 0 when auth is missing or not a number, so an absent flag counts as
                // a refusal.
                if (userInfo.optInt("auth") != 1) {
                    statusText.setText("Wrong user name or password.");
                    return;
                }
                // server_info is optional; without it the stored timezone is empty.
                JSONObject serverInfo = account.optJSONObject("server_info");
                // This stored account is what SplashActivity looks for to skip sign-in on later
                // launches.
                new DatabaseHelper(LoginActivity.this).addUserAccount(new UserAccount(portal, username, password));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("message", userInfo.optString("message"));
                editor.putString("is_trial", userInfo.optString("is_trial"));
                editor.putString("max_connections", userInfo.optString("max_connections"));
                // A portal without expiry sends null, stored as "null" (Settings shows "No Expiration").
                editor.putString("exp_date", userInfo.optString("exp_date"));
                editor.putString("status_acc", userInfo.optString("status"));
                editor.putString("timezone", serverInfo == null ? "" : serverInfo.optString("timezone"));
                // SpeedTestActivity reads this as the stream file extension.
                editor.putString("streamFormat", "ts");
                // commit writes synchronously, so the values are in place before the main screen
                // starts.
                editor.commit();
            } catch (JSONException e) {
                // Reached when the answer is not JSON or has no user_info object.
                statusText.setText("The portal did not answer. Please try again.");
                return;
            }
            // Only reached after a successful sign-in, since every failure returns above.
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(new JobInfo.Builder(EPG_JOB_ID, new ComponentName(LoginActivity.this, EPGJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(60 * 60 * 1000)
                    .build());
            startActivity(new Intent(LoginActivity.this, ChannelListActivity.class));
            // Finished so Back from the main screen does not return here.
            finish();
        }
    }
}
