/*
 * Backs a list of rows, each with a title and an icon, taken from the parallel arrays titles and
 * images by position. getView inflates a fresh row on every call and marks one row light grey: row
 * 0 when allVideos is true, otherwise row 1. The fields pos, icon and row are overwritten by each
 * call, so they only ever hold the row built last.
 */
package com.tellator.yerevanyoutubetranzit.HelperClasses;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellator.yerevanyoutubetranzit.R;

public class ListAdapter extends BaseAdapter {

    private Context mContext;
    private String[] titles;
    private int[] images;
    ImageView icon;
    int pos;
    boolean allVideos;
    View row;

    public ListAdapter(Context context, String[] titles, int[] images, boolean allVideos) {
        mContext = context;
        this.titles = titles;
        this.images = images;
        this.allVideos = allVideos;
    }
    @Override
    public int getCount() {
        // The count comes from titles alone, so images must have at least as many entries, or
        // getView throws ArrayIndexOutOfBoundsException.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // There is no item object, so callers have to map the position to their own arrays.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        this.pos = pos;
        // Inflate the XML
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused, so every row the list needs is a newly inflated view.
        row = inflater.inflate(R.layout.list_item, parent, false);
        icon = row.findViewById(R.id.imgIcon);

        // Find TextView
        TextView txtTitle = row.findViewById(R.id.txtTitle);

        // Set String to TextView
        txtTitle.setText(titles[pos]);

        // Highlight the selected row
        if (allVideos) {
            // For example, with allVideos true only the first row turns grey; with it false only
            // the second row does, and every other row keeps the layout's background.
            if (pos == 0) row.setBackgroundColor(Color.parseColor("#ffdcdcdc"));
        }
        else {
            if (pos == 1) row.setBackgroundColor(Color.parseColor("#ffdcdcdc"));
        }


        // Set image to ImageView
        icon.setImageResource(images[pos]);
        return row;
    }
}
