/*
 * Binds a list of videos, given as parallel lists of names, image URLs and video ids, into
 * RecyclerView rows, and lets the user tick videos to save them in the default SharedPreferences.
 * Each bind re-reads the saved names, images and ids from preferences, ticks a row's checkbox when
 * its id is saved, and paints the selected row in highlight colours. Tapping a checkbox adds or
 * removes that video in the three saved lists and writes them back at once. Tapping a row reports
 * the position to a registered listener and moves the highlight there.
 */
package com.tellator.yerevanyoutubetranzit.HelperClasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tellator.yerevanyoutubetranzit.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

    private  Context context;
    private  ArrayList<String> values;
    private  ArrayList<String> images;
    private  ArrayList<String> videoIds;
    /**
     * Parallel lists mirroring the saved favorites under preference keys "value", "image" and
     * "id"; one index refers to the same video in all three.
     */
    private  ArrayList<String> dbValues = new ArrayList<>();
    private  ArrayList<String> dbImages = new ArrayList<>();
    private  ArrayList<String> dbIds = new ArrayList<>();
    /**
     * Adapter position of the highlighted row; -1 means no row is highlighted.
     */
    private int selectedItem = -1;
    private boolean favorites;
    private boolean allVideos;
    /**
     * Maps adapter position to checked state; saved under "bool" on every checkbox tap.
     */
    private SparseBooleanArray itemStateArray= new SparseBooleanArray();
    private boolean playlist;
    /**
     * Static, so the listener last registered through any instance serves every adapter instance.
     */
    private static ClickListener clickListener;
    public interface ClickListener{ void onItemClick(int pos, View v);
    }

    /**
     * Keeps references to the caller's lists rather than copies; values, images and videoIds must
     * stay the same length. playlist selects the button row layout, fav marks every row as
     * checked, and allVideos highlights the first row.
     */
    public  RecyclerViewAdapter(Context context, ArrayList<String> values, ArrayList<String> images, ArrayList<String> videoIds, boolean playlist, boolean fav, boolean allVideos){
        this.playlist = playlist;
        this.context = context;
        this.values = values;
        this.images = images;
        this.videoIds = videoIds;
        this.favorites = fav;
        this.allVideos = allVideos;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
        // While allVideos is set, every bind forces the highlight to position 0; a row click
        // clears the flag.
        if (allVideos) selectedItem = 0;
        // Plain rows show the name in txtName with a checkbox; playlist rows show it as the
        // button2 text and use GONE, so the checkbox takes no space.
        if (!playlist) {
            myViewHolder.button.setVisibility(View.INVISIBLE);
            myViewHolder.button2.setVisibility(View.INVISIBLE);
            myViewHolder.txtName.setText(values.get(i));
            myViewHolder.checkBox.setVisibility(View.VISIBLE);
        }else{
            myViewHolder.button.setVisibility(View.VISIBLE);
            myViewHolder.button2.setVisibility(View.VISIBLE);
            myViewHolder.button2.setText(values.get(i));
            myViewHolder.checkBox.setVisibility(View.GONE);
        }

        GradientDrawable unwrapDrawable;

        // Row count comes from values.size(), so images and videoIds must have an entry at every
        // position values has.
        Glide.with(context).load(images.get(i)).into(myViewHolder.icon);

        // Load saved checkbox states and favorites from preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Checkbox states are stored under "bool" as an array of {key, order} objects, keyed by
        // adapter position; the ticks shown come from the saved video ids below.
        String bools = sharedPreferences.getString ("bool", null);
        if(bools !=null){
            try{
                JSONArray jsonArray = new JSONArray (bools);
                for(int s=0; s<jsonArray.length (); s++){
                    JSONObject jsonObject = jsonArray.getJSONObject (s);
                    itemStateArray.put (jsonObject.getInt ("key"), jsonObject.getBoolean("order"));
                }
            } catch(JSONException j){
                j.printStackTrace ();
            }
        }
        // When a key has not been saved yet, getString returns null, Gson turns it into a null
        // array and Arrays.asList throws; the catch then leaves the lists not yet replaced as they
        // were, which is empty on first run.
        try{
            Gson gson = new Gson();
            String[] savedValues = gson.fromJson(sharedPreferences.getString("value", null), String[].class);
            String[] savedImages = gson.fromJson(sharedPreferences.getString("image", null), String[].class);
            String[] savedIds = gson.fromJson(sharedPreferences.getString("id", null), String[].class);
            dbValues = new ArrayList<>(Arrays.asList(savedValues));
            dbImages = new ArrayList<>(Arrays.asList(savedImages));
            dbIds = new ArrayList<>(Arrays.asList(savedIds));
        }catch (Exception e){
            e.printStackTrace ();
        }
        // A video is checked when its id is saved; every item in the favorites list is checked
                    if(!favorites) {
                        if (!dbIds.contains(videoIds.get(i))) {
                            myViewHolder.checkBox.setChecked(false);
                        } else {
                            myViewHolder.checkBox.setChecked(true); }
                        }else{
                        itemStateArray.put(i,true);
                        myViewHolder.checkBox.setChecked(true);
              }

            // The row layout's background must be a GradientDrawable, or this cast throws
            // ClassCastException.
            unwrapDrawable =  (GradientDrawable) myViewHolder.selectedLayout.getBackground();
            // Highlighting applies only to plain rows: the selected position gets the selected
            // background with white text, and every other row is reset to white with black text,
            // because recycled views keep old colours.
            if (!playlist) {
                if (selectedItem == i) {
                    unwrapDrawable.setColor(context.getResources().getColor(R.color.selected));
                    myViewHolder.txtName.setTextColor(context.getResources().getColor(R.color.white));
                }else{
                    unwrapDrawable.setColor(context.getResources().getColor(R.color.white));
                    myViewHolder.txtName.setTextColor(context.getResources().getColor(R.color.black));
                }
            }
    }

    @Override
    public int getItemCount() {
        // Row count is taken from values alone.
        return values.size();
    }

    /**
     * Caches the row's views and wires two inputs: a tap on the row goes to onClick, and a tap on
     * the checkbox toggles the video's saved state.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtName;
        ImageView icon;
        CheckBox checkBox;
        Button button2;
        RelativeLayout button, selectedLayout;
        CheckBox selectedButton;
        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.aNametxt);
            icon = itemView.findViewById(R.id.appIconIV);
            button = itemView.findViewById(R.id.button);
            button2 = itemView.findViewById(R.id.button2);
            checkBox = itemView.findViewById(R.id.radioButton);
            selectedButton = itemView.findViewById(R.id.selectedButton);
            selectedLayout = itemView.findViewById(R.id.recycler_layout);


            itemView.setOnClickListener(this);
            // Toggles by membership of the row's video id in dbIds. Example: with dbIds [a, b, c],
            // tapping the row for b finds index 1 and removes entry 1 from all three lists,
            // leaving [a, c] with names and images still aligned. A missing id is appended to all
            // three lists instead.
            checkBox.setOnClickListener (new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    int elementPos = getAdapterPosition();
                    if (!dbIds.contains(videoIds.get(elementPos))){
                        checkBox.setChecked (true);
                        itemStateArray.put(elementPos, true);
                        dbValues.add(values.get(elementPos));
                        dbImages.add(images.get (elementPos));
                        dbIds.add(videoIds.get(elementPos));

                    }else {
                        try {
                            // The lists are parallel: each drops the entry at the video id's index.
                            int index = dbIds.indexOf(videoIds.get(elementPos));
                            dbValues.remove(index);
                            dbImages.remove(index);
                            dbIds.remove(index);
                            checkBox.setChecked (false);
                            itemStateArray.put(elementPos, false);
                        }catch (NullPointerException e){
                            e.printStackTrace ();
                        }
                    }
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (context);
                    SharedPreferences.Editor editor = sharedPreferences.edit ();
                    Gson gson = new Gson();

                    // Uses the same keys onBindViewHolder reads, so the next bind sees this
                    // change; apply writes in the background.
                    editor.putString("value", gson.toJson(dbValues));
                    editor.putString("image", gson.toJson(dbImages));
                    editor.putString("id", gson.toJson(dbIds));
                    editor.apply ();

                    SharedPreferences.Editor statesEditor = sharedPreferences.edit ();
                    // Serialize the checkbox states by hand as a JSON array of {key, order} objects
                    StringBuffer mItemStates = new StringBuffer();
                    // For states {2: true, 5: false} this builds [{"key": 2,"order": true},{"key":
                    // 5,"order": false},], the string that onBindViewHolder parses.
                    mItemStates.append("[");
                    for(int i=0; i<itemStateArray.size(); i++){
                        mItemStates.append("{");
                        mItemStates.append("\"key\": ");
                        mItemStates.append(itemStateArray.keyAt(i));
                        mItemStates.append(",");
                        mItemStates.append("\"order\": ");
                        mItemStates.append(itemStateArray.valueAt(i));
                        mItemStates.append("},");
                    }
                    mItemStates.append("]");
                    // Storing null removes the "bool" key, so a later bind skips parsing
                    // altogether.
                    statesEditor.putString("bool",itemStateArray.size() == 0?null : mItemStates.toString());
                    statesEditor.apply ();
                }
            });
        }


        @Override
        public void onClick(View v) {
            // Clears allVideos so later binds stop forcing the highlight back to row 0. The
            // listener is told first, then selectedItem moves, and notifyDataSetChanged rebinds
            // every row to repaint the old and new highlight.
            allVideos = false;
            clickListener.onItemClick(getAdapterPosition(), v);
            selectedItem = getAdapterPosition();
            notifyDataSetChanged();
        }

    }
    /**
     * Writes the static field, replacing the listener for all adapter instances.
     */
    public void setOnItemClickListener (ClickListener clickListener){
        RecyclerViewAdapter.clickListener = clickListener;
    }
}
