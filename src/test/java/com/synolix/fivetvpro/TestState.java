/*
 * Writes the state that a licence check and sign-in would leave, and for contentLoaded the content
 * an update would store, using the server AppDriver runs. signedIn fills shared preferences and
 * adds the account row. contentLoaded needs that row, since it builds its API URLs from the stored
 * account, and then fills ContentDatabase from six player_api.php actions.
 */
package com.synolix.fivetvpro;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.WebServiceAdapter;
import com.synolix.fivetvpro.database.ContentDatabase;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/** The state a valid licence and a sign-in (and, for contentLoaded, an update) would leave. */
public class TestState {

    /** The stand-in portal's user_info from data.json. */
    static JsonObject userInfo() throws Exception {
        // Reads the server's data file fresh on each call and takes portal.user_info, so the
        // account fields match what the server returns.
        String json = new String(Files.readAllBytes(new File(StandInServer.DATA_FILE).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("portal").getAsJsonObject("user_info");
    }

    static void signedIn(Context context, AppDriver driver) throws Exception {
        JsonObject user = userInfo();
        SharedPreferences.Editor editor = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE).edit();
        // The portal is the driver's server address, so everything the app fetches goes to that
        // server.
        editor.putString("portal", driver.server.baseUrl());
        editor.putString("appname", "Demo TV");
        editor.putString("appkey", "ab44xx95wi64dv12lx94");
        editor.putString("appid", "1");
        editor.putString("customerid", "c1");
        editor.putString("expire", "2030-12-31");
        editor.putString("status_app", "Active");
        editor.putString("support_email", "support@example.com");
        editor.putString("support_phone", "+1 555 0100");
        editor.putString("message", user.get("message").getAsString());
        editor.putString("is_trial", user.get("is_trial").getAsString());
        editor.putString("max_connections", user.get("max_connections").getAsString());
        editor.putString("exp_date", user.get("exp_date").getAsString());
        editor.putString("status_acc", user.get("status").getAsString());
        // The JVM's default zone, so dates shown from exp_date follow the zone the test runs in.
        editor.putString("timezone", java.util.TimeZone.getDefault().getID());
        // ts is the stream type Settings shows as selected at start.
        editor.putString("streamFormat", "ts");
        editor.commit();
        new DatabaseHelper(context).addUserAccount(new UserAccount(driver.server.baseUrl(),
                user.get("username").getAsString(), user.get("password").getAsString()));
    }

    static void contentLoaded(Context context, AppDriver driver) throws Exception {
        signedIn(context, driver);
        UserAccount account = new DatabaseHelper(context).getUserAccount();
        // Each request appends its action name to this base and sends the stored username and
        // password as query parameters.
        String api = account.getServerUrl() + "/player_api.php?username=" + account.getUsername()
                + "&password=" + account.getPassword() + "&action=";
        WebServiceAdapter web = new WebServiceAdapter();
        ContentDatabase db = new ContentDatabase(context);
        // Clearing first means repeated calls replace content instead of adding to it.
        db.clearAll();
        db.addLiveCategories(new JSONArray(web.getJSONFromUrl(api + "get_live_categories")));
        db.addLiveStreams(new JSONArray(web.getJSONFromUrl(api + "get_live_streams")));
        db.addVodCategories(new JSONArray(web.getJSONFromUrl(api + "get_vod_categories")));
        db.addVodStreams(new JSONArray(web.getJSONFromUrl(api + "get_vod_streams")));
        db.addSeriesCategories(new JSONArray(web.getJSONFromUrl(api + "get_series_categories")));
        db.addSeries(new JSONArray(web.getJSONFromUrl(api + "get_series")));
    }
}
