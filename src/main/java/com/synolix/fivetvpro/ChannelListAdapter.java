/*
 * Binds channel rows, each a map of string fields keyed by ChannelListActivity's constants, to
 * square icon tiles in ChannelListActivity's static channelGrid, and installs that grid's click
 * and long-click handlers from inside getView. A click reads the global Config.WHICH_CAT to pick a
 * target: TV and FAV open PlayStreamEPGActivity with a stream URL and the channel list as JSON,
 * CATCHUP opens CatchupDetailsActivity, and RADIO opens RadioPlayerActivity. In FAV mode a long
 * press asks for confirmation, then deletes the favorite from DatabaseHelper and from the backing
 * list. The grid must be assigned, and the context must be an Activity, before the first getView
 * call.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.ScreenUtility;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ChannelListAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> items;
    LayoutInflater inflater;
    /**
     * Scratch slot for the row being handled. getView overwrites it for each row it draws, and
     * every listener reloads it from items by the clicked position before reading it, so it holds
     * nothing that outlives a single call.
     */
    HashMap<String, String> currentItem = new HashMap<String, String>();
    /**
     * Set only by the click handler and replaced on the next click; the long-press handler makes
     * its own local DatabaseHelper instead.
     */
    DatabaseHelper dbHelper;
    UserAccount userInfo;
    SharedPreferences prefs;

    public ChannelListAdapter(
            Context context,
            ArrayList<HashMap<String, String>> items) {
        this.context = context;
        // The list is stored by reference, not copied. Removals made by the long-press handler
        // therefore also change the caller's list, and getCount reflects them.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItemText returns null for every position, so getItem yields null; both grid handlers
        // read rows straight from items instead.
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id argument of the grid callbacks carries no information
        // and the handlers rely on position alone.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declare Variables
        TextView txtName;
        ImageView imgFlag;

        inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // A fresh row view is inflated on each call and convertView is ignored, so the sizing,
        // image load and listener setup below run for every row the grid asks for. attachToRoot
        // false with parent supplied keeps the row XML's layout parameters.
        View itemView = inflater.inflate(R.layout.activity_channel_item, parent, false);

        currentItem = items.get(position);

        CardView mCardView;
        mCardView = (CardView) itemView.findViewById(R.id.cardview);

        // Locate the channel name TextView
        txtName = (TextView) itemView.findViewById(R.id.txt_channel_name_list);


        // Locate the channel icon ImageView
        imgFlag = (ImageView) itemView.findViewById(R.id.img_ch);

        // The cast requires the adapter's context to be an Activity; any other Context throws
        // ClassCastException here. Only the width w and density factor d are used for sizing.
        ScreenUtility screenUtility = new ScreenUtility((Activity)context);
        screenUtility.getHeight();
        int w = (int)(screenUtility.getWidth());
        float d = screenUtility.getDM();

        // Square icon sized from the screen width
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)imgFlag.getLayoutParams();
        // Divides three quarters of the screen width into roughly six columns, then scales by d.
        // Example: w 1920 gives 1440, and 1440 / 6.1 = 236.07, truncated to 236. With d 1.5 the
        // icon is 354 by 354 pixels and its bottom margin is 60. The FrameLayout.LayoutParams cast
        // requires the icon's parent in the row layout to be a FrameLayout.
        int W = (int)((int)(w*0.75)/6.1);
        int imgWidth = (int) (W * d);
        lp.width = imgWidth;
        lp.height = imgWidth;
        lp.setMargins(0,0,0, (int)(40*d));
        imgFlag.setLayoutParams(lp);

        // The name label takes the icon's width and a height of 40 × d. That is 60 pixels at d
        // 1.5, the same as the icon's bottom margin. The name key must hold a non-null value,
        // because toUpperCase is called on it.
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)txtName.getLayoutParams();
        lp1.width = imgWidth;
        lp1.height = (int) (40*d);
        txtName.setLayoutParams(lp1);

        // Capture position and set results to the TextViews
        txtName.setText(currentItem.get(ChannelListActivity.NAME_KEY_LIVE).toUpperCase());

        // Capture position and set results to the ImageView
        if (currentItem.get(ChannelListActivity.STREAM_ICON_KEY_LIVE).equals("")) {
            // An empty icon field shows the bundled xciptv_tv drawable, scaled to the view and
            // cropped to fill it. The field must be non-null, since equals is called on it.
            Picasso.get().load(R.drawable.xciptv_tv).fit().centerCrop().into(imgFlag);
        } else {
            final String imagePath = currentItem.get(ChannelListActivity.STREAM_ICON_KEY_LIVE);
            // A remote icon shows xciptv_tv while it loads and again if the load fails. It is
            // scaled to fit inside the view without cropping, so non-square logos keep their
            // proportions.
            Picasso.get()
                    .load(imagePath)
                    .placeholder(R.drawable.xciptv_tv)
                    .error(R.drawable.xciptv_tv)
                    .fit()
                    .centerInside()
                    .into(imgFlag);
        }

        // Each getView call replaces the grid's long-click listener with a new, equivalent one.
        // Every version behaves the same, because it looks rows up by the position the grid
        // reports, not by the row that installed it.
        ChannelListActivity.channelGrid.setOnItemLongClickListener(new
                                                                           AdapterView.OnItemLongClickListener() {

                                                                               @Override
                                                                               public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                                                                                   // The callback's own position parameter shadows
                                                                                   // getView's, so this is the long-pressed row.
                                                                                   currentItem = items.get(position);
                                                                                   // Only favorites mode offers removal. In every other
                                                                                   // mode the press is just logged and consumed.
                                                                                   if (Config.WHICH_CAT.equals("FAV")) {
                                                                                       LayoutInflater li = LayoutInflater.from(context);
                                                                                       final View dialogView = li.inflate(R.layout.xciptv_dialog, null);
                                                                                       // The confirmation dialog reuses the custom
                                                                                       // xciptv_dialog layout, giving its title and two
                                                                                       // buttons text specific to removal.
                                                                                       final AlertDialog dialog = new AlertDialog.Builder(context).create();

                                                                                       dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
                                                                                       dialog.setView(dialogView);

                                                                                       TextView txt_title = (TextView) dialogView.findViewById(R.id.txt_title_xd);
                                                                                       txt_title.setText("Remote From Favorites!\n Are you sure?");

                                                                                       Button btnyes = (Button) dialogView.findViewById(R.id.button_yes);
                                                                                       btnyes.setText("Remove");
                                                                                       Button btnno = (Button) dialogView.findViewById(R.id.button_no);
                                                                                       btnno.setText("Cancel");

                                                                                       btnyes.setOnClickListener(new View.OnClickListener() {
                                                                                           @Override
                                                                                           public void onClick(View v) {
                                                                                               DatabaseHelper dbHelper = new DatabaseHelper(context);
                                                                                               // Removes the row from the database first, then from
                                                                                               // the in-memory list, and notifyDataSetChanged
                                                                                               // redraws the grid. The row is read by the pressed
                                                                                               // position, not from currentItem, which a getView
                                                                                               // while the dialog is open overwrites.
                                                                                               dbHelper.removeFavorite(items.get(position).get(ChannelListActivity.STREAM_ID_KEY_LIVE));
                                                                                               // Removing by index shifts every later row down by
                                                                                               // one. Because the list is shared with the caller,
                                                                                               // the activity sees the shorter list as well, and
                                                                                               // the grid's next getCount returns one fewer.
                                                                                               items.remove(position);
                                                                                               dialog.dismiss();
                                                                                               notifyDataSetChanged();
                                                                                           }
                                                                                       });
                                                                                       btnno.setOnClickListener(new View.OnClickListener() {
                                                                                           @Override
                                                                                           public void onClick(View v) {
                                                                                               // Cancel only closes the dialog; the database and
                                                                                               // the list stay as they were.
                                                                                               dialog.dismiss();
                                                                                           }
                                                                                       });

                                                                                       dialog.show();
                                                                                   }
                                                                                   Log.d("XCIPTV_TAG", "---------------Long Press-----");
                                                                                   // Returning true consumes the long press, so the
                                                                                   // grid does not also deliver a click for it.
                                                                                   return true;
                                                                               }
                                                                           });
        // Like the long-press listener, this click listener is replaced with an equivalent one on
        // every getView call.
        ChannelListActivity.channelGrid.setOnItemClickListener(new
                                                                       AdapterView.OnItemClickListener() {

                                                                           @Override
                                                                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                               currentItem = items.get(position);
                                                                               // Preferences and the user account are read again on
                                                                               // every click. A server, credentials or stream
                                                                               // format changed elsewhere therefore apply to the
                                                                               // next stream started from this grid.
                                                                               prefs = context.getSharedPreferences(
                                                                                       Config.BUNDLE_ID, Context.MODE_PRIVATE);
                                                                               dbHelper = new DatabaseHelper(context);
                                                                               userInfo = dbHelper.getUserAccount();
                                                                               // Branches on the global Config.WHICH_CAT. A value
                                                                               // that matches none of TV, FAV, CATCHUP or RADIO,
                                                                               // such as the SERIES value that VodListAdapter and
                                                                               // EpisodeListAdapter set, makes the click do
                                                                               // nothing.
                                                                               if (Config.WHICH_CAT.equals("TV")) {
                                                                                   Intent i = new Intent(context, PlayStreamEPGActivity.class);
                                                                                   // An empty direct source means the stream comes from
                                                                                   // the account's server. The URL is
                                                                                   // serverUrl/live/username/password/, followed by the
                                                                                   // stream id, a dot and the extension stored under
                                                                                   // streamFormat; for example, stream id 1234 with
                                                                                   // format ts ends in /1234.ts. A non-empty direct
                                                                                   // source is used as the whole URL. The field must be
                                                                                   // non-null for the equals call.
                                                                                   if (currentItem.get(ChannelListActivity.DIRECT_SOURCE_KEY).equals("")) {
                                                                                       String baseStreamUrl = userInfo.getServerUrl() + "/live/"
                                                                                                   + userInfo.getUsername() + "/" + userInfo.getPassword() + "/";
                                                                                       i.putExtra("streamurl", baseStreamUrl + currentItem.get(ChannelListActivity.STREAM_ID_KEY_LIVE) + "." + prefs.getString("streamFormat", null));
                                                                                   } else {
                                                                                       i.putExtra("streamurl", currentItem.get(ChannelListActivity.DIRECT_SOURCE_KEY));
                                                                                   }
                                                                                   i.putExtra("name", currentItem.get(ChannelListActivity.NAME_KEY_LIVE));
                                                                                   i.putExtra("stream_id", currentItem.get(ChannelListActivity.STREAM_ID_KEY_LIVE));
                                                                                   // The player receives both the full stream list and
                                                                                   // the filtered live list as JSON text, plus the
                                                                                   // categories and the clicked position, which is sent
                                                                                   // as a string.
                                                                                   i.putExtra("c_array", ChannelListActivity.streamsJson.toString());
                                                                                   i.putExtra("c_array_filtered", ChannelListActivity.liveStreamsJson.toString());
                                                                                   i.putExtra("category_list", ChannelListActivity.categoriesJson.toString());
                                                                                   i.putExtra("position", String.valueOf(position));
                                                                                   context.startActivity(i);
                                                                               } else if (Config.WHICH_CAT.equals("FAV")) {
                                                                                   // JSONArray turns each row map into a JSON object,
                                                                                   // so the favorites list itself becomes the channel
                                                                                   // list sent to the player. It is passed as both
                                                                                   // c_array and c_array_filtered, so the clicked
                                                                                   // position refers to the same favorite in either
                                                                                   // array.
                                                                                   JSONArray favoritesJson = new JSONArray(items);
                                                                                   Intent i = new Intent(context, PlayStreamEPGActivity.class);
                                                                                   if (currentItem.get(ChannelListActivity.DIRECT_SOURCE_KEY).equals("")) {
                                                                                       String baseStreamUrl = userInfo.getServerUrl() + "/live/"
                                                                                                   + userInfo.getUsername() + "/" + userInfo.getPassword() + "/";
                                                                                       i.putExtra("streamurl", baseStreamUrl + currentItem.get(ChannelListActivity.STREAM_ID_KEY_LIVE) + "." + prefs.getString("streamFormat", null));
                                                                                   } else {
                                                                                       i.putExtra("streamurl", currentItem.get(ChannelListActivity.DIRECT_SOURCE_KEY));
                                                                                   }
                                                                                   i.putExtra("name", currentItem.get(ChannelListActivity.NAME_KEY_LIVE));
                                                                                   i.putExtra("stream_id", currentItem.get(ChannelListActivity.STREAM_ID_KEY_LIVE));
                                                                                   i.putExtra("c_array", favoritesJson.toString());
                                                                                   i.putExtra("c_array_filtered", favoritesJson.toString());
                                                                                   i.putExtra("category_list", ChannelListActivity.categoriesJson.toString());
                                                                                   i.putExtra("position", String.valueOf(position));
                                                                                   context.startActivity(i);
                                                                               } else if (Config.WHICH_CAT.equals("CATCHUP")) {
                                                                                   // Catch-up builds no stream URL here. It passes the
                                                                                   // name, stream id and archive duration to
                                                                                   // CatchupDetailsActivity.
                                                                                   Intent intent_i = new Intent(context, CatchupDetailsActivity.class);
                                                                                   intent_i.putExtra("name", currentItem.get(ChannelListActivity.NAME_KEY_LIVE));
                                                                                   intent_i.putExtra("stream_id", currentItem.get(ChannelListActivity.STREAM_ID_KEY_LIVE));
                                                                                   intent_i.putExtra("tv_archive_duration", currentItem.get(ChannelListActivity.TV_ARCHIVE_DURATION_KEY));
                                                                                   context.startActivity(intent_i);
                                                                               } else if (Config.WHICH_CAT.equals("RADIO")) {
                                                                                   // Radio builds its URL the same way as TV. It sends
                                                                                   // the URL under the extra stream, and uses radioname
                                                                                   // and stream_icon instead of the player's extra
                                                                                   // names.
                                                                                   Intent i = new Intent(context, RadioPlayerActivity.class);
                                                                                   if (currentItem.get(ChannelListActivity.DIRECT_SOURCE_KEY).equals("")) {
                                                                                       String baseStreamUrl = userInfo.getServerUrl() + "/live/"
                                                                                               + userInfo.getUsername() + "/" + userInfo.getPassword() + "/";
                                                                                       i.putExtra("stream", baseStreamUrl + currentItem.get(ChannelListActivity.STREAM_ID_KEY_LIVE) + "." + prefs.getString("streamFormat", null));
                                                                                   } else {
                                                                                       i.putExtra("stream", currentItem.get(ChannelListActivity.DIRECT_SOURCE_KEY));
                                                                                   }
                                                                                   i.putExtra("radioname", currentItem.get(ChannelListActivity.NAME_KEY_LIVE));
                                                                                   i.putExtra("stream_icon", currentItem.get(ChannelListActivity.STREAM_ICON_KEY_LIVE));
                                                                                   context.startActivity(i);
                                                                               }
                                                                           }
                                                                       });
        return itemView;
    }

    public String getItemText(int position) {return null;}
}
