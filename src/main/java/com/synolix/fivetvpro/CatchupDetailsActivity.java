/*
 * Plays a channel's catch-up archive in a full-screen player and lists the programme slots that
 * can be replayed. onCreate reads the channel extras, works out the archive window and picks IJK
 * or ExoPlayer from the "whichplayer" preference. EpgLoadTask then fetches the channel's guide,
 * and populateEpgList fills the sidebar and starts the newest slot; when no listing is kept,
 * buildFallbackEpg supplies hourly rows first. Every stream start, whether from a row, a seek-bar
 * release or the skip buttons, goes through seekToArchive, which turns archiveStart plus
 * currentOffset into a timeshift URL for the chosen player. The shared fields currentOffset,
 * totalDuration and selectedIndex hold the position inside the slot in seconds, the slot length
 * and the playing row, and scheduleProgressUpdate advances the position once a second.
 * releasePlayers runs before each new stream and on exit, since it also cancels the pending hide
 * and progress callbacks.
 */
package com.synolix.fivetvpro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.synolix.fivetvpro.IJKPlayer.interfaces.IjkPlayerCallbacks;
import com.synolix.fivetvpro.IJKPlayer.interfaces.IjkPrepareListener;
import com.synolix.fivetvpro.IJKPlayer.xciptvPlayer;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.WebServiceAdapter;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CatchupDetailsActivity extends Activity implements OnClickListener, PlayerControlView.VisibilityListener, PlaybackPreparer
{
    Context context = this;
    private xciptvPlayer ijkPlayer; // IJKPlayer
    private PlayerView playerView; // Exo Player
    DisplayMetrics displayMetrics;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    public String streamId, streamUrl, streamName, archiveDuration, epgUrl;
    /**
     * archiveStart and archiveEnd start as "yyyy-MM-dd HH:mm:ss" text from computeArchiveStart and
     * computeArchiveEnd. Once a row is chosen, archiveStart holds what Config.yyyyMMddHHmm
     * returns, and seekToArchive converts it back. durationMinutes is the remaining length sent in
     * the timeshift URL.
     */
    public String archiveStart, archiveEnd, durationMinutes = "60";
    /**
     * epgAvailable is "YES" when the guide supplied rows and "NO" for the hourly fallback.
     * sidebarOpen is "1" while the list is slid in and is set only by toggleSidebar.
     */
    public String epgAvailable = "NO",sidebarOpen = "0";
    public float density;
    ListView epgListView;
    /**
     * Row of the slot now playing; toggleSidebar scrolls the list to it before sliding.
     */
    int selectedIndex = 0;
    ProgressBar loadingProgress;
    FrameLayout listLayout,volumeLayout,mediaControlLayout,topLayer;
    TextView titleText,startTimeText,endTimeText;
    ImageButton playButton, forwardButton, rewindButton, menuButton;
    SeekBar videoSeekBar,audioSeekBar;
    /**
     * The video bar works in seconds: progress × progressStep is the offset into the slot,
     * totalDuration is the slot length (an hour until a row sets it), minProgress is the lowest
     * progress the bar's listener allows, and currentOffset is what seekToArchive adds to
     * archiveStart.
     */
    int progressStep = 1; // Increment by 1 second per move
    int totalDuration = 3600;
    int minProgress = 1;
    int currentOffset = 1;
    ///////// Progresbar
    Handler progressHandler;
    /**
     * Created anew by each scheduleProgressUpdate call and removed in releasePlayers.
     */
    Runnable progressRunnable;
    private GestureDetector gestureDetector;
    UserAccount userSession;
    //VOLUME
    AudioManager audioManager;
    float volumeLevel;
    /**
     * These handlers and runnables exist only after their schedule methods first run. That is why
     * every removeCallbacks call first checks the runnable for null.
     */
    Handler volumeHandler,mediaControlHandler;
    Runnable volumeHideRunnable,mediaControlHideRunnable;

    ////////////////////////////////////////////////////////////////////
    // Exo Player
    int lastPosition = 0;
    /**
     * ExoPlayer state as text: "paused" comes from the play button, and "buffering" or "playing"
     * come from the player listener. The IJK path never reads it.
     */
    public String playbackState = "stopped";

    private DefaultTrackSelector trackSelector;
    TrackSelection.Factory trackSelectionFactory;
    /**
     * One meter shared by every instance of the activity; it feeds the adaptive track selection
     * built in playExoStream.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private SimpleExoPlayer exoPlayer;
    DefaultRenderersFactory renderersFactory;
    /**
     * Kept so onPlayerError can prepare the same source again.
     */
    LoopingMediaSource mediaSource;
    private DataSource.Factory dataSourceFactory;
    private Timeline.Period period;
    private boolean playWhenReady;
    /**
     * Built once by initHttpDataSource and wrapped anew by each playExoStream call.
     */
    DefaultHttpDataSourceFactory httpDataSourceFactory;
    JSONArray epgListings;
    JSONObject epgJson;
    SimpleDateFormat dateFormat;
    DatabaseHelper database;
    /**
     * displayItems and epgItems are parallel lists indexed by list position. displayItems holds
     * titles and converted times bound to the rows, and epgItems holds the raw times (plus
     * descriptions from the guide) used for duration and start. Both are only appended to, so
     * their indices stay in step.
     */
    ArrayList<HashMap<String, String>> displayItems = new ArrayList<HashMap<String, String>>();
    public String[] epgTitles;
    ArrayList<HashMap<String, String>> epgItems = new ArrayList<HashMap<String, String>>();
    private SimpleAdapter epgAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_catchup_details);
	    // Shared formatter for the raw times in this class. addHour and addSeconds later set its
	    // time zone, which also changes how every later parse here reads times.
	    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        prefs = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
	     database = new DatabaseHelper(this);
	    userSession = database.getUserAccount();
        prefsEditor = prefs.edit();
        gestureDetector = new GestureDetector(this, new GestureListener());
        // The extras must hold "tv_archive_duration" as a whole number of days, since
        // computeArchiveStart parses it with Integer.valueOf.
        Bundle extras = getIntent().getExtras();
        streamName = extras.getString("name");
        streamId = extras.getString("stream_id");
        archiveDuration = extras.getString("tv_archive_duration");
        // The window runs from the current hour minus (days × 24 − 1) hours to the current hour
        // minus 2 hours. These bounds filter the guide and limit the fallback rows.
        archiveStart = computeArchiveStart();
        archiveEnd = computeArchiveEnd();
        loadingProgress = (ProgressBar) findViewById(R.id.progressBar_cud);
        loadingProgress.setVisibility(View.INVISIBLE);
        epgListView = (ListView) findViewById(R.id.listview_cud);
        listLayout = (FrameLayout) findViewById(R.id.layout_list_cud);
        volumeLayout = (FrameLayout) findViewById(R.id.layout_seekbar_holder);
        volumeLayout.setVisibility(View.GONE);
        mediaControlLayout = (FrameLayout) findViewById(R.id.layout_media_control);
        mediaControlLayout.setVisibility(View.GONE);
        topLayer = (FrameLayout) findViewById(R.id.layout_player_top_layer);
        topLayer.setOnTouchListener(touchListener);
        topLayer.setFocusable(true);
        titleText = (TextView) findViewById(R.id.txt_desc_title);
        startTimeText = (TextView) findViewById(R.id.txt_start_time);
        endTimeText = (TextView) findViewById(R.id.txt_end_time);
        playButton = (ImageButton) findViewById(R.id.btn_p_play);
        forwardButton = (ImageButton) findViewById(R.id.btn_p_forward);
        rewindButton = (ImageButton) findViewById(R.id.btn_p_rewind);
        menuButton = (ImageButton) findViewById(R.id.btn_p_menu);
        audioSeekBar = (SeekBar) findViewById(R.id.seekbar_audio);
        audioSeekBar.setMax(100);
        videoSeekBar = (SeekBar) findViewById(R.id.seekbar_video);
        // With the default hour the max is (3600 − 1) / 1 = 3599; populateEpgList resets it for
        // the chosen slot.
        videoSeekBar.setMax((totalDuration - minProgress) / progressStep);
        videoSeekBar.setFocusable(false);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	    // Player
		    if (prefs.contains("whichplayer"))
		    {
		        String which = prefs.getString("whichplayer", null);
		        if (which.equals("IJK")) {
			        Config.WHICH_PLAYER = "IJK";
		        } else {
			        Config.WHICH_PLAYER = "EXO";
		        }
		    }
	    	playerView = (PlayerView) findViewById(R.id.player_view);
		    ijkPlayer = (xciptvPlayer) findViewById(R.id.player);
		    // Only the chosen player's view stays visible. For ExoPlayer the HTTP factory must
		    // exist before the first playExoStream, and the built-in controller is off because
		    // this layout draws its own controls.
		    if (Config.WHICH_PLAYER.equals("IJK")) {
			    playerView.setVisibility(View.GONE);
			    ijkPlayer.getControl().setIMediaPlayerControl(null);
			    ijkPlayer.setScaleType(3);
			    setupIjkPlayer();
		    } else {
			    ijkPlayer.setVisibility(View.GONE);
	    	    playerView.setResizeMode(3);

			    initHttpDataSource();
			    playerView.setUseController(false);
		    }
	    // Get Device Resolution
	    displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = getResources().getDisplayMetrics().density;
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int height = metrics.heightPixels;
	    int width = metrics.widthPixels;
	    float dpi = metrics.xdpi;
	    float  dpi2=  metrics.ydpi;
	    // The list takes a third of the screen width, for example 640 px on a 1920 px wide
	    // display.
	    FrameLayout.LayoutParams lp_list = (FrameLayout.LayoutParams) epgListView.getLayoutParams();
	    lp_list.width = width / 3;
	    lp_list.setMargins(20,30,0,0);
	    epgListView.setLayoutParams(lp_list);
	    // IJK asks the player whether it is playing, while ExoPlayer relies on playbackState,
	    // which the player listener sets back to "playing" or "buffering" on state changes. While
	    // paused, the auto-hide is cancelled so the controls stay up.
	    playButton.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    if (Config.WHICH_PLAYER.equals("IJK")) {
					if (ijkPlayer.isPlaying()) {
					    ijkPlayer.pause();
					    playButton.setBackgroundResource(R.drawable.btn_player_play);
					    if (mediaControlHideRunnable != null) {
					        mediaControlHandler.removeCallbacks(mediaControlHideRunnable);
					    }
					    cancelMediaControlHide();
					}
					else {
					    ijkPlayer.start();
					    playButton.setBackgroundResource(R.drawable.btn_player_pause);
					    scheduleMediaControlHide();
				    }
			    } else {
				    if (playbackState.equals("paused")) {
					    resumeExoPlayer();
					    playbackState = "playing";
					    playButton.setBackgroundResource(R.drawable.btn_player_pause);
					    scheduleMediaControlHide();
				    }
				    else {
					    pauseExoPlayer();
					    playbackState = "paused";
					    playButton.setBackgroundResource(R.drawable.btn_player_play);
					    cancelMediaControlHide();
				    }
			    }
		    }
	    });
	    forwardButton.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // setProgress fires the change listener, which sets currentOffset to the new
			    // progress. Starting from 1, one press gives progress 61 and offset 61.
			    currentOffset = currentOffset + 60;
			    videoSeekBar.setProgress(currentOffset);
			    // Index 0 leaves selectedIndex unchanged, so skipping keeps the current row
			    // selected.
			    seekToArchive(archiveStart,0);
			    scheduleMediaControlHide();
		    }
	    });
	    // Rewinding from offset 30 asks for −30. The bar clamps that to 0, and its listener then
	    // lifts the progress to minProgress, so currentOffset ends at 1.
	    rewindButton.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    currentOffset = currentOffset - 60;
			    videoSeekBar.setProgress(currentOffset);
			    seekToArchive(archiveStart,0);
			    scheduleMediaControlHide();
		    }
	    });
	    // Opening the list cancels the auto-hide so the controls stay up while browsing; closing
	    // it restarts the 6-second hide.
	    menuButton.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    if (sidebarOpen.equals("1")) {
				    toggleSidebar();
				    scheduleMediaControlHide();
			    }
			    else {
				    cancelMediaControlHide();
				    toggleSidebar();
			    }
		    }
	    });
	    videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    // The bar's progress maps to seconds as progress × progressStep, so progress 60
			    // gives offset 60.
			    double realValue = progress * progressStep;
			    currentOffset = (int) realValue;
			    startTimeText.setText(Config.ConvertSecondsToHourMinSeconc(currentOffset));
			    // Prevent going below minProgress
			    if (progress < minProgress) {
				    seekBar.setProgress(minProgress);
			    }
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
			    // Restart the stream at the selected offset
			    seekToArchive(archiveStart,0);
		    }
	    });
	    // ---handle the volume slider
	    audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    Log.d("XCIPTV_TAG", "----onStopTrackingTouch-onProgressChanged");
			    // The volume bar only shows the level, which the LEFT and RIGHT key handlers set.
			    // Each change, including their setProgress calls, pushes the hide back to 3
			    // seconds from now.
			    if (volumeHideRunnable != null) {
				    volumeHandler.removeCallbacks(volumeHideRunnable);
			    }
			    scheduleVolumeHide();
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
			    // This is called when the user stops dragging the SeekBar
			    Log.d("XCIPTV_TAG", "----onStopTrackingTouch");
			    // Releasing a drag hides the volume bar at once instead of waiting for the timer.
			    volumeLayout.setVisibility(View.GONE);
		    }
	    });
	    // The guide loads off the main thread, and its onPostExecute fills the list and starts the
	    // first stream, so nothing plays before it finishes.
	    new EpgLoadTask().execute();
    }
    //////
	private void setupIjkPlayer()
	{

		// The stream is played as live. Each callback forwards a state code to the player's
		// control, and onError and onInfo return false, leaving those events unhandled here.
		ijkPlayer.setLive(true);
		ijkPlayer.setActionListener(new IjkPrepareListener() {
			@Override
			public void onAction() {
			}
		})

				.setOnPlayerListener(new IjkPlayerCallbacks() {
					@Override
					public void onPrepare() {
						ijkPlayer.getControl().setState(0);
					}

					@Override
					public void onPrepared(IMediaPlayer mp) {
						ijkPlayer.getControl().setState(3);
					}

					@Override
					public void onCompletion(IMediaPlayer mp) {
						ijkPlayer.getControl().setState(1);
					}

					@Override
					public boolean onError(IMediaPlayer mp, int what, int extra) {
						ijkPlayer.getControl().setState(4);
						return false;
					}

					@Override
					public boolean onInfo(IMediaPlayer mp, int what, int extra) {
						return false;
					}

					@Override
					public void onVideoSizeChanged(IMediaPlayer mp,int width, int height, int sar_num, int sar_den) {

					}
				}) ;
	}

	/**
	 * Releasing first also removes the old progress runnable, so only one ticker runs. The ticker
	 * starts only when the slot has a positive length.
	 */
	public void playIjkStream(String streamUrl) {
		Log.d("XCIPTV_TAG", "IJKPlayerPlayStream");
		releasePlayers();
		endTimeText.setText(Config.ConvertSecondsToHourMinSeconc(totalDuration));
		ijkPlayer.play(streamUrl);
		if (totalDuration > 0) {
			scheduleProgressUpdate();
		}
	}
	/**
	 * Builds the timeshift URL for archiveStart plus currentOffset seconds and plays it with the
	 * chosen player. The remaining length is sent in whole minutes: with totalDuration 3600 and
	 * currentOffset 61, (3600 − 61) / 60 = 58. A nonzero index makes that row the selected one,
	 * and 0 keeps the current selection, which the skip buttons and the seek bar rely on.
	 */
	public void seekToArchive(String start,int index)
	{
		// The start is converted to full seconds for addSeconds, moved by currentOffset, then
		// converted back with Config.yyyyMMddHHmm for the URL.
		String startPlay = Config.yyyyMMddHHmm(addSeconds(Config.yyyyMMddHHmmss(start), currentOffset));
		durationMinutes = String.valueOf((totalDuration  - currentOffset) / 60);
		// Path layout: server, "timeshift", user name, password, minutes, start, then the stream
		// id with ".ts".
		streamUrl = userSession.getServerUrl()+"/timeshift/" + userSession.getUsername() + "/" + userSession.getPassword() + "/" + durationMinutes + "/" + startPlay + "/" + streamId + ".ts";
		if (index != 0) {
			selectedIndex = index;
		}
		if (Config.WHICH_PLAYER.equals("IJK")) {
			playIjkStream(streamUrl);
		} else {
			playExoStream(streamUrl);
		}
	}
	///////////////////////////////////////
	//// showBars
	private void scheduleVolumeHide() {
		// A new handler and runnable replace the fields on each call. The audio listener removes
		// the previous runnable first, so only the latest hide is pending.
		volumeHandler = new Handler();
		volumeHideRunnable = new Runnable() {
			@Override
			public void run()
			{
				Log.d("XCIPTV_TAG", "Disapear Volume Seekbar.....");
				volumeLayout.setVisibility(View.GONE);

			}
		};
		volumeHandler.postDelayed(volumeHideRunnable, 3000);
	}
	/**
	 * Replaces any pending hide with one 6 seconds from now. That hide removes the controls,
	 * closes the sidebar if it is open and returns focus to the touch layer.
	 */
	private void scheduleMediaControlHide() {
		cancelMediaControlHide();
		mediaControlHandler = new Handler();
		mediaControlHideRunnable = new Runnable() {
			@Override
			public void run()
			{
				Log.d("XCIPTV_TAG", "Disapear Media Conrol view.....");
				mediaControlLayout.setVisibility(View.GONE);
				if (sidebarOpen.equals("1")) {
					toggleSidebar();
				}
				topLayer.requestFocus();
			}
		};
		mediaControlHandler.postDelayed(mediaControlHideRunnable, 6000);
	}
	/**
	 * The handler is created only by scheduleMediaControlHide, so a null runnable means nothing
	 * was ever scheduled.
	 */
	private void cancelMediaControlHide() {
		if (mediaControlHideRunnable != null) {
		mediaControlHandler.removeCallbacks(mediaControlHideRunnable);
		}
	}
	private void toggleMediaControl() {
		if (mediaControlLayout.isShown()) {
			mediaControlLayout.setVisibility(View.GONE);
		} else {
			mediaControlLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Slides the list layout in or out based on how much of it is on screen, not on sidebarOpen.
	 * When its visible part starts at its own left edge it is fully in and moves left by 450 dp
	 * (900 px at density 2); otherwise it returns to x 0. sidebarOpen is updated to match for the
	 * other handlers.
	 */
	private void toggleSidebar()
	{
	/// Animation for Sidebar
		epgListView.setSelection(selectedIndex);
		Rect r = new Rect();
		listLayout.getLocalVisibleRect(r);
		Log.d("XCIPTV_TAG", String.valueOf(r.left));
		if (r.left == 0) {
			///-----CHANNEL hide
			sidebarOpen = "0";
			listLayout.animate()
					.translationX(-450 * density) // Move to the left
					.alpha(1f)
					.setDuration(600)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
						}
					});
		} else
		{
			sidebarOpen = "1";
			listLayout.animate()
					.translationX(0) // Move back to the original position
					.alpha(1f)
					.setDuration(600)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
						}
					});
		}
	}
	////////////TOUCH
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Every touch on the top layer goes to the gesture detector.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * onDown returns true so the detector receives the rest of each gesture. Only a confirmed
	 * single tap acts: it shows hidden controls with focus on the play button and starts the
	 * auto-hide. Double taps, scrolls and flings are consumed without effect.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e)
		{
			Log.d("XCIPTV_TAG", "onDown: ");
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			Log.i("XCIPTV_TAG", "onSingleTapConfirmed: ");
			if (!mediaControlLayout.isShown()) {
				toggleMediaControl();
				playButton.requestFocus();
				scheduleMediaControlHide();
			}
			return true;
		}
		@Override
		public void onLongPress(MotionEvent e)
		{
			Log.i("XCIPTV_TAG", "onLongPress-----: ");
		}

		@Override
		public boolean onDoubleTap(MotionEvent event)
		{
			Log.i("XCIPTV_TAG", "onDoubleTap: ");
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			Log.i("XCIPTV_TAG", "onScroll: ");
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			Log.d("XCIPTV_TAG", "onFling: ");
			return true;
		}
	}
	/////////////////////////////////////////////////////////////
	@Override
	public void onClick(View v) {

	}
	/**
	 * The interface methods for clicks, playback preparation and controller visibility have empty
	 * bodies. The buttons use their own listeners, and the built-in controller is disabled.
	 */
	@Override
	public void preparePlayback() {

	}
	@Override
	public void onVisibilityChange(int visibility) {

	}
	/**
	 * Acts on key release. OK shows the controls the same way a tap does. BACK closes the sidebar
	 * first, then visible controls, and only when both are gone releases the player and finishes.
	 * UP and DOWN are consumed, and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		Log.i("XCIPTV_TAG", "Keycode: " + keyCode);
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// Ok button pressed

				Log.i("XCIPTV_TAG", "KEYCODE_DPAD_CENTER Pressed ---  ");
				if (!mediaControlLayout.isShown()) {
					toggleMediaControl();
					playButton.requestFocus();
					scheduleMediaControlHide();
				}
				return true;
			case KeyEvent.KEYCODE_BACK:
				Log.d("XCIPTV_TAG", "BACK button pressed");
				if (sidebarOpen.equals("1")) {
					toggleSidebar();
				}
				else {
					if (mediaControlLayout.isShown()) {
						mediaControlLayout.setVisibility(View.GONE);
						topLayer.requestFocus();
					} else {
						releasePlayers();
						finish();
					}
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
				Log.d("XCIPTV_TAG", "UP button pressed");
				return true;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				Log.d("XCIPTV_TAG", "DOWN button pressed");
				return true;
			////End of Keys
			case KeyEvent.KEYCODE_DPAD_LEFT:
				Log.d("XCIPTV_TAG", "LEFT button pressed");
				if (Config.WHICH_PLAYER.equals("IJK")) {
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
				} else {
					// Under ExoPlayer the volume keys act only while the controls are hidden, in
					// steps of 0.1 on a 0–1 level shown as 0–100, once playback has started. Under IJK
					// they always adjust the system music stream.
					if (!mediaControlLayout.isShown() && exoPlayer != null) {
						// The bar first shows the current level. The step then moves it, for
						// example from 0.5 to 0.4, and stores the level × 100 truncated to an int
						// ("40") as "last_volume" for the next playExoStream.
						volumeLevel = exoPlayer.getVolume();
						audioSeekBar.setProgress((int) (volumeLevel * 100));
						// The layout hides again 3 seconds after the audio bar's progress last
						// changes, through that bar's listener.
						volumeLayout.setVisibility(View.VISIBLE);
						if (volumeLevel > 0.0f) {

							volumeLevel = volumeLevel - 0.1f;
							exoPlayer.setVolume(volumeLevel);
							audioSeekBar.setProgress((int) (volumeLevel * 100));
							prefsEditor.putString("last_volume", String.valueOf((int) (volumeLevel * 100)));
							prefsEditor.commit();
						}
					}
					Log.d("XCIPTV_TAG", String.valueOf(volumeLevel));

				}
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				Log.d("XCIPTV_TAG", "RIGHT button pressed");
				if (Config.WHICH_PLAYER.equals("IJK")) {
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
				} else {
					// Mirrors LEFT in the other direction, stepping only while the level is below
					// 1.0.
					if (!mediaControlLayout.isShown() && exoPlayer != null) {
						volumeLevel = exoPlayer.getVolume();
						audioSeekBar.setProgress((int) (volumeLevel * 100));
						volumeLayout.setVisibility(View.VISIBLE);
						if (volumeLevel < 1.0f) {

							volumeLevel = volumeLevel + 0.1f;
							exoPlayer.setVolume(volumeLevel);
							audioSeekBar.setProgress((int) (volumeLevel * 100));
							prefsEditor.putString("last_volume", String.valueOf((int) (volumeLevel * 100)));
							prefsEditor.commit();

						}
					}
					Log.d("XCIPTV_TAG", String.valueOf(volumeLevel));

				}

				return true;
		}

		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Starts a ticker that runs at once and then every second until releasePlayers removes it or
	 * the slot ends. It counts seconds by ticks, not from the player clock: any tick where the
	 * position differs from the last one adds progressStep to currentOffset, so a stalled player
	 * does not move the bar. When currentOffset reaches exactly totalDuration during playback, the
	 * players are released and the ticker stops rescheduling itself.
	 */
	private void scheduleProgressUpdate()
	{
		progressHandler = new Handler();
		progressRunnable = new Runnable()
		{
			int tickCount = 0;
			@Override
			public void run() {
				if (Config.WHICH_PLAYER.equals("IJK")) {
					int currentPos = ijkPlayer.getCurrentPosition();
					// The player position is only used to detect that playback moved. Each tick in
					// which it moved advances currentOffset by one step, which the bar and label show.
					if (currentPos != lastPosition)
					{
						// setProgress also fires the bar listener, which sets currentOffset to
						// progress × progressStep, the same value while it stays under the bar's
						// max.
						currentOffset = currentOffset + progressStep;
						videoSeekBar.setProgress(currentOffset);
						startTimeText.setText(Config.ConvertSecondsToHourMinSeconc(currentOffset));
						lastPosition = currentPos;
					}
					if (ijkPlayer.isPlaying() && currentOffset == totalDuration) {
						releasePlayers();
						return;
					}
				} else
				{
					// ExoPlayer reports milliseconds here, but only whether the value changed
					// matters.
					int currentPos = (int) exoPlayer.getCurrentPosition();
					if (currentPos != lastPosition)
					{
						currentOffset = currentOffset + progressStep;
						videoSeekBar.setProgress(currentOffset);
						startTimeText.setText(Config.ConvertSecondsToHourMinSeconc(currentOffset));
						lastPosition = currentPos;
					}
					// On ExoPlayer the end check reads playbackState, which is "playing" for any
					// state other than buffering.
					if (playbackState.equals("playing") && currentOffset == totalDuration) {
						releasePlayers();
						return;
					}
				}
				progressHandler.postDelayed(progressRunnable, 1000); // Every second
			}
		};
		progressHandler.postDelayed(progressRunnable, 0);
	}
	////////////////////////////////////////////////////////////////
	//////////////////// EXOPLAYER
	////////////////////////////////////////////////////////////////
	public void playExoStream(String streamUrl) {
		// Every call builds a fresh player. The old one is released, a track selector adapting to
		// measured bandwidth and a renderer factory preferring extension decoders are created, and
		// the stream is wrapped in a LoopingMediaSource so it repeats when it ends.
		Log.d("XCIPTV_TAG", "PlayTVChannelsEXOPlayer");
		playButton.setBackgroundResource(R.drawable.btn_player_pause);
		Log.d("XCIPTV_TAG", "Total Time------------------" + Config.ConvertSecondsToHourMinSeconc(totalDuration));
		endTimeText.setText(Config.ConvertSecondsToHourMinSeconc(totalDuration));
		releasePlayers();
		// Initialize ExoPlayer
		playWhenReady = true;
		// Wraps the HTTP factory from initHttpDataSource, which must already exist.
		dataSourceFactory = new DefaultDataSourceFactory(this, httpDataSourceFactory);
		period = new Timeline.Period();
		trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
		trackSelector = new DefaultTrackSelector(trackSelectionFactory);
		renderersFactory = new DefaultRenderersFactory(CatchupDetailsActivity.this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
			exoPlayer = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector);
			exoPlayer.addListener(new Player.EventListener() {


				@Override
				public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
					Log.v("XCIPTV_TAG", "Listener-onTimelineChanged...");
				}

				@Override
				public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
					Log.v("XCIPTV_TAG", "Listener-onTracksChanged...");
				}
				@Override
				public void onLoadingChanged(boolean isLoading) {
					Log.v("XCIPTV_TAG", "Listener-onLoadingChanged...isLoading:" + isLoading);
				}
				@Override
				public void onPlayerStateChanged(boolean playWhenReady, int state) {
					// Every state other than buffering, including idle and ended, marks playback
					// as "playing". The play button and the progress end check read that value.
					if (state == Player.STATE_BUFFERING) {
						loadingProgress.setVisibility(View.VISIBLE);
						playbackState = "buffering";

					} else {
						loadingProgress.setVisibility(View.INVISIBLE);
						playbackState = "playing";
					}
					Log.v("XCIPTV_TAG", "Listener-onPlayerStateChanged..." + state);
				}
				///
				@Override
				public void onSeekProcessed() {
				}
				@Override
				public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

				}
				@Override
				public void onPositionDiscontinuity(int reason) {

				}
				@Override
				public void onRepeatModeChanged(int repeatMode) {
					Log.v("XCIPTV_TAG", "Listener-onRepeatModeChanged...");
				}
				@Override
				public void onPlayerError(ExoPlaybackException error) {
					Log.v("XCIPTV_TAG", "Listener-onPlayerError...");
					// Each error stops the player and prepares the same looping source again, then
					// resumes play.
					exoPlayer.stop();
					exoPlayer.prepare(mediaSource);
					exoPlayer.setPlayWhenReady(true);
				}
				@Override
				public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
					Log.v("XCIPTV_TAG", "Listener-onPlaybackParametersChanged...");
				}
			});
			playerView.setPlayer(exoPlayer);
			MediaSource videoSource = buildMediaSource(Uri.parse(streamUrl));
			mediaSource = new LoopingMediaSource(videoSource);
			exoPlayer.prepare(mediaSource);
			// Restores the last stored percentage, so "40" gives 0.40. Without one the level
			// starts at half.
			String volume = prefs.getString("last_volume", null);
		int newVolume = 0;
		if (prefs.getString("last_volume", null) == null) {
			newVolume = 50;
			audioSeekBar.setProgress(50);
			exoPlayer.setVolume(0.50f);
		} else {
			newVolume = Integer.parseInt(volume);
			exoPlayer.setVolume(newVolume / 100f);
			audioSeekBar.setProgress(Integer.parseInt(volume));
		}
			exoPlayer.setPlayWhenReady(playWhenReady);
		if (totalDuration > 0) {
			scheduleProgressUpdate();
		}
	}

	/**
	 * Stops the active player and cancels the pending volume hide, control hide and progress tick.
	 * For ExoPlayer the instance and its factories are dropped, so playExoStream must rebuild
	 * them, and the play flag is saved to playWhenReady first. It can run before anything has
	 * played, because each step checks for null first.
	 */
	private void releasePlayers()
	{
		if (Config.WHICH_PLAYER.equals("IJK")) {
			if (ijkPlayer != null) {
				ijkPlayer.stopPlayback();
			}
		} else {
			if (exoPlayer != null) {
				Log.d("XCIPTV_TAG", "Release Player");
				playWhenReady = exoPlayer.getPlayWhenReady();
				exoPlayer.release();
				exoPlayer = null;
				trackSelector = null;
				dataSourceFactory = null;
				trackSelectionFactory = null;
				period = null;
				renderersFactory = null;
			}
		}
		if (volumeHideRunnable != null) {
			volumeHandler.removeCallbacks(volumeHideRunnable);
		}
		if (mediaControlHideRunnable != null) {
			mediaControlHandler.removeCallbacks(mediaControlHideRunnable);
		}
		if (progressRunnable != null) {
			progressHandler.removeCallbacks(progressRunnable);
		}
	}
	/**
	 * Timeshift URLs end in ".ts", which inferContentType treats as TYPE_OTHER, so they go through
	 * the extractor source on dataSourceFactory. SmoothStreaming and DASH load their manifests
	 * through a separate factory without a bandwidth meter.
	 */
	private MediaSource buildMediaSource(Uri uri)
	{
		// The type comes from the last path segment alone, and any other value throws.
		int type = Util.inferContentType(uri.getLastPathSegment());
		switch (type) {
			case C.TYPE_SS:
				Log.d("XCIPTV_TAG", "------------------------TYPE_SS");
				return new SsMediaSource.Factory(
						new DefaultSsChunkSource.Factory(dataSourceFactory),
						createDataSourceFactory(false))
						.createMediaSource(uri);
			case C.TYPE_DASH:
				Log.d("XCIPTV_TAG", "------------------------TYPE_DASH");
				return new DashMediaSource.Factory(
						new DefaultDashChunkSource.Factory(dataSourceFactory),
						createDataSourceFactory(false))
						.createMediaSource(uri);
			case C.TYPE_HLS:
				Log.d("XCIPTV_TAG", "------------------------TYPE_HLS");
				return new HlsMediaSource.Factory(dataSourceFactory)
						.createMediaSource(uri);
			case C.TYPE_OTHER:
				Log.d("XCIPTV_TAG", "------------------------TYPE_OTHER");
				return new ExtractorMediaSource.Factory(dataSourceFactory)
						.createMediaSource(uri);
			default: {
				throw new IllegalStateException("Unsupported type: " + type);
			}
		}
	}
	/**
	 * Passing false gives a factory without a bandwidth meter, whose HTTP requests carry the user
	 * agent from Util.getUserAgent.
	 */
	private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter)
	{
		return createDataSourceFactoryWith(useBandwidthMeter ? bandwidthMeter : null);
	}
	private DataSource.Factory createDataSourceFactoryWith(DefaultBandwidthMeter bandwidthMeter)
	{
		return new DefaultDataSourceFactory(this, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
	}
	private HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter)
	{
		return new DefaultHttpDataSourceFactory(Util.getUserAgent(context, Config.PLAYER_AGENT_WITH_VERSIONNAME), bandwidthMeter);
	}
	/**
	 * Factory for the player's media requests: the configured agent string as is, no transfer
	 * listener, 8-second connect and read timeouts, and redirects allowed across http and https.
	 */
	public void initHttpDataSource() {
		this.httpDataSourceFactory = null;
		this.httpDataSourceFactory = new DefaultHttpDataSourceFactory(Config.PLAYER_AGENT_WITH_VERSIONNAME, null, 8000, 8000, true);

	}
	/**
	 * Pausing only clears playWhenReady, so the player keeps its position and buffer, and resume
	 * sets it again.
	 */
	private void pauseExoPlayer() {
		if (exoPlayer != null) {
			exoPlayer.setPlayWhenReady(false);
			exoPlayer.getPlaybackState();
		}
	}
	private void resumeExoPlayer() {
		if (exoPlayer != null) {
			exoPlayer.setPlayWhenReady(true);
			exoPlayer.getPlaybackState();
		}
	}

	/**
	 * onStop and onResume only swap the play button icon. Playback itself continues until
	 * releasePlayers, which onDestroy calls.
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
	@Override
	protected void onResume() {
		super.onResume();
		Log.v("XCIPTV_TAG", "onResume()...");
		playButton.setBackgroundResource(R.drawable.btn_player_pause);
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.v("XCIPTV_TAG", "onPause()...");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("XCIPTV_TAG", "onDestroy()...");
		releasePlayers();
	}
	/////////////////////////////////////////////////////
	private class EpgLoadTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Fetches the channel's simple data table and keeps the listings that lie inside the
		 * archive window.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... voids)
		{
			epgListings = null;
			epgListings = new JSONArray();
			epgUrl = userSession.getServerUrl()+"/player_api.php?username=" + userSession.getUsername() + "&password=" + userSession.getPassword() + "&action=get_simple_data_table&stream_id=" + streamId;
			Log.d("XCIPTV_TAG", "EPG request for stream " + streamId);
			WebServiceAdapter wsa = new WebServiceAdapter();
			String jsonString = wsa.getJSONFromUrl(epgUrl);
			//parse json data
			try {
				epgJson = new JSONObject(jsonString);
				// The "epg_listings" value is read as a string and then parsed again into an
				// array.
				epgListings = new JSONArray(epgJson.getString("epg_listings"));
				epgTitles = new String[epgListings.length()];
				for (int i = 0; i < epgListings.length(); i++) {
					try {
						JSONObject objEpg = epgListings.getJSONObject(i);
						// A listing is kept when Config.DateCompare reports archiveStart "smaller"
						// against its start and archiveEnd "larger" against its end.
						if ((Config.DateCompare(archiveStart, objEpg.getString("start"), dateFormat).equals("smaller") && Config.DateCompare(archiveEnd, objEpg.getString("end"),dateFormat).equals("larger"))) {
						// Each kept listing adds one row to both lists at the same index. The
						// display row gets the decoded title with converted times, and the
						// playback row gets the decoded title, raw times and description.
						HashMap<String, String> map_d = new HashMap<String, String>();
						map_d.put("title", Config.decodeBase64(objEpg.getString("title")));
						map_d.put("start", Config.convertDateFormat(objEpg.getString("start")));
						map_d.put("end", Config.convertDateFormat(objEpg.getString("end")));
						displayItems.add(map_d);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("title", Config.decodeBase64(objEpg.getString("title")));
						map.put("start", objEpg.getString("start"));
						map.put("end", objEpg.getString("end"));
						map.put("description", Config.decodeBase64(objEpg.getString("description")));
						epgItems.add(map);
						}

					} catch (JSONException e) {
						// A listing with a missing or bad field is skipped, and rows added earlier
						// stay.
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				// If the response itself does not parse, no rows are added and onPostExecute falls
				// back to hourly rows.
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The branch depends on how many listings passed the window filter, so listings that
			// all fall outside the window also get the hourly list.
			if (epgItems.size() > 0) {
				Log.d("XCIPTV_TAG", "EPG Length not empty");
			populateEpgList();
			epgAvailable = "YES";
			}
			else {
				Log.d("XCIPTV_TAG", "EPG Length  empty");
				buildFallbackEpg();
				epgAvailable = "NO";
			}
		}
	}
	/////////////

	//// Build Fallback EPG
	private void buildFallbackEpg()
	{
		// The window is recomputed from the current clock. archiveStart then serves as the loop
		// cursor and ends at the last row's end.
		archiveStart = computeArchiveStart();
		archiveEnd = computeArchiveEnd();
		long minDiff = 0;
		try {
			// MinDiff's result is divided by 60 into whole hours. With a 1-day archive at 14:35
			// the window runs from 15:00 the day before to 12:00, and a MinDiff of 1260 gives 21
			// rows; a window under an hour gives none.
			minDiff = Config.MinDiff(dateFormat.parse(archiveStart), dateFormat.parse(archiveEnd), dateFormat);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int minValue = (int) minDiff;
		int numberOfHours = minValue/60;
		Log.d("XCIPTV_TAG", "Number of hours----- "+String.valueOf(numberOfHours));
		String prevTime = "0";
		// The first block sets prevTime before the second block tests it, so each pass gives both
		// lists the same slot. With S as the window start, row 0 is S to S+1h and row 1 is S+1h to
		// S+2h, and prevTime carries each row's end into the next pass.
		for (int i = 0; i < numberOfHours; i++)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", "No Title");
			if (prevTime.equals("0")) {
				map.put("start", Config.convertDateFormat(archiveStart));
				prevTime = archiveStart;
				archiveStart = addHour(archiveStart);
			} else {
				map.put("start", Config.convertDateFormat(prevTime));
				archiveStart = addHour(prevTime);
			}
			map.put("end", Config.convertDateFormat(archiveStart));
			displayItems.add(map);
			//////////////////////
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("title", "No Title");
			if (prevTime.equals("0")) {
				map2.put("start", archiveStart);
				archiveStart = addHour(archiveStart);
			} else {
				map2.put("start", prevTime);
				archiveStart = addHour(prevTime);
			}
			map2.put("end", archiveStart);
			prevTime = archiveStart;
			epgItems.add(map2);
		}
		populateEpgList();
	}

	/**
	 * Binds displayItems to the list, installs the row click handler and starts the newest row, so
	 * it needs at least one row in epgItems.
	 */
	private void populateEpgList()
	{
		//for EPG Listview
		epgAdapter = new SimpleAdapter(CatchupDetailsActivity.this, displayItems, R.layout.activity_catchup_details_item,
				new String[]{"title", "start", "end"},
				new int[]{R.id.txt_title_cud, R.id.txt_time_start, R.id.txt_time_stop});
		epgListView.setAdapter(epgAdapter);
		// A click sets the slot length from the row's raw times (minutes × 60), shows the title
		// with its times, and restarts from the slot start. setProgress(minProgress) resets
		// currentOffset to 1 through the bar listener when the bar was elsewhere. seekToArchive
		// then records the row as selected unless it is row 0.
		AdapterView.OnItemClickListener itemListListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					totalDuration = Config.MinDiff(dateFormat.parse(epgItems.get(position).get("start")),dateFormat.parse(epgItems.get(position).get("end")), dateFormat)*60;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				titleText.setText(displayItems.get(position).get("title")+" ("+Config.convertDateFormat(epgItems.get(position).get("start"))+" - "+Config.convertDateFormat(epgItems.get(position).get("end"))+")");
				if (epgAvailable.equals("YES")) {
					archiveStart = Config.yyyyMMddHHmm(epgItems.get(position).get("start"));
				} else {
					archiveStart = Config.yyyyMMddHHmm(epgItems.get(position).get("start"));
				}
				videoSeekBar.setMax((totalDuration - minProgress) / progressStep);
				videoSeekBar.setProgress(minProgress);
				seekToArchive(archiveStart,position);
				// The auto-hide also closes the sidebar after 6 seconds.
				scheduleMediaControlHide();
			}
		};
		epgListView.setOnItemClickListener(itemListListener);
		// The last row becomes the initial selection. For that row, totalDuration is the gap
		// between its start and its end, times 60: an hour gives 60 × 60 = 3600 seconds.
		archiveStart = Config.yyyyMMddHHmm(epgItems.get(epgItems.size()-1).get("start"));
		selectedIndex = epgItems.size()-1;
		String specificTime = Config.yyyyMMddHHmmss(archiveStart); // start time
		String specificTime2 = epgItems.get(selectedIndex).get("end"); //end time
		try {
			totalDuration = (Config.MinDiff(dateFormat.parse(specificTime), dateFormat.parse(specificTime2), dateFormat))*60;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		videoSeekBar.setMax((totalDuration - minProgress) / progressStep);
		videoSeekBar.setProgress(minProgress);
		seekToArchive(archiveStart,selectedIndex);
		// Runs once after the first stream starts, and slides the list in only if it is not
		// already fully on screen.
		toggleSidebar(); // show sideBar
	}

	/**
	 * Parses and formats with the shared formatter after setting it to the stored "timezone", so
	 * the result stays in that zone's wall time; a 10:00:00 time gives 11:00:00.
	 */
	private String addHour(String startDate) {
		dateFormat.setTimeZone(TimeZone.getTimeZone(prefs.getString("timezone", null)));
		Date resultdate = null;
		try {
			resultdate = dateFormat.parse(startDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(resultdate);
		calendar.add(Calendar.HOUR, 1);
		return dateFormat.format(calendar.getTime());
	}
	/**
	 * Works like addHour but adds seconds, so 15:00:00 plus 61 gives 15:01:01.
	 */
	private String addSeconds(String startDate,int seconds)
	{
		dateFormat.setTimeZone(TimeZone.getTimeZone(prefs.getString("timezone", null)));
		Date resultdate = null;
		try {
			resultdate = dateFormat.parse(startDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(resultdate);
		calendar.add(Calendar.SECOND, seconds);
		return dateFormat.format(calendar.getTime());
	}
	//////////
	private String computeArchiveStart()
	{
		// Floors the current time to the hour in the stored "timezone", then steps back (days × 24
		// − 1) hours. With 3 days at 14:35 that is 71 hours back, which lands on 15:00 three days
		// earlier.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
		dateFormat.setTimeZone(TimeZone.getTimeZone(prefs.getString("timezone", null)));
		String rawtime = dateFormat.format(calendar.getTime())+":00:00";
		Date resultdate = null;
		try {
			// The floored text is parsed by the shared formatter, whose zone is the device default
			// until addHour or addSeconds set the stored one.
			resultdate = this.dateFormat.parse(rawtime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(resultdate);
		calendar2.add(Calendar.HOUR, -((Integer.valueOf(archiveDuration)*24)-1)); /// go back "n" days minus 1 hour
		Log.d("XCIPTV_TAG", "--------Start Time for Archive-------------"+this.dateFormat.format(calendar2.getTime()));
		return this.dateFormat.format(calendar2.getTime());
	}
	private String computeArchiveEnd()
	{
		// Uses the same hour floor, but a local formatter in the device zone parses and formats
		// before going back 2 hours, so 14:35 gives 12:00:00.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
		dateFormat.setTimeZone(TimeZone.getTimeZone(prefs.getString("timezone", null)));
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String rawtime = dateFormat.format(calendar.getTime())+":00:00";
		Date resultdate = null;
		try {
			resultdate = dateFormat1.parse(rawtime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(resultdate);
		calendar2.add(Calendar.HOUR, -2); /// go back 2 hours
		Log.d("XCIPTV_TAG", "--------End Time for Archive-------------"+dateFormat1.format(calendar2.getTime()));
		return dateFormat1.format(calendar2.getTime());
	}
}
