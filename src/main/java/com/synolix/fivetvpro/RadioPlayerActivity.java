/*
 * Shows a radio station's name and icon from the intent extras and plays its stream through the
 * IJK player until the screen is destroyed.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.synolix.fivetvpro.IJKPlayer.xciptvPlayer;

/**
 * Radio screen: shows the station's name and icon and plays its stream through the IJK player
 * until the screen closes.
 */
public class RadioPlayerActivity extends Activity {
    xciptvPlayer radioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_player);
        Bundle extras = getIntent().getExtras();
        TextView radioName = (TextView) findViewById(R.id.txt_radio_name);
        radioName.setText(extras.getString("radioname"));
        ImageView radioIcon = (ImageView) findViewById(R.id.img_radio_icon);
        // An empty icon URL loads the placeholder directly; otherwise the placeholder shows while
        // loading and on error.
        if (extras.getString("stream_icon").equals("")) {
            Picasso.get().load(R.drawable.radio_placeholder).into(radioIcon);
        } else {
            Picasso.get()
                    .load(extras.getString("stream_icon"))
                    .placeholder(R.drawable.radio_placeholder)
                    .error(R.drawable.radio_placeholder)
                    .into(radioIcon);
        }
        radioPlayer = (xciptvPlayer) findViewById(R.id.player_radio);
        // Marked live before play starts.
        radioPlayer.setLive(true);
        Log.d("XCIPTV_TAG", "Radio: " + extras.getString("radioname"));
        radioPlayer.play(extras.getString("stream"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopped here so playback does not go on after the screen closes.
        radioPlayer.stopPlayback();
    }
}
