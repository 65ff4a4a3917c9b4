/*
 * Shows the settings screen as a grid of labelled icons and handles each tap by opening a small
 * dialog or starting another activity. Every dialog is built the same way: inflate a layout, wrap
 * it in an AlertDialog with a translucent black window background, wire its buttons, then show it.
 * Choices go into the SharedPreferences file opened in onCreate. For the player, video size and
 * parental password they also go into static fields on Config, so the running process sees them at
 * once. Account and app details are read back from those same preferences, so the keys read here
 * must already hold values. Sign out removes most of those keys, clears the account and content
 * stores and the cached EPG files, then returns to the splash screen.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.synolix.fivetvpro.SpeedTest.SpeedTestActivity;
import com.synolix.fivetvpro.UpdateContents.UpdateContents;
import com.synolix.fivetvpro.UpdateContents.UpdateTvVodSeries;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.ScreenUtility;
import com.synolix.fivetvpro.database.ContentDatabase;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;

public class SettingsMenuActivity extends Activity {

    /**
     * The activity itself, used as the Context for dialogs, inflaters, preferences and databases
     * throughout the class.
     */
    Context context = this;
    /**
     * Preferences file named by Config.BUNDLE_ID; every dialog in this class reads from and writes
     * to this one store, and signOut removes keys from it.
     */
    SharedPreferences prefs;
    DatabaseHelper database;
    /**
     * Content store that signOut empties with deleteAllContent.
     */
    ContentDatabase cache;
    /**
     * Loaded once in onCreate, so showAccountInfo shows the username as it was when this screen
     * opened.
     */
    UserAccount account;

    GridView gridView;

    int screenWidth, screenHeight;
    float screenDensity;
    ProgressDialog progressDialog;

    /**
     * Menu labels; the click handler dispatches on these exact strings, not on positions, so a
     * label changed here must be changed in onItemClick too. Each label pairs with the icon at the
     * same index in menuIcons, and both arrays hold eleven entries.
     */
    String[] menuItems = { "APP", "ACCOUNT", "VIDEO SIZE", "PLAYER", "STREAM TYPE", "UPDATE CONTENT",
            "EPG TIMESHIFT", "PARENTAL", "SPEED TEST", "SUPPORT", "SIGN OUT" };

    /**
     * Icons in the same order as menuItems; the adapter receives both arrays together, so
     * reordering one without the other puts icons against the wrong labels.
     */
    int[] menuIcons = {
            R.drawable.logo, R.drawable.set_account, R.drawable.set_videosize, R.drawable.set_player,
            R.drawable.set_stream_type, R.drawable.set_update,R.drawable.set_epg, R.drawable.set_parentel,
            R.drawable.set_speedtest, R.drawable.set_support, R.drawable.set_signout
    };

    /**
     * Text forms of the stored time shift, refreshed from preferences each time showEpgTimeshift
     * opens.
     */
    String timeShiftHrText = null, timeShiftMinText = null;
    /**
     * The shift is held as a double so it can move in half-hour steps; timeShiftMinutes is 30, -30
     * or 0 and carries the same sign as the hours, e.g. -1.5 hours pairs with -30 minutes.
     */
    double timeShiftHours = 0, timeShiftMinutes = 0;

    /**
     * Opens the preference file and both databases before wiring the grid, because the dialogs
     * opened from the first tap use prefs, database, cache and account.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_menu);

        // MODE_PRIVATE keeps the file to this app; the same name is used wherever Config.BUNDLE_ID
        // is passed to getSharedPreferences.
        prefs = context.getSharedPreferences(Config.BUNDLE_ID, MODE_PRIVATE);
        database = new DatabaseHelper(context);
        cache = new ContentDatabase(context);
        account = database.getUserAccount();

        gridView = (GridView) findViewById(R.id.giveView);

        progressDialog = new ProgressDialog(context);
        ScreenUtility screenUtility = new ScreenUtility((Activity)context);
        screenHeight = (int) screenUtility.getHeight();
        screenWidth = (int) screenUtility.getWidth();
        screenDensity = screenUtility.getDM();

        // The adapter gets the two parallel arrays; the grid position later passed to onItemClick
        // indexes back into menuItems.
        SettingsMenuAdapter settingsMenuAdapter = new SettingsMenuAdapter(SettingsMenuActivity.this, menuItems, menuIcons);
        gridView.setAdapter(settingsMenuAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compares the label at the tapped position, so the order of these branches does
                // not matter; a label with no branch does nothing.
                if(menuItems[position].equals("APP")){
                    showAppInfo();
                } else if(menuItems[position].equals("ACCOUNT")){
                    showAccountInfo();
                } else if(menuItems[position].equals("PLAYER")){
                    showPlayerSelect();
                } else if(menuItems[position].equals("STREAM TYPE")){
                    showStreamTypeSelect();
                } else if(menuItems[position].equals("VIDEO SIZE")){
                    showVideoSizeSelect();
                } else if(menuItems[position].equals("PARENTAL")){
                    showParentalControl();
                } else if(menuItems[position].equals("UPDATE CONTENT")){
                    showUpdateOptions();
                } else if(menuItems[position].equals("EPG TIMESHIFT")){
                    showEpgTimeshift();
                } else if(menuItems[position].equals("SPEED TEST")){
                    // Speed test runs in its own activity; this screen stays on the back stack
                    // underneath it.
                    Intent speedTest = new Intent(SettingsMenuActivity.this, SpeedTestActivity.class);
                    startActivity(speedTest);
                } else if(menuItems[position].equals("SUPPORT")){
                    // Email and phone are joined with a newline; if either key is absent getString
                    // returns null and string concatenation shows the text null in its place.
                    String supportData = prefs.getString("support_email", null)+"\n"+
                                         prefs.getString("support_phone", null);
                    showMessage(supportData);
                } else if(menuItems[position].equals("SIGN OUT")){
                    signOut();
                }
            }
        });
    }

    /**
     * Asks for confirmation first; only the YES button clears anything, and NO just closes the
     * dialog.
     */
    private void signOut(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsMenuActivity.this);
        builder.setTitle("Confirmation!");
        builder.setMessage("Are you sure?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removes the account, app, portal, download-time and time-shift keys. The
                // whichplayer, video_resize and parental password keys written elsewhere in this
                // class are not in the list, so those settings survive sign out.
                SharedPreferences.Editor editor = prefs.edit();

                editor.remove("streamUrl");
                editor.remove("streamFormat");
                editor.remove("timezone");
                editor.remove("message");
                editor.remove("is_trial");
                editor.remove("max_connections");
                editor.remove("exp_date");
                editor.remove("status_acc");
                editor.remove("appname");
                editor.remove("appkey");
                editor.remove("customerid");
                editor.remove("expire");
                editor.remove("status_app");
                editor.remove("support_email");
                editor.remove("support_phone");
                editor.remove("portal");
                editor.remove("portal2");
                editor.remove("portal3");
                editor.remove("tvvodseries_dl_time");
                editor.remove("epg_dl_time");
                editor.remove("timeShiftHR");
                editor.remove("timeShiftMin");

                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the next activity already sees the keys gone.
                editor.apply();

                // After the preferences, clears the stored accounts, then the cached content, then
                // the cached EPG files.
                database.deleteAccounts();
                cache.deleteAllContent();
                Config.deleteCachedEPGFiles();

                dialog.dismiss();
                // finish takes this screen off the back stack, so Back from the splash screen does
                // not return to the settings of the signed-out account.
                Intent signout = new Intent(SettingsMenuActivity.this, SplashActivity.class);
                startActivity(signout);
                finish();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reads app-level values from preferences; appname, appkey and customerid must be present,
     * because toUpperCase is called directly on what getString returns.
     */
    private void showAppInfo(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialoglayout = inflater.inflate(R.layout.xcip_dialog_show_app, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        Window window = alertDialog.getWindow();
        // Translucent black backing, the same colour used by every dialog here except the darker
        // time-shift one.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        alertDialog.setView(dialoglayout);

        TextView txtvAppName = (TextView) dialoglayout.findViewById(R.id.txt_appname_d);
        TextView txtvVer = (TextView) dialoglayout.findViewById(R.id.txt_ver_d);
        TextView txtvLicense = (TextView) dialoglayout.findViewById(R.id.txt_license_d);
        TextView txtvCid = (TextView) dialoglayout.findViewById(R.id.txt_cid_d);
        TextView txtvExpire = (TextView) dialoglayout.findViewById(R.id.txt_expire_d);
        TextView txtvStatus = (TextView) dialoglayout.findViewById(R.id.txt_status_d);

        TextView lblappname = (TextView) dialoglayout.findViewById(R.id.txt_appname_d_label);
        TextView lblver = (TextView) dialoglayout.findViewById(R.id.txt_ver_d_label);
        TextView lbllicense = (TextView) dialoglayout.findViewById(R.id.txt_license_d_label);
        TextView lblcid = (TextView) dialoglayout.findViewById(R.id.txt_cid_d_label);
        TextView lblexpire = (TextView) dialoglayout.findViewById(R.id.txt_expire_d_label);
        TextView lblstatus = (TextView) dialoglayout.findViewById(R.id.txt_status_d_label);

        txtvAppName.setText(prefs.getString("appname", null).toUpperCase());
        String licenseKey = prefs.getString("appkey", null).toUpperCase();
        // Masks the licence key: only its last 12 characters follow four asterisks, e.g. a
        // 20-character key shows its characters 9 to 20. The key must be at least 12 characters
        // long, otherwise substring gets a negative start and throws.
        txtvLicense.setText("****"+licenseKey.substring(licenseKey.length() -12));
        txtvCid.setText(prefs.getString("customerid", null).toUpperCase());
        txtvExpire.setText(prefs.getString("expire", null));
        txtvStatus.setText(prefs.getString("status_app", null));

        // If the package lookup fails, the version view keeps whatever text the layout gives it
        // and the dialog still opens.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtvVer.setText(Config.PLAYER_AGENT+" ("+versionName+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The layout's button is relabelled OK and only closes the dialog.
        Button buttonYes = (Button) dialoglayout.findViewById(R.id.button_yes);
        buttonYes.setText("OK");
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
    /**
     * Shows subscription details: the username from the account loaded in onCreate, the rest from
     * preferences, with stored marker values replaced by readable text.
     */
    private void showAccountInfo(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialoglayout = inflater.inflate(R.layout.xcip_dialog_show_account, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        alertDialog.setView(dialoglayout);

        TextView txtvUsername = (TextView) dialoglayout.findViewById(R.id.txt_username_d);
        TextView txtvMessage = (TextView) dialoglayout.findViewById(R.id.txt_message_d);
        TextView txtvTrial = (TextView) dialoglayout.findViewById(R.id.txt_trail_d);
        TextView txtvMaxcon = (TextView) dialoglayout.findViewById(R.id.txt_maxcon_d);
        TextView txtvExpiration = (TextView) dialoglayout.findViewById(R.id.txt_expire_d);
        TextView txtvStatus = (TextView) dialoglayout.findViewById(R.id.txt_status_d);

        TextView lblUsername = (TextView) dialoglayout.findViewById(R.id.txt_username_d_label);
        TextView lblMessage = (TextView) dialoglayout.findViewById(R.id.txt_message_d_label);
        TextView lblTrial = (TextView) dialoglayout.findViewById(R.id.txt_trail_d_label);
        TextView lblMaxcon = (TextView) dialoglayout.findViewById(R.id.txt_maxcon_d_label);
        TextView lblExpiration = (TextView) dialoglayout.findViewById(R.id.txt_expire_d_label);
        TextView lblstatus = (TextView) dialoglayout.findViewById(R.id.txt_status_d_label);

        // account must be non-null with a username, since toUpperCase is called on it directly.
        txtvUsername.setText(account.getUsername().toUpperCase());
        // An empty message becomes No Messages; any other stored text is shown upper-cased.
        if(prefs.getString("message", null).toUpperCase().equals("")){
            txtvMessage.setText("No Messages");
        } else {
            txtvMessage.setText(prefs.getString("message", null).toUpperCase());
        }
        // An is_trial of 0 means a regular account; any other value is shown as stored,
        // upper-cased.
        if(prefs.getString("is_trial", null).toUpperCase().equals("0")){
            txtvTrial.setText("This is not Trial Account.");
        } else {
            txtvTrial.setText(prefs.getString("is_trial", null).toUpperCase());
        }
        // A max_connections of 0 is shown as Unlimited Connections; other counts are shown as
        // stored.
        if(prefs.getString("max_connections", null).toUpperCase().equals("0")){
            txtvMaxcon.setText("Unlimited Connections");
        } else {
            txtvMaxcon.setText(prefs.getString("max_connections", null).toUpperCase());
        }
        // A stored expiry of null, in any letter case, means no expiry; otherwise the string goes
        // to Config.convertUnixTime and its result is shown through String.valueOf.
        if(prefs.getString("exp_date", null).toUpperCase().equals("NULL")){
            txtvExpiration.setText("No Expiration");
        } else {
            txtvExpiration.setText(String.valueOf(Config.convertUnixTime(prefs.getString("exp_date", null))));
        }
        txtvStatus.setText(prefs.getString("status_acc", null).toUpperCase());

        Button buttonYes = (Button) dialoglayout.findViewById(R.id.button_yes);
        buttonYes.setText("OK");
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
    /**
     * Picks between two players; the status text shows the current choice, read from
     * Config.WHICH_PLAYER rather than from preferences.
     */
    private void showPlayerSelect(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialoglayout = inflater.inflate(R.layout.xciptv_dialog_select_player, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        alertDialog.setView(dialoglayout);

        final TextView playerSelected = (TextView) dialoglayout.findViewById(R.id.txt_player_selected);
        TextView title = (TextView) dialoglayout.findViewById(R.id.txt_title);

        // Only IJK maps to Player Two; any other value, including EXO, is shown as Player One.
        if(Config.WHICH_PLAYER.equals("IJK")){
            playerSelected.setText("Player Two is your Default Player");
        } else {
            playerSelected.setText("Player One is your Default Player");
        }

        // Buttons are found in the layout and relabelled in code, which lets the same layout serve
        // the stream type and update menus as well.
        Button btnPlayerOne = (Button) dialoglayout.findViewById(R.id.btn_player_one);
        btnPlayerOne.setText("Player One");
        btnPlayerOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves EXO under whichplayer so the choice outlasts the process, and also sets
                // Config.WHICH_PLAYER so the next open of this dialog, which reads the static
                // field, shows the new choice.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("whichplayer", "EXO");
                editor.apply();
                editor.commit();
                alertDialog.dismiss();

                showMessage("Default Player has been changed to Player One.");
                playerSelected.setText("Player One is your Default Player");

                Config.WHICH_PLAYER = "EXO";
            }
        });

        Button btnPlayerTwo = (Button) dialoglayout.findViewById(R.id.btn_player_two);
        btnPlayerTwo.setText("Player Two");
        btnPlayerTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as Player One but with IJK, which the check above maps to Player Two.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("whichplayer", "IJK");
                editor.apply();
                editor.commit();
                alertDialog.dismiss();

                showMessage("Default Player has been changed to Player Two.");
                playerSelected.setText("Player Two is your Default Player");

                Config.WHICH_PLAYER = "IJK";
            }
        });

        // Cancel only closes the dialog; nothing is saved.
        Button btnCcal = (Button) dialoglayout.findViewById(R.id.btn_cancel);
        btnCcal.setText("Cancel");
        btnCcal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
    /**
     * Reuses the player-select layout, renaming its title and buttons, to choose between the ts
     * and m3u8 formats stored under streamFormat.
     */
    private void showStreamTypeSelect(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialoglayout = inflater.inflate(R.layout.xciptv_dialog_select_player, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        alertDialog.setView(dialoglayout);

        final TextView playerSelected = (TextView) dialoglayout.findViewById(R.id.txt_player_selected);
        TextView title = (TextView) dialoglayout.findViewById(R.id.txt_title);

        title.setText("Select Stream Type");

        // streamFormat must be set before this runs; only ts shows MPEGTS, and any other value is
        // shown as HLS.
        if(prefs.getString("streamFormat", null).equals("ts")){
            playerSelected.setText("MPEGTS (ts) is Selected");
        } else {
            playerSelected.setText("HLS (m3u8) is Selected");
        }

        Button btnTs = (Button) dialoglayout.findViewById(R.id.btn_player_one);
        btnTs.setText("Select MPEGTS");
        btnTs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                // Unlike the player choice, no Config field is updated here; only the streamFormat
                // preference changes.
                editor.putString("streamFormat", "ts");
                editor.apply();
                editor.commit();
                alertDialog.dismiss();

                showMessage("Default Stream type has been selected to MPEGTS (ts).");
                playerSelected.setText("MPEGTS (ts) is Selected");
            }
        });

        Button btnHls = (Button) dialoglayout.findViewById(R.id.btn_player_two);
        btnHls.setText("Select HLS");
        btnHls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("streamFormat", "m3u8");
                editor.apply();
                editor.commit();
                alertDialog.dismiss();

                showMessage("Default Stream type has been selected to HLS (m3u8).");
                playerSelected.setText("HLS (m3u8) is Selected");
            }
        });

        Button btnCcal = (Button) dialoglayout.findViewById(R.id.btn_cancel);
        btnCcal.setText("Cancel");
        btnCcal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
    /**
     * Reuses the player-select layout as a three-button menu; its title and status views keep the
     * text the layout gives them.
     */
    private void showUpdateOptions(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialoglayout = inflater.inflate(R.layout.xciptv_dialog_select_player, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        alertDialog.setView(dialoglayout);

        Button btnOne = (Button) dialoglayout.findViewById(R.id.btn_player_one);
        btnOne.setText("TV, VOD & Series");
        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then the update runs in the started activity with
                // this screen left underneath.
                alertDialog.dismiss();
                Intent updatetvvodseries = new Intent(SettingsMenuActivity.this, UpdateTvVodSeries.class);
                startActivity(updatetvvodseries);
            }
        });

        Button btnTwo = (Button) dialoglayout.findViewById(R.id.btn_player_two);
        btnTwo.setText("Update All");
        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent updatecontents = new Intent(SettingsMenuActivity.this, UpdateContents.class);
                startActivity(updatecontents);
            }
        });

        Button btnCcal = (Button) dialoglayout.findViewById(R.id.btn_cancel);
        btnCcal.setText("Cancel");
        btnCcal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
    /**
     * Lets the user pick one of five resize modes; the choice is stored as a RESIZE_MODE_ name
     * under video_resize and also as a number in Config.IJK_PLAYER_AS_RATIO.
     */
    private void showVideoSizeSelect(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialoglayout = inflater.inflate(R.layout.xciptv_dialog_video_size, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        alertDialog.setView(dialoglayout);

        Button fill = (Button) dialoglayout.findViewById(R.id.btn_fill_set);
        Button fit = (Button) dialoglayout.findViewById(R.id.btn_fit_set);
        Button height = (Button) dialoglayout.findViewById(R.id.btn_height_set);
        Button width = (Button) dialoglayout.findViewById(R.id.btn_width_set);
        Button zoom = (Button) dialoglayout.findViewById(R.id.btn_zoom_set);

        // With no saved value, FILL is treated as the current mode.
        String currentSelectedAspectRatio = "RESIZE_MODE_FILL";
        if(prefs.contains("video_resize")){
            currentSelectedAspectRatio = prefs.getString("video_resize", null);
        }

        // Maps the stored mode name to a short key; a stored name not in this list leaves which
        // empty, and then no button gets the star.
        String which = "";
        if(currentSelectedAspectRatio.equals("RESIZE_MODE_FILL")){
            which = "FILL";
        } else if(currentSelectedAspectRatio.equals("RESIZE_MODE_FIT")) {
            which = "FIT";
        } else if(currentSelectedAspectRatio.equals("RESIZE_MODE_FIXED_WIDTH")){
            which = "WIDTH";
        } else if(currentSelectedAspectRatio.equals("RESIZE_MODE_FIXED_HEIGHT")){
            which = "HEIGHT";
        } else if(currentSelectedAspectRatio.equals("RESIZE_MODE_ZOOM")) {
            which = "ZOOM";
        }

        // The current mode is marked by prefixing its button text with an asterisk; all other
        // buttons get their plain labels.
        if(which.equals("FILL")){
            fill.setText("* FILL");
            fit.setText("FIT");
            height.setText("HEIGHT");
            width.setText("WIDTH");
            zoom.setText("ZOOM");
        } else if(which.equals("FIT")){
            fill.setText("FILL");
            fit.setText("* FIT");
            height.setText("HEIGHT");
            width.setText("WIDTH");
            zoom.setText("ZOOM");
        } else if(which.equals("HEIGHT")){
            fill.setText("FILL");
            fit.setText("FIT");
            height.setText("* HEIGHT");
            width.setText("WIDTH");
            zoom.setText("ZOOM");
        } else if(which.equals("WIDTH")){
            fill.setText("FILL");
            fit.setText("FIT");
            height.setText("HEIGHT");
            width.setText("* WIDTH");
            zoom.setText("ZOOM");
        } else if(which.equals("ZOOM")){
            fill.setText("FILL");
            fit.setText("FIT");
            height.setText("HEIGHT");
            width.setText("WIDTH");
            zoom.setText("* ZOOM");
        }

        fill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener pairs one number with one mode name: FILL 1, FIT 0, WIDTH 4,
                // HEIGHT 5, ZOOM 1. Both are set before the dialog closes and the confirmation
                // appears.
                Config.IJK_PLAYER_AS_RATIO = 1;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("video_resize", "RESIZE_MODE_FILL");
                editor.apply();
                editor.commit();

                alertDialog.dismiss();

                showMessage("Video Resize mode has been set to FILL");
            }
        });
        fit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Config.IJK_PLAYER_AS_RATIO = 0;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("video_resize", "RESIZE_MODE_FIT");
                editor.apply();
                editor.commit();

                alertDialog.dismiss();

                showMessage("Video Resize mode has been set to FIT");
            }
        });
        width.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Config.IJK_PLAYER_AS_RATIO = 4;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("video_resize", "RESIZE_MODE_FIXED_WIDTH");
                editor.apply();
                editor.commit();

                alertDialog.dismiss();

                showMessage("Video Resize mode has been set to WIDTH");
            }
        });
        height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Config.IJK_PLAYER_AS_RATIO = 5;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("video_resize", "RESIZE_MODE_FIXED_HEIGHT");
                editor.apply();
                editor.commit();

                alertDialog.dismiss();

                showMessage("Video Resize mode has been set to HEIGHT");
            }
        });
        zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Config.IJK_PLAYER_AS_RATIO = 1;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("video_resize", "RESIZE_MODE_ZOOM");
                editor.apply();
                editor.commit();

                alertDialog.dismiss();

                showMessage("Video Resize mode has been set to ZOOM");
            }
        });

        alertDialog.show();
    }
    /**
     * Changes the parental password after checking the old one against Config.PARENTAL_CONTROL,
     * the copy held in memory, not the preference.
     */
    private void showParentalControl(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialoglayout = inflater.inflate(R.layout.xciptv_dialog_parental_control, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        alertDialog.setView(dialoglayout);

        TextView title = (TextView) dialoglayout.findViewById(R.id.txt_title);
        TextView small = (TextView) dialoglayout.findViewById(R.id.txt_small);
        TextView txtOldPass = (TextView) dialoglayout.findViewById(R.id.txt_old_pass_label);
        TextView txtNewPass = (TextView) dialoglayout.findViewById(R.id.txt_new_password_label);

        final EditText oldPass = (EditText) dialoglayout.findViewById(R.id.ed_old_password);
        final EditText newPass = (EditText) dialoglayout.findViewById(R.id.ed_new_password);

        Button change = (Button) dialoglayout.findViewById(R.id.btn_change);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is flagged on the field itself and the dialog stays open; the
                // old-password check only runs when both fields have text.
                if (TextUtils.isEmpty(oldPass.getText().toString())) {
                    oldPass.setError("Old Password is Empty");
                } else if (TextUtils.isEmpty(newPass.getText().toString())) {
                    newPass.setError("New Password is Empty");
                } else {
                    // A match writes the new password to preferences and to
                    // Config.PARENTAL_CONTROL, then closes; a mismatch shows a message and leaves
                    // this dialog open for another try.
                    if(oldPass.getText().toString().equals(Config.PARENTAL_CONTROL)){
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("parental_contorl", newPass.getText().toString());
                        editor.apply();
                        editor.commit();
                        Config.PARENTAL_CONTROL = newPass.getText().toString();
                        alertDialog.dismiss();

                        showMessage("Password has been changed successfully!");

                    } else {
                        showMessage("Old password is incorrect!");
                    }
                }

            }
        });


        Button btnCcal = (Button) dialoglayout.findViewById(R.id.btn_cancel);
        btnCcal.setText("Cancel");
        btnCcal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Single-button dialog used for every confirmation and error text in this class; when called
     * from inside another dialog it appears over that one if it is still open.
     */
    private void showMessage(String message){
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialoglayout = inflater.inflate(R.layout.xcip_dialog_single_btn, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        alertDialog.setView(dialoglayout);

        TextView title = (TextView) dialoglayout.findViewById(R.id.txt_title_xd);
        title.setText(message);

        Button buttonYes = (Button) dialoglayout.findViewById(R.id.button_yes);
        buttonYes.setText("OK");
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Loads the saved shift, shows it in a dialog whose minus and plus buttons move it by half an
     * hour, and saves it only when the close button is pressed.
     */
    private void showEpgTimeshift(){
        // Hours and minutes are stored as separate integer strings and recombined here into one
        // decimal number of hours. With no saved hours both start at zero, and saved minutes
        // without saved hours are ignored.
        if(prefs.contains("timeShiftHR")) {
            timeShiftHrText = prefs.getString("timeShiftHR", null);
            timeShiftHours = Integer.parseInt(timeShiftHrText);

            if(prefs.contains("timeShiftMin")) {
                timeShiftMinText = prefs.getString("timeShiftMin", null);
                timeShiftMinutes = Integer.parseInt(timeShiftMinText);
                // timeShiftMinutes is a double, so the division keeps the fraction: stored -1 and
                // -30 give -1 + -0.5 = -1.5 hours.
                timeShiftHours = timeShiftHours + timeShiftMinutes / 60;
            } else {
                // Hours saved without minutes count as a whole-hour shift.
                timeShiftMinText = "0";
                timeShiftMinutes = Integer.parseInt(timeShiftMinText);
            }
        } else {
            timeShiftHrText = "0";
            timeShiftHours = Integer.parseInt(timeShiftHrText);

            timeShiftMinText = "0";
            timeShiftMinutes = Integer.parseInt(timeShiftMinText);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialoglayout = inflater.inflate(R.layout.xciptv_dialog_epg_timeshift, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        Window window = alertDialog.getWindow();
        // A darker backing than the other dialogs in this class.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
        alertDialog.setView(dialoglayout);

        final TextView playerSelected = (TextView) dialoglayout.findViewById(R.id.txt_player_selected);
        final TextView title = (TextView) dialoglayout.findViewById(R.id.txt_title);

        // The label uses the whole-hour part and the absolute minutes, so the sign sits on the
        // hours. For example, -1.5 shows "-1 Hr 30 Min", -0.5 shows "-0 Hr 30 Min", and 1.5 shows
        // "1 Hr 30 Min".
        title.setText((timeShiftHours < 0 && timeShiftHours > -1 ? "-" : "")+String.valueOf((int)timeShiftHours)+" Hr "+String.valueOf(Math.abs((int)timeShiftMinutes))+" Min");

        Button btnMinus = (Button) dialoglayout.findViewById(R.id.btn_minus);
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After the step, a fractional value means a half hour, and its sign picks +30 or
                // -30. For example, 0 minus 0.5 is -0.5 and -0.5 % 1 is -0.5, so minutes become
                // -30. Then -1.0 % 1 is -0.0, which equals 0, so minutes become 0.
                timeShiftHours = timeShiftHours - 0.5;
                if (timeShiftHours % 1 != 0) {
                    if(timeShiftHours >= 0){
                        timeShiftMinutes = 30;
                    } else {
                        timeShiftMinutes = -30;
                    }
                } else {
                    timeShiftMinutes = 0;
                }

                title.setText((timeShiftHours < 0 && timeShiftHours > -1 ? "-" : "")+String.valueOf((int)timeShiftHours)+" Hr "+String.valueOf(Math.abs((int)timeShiftMinutes))+" Min");
            }
        });

        Button btnAdd = (Button) dialoglayout.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the minus button: -0.5 plus 0.5 is 0.0, so minutes reset to 0,
                // while 0 plus 0.5 gives 0.5 and minutes of 30.
                timeShiftHours = timeShiftHours + 0.5;

                if (timeShiftHours % 1 != 0) {
                    if(timeShiftHours >= 0){
                        timeShiftMinutes = 30;
                    } else {
                        timeShiftMinutes = -30;
                    }
                } else {
                    timeShiftMinutes = 0;
                }

                title.setText((timeShiftHours < 0 && timeShiftHours > -1 ? "-" : "")+String.valueOf((int)timeShiftHours)+" Hr "+String.valueOf(Math.abs((int)timeShiftMinutes))+" Min");
            }
        });

        // Only this button saves; closing the dialog any other way leaves the earlier saved shift,
        // and the fields are reloaded from preferences on the next open.
        Button btnClose = (Button) dialoglayout.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = prefs.edit();
                // Stores the whole-hour part and the signed minutes: -1.5 saves -1 and -30, and
                // -0.5 saves 0 and -30, which the loader adds back to the same values.
                editor.putString("timeShiftHR", String.valueOf((int)timeShiftHours));
                editor.putString("timeShiftMin", String.valueOf((int)timeShiftMinutes));
                editor.apply();
                editor.commit();

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

}
