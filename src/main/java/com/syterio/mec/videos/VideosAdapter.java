/*
 * Turns a playlist-style JSON string into rows and shows each row in a list as a thumbnail with a
 * title. The constructor parses the JSON at once through ListData, which rebuilds the static
 * mylist of string maps keyed by the constants. getCount and getView then read that shared list by
 * position, so constructing another adapter replaces the rows shown by every existing instance.
 * getView reuses recycled row views through a ViewHolder tag and loads images with Picasso.
 */
package com.syterio.mec.videos;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syterio.mec.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosAdapter extends BaseAdapter {

    private String json = null;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Keys of each row map. ListData fills TITLE, IMGURL, MEDIAURL (the video id) and VIDEO_DESC.
     */
    public static final String TITLE = "TITLE";
    public static final String IMGURL = "IMGURL";
    public static final String MEDIAURL = "MEDIAURL";
    public static final String VIDEO_DURATION = "VIDEO_DURATION";
    public static final String VIDEO_DETAILS_IMGURL = "VIDEO_DETAILS_IMGURL";
    public static final String VIDEO_DESC = "VIDEO_DESC";
    /**
     * Static, so every adapter shares this one list, and each construction clears and refills it.
     */
    public static final ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the last row that ListData built.
     */
    private HashMap<String, String> map;

    /**
     * Parsing runs here, before the adapter is attached, so getCount is already right on the first
     * layout pass. An unparseable string leaves the list empty.
     */
    public VideosAdapter(Context c, String json) {

        mContext = c;
        this.json = json;
        map = ListData();
        mContext = c;

    }

    public int getCount() {
        return mylist.size();
    }

    /**
     * Returns the position itself rather than the row, so callers look the row up in mylist.
     */
    public Object getItem(int pos) {
        return pos;
    }

    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Cached in the row's tag, so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView text;
        ImageView icon;
        LinearLayout ly;
        TextView textDuration;
    }

    public View getView(int position, View currentView, ViewGroup vg) {
        ViewHolder holder;
        // A null currentView means no recycled row is available, so one is inflated and its holder
        // stored. Otherwise the holder comes back from the tag.
        if (currentView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            currentView = inflater.inflate(R.layout.video_row, null);
            holder = new ViewHolder();
            holder.text = (TextView) currentView.findViewById(R.id.videotitle);
            holder.icon = (ImageView) currentView.findViewById(R.id.videoimg);

            holder.ly = (LinearLayout) currentView.findViewById(R.id.title_ly);

            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }
        // Alpha 180 of 255 makes the title strip about 70% opaque, so the thumbnail shows through
        // it.
        Drawable wrapDrawable = mContext.getResources().getDrawable(R.drawable.video_txt_bg);
        wrapDrawable.setAlpha(180);
        // setBackground exists from API 16 on, and earlier releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            holder.ly.setBackground(wrapDrawable);
        } else {
            holder.ly.setBackgroundDrawable(wrapDrawable);
        }
        holder.text.setText(mylist.get(position).get(TITLE));

        // Picasso loads asynchronously. A new request into a recycled ImageView replaces the one
        // pending for that target, so a reused row does not end up with the previous row's image.
        Picasso.get().load(mylist.get(position).get(IMGURL))
                .into(holder.icon);
        return currentView;

    }

    /**
     * Rebuilds mylist from the "items" array of the JSON. Only items whose snippet text contains
     * "thumbnails" are added. An item whose snippet lacks a field is skipped (one with no snippet at
     * all still throws); JSON without an "items" array gives no rows. The return value is the last row added, or null when none was added.
     */
    private HashMap<String, String> ListData() {
        // Cleared first, so the list holds only rows from this JSON.
        mylist.clear();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                // The per-item try lets one malformed item be skipped while the rest still parse.
                try {
                    JSONObject jobject = array.getJSONObject(i);
                    JSONObject newobject = jobject.optJSONObject("snippet");
                    // The check matches the text anywhere in the serialized snippet, such as a
                    // description that mentions thumbnails. Without a real thumbnails object,
                    // getJSONObject then throws and the item is dropped.
                    if (newobject.toString().contains("thumbnails")) {

                        String video_Title = newobject.getString("title");
                        String mDescription = newobject.getString("description");

                        String img_url = newobject.getJSONObject("thumbnails")
                                .getJSONObject("high").getString("url");

                        // Only the bare video id is stored under MEDIAURL, not a full URL.
                        String media_url = newobject.getJSONObject("resourceId")
                                .getString("videoId");
                        map = new HashMap<String, String>();
                        map.put(TITLE, video_Title);
                        map.put(IMGURL, img_url);
                        map.put(MEDIAURL, media_url);
                        map.put(VIDEO_DESC, mDescription);

                        mylist.add(map);
                    }
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {

        }

        return map;
    }

}
