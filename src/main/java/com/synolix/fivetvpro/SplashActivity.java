package com.synolix.fivetvpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.WebServiceAdapter;
import com.synolix.fivetvpro.database.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: checks the licence on the panel server the way DeviceStatus does, then opens
 * DeviceStatus when it is refused, or stores the app info and goes on when it is valid.
 */
public class SplashActivity extends Activity {
    // The panel's app fields stored as prefs of the same name ("status" is stored as status_app).
    static final String[] APP_KEYS = {"portal", "appname", "appkey", "appid", "customerid",
            "expire", "support_email", "support_phone"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Config.PARENTAL_CONTROL = getSharedPreferences(Config.BUNDLE_ID, MODE_PRIVATE).getString("parental_contorl", Config.PARENTAL_CONTROL);
        new LicenseCheckTask().execute();
    }

    private class LicenseCheckTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            String apiUrl = Config.SERVER_API + "ApiIPTV.php?tag=lic&l=" + Config.MD5(Config.XCIPTV_LICENSE);
            String jsonString = new WebServiceAdapter().getJSONFromUrl(apiUrl);
            try {
                JSONObject response = new JSONObject(jsonString);
                JSONObject appInfo = new JSONObject(response.getString("app"));
                if ("1".equals(response.getString("success")) && "Active".equals(appInfo.getString("status"))) {
                    return appInfo;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject appInfo) {
            if (appInfo == null) {
                Log.d("XCIPTV_TAG", "------Invalid License-----");
                startActivity(new Intent(SplashActivity.this, DeviceStatus.class));
                finish();
                return;
            }
            Log.d("XCIPTV_TAG", "------Valid License-----");
            SharedPreferences.Editor editor = getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE).edit();
            for (String key : APP_KEYS) {
                if (appInfo.has(key)) {
                    editor.putString(key, appInfo.optString(key));
                }
            }
            editor.putString("status_app", appInfo.optString("status"));
            editor.commit();
            // No stored account: sign in first; else straight to the main screen.
            if (new DatabaseHelper(SplashActivity.this).getUserAccount() == null) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            } else {
                startActivity(new Intent(SplashActivity.this, ChannelListActivity.class));
            }
            finish();
        }
    }
}
