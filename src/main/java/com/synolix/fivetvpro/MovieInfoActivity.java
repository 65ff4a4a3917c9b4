/*
 * Shows the details of one video-on-demand title and lets the user start playing it. onCreate pins
 * the font scale, reads the title's extras from the launching intent, loads the stored server
 * account, sizes the poster from the screen width, wires the play button and then starts
 * MovieInfoLoader. The loader fetches the get_vod_info JSON off the main thread into responseJson
 * and infoJson. Its onPostExecute runs on the UI thread, fills the text views, builds programDesc
 * and loads the poster and backdrop through Picasso. programDesc is set only when that succeeds,
 * so pressing play before then forwards a null description.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.ScreenUtility;
import com.synolix.fivetvpro.Util.WebServiceAdapter;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieInfoActivity extends Activity {
    Context context = this;
    Button playButton;
    /**
     * The first five fields come unchanged from the intent extras and are passed on to the player;
     * apiUrl is built later on the background thread.
     */
    public String movieName,streamId,streamUrl,categoryList,position,apiUrl;
    SharedPreferences prefs;
    DatabaseHelper accountDatabase;
    UserAccount serverAccount;
    // Movie Info
    JSONObject responseJson;
    /**
     * Holds the response's "info" object; it stays null when the response cannot be parsed or has
     * no such key, and onPostExecute checks for that.
     */
    JSONObject infoJson;
    TextView nameView,genreView,releaseDateView,plotView,directorView,ratingView,castView,genreLabel,releaseDateLabel,
            castLabel,directorLabel,ratingLabel;
    /**
     * backdropPath uses "0" to mean there is no backdrop URL.
     */
    public String backdropPath, programDesc;
    ImageView movieImage, backdropView;
    FrameLayout photoHolder, detailsHolder, plotHolder;
    // Screen sizes
    int screenHeight, screenWidth;
    float displayScale;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fix the fontsize
        Configuration configuration = getResources().getConfiguration();
        // Forcing fontScale to 1.0 and recomputing scaledDensity from density makes sp text sizes
        // ignore the device font setting; this runs before setContentView so the inflated layout
        // picks it up.
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

        setContentView(R.layout.activity_movie_info);

        Bundle extras = getIntent().getExtras();
        movieName = extras.getString("name");
        streamId = extras.getString("stream_id");
        streamUrl = extras.getString("streamurl");
        categoryList = extras.getString("category_list");
        position = extras.getString("position");

        //pass the bundle id to Open the Preferences
        prefs = context.getSharedPreferences(Config.BUNDLE_ID, Activity.MODE_PRIVATE);
        // Open database
        accountDatabase = new DatabaseHelper(context);
        // The account is read once here and then used by the loader's background thread to build
        // the request.
        serverAccount = accountDatabase.getUserAccount();

        nameView = (TextView) findViewById(R.id.txt_name);
        genreView = (TextView) findViewById(R.id.txt_genre);
        releaseDateView = (TextView) findViewById(R.id.txt_releasedate);
        plotView = (TextView) findViewById(R.id.txt_plot);
        directorView = (TextView) findViewById(R.id.txt_director);
        ratingView = (TextView) findViewById(R.id.txt_rating);
        castView = (TextView) findViewById(R.id.txt_cast);
        genreLabel = (TextView) findViewById(R.id.txt_genre_label);
        releaseDateLabel = (TextView) findViewById(R.id.txt_releasedate_label);
        directorLabel = (TextView) findViewById(R.id.txt_director_label);
        ratingLabel = (TextView) findViewById(R.id.txt_rating_label);
        castLabel = (TextView) findViewById(R.id.txt_cast_label);
        backdropView = (ImageView) findViewById(R.id.img_backdrop);
        movieImage = (ImageView) findViewById(R.id.img_movie);
        photoHolder = (FrameLayout) findViewById(R.id.layout_movie_photo_holder);
        detailsHolder = (FrameLayout) findViewById(R.id.layout_movide_details_holder);
        plotHolder = (FrameLayout) findViewById(R.id.layout_plot_ino);


        Log.d("XCIPTV_TAG",streamUrl);
        playButton = (Button) findViewById(R.id.btn_play);
        // Getting Screen sizes in pixels
        ScreenUtility util = new ScreenUtility((Activity) context);
        screenHeight = (int) util.getHeight();
        screenWidth = (int) util.getWidth();
        displayScale = util.getDM();
        // The poster is a fifth of the screen width with a 2:3 aspect ratio. On a 1920-pixel-wide
        // screen, width is 384 and height is 384 * 1.5 = 576, and both are then multiplied by
        // displayScale.
        int width = screenWidth / 5;
        int height = (int) (screenWidth / 5 * 1.5);

        FrameLayout.LayoutParams imgviewParams = (FrameLayout.LayoutParams) movieImage.getLayoutParams();
        imgviewParams.width = (int) (displayScale * width);
        imgviewParams.height = (int) (displayScale * height);
        movieImage.setLayoutParams(imgviewParams);

        // Sets the shared Config.WHICH_CAT to "VOD" before launching the player, and forwards this
        // screen's extras together with the loaded programDesc.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Log.d("XCIPTV_TAG", "----------Stream URL------------" + streamUrl);
                    Intent intent = new Intent(context, PlayStreamEPGActivity.class);
                    Config.WHICH_CAT = "VOD";
                    intent.putExtra("name", movieName);
                    intent.putExtra("streamurl", streamUrl);
                    intent.putExtra("stream_id", streamId);
                    intent.putExtra("category_list", categoryList);
                    intent.putExtra("program_desc", programDesc);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
            }
        });
        // Started last so that every view the loader writes to has already been looked up.
        new MovieInfoLoader().execute();
    }

    private class MovieInfoLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The request URL is built from the stored server URL and credentials plus this
            // title's stream id.
            apiUrl	=serverAccount.getServerUrl()+"/player_api.php?username="+serverAccount.getUsername()+"&password="+serverAccount.getPassword()+"&action=get_vod_info&vod_id="+streamId;
            // The request URL carries the password, so only the stream id is logged
            Log.d("XCIPTV_TAG","get_vod_info vod_id="+streamId);
            WebServiceAdapter ws = new WebServiceAdapter();
            String jsonString = ws.getJSONFromUrl(apiUrl);
            // If the body is not a JSON object, or has no "info" object, the JSONException is
            // caught here and infoJson keeps its previous value, which is null on a first load.
            try {
                responseJson = new JSONObject(jsonString);
                infoJson = responseJson.getJSONObject("info");
            } catch (JSONException e) {
                Log.d("XCIPTV_TAG", "-------------------No info");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                nameView.setText(movieName);
                // Throwing here jumps to the same catch as a malformed field would. The name stays
                // shown, the other views keep their layout text, and the play button still gets
                // focus.
                if (infoJson == null) {
                    throw new JSONException("No info");
                }
                // Each getString throws if its key is missing. That stops the fields that follow,
                // while those already set keep their new text.
                genreView.setText(infoJson.getString("genre"));
                ratingView.setText(infoJson.getString("rating"));
                releaseDateView.setText(infoJson.getString("releasedate"));
                directorView.setText(infoJson.getString("director"));
                castView.setText(infoJson.getString("cast"));
                plotView.setText(infoJson.getString("plot"));
                programDesc = "RATING: " + infoJson.getString("rating") + " GENRE: " + infoJson.getString("genre") + " DATE: " + infoJson
                        .getString("releasedate");

                // An empty movie_image shows the bundled drawable. Otherwise the URL is loaded
                // with that same drawable as placeholder and error image, and is cropped to fit
                // the view sized in onCreate.
                if (infoJson.getString("movie_image").equals("")) {
                    Picasso.get().load(R.drawable.xciptv_vod).into(movieImage);
                } else {
                    String movieImageUrl = infoJson.getString("movie_image");
                    Picasso.get().load(movieImageUrl).placeholder(R.drawable.xciptv_vod).error(R.drawable.xciptv_vod).fit().centerCrop().into(movieImage);
                }
                // backdrop_path must be a JSON array and only its first entry is used; an empty
                // array falls back to the "0" marker.
                JSONArray backdropPaths = infoJson.getJSONArray("backdrop_path");
                if (backdropPaths.length() > 0) {
                    backdropPath = backdropPaths.getString(0);
                } else {
                    backdropPath = "0";
                }
                Log.d("XCIPTV_TAG", backdropPath);

                if (backdropPath.equals("0")) {
                    Picasso.get().load(R.drawable.bg2).into(backdropView);
                } else {
                    Picasso.get().load(backdropPath).placeholder(R.drawable.bg2).error(R.drawable.bg2).fit().centerCrop().into(backdropView);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the try block, so focus moves to the play button whether or not the
            // details loaded.
            playButton.requestFocus();
        }

    }
}
