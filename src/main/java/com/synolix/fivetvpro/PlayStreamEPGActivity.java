/*
 * Plays one stream, full screen or in a preview box, on either an IJK player view or an Exo
 * player, chosen from Config.WHICH_PLAYER and the "whichplayer" preference, for the category named
 * in Config.WHICH_CAT. onCreate reads the intent extras and the category JSON, sizes the layout,
 * and starts IJK playback directly; Exo playback starts in onResume. It also launches background
 * tasks for channels, announcements and a one-off message. Remote keys, gestures and buttons then
 * change channel, category, volume, seek position, aspect mode and favourites through shared
 * fields such as channelIndex, channelJson, viewMode and streamUrl. Timed behaviour runs as
 * Handler-posted Runnables, which removeAllCallbacks cancels before the activity leaves.
 */
package com.synolix.fivetvpro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.synolix.fivetvpro.EPG.EPGActivityXMLTV;
import com.synolix.fivetvpro.IJKPlayer.xciptvPlayer;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.WebServiceAdapter;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayStreamEPGActivity extends Activity {
    /**
     * Stream state shared by the key handlers, list clicks and both players. streamUrl and
     * streamId change on every channel switch. lastPlayTime is the dateFormat text of the last
     * play call, and checkSleepTime measures from it. The announcement strings are filled by
     * LoadAnnouncementTask off the main thread and read back in its onPostExecute.
     */
    public String streamUrl, lastPlayTime, streamId, announcementSuccess, directSourceFlag,
            announcementMessage, announcementStatus, announcementExpire, announcementIntervalMinutes, announcementDisappearMinutes,
            messageSuccess, messageText, messageId, channelName,
            viewMode;
    /**
     * The activity itself, used wherever a Context is needed: preferences, dialogs, inflaters,
     * data sources and the Volley queue.
     */
    Context context = this;
    public String channelsJsonString = null;
    JSONObject announcementJson, messageJson;
    FrameLayout infoLayout, addFavLayout, playerViewHolder, sideListLayout, announcementLayout, topLayerLayout, volumeSeekbarLayout, videoVolumeSeekbarLayout,
            mediaControlLayout, channelInfoLayout, epgHolderLayout;
    Button addFavButton, cancelFavButton, epgButton, catUpDownButton;
    /**
     * Exo playback state as text. The player listener writes "playing" or "buffering", and only
     * the play button writes "paused". The button resumes only on "paused", so any other value,
     * including the initial "stopped", makes the next press pause.
     */
    public String playbackState = "stopped";
    /**
     * channelJson is the channel list for the current category, indexed by channelIndex and by
     * list row; LoadChannelsTask replaces it when the category changes. categoryJson comes from
     * the "category_list" extra and only feeds the two category arrays.
     */
    JSONArray channelJson, categoryJson;
    /**
     * False while the user works the controls, so the one-second refresh does not move the seekbar
     * under their hands. holdSeekbarUpdate turns it back on 10 seconds after the last control
     * action.
     */
    boolean seekbarAutoUpdate = true;

    TextView programNameText, programDescText, announcementText, startTimeText, endTimeText, epgChannelNameText,
            epgProgramTitleText, epgProgramTimeText, categoryNameText, fastForwardText;
    SeekBar videoSeekbar, audioVolumeSeekbar, videoVolumeSeekbar;
    ProgressBar progressBar;
    ImageButton playButton, forwardButton, rewindButton, zoomButton, subtitleButton, audioTrackButton, videoTrackButton,
            leftCatButton, rightCatButton;
    /**
     * Each Runnable is cancelled through its paired Handler in removeAllCallbacks, so a Handler
     * must exist whenever its Runnable is non-null. The announcement pairs are crossed by name:
     * announcementHideHandler posts announcementRepeatRunnable, and announcementRepeatHandler
     * posts announcementHideRunnable.
     */
    Handler announcementHandler, announcementHideHandler, announcementRepeatHandler, holdSeekbarHandler, checkSleepHandler;
    Runnable announcementRunnable, announcementHideRunnable, announcementRepeatRunnable, holdSeekbarRunnable, sleepCheckRunnable;
    /**
     * Handler and Runnable pairs for the seekbar refresh, the auto-hide of the controls, the hide
     * of the volume bars and the repeating long-press seek. Each pair is replaced with new objects
     * when its timer restarts.
     */
    Handler seekbarHandler, hideControlsHandler, volumeSeekbarHandler, audioVolumeHandler, volumeHideHandler, longPressHandler;
    Runnable seekbarRunnable, hideControlsRunnable, volumeSeekbarRunnable, audioVolumeRunnable, volumeHideRunnable,
            longPressRunnable;
    /**
     * IJK view from the layout. It exists in both modes but is hidden when Exo plays; onPause and
     * releasePlayer check it for null before use.
     */
    private xciptvPlayer ijkPlayer;
    public float density;
    /**
     * serverCredentials supplies the server URL, username and password for live stream URLs and
     * the EPG request. channelDatabase stores favourites. watchPositionStore stores resume
     * positions keyed by player name and also returns the channels of a category.
     */
    com.synolix.fivetvpro.model.UserAccount serverCredentials;
    com.synolix.fivetvpro.database.DatabaseHelper channelDatabase;
    com.synolix.fivetvpro.database.ContentDatabase watchPositionStore;
    /**
     * Pattern "MM/dd/yyyy HH:mm:ss", used to write lastPlayTime and to parse it back in
     * checkSleepTime.
     */
    SimpleDateFormat dateFormat;
    DisplayMetrics displayMetrics;
    int screenHeight, screenWidth;
    /**
     * Row maps for the list adapters. categoryMaps holds only the "name" of each channel, in
     * channelJson order, so a list row index is also a channelJson index.
     */
    ArrayList<HashMap<String, String>> channelMaps, filteredChannelMaps, categoryMaps, epgMaps;
    ArrayList<com.synolix.fivetvpro.model.TwelveStringRecord> channelList = new ArrayList<>();
    ArrayList<com.synolix.fivetvpro.model.TwelveFieldRecord> filteredChannelList = new ArrayList<>();
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    AudioManager audioManager;
    /**
     * Index into channelJson of the channel that is playing. It starts from the "position" extra
     * and moves with UP/DOWN or a list click.
     */
    int channelIndex;
    ListView channelListView, epgListView;
    EpgListAdapter epgAdapter;
    /**
     * categoryNames and categoryIds are parallel arrays built from the "category_list" extra, and
     * categoryPosition indexes both. seriesTitles holds the uppercased episode titles for SERIES.
     */
    public String[] categoryNames, categoryIds, seriesTitles;
    int categoryPosition = 0;

    /**
     * Time shift passed to Config.getTimeShitEPGJson for the EPG rows. Both values stay 0 unless
     * the "timeShiftHR" preference exists.
     */
    int timeShiftMinutes, timeShiftHours;
    private GestureDetector gestureDetector;
    /**
     * "yes" while a repeating long-press seek is scheduled. The play button checks it, so the
     * first press only stops the repetition.
     */
    private String longPressActive = "no";
    /**
     * Saved position in milliseconds for the current VOD or series item. The resume dialog uses
     * it, and so does the seek that follows a renderer error.
     */
    int resumePosition = 0;


    private PlayerView playerView;

    /**
     * Current Exo instance. releasePlayer sets it to null, and playExoStream builds a new one.
     */
    private SimpleExoPlayer player;
    /**
     * The built source is wrapped in a LoopingMediaSource so it restarts at its end. Error
     * recovery prepares this same looping source again.
     */
    MediaSource mediaSource;
    LoopingMediaSource loopingMediaSource;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackParams;
    private boolean playWhenReady;

    private DataSource.Factory dataSourceFactory;

    private Timeline.Period period;
    DefaultRenderersFactory renderersFactory;
    TrackSelection.Factory trackSelectionFactory;
    /**
     * Track groups last seen by onTracksChanged, compared by reference. It is reset to null
     * whenever a VOD or series player is built.
     */
    private TrackGroupArray lastTrackGroups;
    /**
     * Resume key for SERIES items, taken from the "id" extra; it stays "0" for other categories.
     */
    private String seriesId = "0";
    /**
     * Bandwidth meter passed to data sources only when buildDataSourceFactory(true) is called.
     */
    private static final DefaultBandwidthMeter transferListener = new DefaultBandwidthMeter();
    private static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
    private String programDesc;
    /**
     * Mirrors whether catUpDownButton has focus. LEFT/RIGHT keys page categories only while it is
     * "yes".
     */
    private String catButtonFocused = "no";
    /**
     * Aspect mode index in 0..5. changeVideoResize advances it by one and wraps 5 to 0.
     */
    int aspectMode = 0;
    /**
     * Exo volume in 0..1. Key presses step it by 0.1, and it is saved as a whole percentage under
     * "last_volume".
     */
    float volumeLevel;
    /**
     * HTTP factory rebuilt by initHttpDataSource at the start of each playExoStream, then wrapped
     * in dataSourceFactory.
     */
    DefaultHttpDataSourceFactory httpDataSourceFactory;
    /**
     * Set to "yes" by a renderer error and kept until the rebuilt VOD or series player reads it,
     * so that rebuild skips the resume dialog. It is then reset to "no".
     */
    private String rendererErrorFlag = "no";

    static {
        // Runs once when the class loads and sets this shared cookie manager to accept every
        // cookie.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }

    /**
     * Order matters here. The font scale is fixed before setContentView, views are bound before
     * the intent decides which controls show, and the player is chosen before the IJK path starts
     * playing. The Exo path only sets its resize mode here; its playback begins in onResume, which
     * follows onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_play_stream_epg);

        // Private preferences named by Config.BUNDLE_ID. The shared editor is committed after each
        // volume change.
        prefs = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        channelDatabase = new com.synolix.fivetvpro.database.DatabaseHelper(this);
        watchPositionStore = new com.synolix.fivetvpro.database.ContentDatabase(this);
        serverCredentials = channelDatabase.getUserAccount();
        // Both values are stored as strings. timeShiftMin must exist whenever timeShiftHR does,
        // because parseInt of a missing value throws.
        if (prefs.contains("timeShiftHR")) {
            timeShiftHours = Integer.parseInt(prefs.getString("timeShiftHR", null));
            timeShiftMinutes = Integer.parseInt(prefs.getString("timeShiftMin", null));
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        channelIndex = 0;
        // The first announcement check waits 60000 * 1 ms, that is one minute.
        // LoadAnnouncementTask later replaces this interval with the server's value.
        announcementIntervalMinutes = "1";
        // A first announcement fetch that fails keeps these: no banner, hide after 1 minute.
        announcementSuccess = "0";
        announcementDisappearMinutes = "1";
        gestureDetector = new GestureDetector(this, new GestureListener());

        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // density converts the dp margins in layoutPlayerForList to pixels; for example, 10 dp at
        // density 2.0 is 20 px.
        density = getResources().getDisplayMetrics().density;
        epgChannelNameText = (TextView) findViewById(R.id.txt_epg_channel_name);
        epgProgramTitleText = (TextView) findViewById(R.id.txt_epg_programe_title);
        epgProgramTimeText = (TextView) findViewById(R.id.txt_epg_programe_time);

        categoryNameText = (TextView) findViewById(R.id.txt_cat_name_player);
        // The category name passed in through Config.CAT_NAME heads the player until
        // LoadChannelsTask replaces it.
        categoryNameText.setText(Config.CAT_NAME.toUpperCase());

        fastForwardText = (TextView) findViewById(R.id.txt_fastforward);
        fastForwardText.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);


        audioVolumeSeekbar = (SeekBar) findViewById(R.id.seekBar_audio_volume);
        // Both volume bars run from 0 to 100, so a player volume v in 0..1 shows as v * 100.
        audioVolumeSeekbar.setMax(100);
        videoVolumeSeekbar = (SeekBar) findViewById(R.id.seekBar_video_volume);
        videoVolumeSeekbar.setMax(100);

        addFavButton = (Button) findViewById(R.id.btn_add_fav_player);
        epgButton = (Button) findViewById(R.id.btn_epg_player);
        addFavButton.setFocusable(true);
        cancelFavButton = (Button) findViewById(R.id.btn_cancel_fav_player);
        addFavLayout = (FrameLayout) findViewById(R.id.layout_add_fav_player);
        addFavLayout.setVisibility(View.GONE);
        playerViewHolder = (FrameLayout) findViewById(R.id.layout_playerview_holder);
        channelInfoLayout = (FrameLayout) findViewById(R.id.layout_tv_channel_info);
        // The theme colour gets an alpha byte of 99 hex in front of it. This gives the info box,
        // channel list and EPG list a partly transparent background.
        channelInfoLayout.setBackgroundColor(Color.parseColor("#99" + Config.XCIPTV_THEME_COLOR));
        epgHolderLayout = (FrameLayout) findViewById(R.id.layout_epg_holder);
        epgHolderLayout.setVisibility(View.GONE);
        sideListLayout = (FrameLayout) findViewById(R.id.layout_side_list_player);
        topLayerLayout = (FrameLayout) findViewById(R.id.layout_player_top_layer);
        // Touches on the top layer go through touchListener to gestureDetector, so taps and long
        // presses act like the remote's centre key.
        topLayerLayout.setOnTouchListener(touchListener);
        topLayerLayout.setFocusable(true);
        announcementLayout = (FrameLayout) findViewById(R.id.layout_ann_player);
        volumeSeekbarLayout = (FrameLayout) findViewById(R.id.layout_seekbar_holder);
        volumeSeekbarLayout.setVisibility(View.GONE);
        videoVolumeSeekbarLayout = (FrameLayout) findViewById(R.id.layout_seekbar_holder_video);
        videoVolumeSeekbarLayout.setVisibility(View.GONE);

        announcementText = (TextView) findViewById(R.id.txt_announce_player);
        // A TextView marquee scrolls only while the view is selected, so the announcement is
        // selected from the start.
        announcementText.setSelected(true);
        channelListView = (ListView) findViewById(R.id.listview_ch);
        channelListView.setBackgroundColor(Color.parseColor("#99" + Config.XCIPTV_THEME_COLOR));
        epgListView = (ListView) findViewById(R.id.listview_epg);
        epgListView.setBackgroundColor(Color.parseColor("#99" + Config.XCIPTV_THEME_COLOR));
        catUpDownButton = (Button) findViewById(R.id.btn_cat_up_down);
        playButton = (ImageButton) findViewById(R.id.btn_p_play);
        forwardButton = (ImageButton) findViewById(R.id.btn_p_forward);
        rewindButton = (ImageButton) findViewById(R.id.btn_p_rewind);
        zoomButton = (ImageButton) findViewById(R.id.btn_p_zoom);
        subtitleButton = (ImageButton) findViewById(R.id.btn_p_sub);
        audioTrackButton = (ImageButton) findViewById(R.id.btn_p_audio);
        videoTrackButton = (ImageButton) findViewById(R.id.btn_p_video);
        leftCatButton = (ImageButton) findViewById(R.id.btn_left_cat);
        rightCatButton = (ImageButton) findViewById(R.id.btn_right_cat);


        // Only catUpDownButton takes focus. The left and right category buttons are touch targets,
        // and the remote pages categories with LEFT/RIGHT while catUpDownButton is focused.
        catUpDownButton.setFocusable(true);
        leftCatButton.setFocusable(false);
        rightCatButton.setFocusable(false);

        catUpDownButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    catButtonFocused = "yes";
                    Log.e("XCIPTV_TAG", "btn_cat_up_down focused");
                } else {
                    catButtonFocused = "no";
                    Log.e("XCIPTV_TAG", "btn_cat_up_down not focused");
                }
            }
        });
        infoLayout = (FrameLayout) findViewById(R.id.layout_info);
        mediaControlLayout = (FrameLayout) findViewById(R.id.layout_mediacontrol);

        startTimeText = (TextView) findViewById(R.id.txt_start_time);
        endTimeText = (TextView) findViewById(R.id.txt_end_time);
        programNameText = (TextView) findViewById(R.id.txt_program_name);
        programDescText = (TextView) findViewById(R.id.txt_program_desc);
        videoSeekbar = (SeekBar) findViewById(R.id.seekbar_video);

        // Playback starts at once, so the button begins with the pause icon.
        playButton.setBackgroundResource(R.drawable.btn_player_pause);

        mediaControlLayout.setVisibility(View.GONE);
        // The side list is 30 percent of the screen width; on a 1920 px screen that is 576 px.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sideListLayout.getLayoutParams();
        params.width = (int) (screenWidth * 0.30);
        sideListLayout.setLayoutParams(params);

        // Extras read here: "name", "streamurl", "stream_id", "direct_source", "position" (an
        // integer sent as a string) and, for VOD and series, "program_desc".
        Bundle bundle = getIntent().getExtras();
        channelName = bundle.getString("name");
        streamUrl = bundle.getString("streamurl");
        streamId = bundle.getString("stream_id");
        directSourceFlag = bundle.getString("direct_source");
        // VOD and series hide the channel list and show the seek controls. Every other category
        // hides the seekbar, the time labels and the transport buttons.
        if (Config.WHICH_CAT.equals("VOD") || (Config.WHICH_CAT.equals("SERIES"))) {
            programDesc = bundle.getString("program_desc");
            sideListLayout.setVisibility(View.GONE);
            showSeekbarControls();
        } else {
            hideSeekbarControls();
        }
        programNameText.setText(channelName);

        channelIndex = Integer.parseInt(bundle.getString("position"));

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // A stored "whichplayer" overrides Config.WHICH_PLAYER. "IJK" selects IJK, any other
        // stored value selects Exo, and with no stored value the current setting is kept.
        if (prefs.contains("whichplayer")) {
            if (prefs.getString("whichplayer", null).equals("IJK")) {
                Config.WHICH_PLAYER = "IJK";
            } else {
                Config.WHICH_PLAYER = "EXO";
            }
        }
        ijkPlayer = (xciptvPlayer) findViewById(R.id.player);
        playerView = (PlayerView) findViewById(R.id.player_view);
        // IJK path: detach the built-in control, install the listeners and play at once. Exo path:
        // hide the IJK view, turn off the Exo controller and set the resize mode from
        // "video_resize", falling back to FILL for an absent or unknown value.
        if (Config.WHICH_PLAYER.equals("IJK")) {
            aspectMode = Config.IJK_PLAYER_AS_RATIO;
            playerView.setVisibility(View.GONE);
            ijkPlayer.getControl().setIMediaPlayerControl(null);
            initIjkListeners();
            playIjkStream(streamUrl);
        } else {
            ijkPlayer.setVisibility(View.GONE);
            playerView.setUseController(false);
            String video_resize = "RESIZE_MODE_FILL";
            if (prefs.contains("video_resize")) {
                video_resize = prefs.getString("video_resize", null);
            }
            if (video_resize.equals("RESIZE_MODE_FILL")) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            } else if (video_resize.equals("RESIZE_MODE_FIT")) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            } else if (video_resize.equals("RESIZE_MODE_FIXED_WIDTH")) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            } else if (video_resize.equals("RESIZE_MODE_FIXED_HEIGHT")) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
            } else if (video_resize.equals("RESIZE_MODE_ZOOM")) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            }
        }

        Intent intent = getIntent();
        // The channel JSON source depends on the category. TV and FAV read "c_array_filtered";
        // RADIO, CATCHUP and SERIES read "c_array". VOD reads none, so channelJson stays null, and
        // unparseable JSON leaves it null too.
        if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
            channelsJsonString = intent.getStringExtra("c_array_filtered");
            try {
                channelJson = new JSONArray(channelsJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (Config.WHICH_CAT.equals("RADIO") || Config.WHICH_CAT.equals("CATCHUP")) {
            channelsJsonString = intent.getStringExtra("c_array");
            try {
                channelJson = new JSONArray(channelsJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (Config.WHICH_CAT.equals("SERIES")) {
            channelsJsonString = intent.getStringExtra("c_array");
            // SERIES uses the "id" extra as its resume key and collects the uppercased titles. An
            // entry without "title" leaves a null slot in seriesTitles.
            seriesId = intent.getStringExtra("id");
            try {
                channelJson = new JSONArray(channelsJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            seriesTitles = new String[channelJson.length()];
            for (int i = 0; i < channelJson.length(); i++) {
                JSONObject obj = null;

                try {
                    obj = channelJson.getJSONObject(i);
                    seriesTitles[i] = obj.getString("title").toUpperCase();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        // The sleep check runs only for TV and FAV. It first fires after 60000 ms; the runnable
        // then re-posts itself for 300000 ms before checking, so it keeps running until it is
        // removed.
        if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
            checkSleepHandler = new Handler();
            sleepCheckRunnable = new Runnable() {
                @Override
                public void run() {
                    checkSleepHandler.postDelayed(sleepCheckRunnable, 300000);
                    Log.d("XCIPTV_TAG", "CheckPlayerHander Checking...");
                    checkSleepTime();
                }
            };
            checkSleepHandler.postDelayed(sleepCheckRunnable, 60000);

            // An entry missing a key leaves null in that slot of the parallel arrays. Unparseable
            // JSON leaves both arrays null.
            String categoryListString = intent.getStringExtra("category_list");
            try {
                categoryJson = new JSONArray(categoryListString);
                categoryIds = new String[categoryJson.length()];
                categoryNames = new String[categoryJson.length()];
                for (int i = 0; i < categoryJson.length(); i++) {
                    JSONObject obj = null;

                    try {
                        obj = categoryJson.getJSONObject(i);
                        categoryNames[i] = obj.getString("category_name");
                        categoryIds[i] = obj.getString("category_id");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The starting category is the position of Config.CAT_NAME among the names. An unknown
            // name gives -1, so the first RIGHT step lands on index 0.
            categoryPosition = Arrays.asList(categoryNames).indexOf(Config.CAT_NAME);
            Log.d("XCIPTV_TAG", "---------cat_position----------" + String.valueOf(categoryPosition));
            Log.d("XCIPTV_TAG", "----------Config.CAT_NAME--------" + Config.CAT_NAME);
        }
        // Starts in list layout: the player sits in a preview box beside the side list, with the
        // EPG panel visible.
        layoutPlayerForList();
        announcementLayout.setAlpha(0);
        announcementHandler = new Handler();
        // Starts the announcement chain. Each LoadAnnouncementTask schedules the next fetch and
        // the hide in its onPostExecute, so this single post keeps the chain going.
        announcementRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("XCIPTV_TAG", "Announcement Checking...");
                new LoadAnnouncementTask().execute();

            }
        };
        announcementHandler.postDelayed(announcementRunnable, 60000 * Integer.parseInt(announcementIntervalMinutes));

        // Copies all twelve fields of the current channel into the favourites table. A missing key
        // throws before addFavourite runs, so nothing is saved, but the panel still closes.
        addFavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    channelName = channelJson.getJSONObject(channelIndex).getString("name");
                    channelDatabase.addFavourite(
                            channelJson.getJSONObject(channelIndex).getString("num"),
                            channelJson.getJSONObject(channelIndex).getString("name"),
                            channelJson.getJSONObject(channelIndex).getString("stream_type"),
                            channelJson.getJSONObject(channelIndex).getString("stream_id"),
                            channelJson.getJSONObject(channelIndex).getString("stream_icon"),
                            channelJson.getJSONObject(channelIndex).getString("epg_channel_id"),
                            channelJson.getJSONObject(channelIndex).getString("added"),
                            channelJson.getJSONObject(channelIndex).getString("category_id"),
                            channelJson.getJSONObject(channelIndex).getString("custom_sid"),
                            channelJson.getJSONObject(channelIndex).getString("tv_archive"),
                            channelJson.getJSONObject(channelIndex).getString("direct_source"),
                            channelJson.getJSONObject(channelIndex).getString("tv_archive_duration"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                toggleFavPanel();
            }
        });

        // Switches the shared category to TV and opens the EPG screen with
        // FLAG_ACTIVITY_CLEAR_TOP. This activity finishes, and its player is released in
        // onDestroy.
        epgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.WHICH_CAT = "TV";
                Intent intent = new Intent(PlayStreamEPGActivity.this, EPGActivityXMLTV.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });


        cancelFavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavPanel();
            }
        });

        // Track choice exists only for Exo, so the three track buttons are hidden under IJK.
        if (Config.WHICH_PLAYER.equals("EXO")) {
            subtitleButton.setVisibility(View.VISIBLE);
            videoTrackButton.setVisibility(View.VISIBLE);
            audioTrackButton.setVisibility(View.VISIBLE);
        } else {
            subtitleButton.setVisibility(View.GONE);
            videoTrackButton.setVisibility(View.GONE);
            audioTrackButton.setVisibility(View.GONE);
        }

        // Each track button first refreshes the renderer tags, then opens the library's track
        // dialog for the renderer index held in its tag.
        subtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetMediaControlTimer();
                if (Config.WHICH_PLAYER.equals("EXO")) {

                    if (player == null) {
                        return;
                    }

                    updateSelectedTracks();
                    updateSubtitleTags();

                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        // Tag 0 is what updateSubtitleTags leaves when no text renderer has
                        // tracks, so it is treated as no subtitles.
                        int rendererIndex = (int) view.getTag();
                        if (rendererIndex == 0) {
                            showSingleButtonDialog("No Subtitles Available.");
                            return;
                        }
                        int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                        // Adaptive selection for video, or for audio when there are no video tracks
                        boolean allowAdaptiveSelections =
                                rendererType == C.TRACK_TYPE_VIDEO
                                        || (rendererType == C.TRACK_TYPE_AUDIO
                                        && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                        // getDialog returns the dialog and its track view. Selections made there
                        // are applied to trackSelector for this renderer, and a disable option is
                        // shown.
                        Pair<AlertDialog, TrackSelectionView> dialogPair =
                                TrackSelectionView.getDialog(PlayStreamEPGActivity.this, channelName, trackSelector, rendererIndex);
                        dialogPair.second.setShowDisableOption(true);
                        dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
                        dialogPair.first.show();
                    }
                }
            }
        });

        videoTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetMediaControlTimer();
                if (Config.WHICH_PLAYER.equals("EXO")) {
                    if (player == null) {
                        return;
                    }

                    updateSelectedTracks();
                    updateSubtitleTags();

                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    // An audio-only stream has no video tracks, so the tag was never set.
                    if (mappedTrackInfo != null && view.getTag() != null) {
                        int rendererIndex = (int) view.getTag();
                        int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                        boolean allowAdaptiveSelections =
                                rendererType == C.TRACK_TYPE_VIDEO
                                        || (rendererType == C.TRACK_TYPE_AUDIO
                                        && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                        Pair<AlertDialog, TrackSelectionView> dialogPair =
                                TrackSelectionView.getDialog(PlayStreamEPGActivity.this, channelName, trackSelector, rendererIndex);
                        dialogPair.second.setShowDisableOption(true);
                        dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
                        dialogPair.first.show();
                    }
                }
            }
        });

        // Same flow for audio, using the renderer index tagged by updateSubtitleTags.
        audioTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetMediaControlTimer();
                if (Config.WHICH_PLAYER.equals("EXO")) {
                    if (player == null) {
                        return;
                    }

                    updateSelectedTracks();
                    updateSubtitleTags();

                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        int rendererIndex = (int) view.getTag();
                        int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                        boolean allowAdaptiveSelections =
                                rendererType == C.TRACK_TYPE_VIDEO
                                        || (rendererType == C.TRACK_TYPE_AUDIO
                                        && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                        Pair<AlertDialog, TrackSelectionView> dialogPair =
                                TrackSelectionView.getDialog(PlayStreamEPGActivity.this, channelName, trackSelector, rendererIndex);
                        dialogPair.second.setShowDisableOption(true);
                        dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
                        dialogPair.first.show();
                    }
                }
            }
        });

        // Each press advances the aspect mode by one and saves it; see changeVideoResize.
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetMediaControlTimer();
                changeVideoResize(aspectMode);


            }
        });

        // A single press jumps 30000 ms (30 s) forward or back. seekForward and seekBackward clamp
        // the jump at the ends.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekForward(30000);
            }
        });


        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBackward(30000);

            }
        });


        // Long press cancels any earlier repetition. After 1000 ms a runnable jumps 60000 ms and
        // re-posts itself every second, so five ticks move five minutes. It stops through
        // cancelLongPress, called from the play button or when a jump would pass the end.
        // Returning false leaves the event unconsumed.
        forwardButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                cancelLongPress();
                longPressHandler = new Handler();
                longPressHandler.postDelayed(longPressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        longPressActive = "yes";
                        Log.d("XCIPTV_TAG", "Long Press......");
                        fastForwardText.setText(">> Fast Forward is Active Press Play/Pause to Stop");
                        fastForwardText.setVisibility(View.VISIBLE);
                        seekForward(60000);
                        longPressHandler.postDelayed(this, 1000);
                    }
                }, 1000);


                return false;
            }
        });


        // Mirror of the forward long press. It steps 60000 ms back each second until the start is
        // reached or play is pressed.
        rewindButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                cancelLongPress();
                longPressHandler = new Handler();
                longPressHandler.postDelayed(longPressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        longPressActive = "yes";
                        Log.d("XCIPTV_TAG", "Long Press......");
                        fastForwardText.setText("<< Fast Rewind is Active Press Play/Pause to Stop");
                        fastForwardText.setVisibility(View.VISIBLE);
                        seekBackward(60000);
                        longPressHandler.postDelayed(this, 1000);
                    }
                }, 1000);
                return false;
            }
        });


        // While a long-press seek runs, the first press only stops it. Otherwise IJK toggles on
        // isPlaying. Exo resumes only when playbackState is "paused" and pauses for "playing",
        // "buffering" or "stopped".
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (longPressActive.equals("yes")) {
                    cancelLongPress();
                } else {
                    resetMediaControlTimer();
                    if (Config.WHICH_PLAYER.equals("IJK")) {
                        if (ijkPlayer.isPlaying()) {
                            ijkPlayer.pause();
                            playButton.setBackgroundResource(R.drawable.btn_player_play);
                        } else {
                            ijkPlayer.start();
                            playButton.setBackgroundResource(R.drawable.btn_player_pause);
                        }
                    } else {
                        if (playbackState.equals("paused")) {
                            resumePlayer();
                            playbackState = "playing";

                            playButton.setBackgroundResource(R.drawable.btn_player_pause);
                        } else {
                            pausePlayer();
                            playbackState = "paused";
                            playButton.setBackgroundResource(R.drawable.btn_player_play);
                        }
                    }
                    playButton.requestFocus();
                }
            }
        });

        leftCatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousCategory();
            }
        });


        rightCatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextCategory();
            }
        });


        // The seekbar counts seconds, so the release position is multiplied by 1000; progress 90
        // seeks to 90000 ms.
        videoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (Config.WHICH_PLAYER.equals("IJK")) {
                    ijkPlayer.seekTo(videoSeekbar.getProgress() * 1000);
                } else {

                    player.seekTo(videoSeekbar.getProgress() * 1000);
                }

                Log.d("XCIPTV_TAG", "----seekbar_video.getProgress()-----" + String.valueOf(videoSeekbar.getProgress() * 1000));

                resetMediaControlTimer();
            }
        });

        // The volume bars only display values. Volume changes come from the D-pad handlers, and
        // these listeners only log.
        audioVolumeSeekbar.setFocusable(true);
        audioVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d("XCIPTV_TAG", "----onStopTrackingTouch-onProgressChanged");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("XCIPTV_TAG", "----onStopTrackingTouch");
            }
        });

        videoVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d("XCIPTV_TAG", "----onStopTrackingTouch-onProgressChanged");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("XCIPTV_TAG", "----onStopTrackingTouch");
            }
        });
        // The message check runs once per launch. TV and FAV load the category's channels and
        // start in list mode ("1"). Other categories switch to full screen through
        // toggleChannelList.
        new LoadMessageTask().execute();
        if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
            new LoadChannelsTask().execute();
            viewMode = "1";
        } else {
            programNameText.setText(channelName);
            viewMode = "0";
            toggleChannelList();
        }
    }

    /**
     * All D-pad actions run on key release and return true, so the system default does not also
     * act; unhandled keys go to super. What each key does depends on Config.WHICH_CAT, viewMode
     * and which panels are showing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i("XCIPTV_TAG", "Keycode: " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                Log.d("XCIPTV_TAG", String.valueOf(channelIndex));
                // In TV/FAV full-screen mode, UP moves to the previous channel. It does nothing at
                // index 0 or while the list is shown.
                if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
                    if (channelIndex > 0 && viewMode.equals("0")) {
                        channelIndex--;

                        try {
                            channelName = channelJson.getJSONObject(channelIndex).getString("name");
                            streamId = channelJson.getJSONObject(channelIndex).getString("stream_id");
                            // An empty "direct_source" builds a server URL of the form
                            // serverUrl/live/username/password/streamId.format, with the format
                            // from the "streamFormat" preference; for stream 123 and format "ts"
                            // the path ends in /123.ts. A non-empty value is played as given.
                            if (channelJson.getJSONObject(channelIndex).getString("direct_source").equals("")) {
                                directSourceFlag = "no";
                                streamUrl = serverCredentials.getServerUrl() + "/live/" + serverCredentials.getUsername() + "/" + serverCredentials.getPassword() + "/" + streamId + "." + prefs.getString("streamFormat", null);
                            } else {
                                directSourceFlag = "yes";
                                streamUrl = channelJson.getJSONObject(channelIndex).getString("direct_source");
                            }

                            if (Config.WHICH_PLAYER.equals("IJK")) {
                                playIjkStream(streamUrl);
                            } else {
                                playExoStream(streamUrl);
                            }

                            Toast.makeText(getApplicationContext(), channelName, -1).show();
                            programNameText.setText(channelName);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } else if (Config.WHICH_CAT.equals("VOD") || Config.WHICH_CAT.equals("SERIES")) {
                    // For VOD and series, UP raises the volume. IJK steps the system music stream;
                    // Exo raises the player volume by 0.1 while it is below 1.
                    if (Config.WHICH_PLAYER.equals("IJK")) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE, 0);

                    } else {
                        volumeLevel = player.getVolume();
                        videoVolumeSeekbar.setProgress((int) (volumeLevel * 100));

                        videoVolumeSeekbarLayout.setVisibility(View.VISIBLE);
                        if (volumeLevel < 1) {
                            if (audioVolumeRunnable != null) {
                                audioVolumeHandler.removeCallbacks(audioVolumeRunnable);
                            }
                            showVolumeBar();
                            // Example: 0.5 becomes 0.6, the bar shows 60 and "last_volume" stores
                            // "60". playExoStream reads that value on the next start.
                            volumeLevel += 0.1f;
                            player.setVolume(volumeLevel);
                            videoVolumeSeekbar.setProgress((int) (volumeLevel * 100));
                            prefsEditor.putString("last_volume", String.valueOf((int) (volumeLevel * 100)));
                            prefsEditor.commit();
                        }

                        Log.d("XCIPTV_TAG", String.valueOf(volumeLevel));
                    }
                }


                Log.d("XCIPTV_TAG", "UP button pressed");
                return true;
            // RIGHT pages to the next category when catUpDownButton has focus. Then, with the
            // controls hidden, it raises the volume: under IJK in any category, under Exo only for
            // TV/FAV in full screen with no favourites panel.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Log.d("XCIPTV_TAG", "RIGHT button pressed");
                Log.d("XCIPTV_TAG", "------CAT_UP_DOWN_BUTTON_FOCUSED-" + catButtonFocused);

                if (catButtonFocused.equals("yes")) {
                    Log.d("XCIPTV_TAG", "------btn_cat_up_down is focused-");
                    nextCategory();
                } else {
                    Log.d("XCIPTV_TAG", "---RIGHT--btn_cat_up_down is not focused-");
                }
                if (!mediaControlLayout.isShown()) {
                    if (Config.WHICH_PLAYER.equals("IJK")) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE, 0);
                    } else if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
                        if (!addFavLayout.isShown() && viewMode.equals("0")) {
                            volumeLevel = player.getVolume();
                            audioVolumeSeekbar.setProgress((int) (volumeLevel * 100));
                            volumeSeekbarLayout.setVisibility(View.VISIBLE);
                            if (volumeLevel < 1) {
                                if (volumeSeekbarRunnable != null) {
                                    volumeSeekbarHandler.removeCallbacks(volumeSeekbarRunnable);
                                }
                                showVolumeBar();
                                volumeLevel += 0.1f;
                                player.setVolume(volumeLevel);
                                audioVolumeSeekbar.setProgress((int) (volumeLevel * 100));
                                prefsEditor.putString("last_volume", String.valueOf((int) (volumeLevel * 100)));
                                prefsEditor.commit();
                            }

                            Log.d("XCIPTV_TAG", String.valueOf(volumeLevel));
                        }
                    }
                }


                return true;
            // LEFT mirrors RIGHT: previous category when catUpDownButton has focus, and volume
            // down by the same rules. The Exo volume stops lowering once it is no longer above 0.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Log.d("XCIPTV_TAG", "LEFT button pressed");
                Log.d("XCIPTV_TAG", "------CAT_UP_DOWN_BUTTON_FOCUSED-" + catButtonFocused);
                if (catButtonFocused.equals("yes")) {
                    Log.d("XCIPTV_TAG", "------btn_cat_up_down is focused-");
                    previousCategory();
                } else {
                    Log.d("XCIPTV_TAG", "---LEFT--btn_cat_up_down is not focused-");
                }
                if (!mediaControlLayout.isShown()) {
                    if (Config.WHICH_PLAYER.equals("IJK")) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER, 0);
                    } else if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
                        if (!addFavLayout.isShown() && viewMode.equals("0")) {
                            volumeLevel = player.getVolume();
                            audioVolumeSeekbar.setProgress((int) (volumeLevel * 100));

                            volumeSeekbarLayout.setVisibility(View.VISIBLE);
                            if (volumeLevel > 0) {
                                if (volumeSeekbarRunnable != null) {
                                    volumeSeekbarHandler.removeCallbacks(volumeSeekbarRunnable);
                                }

                                showVolumeBar();
                                volumeLevel -= 0.1f;
                                player.setVolume(volumeLevel);
                                audioVolumeSeekbar.setProgress((int) (volumeLevel * 100));
                                prefsEditor.putString("last_volume", String.valueOf((int) (volumeLevel * 100)));
                                prefsEditor.commit();
                            }

                            Log.d("XCIPTV_TAG", String.valueOf(volumeLevel));
                        }
                    }
                }


                return true;


            // In TV/FAV full-screen mode, DOWN moves to the next channel and stops at the last
            // index (length - 1). The URL is built exactly as for UP.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                Log.d("Current Position: ", String.valueOf(channelIndex));
                if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
                    if (channelIndex < channelJson.length() - 1 && viewMode.equals("0")) {
                        channelIndex++;

                        try {
                            channelName = channelJson.getJSONObject(channelIndex).getString("name");
                            streamId = channelJson.getJSONObject(channelIndex).getString("stream_id");
                            if (channelJson.getJSONObject(channelIndex).getString("direct_source").equals("")) {
                                directSourceFlag = "no";
                                streamUrl = serverCredentials.getServerUrl() + "/live/" + serverCredentials.getUsername() + "/" + serverCredentials.getPassword() + "/" + streamId + "." + prefs.getString("streamFormat", null);
                            } else {
                                directSourceFlag = "yes";
                                streamUrl = channelJson.getJSONObject(channelIndex).getString("direct_source");
                            }
                            if (Config.WHICH_PLAYER.equals("IJK")) {
                                playIjkStream(streamUrl);
                            } else {
                                playExoStream(streamUrl);
                            }

                            Toast.makeText(getApplicationContext(), channelName, -1).show();
                            programNameText.setText(channelName);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (Config.WHICH_CAT.equals("VOD") || Config.WHICH_CAT.equals("SERIES")) {
                    // For VOD and series, DOWN lowers the volume. IJK uses the system stream; Exo
                    // lowers by 0.1 while above 0 and saves the new percentage.
                    if (Config.WHICH_PLAYER.equals("IJK")) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER, 0);
                    } else {
                        volumeLevel = player.getVolume();
                        videoVolumeSeekbar.setProgress((int) (volumeLevel * 100));
                        videoVolumeSeekbarLayout.setVisibility(View.VISIBLE);
                        if (volumeLevel > 0) {
                            if (audioVolumeRunnable != null) {
                                audioVolumeHandler.removeCallbacks(audioVolumeRunnable);
                            }
                            showVolumeBar();
                            volumeLevel -= 0.1f;
                            player.setVolume(volumeLevel);
                            videoVolumeSeekbar.setProgress((int) (volumeLevel * 100));
                            prefsEditor.putString("last_volume", String.valueOf((int) (volumeLevel * 100)));
                            prefsEditor.commit();
                        }

                        Log.d("XCIPTV_TAG", String.valueOf(volumeLevel));
                    }
                }


                Log.d("XCIPTV_TAG", "DOWN button pressed");
                return true;
            // The centre key does nothing while the favourites panel is open. In list mode it
            // hands over to toggleChannelList; in full screen it shows the media controls.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Log.i("XCIPTV_TAG", "KEYCODE_DPAD_CENTER Pressed ---  ");
                if (!addFavLayout.isShown()) {
                    if (viewMode.equals("1")) {
                        toggleChannelList();
                    } else {
                        showMediaControls();
                    }
                }
                return true;
            // BACK closes the innermost layer first: the media controls, then the favourites
            // panel, then full screen back to the list. Only from the list does TV/FAV stop and
            // finish. Other categories save the resume position, then cancel the timers and
            // release the player before finishing.
            case KeyEvent.KEYCODE_BACK:
                Log.d("XCIPTV_TAG", "BACK button pressed");
                if (mediaControlLayout.isShown()) {
                    mediaControlLayout.setVisibility(View.GONE);
                } else {
                    if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
                        if (addFavLayout.isShown()) {
                            toggleFavPanel();
                        } else {
                            if (viewMode.equals("0")) {
                                mediaControlLayout.setVisibility(View.GONE);
                                toggleChannelList();
                            } else {
                                // Timers are removed before the release so that no pending
                                // runnable touches a released player.
                                removeAllCallbacks();
                                releasePlayer();
                                finish();
                            }
                        }
                    } else {
                        saveResumePosition();
                        removeAllCallbacks();
                        releasePlayer();

                        finish();
                    }
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }

    }


    /**
     * Advances one category while the channel list is shown and stops at the last. A name
     * containing "ADULT" under a locked parental control clears the list and loads nothing;
     * otherwise LoadChannelsTask fetches the channels. Focus ends on catUpDownButton, so further
     * LEFT/RIGHT presses keep paging.
     */
    private void nextCategory() {
        if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
            channelListView.requestFocus();
            if (viewMode.equals("1")) {
                if (categoryPosition < categoryJson.length() - 1) {
                    categoryPosition++;
                    if (categoryNames[categoryPosition].toUpperCase().contains("ADULT") && Config.PARENTAL_CONTROL_STATUS.equals("locked")) {
                        Log.d("XCIPTV_TAG", "---- Adult Category");
                        categoryNameText.setText("Parental (Lock)");
                        channelListView.setAdapter(null);
                        catUpDownButton.requestFocus();
                    } else {
                        new LoadChannelsTask().execute();
                        catUpDownButton.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Mirror of nextCategory that stops at index 0. From a position of -1 it does nothing.
     */
    private void previousCategory() {
        if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
            channelListView.requestFocus();
            if (viewMode.equals("1")) {
                if (categoryPosition > 0) {
                    categoryPosition--;
                    if (categoryNames[categoryPosition].toUpperCase().contains("ADULT") && Config.PARENTAL_CONTROL_STATUS.equals("locked")) {
                        Log.d("XCIPTV_TAG", "---- Adult Category");
                        categoryNameText.setText("Parental (Lock)");
                        channelListView.setAdapter(null);
                        catUpDownButton.requestFocus();
                    } else {
                        new LoadChannelsTask().execute();
                        catUpDownButton.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * The resume key is streamId for VOD and seriesId for every other category. A position is kept
     * only when it is past the first 15000 ms and more than 15000 ms before the end; otherwise any
     * saved entry is deleted. For a 3600000 ms item, 10000 or 3590000 deletes the entry and
     * 1800000 saves it.
     */
    private void saveResumePosition() {
        String streamID;
        if (Config.WHICH_CAT.equals("VOD")) {
            streamID = streamId;
        } else {
            streamID = seriesId;
        }
        if (Config.WHICH_PLAYER.equals("IJK")) {
            String lastPlayedString = String.valueOf(ijkPlayer.getCurrentPosition());
            if (Integer.parseInt(lastPlayedString) > 15000 && (ijkPlayer.getCurrentPosition() < ijkPlayer.getDuration() - 15000)) {
                watchPositionStore.addResumePosition("IJK", streamID, lastPlayedString);
            } else {
                watchPositionStore.deleteResumePosition(streamID);
            }
        } else {
            String lastPlayedString = String.valueOf(player.getCurrentPosition());

            if (Integer.parseInt(lastPlayedString) > 15000 && (player.getCurrentPosition() < player.getDuration() - 15000L)) {
                watchPositionStore.addResumePosition("EXO", streamID, lastPlayedString);
            } else {
                watchPositionStore.deleteResumePosition(streamID);
            }
        }
    }

    /**
     * If the jump would pass the end, the seek lands 2000 ms before the end and any repeating seek
     * stops. For example, duration 600000, position 590000 and offset 30000 give 620000, so it
     * seeks to 598000. Otherwise it jumps by offset and moves the seekbar to the new second.
     */
    private void seekForward(int offset) {
        resetMediaControlTimer();
        if (Config.WHICH_PLAYER.equals("IJK")) {
            if (ijkPlayer.getCurrentPosition() + offset > ijkPlayer.getDuration()) {
                ijkPlayer.seekTo(ijkPlayer.getDuration() - 2000);
                cancelLongPress();
                videoSeekbar.setProgress(videoSeekbar.getProgress());
            } else {
                ijkPlayer.seekTo(ijkPlayer.getCurrentPosition() + offset);
                videoSeekbar.setProgress(ijkPlayer.getCurrentPosition() / 1000);
            }
        } else {
            if (player.getCurrentPosition() + offset > player.getDuration()) {
                player.seekTo(player.getDuration() - 2000L);
                cancelLongPress();
                videoSeekbar.setProgress(videoSeekbar.getProgress());

            } else {
                int newPosition = (int) (player.getCurrentPosition() + offset);
                player.seekTo(newPosition);
                videoSeekbar.setProgress((int) (player.getCurrentPosition() / 1000));
            }
        }
    }

    /**
     * If the jump would go below zero, the seek goes to 1 ms and any repeating seek stops;
     * otherwise it jumps back by offset. With position 20000 and offset 30000 it lands at 1 ms.
     */
    private void seekBackward(int offset) {
        resetMediaControlTimer();
        if (Config.WHICH_PLAYER.equals("IJK")) {
            if (ijkPlayer.getCurrentPosition() - offset < 0) {
                ijkPlayer.seekTo(1);
                cancelLongPress();

            } else {
                ijkPlayer.seekTo(ijkPlayer.getCurrentPosition() - offset);
                videoSeekbar.setProgress(ijkPlayer.getCurrentPosition() / 1000);
            }
        } else {
            if (player.getCurrentPosition() - offset < 0L) {
                player.seekTo(1L);
                cancelLongPress();
            } else {
                int newPosition = (int) (player.getCurrentPosition() - offset);
                player.seekTo(newPosition);
                videoSeekbar.setProgress((int) (player.getCurrentPosition() / 1000));
            }
        }
    }

    /**
     * Stops the repeating seek and hides its banner. longPressHandler is created together with
     * longPressRunnable, so the null test on the runnable covers both.
     */
    private void cancelLongPress() {
        longPressActive = "no";
        fastForwardText.setVisibility(View.GONE);
        if (longPressRunnable != null) {
            longPressHandler.removeCallbacks(longPressRunnable);
        }
    }

    /**
     * Catches only the long-press repeat of the centre key on its way down. TV opens the panel
     * with the add button shown; FAV opens it with the add button hidden and cancel focused. The
     * event is consumed in any category. The later key-up still reaches onKeyUp, where an open
     * favourites panel makes the centre key do nothing.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.isLongPress()) {
                        Log.d("XCIPTV_TAG", "LOng pres Down time is" + event.getDownTime());
                        Log.d("XCIPTV_TAG", "Inside long press of Dpad center event");
                        if (Config.WHICH_CAT.equals("TV")) {
                            addFavButton.setVisibility(View.VISIBLE);
                            toggleFavPanel();
                        }

                        if (Config.WHICH_CAT.equals("FAV")) {
                            cancelFavButton.requestFocus();
                            addFavButton.setVisibility(View.GONE);
                            toggleFavPanel();
                        }

                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * Puts the IJK view in live mode and forwards each lifecycle step to its control's state. On
     * error it re-enters full screen and replays the current streamUrl, so a failing stream is
     * retried from its own error callback.
     */
    private void initIjkListeners() {
        ijkPlayer.setLive(true);
        ijkPlayer.setActionListener(new com.synolix.fivetvpro.IJKPlayer.interfaces.IjkPrepareListener() {
            @Override
            public void onAction() {
            }

        }).setOnPlayerListener(new com.synolix.fivetvpro.IJKPlayer.interfaces.IjkPlayerCallbacks() {

            @Override
            public void onPrepare() {
                ijkPlayer.getControl().setState(0);
            }

            @Override
            public void onPrepared(IMediaPlayer iMp) {
                ijkPlayer.getControl().setState(3);
            }

            @Override
            public void onCompletion(IMediaPlayer iMp) {
                ijkPlayer.getControl().setState(1);
            }

            @Override
            public boolean onError(IMediaPlayer iMp, int what, int extra) {

                ijkPlayer.getControl().setState(4);
                ijkPlayer.enterFullscreen();
                playIjkStream(streamUrl);

                return false;
            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer iMp, int inWidth, int inHeight, int sarNum, int sarDen) {
            }

            @Override
            public boolean onInfo(IMediaPlayer iMp, int what, int extra) {
                return false;
            }
        });
    }


    /**
     * Each call records lastPlayTime, which checkSleepTime measures from. TV and FAV then load the
     * short EPG. VOD and series show the description, offer the resume dialog when a saved
     * position above 0 exists under the "IJK" key, and start the seekbar refresh.
     */
    public void playIjkStream(String streamUrl) {
        Log.d("XCIPTV_TAG", "IJKPlayerPlayStream");
        lastPlayTime = dateFormat.format(new Date());
        ijkPlayer.enterFullscreen();
        ijkPlayer.play(streamUrl);
        ijkPlayer.setScaleType(Config.IJK_PLAYER_AS_RATIO);

        if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
            loadShortEpg();
        } else if (Config.WHICH_CAT.equals("VOD")) {
            programDescText.setText(programDesc);
            resumePosition = watchPositionStore.getResumePosition(streamId, "IJK");
            if (resumePosition > 0) {
                showResumeDialog();
            }
            startSeekbarUpdate();
        } else if (Config.WHICH_CAT.equals("SERIES")) {
            programDescText.setText(programDesc);
            resumePosition = watchPositionStore.getResumePosition(seriesId, "IJK");
            if (resumePosition > 0) {
                showResumeDialog();
            }
            startSeekbarUpdate();
        }
    }

    /**
     * Builds a complete new Exo player on every call: channel change, each onResume and the
     * renderer-error path. The previous instance is released first, and a fresh HTTP data source,
     * track selector, load control and listener are created.
     */
    public void playExoStream(String streamUrl) {
        Log.d("XCIPTV_TAG", "EXOPlayerPlayStream");
        releasePlayer();
        initHttpDataSource();
        // Config.IJK_PLAYER_AS_RATIO is the same integer that changeVideoResize stores, so the
        // chosen aspect survives a rebuild.
        playerView.setResizeMode(Config.IJK_PLAYER_AS_RATIO);
        lastPlayTime = dateFormat.format(new Date());
        if (Config.WHICH_CAT.equals("VOD") || Config.WHICH_CAT.equals("SERIES")) {
            programDescText.setText(programDesc);
        }
        playWhenReady = true;
        // The default factory wraps the HTTP factory, so http and non-http URIs both load through
        // dataSourceFactory, which buildMediaSource uses.
        dataSourceFactory = new DefaultDataSourceFactory(context, httpDataSourceFactory);
        period = new Timeline.Period();

        // Configure ABR.
        TrackSelection.Factory trackSelectionFactory;
        // The "abr_algorithm" extra picks adaptive or random track selection. A missing value
        // means adaptive; any other value shows a toast and closes the activity.
        String abrAlgorithm = getIntent().getStringExtra("abr_algorithm");
        if (abrAlgorithm == null || "default".equals(abrAlgorithm)) {
            trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        } else if ("random".equals(abrAlgorithm)) {
            trackSelectionFactory = new RandomTrackSelection.Factory();
        } else {
            showToast("Unrecognized ABR algorithm");
            finish();
            return;
        }

        // VOD and series use the chosen ABR algorithm with default parameters; live streams use the default factory.
        if (Config.WHICH_CAT.equals("VOD") || Config.WHICH_CAT.equals("SERIES")) {
            trackParams = new DefaultTrackSelector.ParametersBuilder().build();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            trackSelector.setParameters(trackParams);
            // Clearing lastTrackGroups makes the new player's first track event count as a change.
            lastTrackGroups = null;
        } else {
            // For live categories the field trackSelectionFactory is set instead of the local one.
            // The random choice above is therefore not applied there, and trackParams keeps its
            // earlier value.
            this.trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(this.trackSelectionFactory);
        }

        // Configure the LoadControl.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(
                32768,
                65536,
                3072,
                5120).createDefaultLoadControl();

        // Create the player.
        renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        // The load control above takes the minimum buffer, maximum buffer, buffer needed to start
        // and buffer needed after a rebuffer, all in milliseconds. The renderers factory is set to
        // prefer extension renderers over the platform ones.
        player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl);

        // Player event listener.
        player.addListener(new Player.EventListener() {
            // Most listener callbacks only log. State changes drive the spinner, and errors choose
            // a recovery path.
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.v("XCIPTV_TAG", "Listener-onTimelineChanged...");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v("XCIPTV_TAG", "Listener-onTracksChanged...");
                // A new track group array means a new stream or track set. Its reference is
                // remembered so that repeated events for the same array are skipped.
                if (trackGroups != lastTrackGroups) {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        // Video and audio renderer support is queried but not acted on.
                        mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                        mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                    }
                    lastTrackGroups = trackGroups;
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v("XCIPTV_TAG", "Listener-onLoadingChanged...isLoading:" + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Buffering shows the spinner and marks "buffering". Every other state hides the
                // spinner and writes "playing" into the activity's playbackState, which the play
                // button reads.
                if (playbackState == Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                    PlayStreamEPGActivity.this.playbackState = "buffering";
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    PlayStreamEPGActivity.this.playbackState = "playing";
                }
                Log.v("XCIPTV_TAG", "Listener-onPlayerStateChanged..." + playbackState);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v("XCIPTV_TAG", "Listener-onRepeatModeChanged...");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v("XCIPTV_TAG", "Listener-onPlayerError...");
                switch (error.type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        Log.e("XCIPTV_TAG", "TYPE_SOURCE: " + error.getSourceException().getMessage());
                        // Source and unexpected errors keep the same player. They prepare the same
                        // wrapped source again, kept in loopingMediaSource, and ask it to play.
                        player.stop();
                        player.prepare(loopingMediaSource);
                        player.setPlayWhenReady(true);
                        break;


                    // A renderer error rebuilds the whole player through playExoStream and then
                    // seeks to resumePosition, which is the saved VOD/series position or 0 if none
                    // was read. The flag makes a rebuilt VOD or series player skip its resume
                    // dialog.
                    case ExoPlaybackException.TYPE_RENDERER:
                        rendererErrorFlag = "yes";
                        Log.e("XCIPTV_TAG", "TYPE_RENDERER: " + error.getRendererException().getMessage());
                        playExoStream(PlayStreamEPGActivity.this.streamUrl);
                        player.seekTo(resumePosition);
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        Log.e("XCIPTV_TAG", "TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
                        player.stop();
                        player.prepare(loopingMediaSource);
                        player.setPlayWhenReady(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v("XCIPTV_TAG", "Listener-onPlaybackParametersChanged...");
            }
        });

        // The new player is attached to the view, then the looping wrapper around the built source
        // is prepared and started.
        playerView.setPlayer(player);
        mediaSource = buildMediaSource(Uri.parse(streamUrl));
        loopingMediaSource = new LoopingMediaSource(mediaSource);
        player.prepare(loopingMediaSource);
        player.setPlayWhenReady(true);

        // "last_volume" is a percentage string. Without it, volume starts at 50, that is 0.5; a
        // stored "70" gives 0.7 and puts the bar at 70.
        int volumeLevel;
        float volume;
        String last_volume = prefs.getString("last_volume", null);
        if (prefs.getString("last_volume", null) == null) {
            volumeLevel = 50;
            volume = 0.5f;
        } else {
            volumeLevel = Integer.parseInt(last_volume);
            volume = volumeLevel / 100.0f;
        }

        player.setVolume(volume);
        audioVolumeSeekbar.setProgress(volumeLevel);
        player.setPlayWhenReady(playWhenReady);

        // For VOD and series with a saved position, the player is paused and the resume dialog
        // decides where to start. A rebuild after a renderer error skips this once and clears the
        // flag.
        if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
            loadShortEpg();
        } else if (Config.WHICH_CAT.equals("VOD")) {
            programDescText.setText(programDesc);
            resumePosition = watchPositionStore.getResumePosition(streamId, "EXO");
            if (resumePosition > 0) {
                if (rendererErrorFlag.equals("no")) {
                    pausePlayer();
                    showResumeDialog();
                } else {
                    rendererErrorFlag = "no";
                }
            }
            startSeekbarUpdate();
        } else if (Config.WHICH_CAT.equals("SERIES")) {
            programDescText.setText(programDesc);
            resumePosition = watchPositionStore.getResumePosition(seriesId, "EXO");
            if (resumePosition > 0) {
                if (rendererErrorFlag.equals("no")) {
                    pausePlayer();
                    showResumeDialog();
                } else {
                    rendererErrorFlag = "no";
                }
            }
            startSeekbarUpdate();
        }
    }


    /**
     * Releases the current player and swaps the intent. Fields such as streamUrl keep their
     * onCreate values, and only the later getIntent read, the ABR extra in playExoStream, sees the
     * new extras. onResume then restarts playback.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        setIntent(intent);
    }


    /**
     * Shows the play icon while stopped; onResume sets it back to pause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.v("XCIPTV_TAG", "onStop()...");
        playButton.setBackgroundResource(R.drawable.btn_player_play);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("XCIPTV_TAG", "onStart()...");
    }

    /**
     * Calls resume on the IJK view. Exo is rebuilt from streamUrl on every resume, which is also
     * what starts Exo playback on first launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Config.WHICH_PLAYER.equals("IJK")) {
            if (ijkPlayer != null) {
                ijkPlayer.resume();
            }
        } else {
            playExoStream(streamUrl);
        }

        playButton.setBackgroundResource(R.drawable.btn_player_pause);
    }

    /**
     * Only the IJK view is released here. An Exo player stays until onResume rebuilds it or
     * onDestroy releases it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (ijkPlayer != null) {
            ijkPlayer.release();
        }
    }

    /**
     * Final cleanup: releases the player and drops every pending timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("XCIPTV_TAG", "onDestroy()...");

        releasePlayer();
        removeAllCallbacks();
    }


    /**
     * Switches between full screen and list mode, deciding the direction from the side list's
     * visible rectangle. If its left edge is 0, the list slides out by 40 percent of the width
     * (-768 px on a 1920 screen), viewMode becomes "0" and focus goes to the top layer so keys
     * reach the activity. Otherwise the preview layout returns, the list slides back over 600 ms
     * and viewMode becomes "1".
     */
    private void toggleChannelList() {
        layoutFullScreen();
        channelListView.setSelection(channelIndex);
        Rect r = new Rect();
        sideListLayout.getLocalVisibleRect(r);
        Log.d("XCIPTV_TAG", String.valueOf(r.left));
        if (r.left == 0) {
            viewMode = "0";
            sideListLayout.animate().translationX(-(int) (screenWidth * 0.40)).alpha(1).setDuration(600).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            channelListView.requestFocus();
            topLayerLayout.requestFocus();
            epgHolderLayout.setVisibility(View.GONE);
        } else {
            layoutPlayerForList();
            viewMode = "1";
            sideListLayout.animate().translationX(0).alpha(1).setDuration(600).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            channelListView.requestFocus();
        }

    }

    /**
     * Preview layout. The player is 40 percent of the width wide, its height is 0.56 of that
     * width, and its left margin is 30 percent plus 10 dp; on 1920 px at density 2 that gives 768
     * x 430 px at left 596. The info box takes the width right of 70 percent: 1920 - (1344 + 60) =
     * 516 px.
     */
    private void layoutPlayerForList() {
        epgHolderLayout.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerViewHolder
                .getLayoutParams();
        params.width = (int) (screenWidth * 0.40);
        params.height = (int) ((screenWidth * 0.40) * 0.56);
        params.setMargins((int) (screenWidth * 0.30) + (int) (10 * density), (int) (10 * density), 0, 0);
        playerViewHolder.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) channelInfoLayout
                .getLayoutParams();
        params2.width = (int) (screenWidth - (screenWidth * 0.70 + (int) (30 * density)));
        params2.height = (int) ((screenWidth * 0.40) * 0.56);
        params2.setMargins((int) (screenWidth * 0.70) + (int) (20 * density), (int) (10 * density), (int) (10 * density), 0);
        channelInfoLayout.setLayoutParams(params2);

        //EPG listview
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) epgListView
                .getLayoutParams();
        params3.setMargins((int) (screenWidth * 0.30) + (int) (10 * density), (int) (10 * density), (int) (10 * density), 0);
        epgListView.setLayoutParams(params3);
    }

    /**
     * Full-screen layout: the controls strip spans the width at a quarter of the height, and the
     * player holder fills its parent.
     */
    private void layoutFullScreen() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mediaControlLayout.getLayoutParams();
        params.width = screenWidth;
        params.height = screenHeight / 4;
        mediaControlLayout.setLayoutParams(params);

        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        playerViewHolder.setLayoutParams(params4);
    }

    /**
     * Opening the panel moves focus to the add button; closing it returns focus to the channel
     * list.
     */
    private void toggleFavPanel() {
        if (addFavLayout.isShown()) {
            addFavLayout.setVisibility(View.GONE);
            channelListView.requestFocus();
        } else {
            addFavLayout.setVisibility(View.VISIBLE);
            addFavButton.requestFocus();
        }

    }

    /**
     * Buttons become INVISIBLE and keep their layout space, while the seekbar and the time labels
     * become GONE.
     */
    private void hideSeekbarControls() {
        videoSeekbar.setVisibility(View.GONE);
        endTimeText.setVisibility(View.GONE);
        startTimeText.setVisibility(View.GONE);
        playButton.setVisibility(View.INVISIBLE);
        forwardButton.setVisibility(View.INVISIBLE);
        rewindButton.setVisibility(View.INVISIBLE);
    }

    private void showSeekbarControls() {
        videoSeekbar.setVisibility(View.VISIBLE);
        endTimeText.setVisibility(View.VISIBLE);
        startTimeText.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
        rewindButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the controls, squares the buttons after layout and starts the 10-second hide timer.
     * Focus goes to zoom for TV when the panel is closed, and to play for VOD and series; other
     * categories keep focus where it was.
     */
    private void showMediaControls() {
        mediaControlLayout.setVisibility(View.VISIBLE);
        addLayoutListener();
        resetMediaControlTimer();
        if ((Config.WHICH_CAT.equals("TV")) && !addFavLayout.isShown()) {
            zoomButton.requestFocus();
        } else if (Config.WHICH_CAT.equals("VOD") || Config.WHICH_CAT.equals("SERIES")) {
            playButton.requestFocus();
        }
    }

    /**
     * Called on every control action. It pauses automatic seekbar movement for 10 s and restarts
     * the 10000 ms timer that hides the controls, dropping any pending hide first.
     */
    private void resetMediaControlTimer() {
        Log.d("XCIPTV_TAG", "hideMediaControlview------called-----.");
        seekbarAutoUpdate = false;
        holdSeekbarUpdate();
        if (hideControlsRunnable != null) {
            hideControlsHandler.removeCallbacks(hideControlsRunnable);
            hideControlsHandler.removeCallbacksAndMessages(null);
        }

        hideControlsHandler = new Handler();
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("XCIPTV_TAG", "Disapear Media Control View.");
                mediaControlLayout.setVisibility(View.GONE);
            }
        };
        hideControlsHandler.postDelayed(hideControlsRunnable, 10000);
    }

    /**
     * One-shot listener that removes itself at the next layout. It sets the button height to the
     * play button's width and gives all seven buttons that same params object. Each call adds one
     * new listener.
     */
    private void addLayoutListener() {
        playButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                playButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playButton.getLayoutParams();
                params.height = (int) playButton.getWidth();
                playButton.setLayoutParams(params);
                playButton.setLayoutParams(params);
                forwardButton.setLayoutParams(params);
                rewindButton.setLayoutParams(params);
                subtitleButton.setLayoutParams(params);
                audioTrackButton.setLayoutParams(params);
                videoTrackButton.setLayoutParams(params);
                zoomButton.setLayoutParams(params);
                Log.d("XCIPTV_TAG", "-----Button Width" + String.valueOf(playButton.getWidth()));
            }
        });
    }

    /**
     * Schedules the next announcement fetch after the server's interval in minutes; "5" waits
     * 300000 ms. A non-numeric interval makes parseInt throw.
     */
    private void scheduleAnnouncementCheck() {
        announcementHideHandler = new Handler();
        announcementRepeatRunnable = new Runnable() {
            @Override
            public void run() {
                new LoadAnnouncementTask().execute();
            }
        };
        announcementHideHandler.postDelayed(announcementRepeatRunnable, 60000 * Integer.parseInt(announcementIntervalMinutes));
    }

    /**
     * Hides the banner after the server's disappear time in minutes by making it fully
     * transparent; "1" waits 60000 ms.
     */
    private void scheduleAnnouncementHide() {
        announcementRepeatHandler = new Handler();
        announcementHideRunnable = new Runnable() {
            @Override
            public void run() {
                announcementLayout.setAlpha(0);
            }
        };
        announcementRepeatHandler.postDelayed(announcementHideRunnable, 60000 * Integer.parseInt(announcementDisappearMinutes));
    }

    /**
     * Compares the last play time with now. At three hours or more it shows a dialog that cannot
     * be cancelled with Back. CANCEL resets lastPlayTime. If the dialog is still showing after
     * 10000 ms, the activity stops the checks and finishes.
     */
    private void checkSleepTime() {//3 hour = 10800000 miliseconds
        String current_dateTime = dateFormat.format(new Date());
        try {
            Date d1 = dateFormat.parse(lastPlayTime);
            Date d2 = dateFormat.parse(current_dateTime);
            //difference in milli secs
            long diff = d2.getTime() - d1.getTime();
            if (diff < 0) {
                Date midNight24 = dateFormat.parse("24:00");
                Date midNight00 = dateFormat.parse("00:00");
                diff = (midNight24.getTime() - d1.getTime()) + (d2.getTime() - midNight00.getTime());
            }

            // Keeps only the remainder within one day: 97200000 ms (27 h) leaves 10800000, which
            // counts as three hours.
            diff = diff - (86400000 * ((int) (diff / 86400000)));

            int diffHours = (int) (diff / (60 * 60 * 1000));
            Log.i("XCIPTV_TAG", "Hours: " + diffHours + ", Mins: " + (int) (diff - (60 * 60 * 1000) * diffHours) / (60 * 1000));
            if (diffHours >= 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Sleep")
                        .setMessage(Config.PLAYER_AGENT + "going to sleep. Press CANCEL to continue.")
                        .setCancelable(false)
                        .setCancelable(false)
                        .setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                lastPlayTime = dateFormat.format(new Date());
                                dialog.cancel();
                            }
                        });
                //Creating dialog box
                final AlertDialog dialog = builder.create();
                // The dialog's only button resets lastPlayTime, so the count starts again from
                // that press.
                dialog.show();
                //auto hide after 10 seconds
                final Handler handler = new Handler();
                // The auto-exit after 10 s applies only if the dialog is still showing; a pressed
                // CANCEL leaves the activity running.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            checkSleepHandler.removeCallbacks(sleepCheckRunnable);
                            finish();
                        }
                    }
                };
                handler.postDelayed(runnable, 10000);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces font scale 1.0 and sets scaledDensity equal to density, so sp text sizes match dp
     * whatever the system font setting.
     */
    public void applyFontScale(Configuration configuration) {
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Turns touches on the top layer into the same actions as the remote keys.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true from onDown is what lets the detector deliver the later tap and
         * long-press callbacks.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("XCIPTV_TAG", "onDown: ");
            return true;
        }

        /**
         * A confirmed single tap behaves like the centre key. List mode goes full screen, full
         * screen shows the controls, and nothing happens while the favourites panel is open.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            Log.i("XCIPTV_TAG", "onSingleTapConfirmed: ");
            if (!addFavLayout.isShown()) {
                if (viewMode.equals("1")) {
                    toggleChannelList();
                } else {
                    showMediaControls();
                }
            }
            return true;
        }

        /**
         * A long press toggles the favourites panel in TV only, without changing the add button's
         * visibility.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            Log.i("XCIPTV_TAG", "onLongPress-----: ");
            if (Config.WHICH_CAT.equals("TV")) {
                toggleFavPanel();
            }

        }

        /**
         * Double tap, scroll and fling are consumed with no action.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("XCIPTV_TAG", "onDoubleTap: ");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i("XCIPTV_TAG", "onScroll: ");

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("XCIPTV_TAG", "onFling: ");
            return true;
        }

    }


    /**
     * Loads the channels of categoryIds[categoryPosition] in the background, then shows them and
     * wires each row click to a channel switch.
     */
    private class LoadChannelsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and replaces channelJson for the selected category. Category id
         * "99999" is read from the favourites table, any other id from getChannels("all", id).
         * Both build the same twelve keys that addFavourite stores.
         */
        @Override
        protected Void doInBackground(Void... params) {

            // Reset to an empty array first, so a category with no rows shows an empty list rather
            // than the previous one.
            channelJson = null;
            channelJson = new JSONArray();
            // Category id 99999 holds the favourites
            if (categoryIds[categoryPosition].equals("99999")) {
                channelList.clear();
                // getFavourites returns twelve-field records. Each becomes a map with the same
                // keys, in the same order, that addFavourite receives.
                channelList = channelDatabase.getFavourites();
                channelMaps = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < channelList.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("num", channelList.get(i).getFirst());
                    map.put("name", channelList.get(i).getSecond());
                    map.put("stream_type", channelList.get(i).getThird());
                    map.put("stream_id", channelList.get(i).getFourth());
                    map.put("stream_icon", channelList.get(i).getFifth());
                    map.put("epg_channel_id", channelList.get(i).getSixth());
                    map.put("added", channelList.get(i).getSeventh());
                    map.put("category_id", channelList.get(i).getEighth());
                    map.put("custom_sid", channelList.get(i).getNinth());
                    map.put("tv_archive", channelList.get(i).getTenth());
                    map.put("direct_source", channelList.get(i).getEleventh());
                    map.put("tv_archive_duration", channelList.get(i).getTwelfth());
                    channelMaps.add(map);
                }
                // new JSONArray over a list of maps wraps each map as a JSONObject, so the later
                // getJSONObject(i).getString calls read these keys.
                channelJson = new JSONArray(channelMaps);
                Log.d("XCIPTV_TAG", channelList.toString());
                try {
                    // Only names are kept for the adapter, in channelJson order, so list row i
                    // plays channelJson entry i.
                    categoryMaps = new ArrayList<HashMap<String, String>>();

                    for (int n = 0; n < channelJson.length(); n++) {
                        HashMap<String, String> m_li = new HashMap<String, String>();
                        JSONObject obj = channelJson.getJSONObject(n);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", obj.getString("name"));
                        categoryMaps.add(map);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                filteredChannelList.clear();
                // Other categories read the channel rows for that category id from
                // watchPositionStore with the filter "all".
                filteredChannelList = watchPositionStore.getChannels("all", categoryIds[categoryPosition]);
                filteredChannelMaps = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < filteredChannelList.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("num", filteredChannelList.get(i).getFirst());
                    map.put("name", filteredChannelList.get(i).getSecond());
                    map.put("stream_type", filteredChannelList.get(i).getThird());
                    map.put("stream_id", filteredChannelList.get(i).getFourth());
                    map.put("stream_icon", filteredChannelList.get(i).getFifth());
                    map.put("epg_channel_id", filteredChannelList.get(i).getSixth());
                    map.put("added", filteredChannelList.get(i).getSeventh());
                    map.put("category_id", filteredChannelList.get(i).getEighth());
                    map.put("custom_sid", filteredChannelList.get(i).getNinth());
                    map.put("tv_archive", filteredChannelList.get(i).getTenth());
                    map.put("direct_source", filteredChannelList.get(i).getEleventh());
                    map.put("tv_archive_duration", filteredChannelList.get(i).getTwelfth());
                    filteredChannelMaps.add(map);
                }
                channelJson = new JSONArray(filteredChannelMaps);


                try {
                    categoryMaps = new ArrayList<HashMap<String, String>>();

                    for (int n = 0; n < channelJson.length(); n++) {
                        HashMap<String, String> m_li = new HashMap<String, String>();
                        JSONObject obj = channelJson.getJSONObject(n);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", obj.getString("name"));
                        categoryMaps.add(map);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread. It sets the category header, installs the name adapter, selects
         * channelIndex and keeps focus on catUpDownButton for further paging.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            categoryNameText.setText(categoryNames[categoryPosition]);

            if (Config.WHICH_CAT != "VOD") {
                CategoryListAdapter channelAdapter = new CategoryListAdapter(PlayStreamEPGActivity.this, categoryMaps);
                channelListView.setAdapter(channelAdapter);
                channelListView.setSelection(channelIndex);

                catUpDownButton.requestFocus();
                channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    // Clicking the row that is already playing while the list shows switches to
                    // full screen. Any row recomputes the URL and replays only if it differs;
                    // clicking row 5 while row 3 plays starts row 5 and stays in list mode.
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position,
                                            long id) {

                        try {
                            if (channelIndex == position && !addFavLayout.isShown()) {
                                toggleChannelList();
                            }
                            String previousUrl = streamUrl;

                            streamId = channelJson.getJSONObject(position).getString("stream_id");
                            if (channelJson.getJSONObject(position).getString("direct_source").equals("")) {
                                streamUrl = serverCredentials.getServerUrl() + "/live/" + serverCredentials.getUsername() + "/" + serverCredentials.getPassword() + "/" + streamId + "." + prefs.getString("streamFormat", null);
                                directSourceFlag = "no";
                            } else {
                                streamUrl = channelJson.getJSONObject(position).getString("direct_source");
                                directSourceFlag = "yes";
                            }

                            channelName = channelJson.getJSONObject(position).getString("name");
                            channelIndex = position;
                            if (!previousUrl.equals(streamUrl)) {
                                if (Config.WHICH_PLAYER.equals("IJK")) {
                                    playIjkStream(streamUrl);
                                } else {
                                    playExoStream(streamUrl);
                                }
                            }
                            Toast.makeText(getApplicationContext(), channelName, Toast.LENGTH_LONG).show();
                            programNameText.setText(channelName);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }
    }

    /**
     * Fetches the announcement from the app's API using "appid" and "customerid" from preferences,
     * and drives the banner timers.
     */
    private class LoadAnnouncementTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A success of "1" copies the message, status, expiry, interval and disappear time.
            // Any other success sets a 2-minute interval and a 1-minute hide. Unparseable JSON
            // keeps the previous values.
            announcementJson = new JSONObject();
            WebServiceAdapter serviceAccess = new WebServiceAdapter();
            String URL = Config.SERVER_API + "ApiIPTV.php?tag=ann&aid=" + prefs.getString("appid", null) + "&cid=" + prefs.getString("customerid", null);

            Log.d("XCIPTV_TAG", URL);
            String jsonString;
            jsonString = serviceAccess.getJSONFromUrl(URL);
            Log.d("XCIPTV_TAG", jsonString);
            try {
                announcementJson = null;
                announcementJson = new JSONObject(jsonString);
                announcementSuccess = announcementJson.getString("success");
                if (announcementSuccess.equals("1")) {
                    announcementMessage = announcementJson.getString("announcement");
                    announcementStatus = announcementJson.getString("status");
                    announcementExpire = announcementJson.getString("expire");
                    announcementIntervalMinutes = announcementJson.getString("interval");
                    announcementDisappearMinutes = announcementJson.getString("disappear");
                } else {
                    //Invalid Access
                    announcementIntervalMinutes = "2"; //check again after 2 minutes
                    announcementDisappearMinutes = "1";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A fetch that ends after onDestroy removed the callbacks schedules nothing more.
            if (isDestroyed()) {
                return;
            }
            // The banner appears only for an "ACTIVE" announcement; the next check and the hide
            // are scheduled whatever the result.
            if (announcementSuccess.equals("1")) {
                if (announcementStatus.equals("ACTIVE")) {
                    announcementText.setSelected(true);
                    announcementText.setText("");
                    announcementText.setText(announcementMessage);
                    announcementLayout.setAlpha(1);
                }
            }

            scheduleAnnouncementCheck();// Scheduling Next Check
            scheduleAnnouncementHide();
        }
    }

    /**
     * Fetches one server message for this user. A success of "1" shows a dialog whose OK button
     * confirms the message with LoadConfigMessageTask.
     */
    private class LoadMessageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            messageJson = new JSONObject();
            WebServiceAdapter serviceAccess = new WebServiceAdapter();
            String URL = Config.SERVER_API + "ApiIPTV.php?tag=msg&aid=" + prefs.getString("appid", null)
                    + "&userid=" + serverCredentials.getUsername();
            Log.d("XCIPTV_TAG", URL);
            String jsonString;
            jsonString = serviceAccess.getJSONFromUrl(URL);
            try {
                messageJson = null;
                messageJson = new JSONObject(jsonString);
                messageSuccess = messageJson.getString("success");
                // Any success other than "0" reads the message and msgid, but only "1" shows the
                // dialog.
                if (!messageSuccess.equals("0")) {
                    messageText = messageJson.getString("message");
                    messageId = messageJson.getString("msgid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if ("1".equals(messageSuccess)) {
                View promptXd = LayoutInflater.from(context).inflate(R.layout.xcip_dialog_single_btn, null);
                final AlertDialog dialog2 = new AlertDialog.Builder(context).create();
                dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
                dialog2.setView(promptXd);
                TextView promtTitle = (TextView) promptXd.findViewById(R.id.txt_title_xd);
                promtTitle.setText("Impoartant Message!\n" + messageText);
                Button button = (Button) promptXd.findViewById(R.id.button_yes);
                button.setText("OK");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                        new LoadConfigMessageTask().execute();

                    }
                });
                dialog2.show();
            }
        }
    }

    /**
     * Reports the message as seen using its msgid and the username; the response is not read.
     */
    private class LoadConfigMessageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            messageJson = new JSONObject();
            WebServiceAdapter serviceAccess = new WebServiceAdapter();
            String URL = Config.SERVER_API + "ApiIPTV.php?tag=msg_conf&msgid=" + messageId
                    + "&userid=" + serverCredentials.getUsername();
            Log.d("XCIPTV_TAG", URL);
            serviceAccess.getJSONFromUrl(URL);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    //Media Control Functions
    private void startSeekbarUpdate() {
        // Refreshes the max, progress and time labels every 1000 ms, in whole seconds, and only
        // while the position is below the duration. Example: 125400 ms of 600000 shows progress
        // 125 of 600. Progress moves only while seekbarAutoUpdate is true, but the labels update
        // either way.
        Log.d("XCIPTV_TAG", "Updating Seekbar");

        seekbarHandler = new Handler();
        seekbarRunnable = new Runnable() {
            @Override
            public void run() {
                if (Config.WHICH_PLAYER.equals("IJK")) {
                    if (ijkPlayer.getCurrentPosition() < ijkPlayer.getDuration()) {
                        videoSeekbar.setMax(ijkPlayer.getDuration() / 1000);
                        if (seekbarAutoUpdate) {
                            videoSeekbar.setProgress(ijkPlayer.getCurrentPosition() / 1000);
                        }
                        startTimeText.setText(Config.ConvertSecondsToHourMinSeconc((int) ijkPlayer.getCurrentPosition() / 1000));
                        endTimeText.setText(Config.ConvertSecondsToHourMinSeconc((int) ijkPlayer.getDuration() / 1000));
                    }
                } else {
                    if (player.getCurrentPosition() < player.getDuration()) {
                        int seconds = (int) (player.getDuration() / 1000);
                        int position = (int) (player.getCurrentPosition() / 1000);
                        videoSeekbar.setMax(seconds);
                        if (seekbarAutoUpdate) {
                            videoSeekbar.setProgress(position);
                        }
                        startTimeText.setText(Config.ConvertSecondsToHourMinSeconc((int) (player.getCurrentPosition() / 1000)));
                        endTimeText.setText(Config.ConvertSecondsToHourMinSeconc((int) (player.getDuration() / 1000)));
                    }
                }

                // Re-posting at the end keeps the refresh running every second until
                // removeAllCallbacks removes it.
                seekbarHandler.postDelayed(seekbarRunnable, 1000);
            }
        };

        // The first refresh is posted with no delay, so the labels fill at once.
        seekbarHandler.postDelayed(seekbarRunnable, 0);
    }

    /**
     * Restarts a 10000 ms timer that turns seekbar auto-update back on. Each call cancels the
     * pending timer first.
     */
    private void holdSeekbarUpdate() {
        if (holdSeekbarRunnable != null) {
            holdSeekbarHandler.removeCallbacks(holdSeekbarRunnable);
        }
        holdSeekbarHandler = new Handler();
        holdSeekbarRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("XCIPTV_TAG", "Hold Video Seekbar Update.....");
                seekbarAutoUpdate = true;
            }
        };
        holdSeekbarHandler.postDelayed(holdSeekbarRunnable, 10000);
    }


    /**
     * Cancels every pending timer through its paired handler. A null runnable means that timer
     * never started.
     */
    private void removeAllCallbacks() {
        if (sleepCheckRunnable != null) {
            checkSleepHandler.removeCallbacks(sleepCheckRunnable);
        }

        if (announcementRunnable != null) {
            announcementHandler.removeCallbacks(announcementRunnable);
        }
        if (announcementHideRunnable != null) {
            announcementRepeatHandler.removeCallbacks(announcementHideRunnable);
        }
        if (announcementRepeatRunnable != null) {
            announcementHideHandler.removeCallbacks(announcementRepeatRunnable);
        }

        if (seekbarRunnable != null) {
            seekbarHandler.removeCallbacks(seekbarRunnable);
        }

        if (volumeSeekbarRunnable != null) {
            volumeSeekbarHandler.removeCallbacks(volumeSeekbarRunnable);
        }

        if (audioVolumeRunnable != null) {
            audioVolumeHandler.removeCallbacks(audioVolumeRunnable);
        }

        if (volumeHideRunnable != null) {
            volumeHideHandler.removeCallbacks(volumeHideRunnable);
        }

        if (hideControlsRunnable != null) {
            hideControlsHandler.removeCallbacks(hideControlsRunnable);
        }
        if (holdSeekbarRunnable != null) {
            holdSeekbarHandler.removeCallbacks(holdSeekbarRunnable);
        }

        if (longPressRunnable != null) {
            longPressHandler.removeCallbacks(longPressRunnable);
        }

    }


    /**
     * IJK stops playback. For Exo, the player is halted, released and set to null together with
     * its selector and factories, so the next playExoStream starts fresh; with no Exo instance it
     * does nothing.
     */
    private void releasePlayer() {
        if (Config.WHICH_PLAYER.equals("IJK")) {
            if (ijkPlayer != null) {
                ijkPlayer.stopPlayback();
            }
        } else {
            if (player != null) {
                Log.d("XCIPTV_TAG", "Release Player");
                player.setPlayWhenReady(false);
                player.release();

                player = null;
                trackSelector = null;
                dataSourceFactory = null;
                trackSelectionFactory = null;
                period = null;
                renderersFactory = null;
            }
        }
    }

    /**
     * Restarts a 6000 ms timer that hides both volume bars, cancelling any pending hide. It then
     * returns focus to the top layer so the next D-pad press reaches onKeyUp again.
     */
    private void showVolumeBar() {

        if (volumeHideRunnable != null) {
            volumeHideHandler.removeCallbacks(volumeHideRunnable);
        }
        volumeHideHandler = new Handler();
        volumeHideRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("XCIPTV_TAG", "Disapear Volume Seekbar.....");
                volumeSeekbarLayout.setVisibility(View.GONE);
                videoVolumeSeekbarLayout.setVisibility(View.GONE);
            }

        };

        volumeHideHandler.postDelayed(volumeHideRunnable, 6000);
        topLayerLayout.requestFocus();
    }


    /**
     * Pauses by clearing playWhenReady; the player keeps its position. The state read does not
     * affect the result.
     */
    private void pausePlayer() {

        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    /**
     * Counterpart of pausePlayer without the null check, so it needs a live Exo instance.
     */
    private void resumePlayer() {
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

    /**
     * Picks the source type from the extension of the URL's last path segment: .mpd gives DASH,
     * .ism Smooth Streaming and .m3u8 HLS. Anything else, such as 123.ts, uses the progressive
     * extractor source with the TS settings configured above.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        extractorsFactory.setTsExtractorMode(1);
        extractorsFactory.setTsExtractorFlags(8);
        extractorsFactory.setTsExtractorFlags(1);
        DefaultHlsExtractorFactory factory = new DefaultHlsExtractorFactory(1);
        int type = Util.inferContentType(uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                Log.d("XCIPTV_TAG", "------------------------TYPE_DASH");
                // DASH and Smooth Streaming load media chunks through dataSourceFactory and
                // manifests through a separate factory built without a bandwidth meter.
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(uri);
            case C.TYPE_SS:
                Log.d("XCIPTV_TAG", "------------------------TYPE_SS");
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(uri);
            case C.TYPE_HLS:
                Log.d("XCIPTV_TAG", "------------------------TYPE_HLS");
                return new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(factory).createMediaSource(uri);
            case C.TYPE_OTHER:
                Log.d("XCIPTV_TAG", "------------------------TYPE_OTHER");
                return new ExtractorMediaSource.Factory(dataSourceFactory)
                        .setExtractorsFactory(extractorsFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * true attaches the shared bandwidth meter and false passes none; the calls above pass false.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildCachedDataSourceFactory(useBandwidthMeter ? transferListener : null);
    }

    private DataSource.Factory buildCachedDataSourceFactory(
            DefaultBandwidthMeter listener) {
        return new DefaultDataSourceFactory(context, listener, buildHttpDataSourceFactory(listener));
    }

    /**
     * The user agent comes from Util.getUserAgent, with Config.PLAYER_AGENT_WITH_VERSIONNAME as
     * the application name.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter listener) {
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(context, Config.PLAYER_AGENT_WITH_VERSIONNAME), listener);
    }

    /**
     * Builds a new HTTP factory for each playback: raw agent string, no transfer listener, 8000 ms
     * connect and read timeouts, and redirects between http and https allowed.
     */
    public void initHttpDataSource() {
        httpDataSourceFactory = null;
        httpDataSourceFactory = new DefaultHttpDataSourceFactory(Config.PLAYER_AGENT_WITH_VERSIONNAME,
                null, 8000, 8000, true);
    }

    /**
     * Requests the next 12 listings for streamId from the server's player_api, using a new Volley
     * queue for each call. Titles and descriptions go through Config.decodeBase64. Errors are
     * ignored, so the EPG views keep whatever they showed before.
     */
    private void loadShortEpg() {
        String epgURL = serverCredentials.getServerUrl() + "/player_api.php?username=" + serverCredentials.getUsername() + "&password=" + serverCredentials.getPassword()
                + "&action=get_short_epg&stream_id=" + streamId + "&limit=12";
        Log.d("XCIPTV_TAG", "get_short_epg stream_id=" + streamId);


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, epgURL, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    epgMaps = new ArrayList<HashMap<String, String>>();
                    JSONArray jsonarray = response.getJSONArray("epg_listings");
                    // With no listings, the header shows a notice and the list gets one
                    // placeholder row.
                    if (jsonarray.length() == 0) {
                        epgChannelNameText.setText(channelName);
                        epgProgramTitleText.setText("EPG is not available fo this channel.");
                        epgProgramTimeText.setText("");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("title", "No Programe Data");
                        map.put("description", "EPG is not available fo this channel.");
                        map.put("start", "Unavailable");
                        map.put("end", "");
                        epgMaps.add(map);
                    } else {
                        //Short EPG for PlayBackActivity
                        String timeStart0 = Config.convertDateTimeToAMPM(jsonarray.getJSONObject(0).getString("start"));
                        // programDescText shows the current programme and, when present, the next
                        // one with the server's times. The header and the list use times passed
                        // through Config.getTimeShitEPGJson with timeShiftHours and
                        // timeShiftMinutes.
                        String timeEnd0 = Config.convertDateTimeToAMPM(jsonarray.getJSONObject(0).getString("end"));
                        String title0 = Config.decodeBase64(jsonarray.getJSONObject(0).getString("title"));
                        // A single listing has no next programme: its line stays empty.
                        String nextLine = "";
                        if (jsonarray.length() > 1) {
                            String timeStart1 = Config.convertDateTimeToAMPM(jsonarray.getJSONObject(1).getString("start"));
                            String timeEnd1 = Config.convertDateTimeToAMPM(jsonarray.getJSONObject(1).getString("end"));
                            String title1 = Config.decodeBase64(jsonarray.getJSONObject(1).getString("title"));
                            nextLine = timeStart1 + " - " + timeEnd1 + "<font color=\"#F6A607\"> " + title1 + "</font><br>";
                        }
                        programDescText.setText(Html.fromHtml(timeStart0 + " - " + timeEnd0 + "<font color=\"#08BF61\"> " + title0 + "</font><br>"
                                + nextLine));

                        //for new EPG-PlayBackListview
                        String title = jsonarray.getJSONObject(0).getString("title");
                        String timeStart = Config.getTimeShitEPGJson(jsonarray.getJSONObject(0).getString("start"), timeShiftHours, timeShiftMinutes);
                        String timeEnd = Config.getTimeShitEPGJson(jsonarray.getJSONObject(0).getString("end"), timeShiftHours, timeShiftMinutes);
                        epgChannelNameText.setText(channelName);
                        epgProgramTitleText.setText(Config.decodeBase64(title));
                        epgProgramTimeText.setText(Config.convertDateTimeToAMPM(timeStart) + " - " + Config.convertDateTimeToAMPM(timeEnd));
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("title", Config.decodeBase64(jsonobject.getString("title")));
                            map.put("description", Config.decodeBase64(jsonobject.getString("description")));
                            map.put("start", Config.convertDateTimeToAMPM(Config.getTimeShitEPGJson(jsonarray.getJSONObject(i).getString("start"), timeShiftHours, timeShiftMinutes)));
                            map.put("end", Config.convertDateTimeToAMPM(Config.getTimeShitEPGJson(jsonarray.getJSONObject(i).getString("end"), timeShiftHours, timeShiftMinutes)));
                            epgMaps.add(map);
                        }
                    }
                    // A new adapter is built for each response, and clicking any EPG row toggles
                    // the channel list.
                    epgAdapter = new EpgListAdapter(PlayStreamEPGActivity.this, epgMaps);
                    epgListView.setAdapter(epgAdapter);

                    epgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, final int position,
                                                long id) {
                            toggleChannelList();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * Resume seeks to resumePosition milliseconds and starts; From Start seeks to 1 ms. VOD and
     * series Exo players are paused before this dialog, so playback waits for a choice.
     */
    private void showResumeDialog() {
        View promptXd = LayoutInflater.from(context).inflate(R.layout.xciptv_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        dialog.setView(promptXd);
        TextView promtTitle = (TextView) promptXd.findViewById(R.id.txt_title_xd);
        promtTitle.setText("Do you want to Resume Playback?");
        Button yesButton = (Button) promptXd.findViewById(R.id.button_yes);
        yesButton.setText("Resume");
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //jump to last played position (resumePosition)
                if (Config.WHICH_PLAYER.equals("IJK")) {
                    Log.d("XCIPTV_TAG", "----Resume Position-----" + String.valueOf(resumePosition));
                    ijkPlayer.seekTo(resumePosition);
                    ijkPlayer.start();
                } else {
                    Log.d("XCIPTV_TAG", "----Resume Position-----" + String.valueOf(resumePosition));
                    player.seekTo(resumePosition);
                    resumePlayer();
                }
                dialog.dismiss();
            }
        });

        Button noButton = (Button) promptXd.findViewById(R.id.button_no);
        noButton.setText("From Start");
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.WHICH_PLAYER.equals("IJK")) {
                    ijkPlayer.seekTo(1);
                    ijkPlayer.start();
                } else {
                    player.seekTo(1L);
                    resumePlayer();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Advances the aspect index inside 0..5, wrapping 5 to 0, so 2 becomes 3. IJK receives it as a
     * scale type and Exo as a resize mode. The switch then writes a value to
     * Config.IJK_PLAYER_AS_RATIO, which both play methods apply on the next start, and a resize
     * name to "video_resize", which onCreate reads for Exo. An index outside 0..5 leaves
     * everything unchanged.
     */
    private void changeVideoResize(int i) {
        if (Config.WHICH_PLAYER.equals("IJK")) {
            if (i >= 0 && i <= 5) {
                if (i == 5) {
                    i = 0;
                } else {
                    i = i + 1;
                }
                aspectMode = i;
                ijkPlayer.setScaleType(i);
            }
        } else {
            if (i >= 0 && i <= 5) {
                if (i == 5) {
                    i = 0;
                } else {
                    i = i + 1;
                }
                aspectMode = i;
                playerView.setResizeMode(i);
            }
        }
        switch (i) {
            case 0:
                Config.IJK_PLAYER_AS_RATIO = 0;
                SharedPreferences.Editor editor0 = prefs.edit();
                editor0.putString("video_resize", "RESIZE_MODE_FIT");
                editor0.apply();
                editor0.commit();
                break;
            case 1:
                Config.IJK_PLAYER_AS_RATIO = 1;
                SharedPreferences.Editor editor1 = prefs.edit();
                editor1.putString("video_resize", "RESIZE_MODE_FILL");
                editor1.apply();
                editor1.commit();
                break;
            case 2:
                Config.IJK_PLAYER_AS_RATIO = 2;
                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putString("video_resize", "RESIZE_MODE_ZOOM");
                editor2.apply();
                editor2.commit();
                break;
            case 3:
                Config.IJK_PLAYER_AS_RATIO = 1;
                SharedPreferences.Editor editor3 = prefs.edit();
                editor3.putString("video_resize", "RESIZE_MODE_ZOOM");
                editor3.apply();
                editor3.commit();
                break;
            case 4:
                Config.IJK_PLAYER_AS_RATIO = 4;
                SharedPreferences.Editor editor4 = prefs.edit();
                editor4.putString("video_resize", "RESIZE_MODE_FIXED_WIDTH");
                editor4.apply();
                editor4.commit();
                break;
            case 5:
                Config.IJK_PLAYER_AS_RATIO = 5;
                SharedPreferences.Editor editor5 = prefs.edit();
                editor5.putString("video_resize", "RESIZE_MODE_FIXED_HEIGHT");
                editor5.apply();
                editor5.commit();
                break;
        }

    }

    /**
     * Snapshots the selector's current parameters into trackParams before a track dialog opens.
     */
    private void updateSelectedTracks() {
        if (trackSelector != null) {
            trackParams = trackSelector.getParameters();
        }
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Needs an Exo player with mapped tracks; otherwise the button tags stay as they were.
     */
    private void updateSubtitleTags() {
        if (player == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        // Tag each track button with its renderer index. Subtitles keep tag 0 (none) unless a text
        // renderer has tracks.
        subtitleButton.setTag(0);
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                new Button(this);
                // The player's renderer indices match those of the mapped info, so the player's
                // renderer type sorts each non-empty renderer onto its button.
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        audioTrackButton.setTag(i);
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        videoTrackButton.setTag(i);
                        break;
                    case C.TRACK_TYPE_TEXT:
                        subtitleButton.setTag(i);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Generic dialog with a single OK button, built on the shared semi-transparent layout.
     */
    private void showSingleButtonDialog(String message) {
        View promptXd = LayoutInflater.from(context).inflate(R.layout.xcip_dialog_single_btn, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        dialog.setView(promptXd);
        TextView promtTitle = (TextView) promptXd.findViewById(R.id.txt_title_xd);
        promtTitle.setText(message);
        Button button = (Button) promptXd.findViewById(R.id.button_yes);
        button.setText("OK");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Forwards every touch on the top layer to gestureDetector. Because onDown returns true, every
     * gesture sequence is consumed.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };
}
