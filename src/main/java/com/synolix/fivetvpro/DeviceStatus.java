/*
 * Shows the stored support contacts and, when the refresh button is pressed, asks the license
 * server whether this device is active. The button starts a LicenseCheckTask. The task shows the
 * progress bar, then fetches and parses the server's JSON off the main thread into the activity's
 * fields, then reads those fields back on the main thread. An active license saves the returned
 * portal to the shared preferences and moves on to SplashActivity. Any other result shows an alert
 * and leaves this screen open.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.WebServiceAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatus extends Activity {
    SharedPreferences prefs;
    public String macAddress;
    TextView supportEmailView, supportPhoneView;
    ImageButton refreshButton;
    Context context = this;
    ProgressBar progressBar;
    /**
     * Written by doInBackground and read by onPostExecute; the task returns Void, so these fields
     * are how the outcome reaches the main thread.
     */
    public String successCode, licenseStatus;
    JSONObject response, appInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_stats);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Stays hidden until a check starts; INVISIBLE keeps its space in the layout.
        progressBar.setVisibility(View.INVISIBLE);
        prefs = context.getSharedPreferences(
                Config.BUNDLE_ID, Context.MODE_PRIVATE);
        macAddress = prefs.getString("MAC", null);

        supportEmailView = (TextView) findViewById(R.id.txt_email_ds);
        supportPhoneView = (TextView) findViewById(R.id.txt_phone_ds);
        // Support contacts come from the same preferences file, and a missing key gives null,
        // which setText shows as empty text.
        supportEmailView.setText(prefs.getString("support_email", null));
        supportPhoneView.setText(prefs.getString("support_phone", null));

        refreshButton = (ImageButton) findViewById(R.id.btn_refresh_ds);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is built on every click because an AsyncTask instance can only be
                // executed once.
                LicenseCheckTask licenseCheckTask = new LicenseCheckTask();
                licenseCheckTask.execute();
            }
        });
        refreshButton.requestFocus();
    }

    private class LicenseCheckTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            /*Check License*/

            StringBuilder sb = new StringBuilder();
            // The request is Config.SERVER_API plus the lic tag and, as parameter l, the value
            // Config.MD5 returns for the license constant.
            sb.append("ApiIPTV.php?tag=lic");
            sb.append("&l=" + Config.MD5(Config.XCIPTV_LICENSE));
            String apiUrl = Config.SERVER_API + sb.toString();
            Log.d("Get License URL: ", apiUrl);
            WebServiceAdapter webServiceAdapter = new WebServiceAdapter();
            String jsonString = webServiceAdapter.getJSONFromUrl(apiUrl);

            try {
                // The reply must hold success and app; app is read as a string and parsed again so
                // its status and portal can be read.
                response = new JSONObject(jsonString);
                successCode = response.getString("success");
                appInfo = new JSONObject(response.getString("app"));
                licenseStatus = appInfo.getString("status");
                return null;
            } catch (JSONException e) {
                // On a parse error the three result fields keep the values they already had.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.INVISIBLE);
            // Putting the constant first makes a null field compare false instead of throwing.
            // Only success "1" with status "Active" continues; for example, success "1" with
            // status "Expired" shows the dialog.
            if ("1".equals(successCode) && "Active".equals(licenseStatus)) {
                Log.d("XCIPTV_TAG", "------Valid License-----");
                /*Write to Prefs*/
                prefs = context.getSharedPreferences(
                        Config.BUNDLE_ID, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                try {
                    // The portal from the app object is saved, and commit writes it synchronously
                    // before the activity switch.
                    editor.putString("portal", appInfo.getString("portal"));
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("XCIPTV_TAG", "------Invalid License-----");
                Intent intent = new Intent(DeviceStatus.this, SplashActivity.class);
                DeviceStatus.this.startActivity(intent);
                // Finishing after starting SplashActivity removes this screen from the back stack.
                DeviceStatus.this.finish();
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(DeviceStatus.this).create();
                alertDialog.setTitle("Failed!");
                alertDialog.setMessage("Your TV Box's License is not Active. Please contact Support to activate your TV.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing only closes the dialog, so the user can press refresh
                                // again.
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        }
    }
}
