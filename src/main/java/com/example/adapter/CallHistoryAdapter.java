/*
 * Drives a call-history list in which each row shows a call's name or number, time, duration, SIM
 * label, location, call-type icon and a photo or letter avatar. setCallList loads the list, keeps
 * an unfiltered copy in allCalls and sets per-entry loaded and search-source flags. filterCalls
 * narrows the shown list by name and hands it to the fragment, so setFragment must run first.
 * getView finds each row's allCalls index to read its flags, then bindSwipe attaches a touch
 * listener that resizes the side layouts while dragging and, on release, fires a swipe action or
 * opens the detail screen.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.example.fragment.CallHistoryFragment;
import com.example.model.CallLogData;
import com.example.util.AppPrefs2;
import com.torteren.mobilenumbertracker.calleridanddialer.R;
import com.torteren.mobilenumbertracker.calleridanddialer.UserDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CallHistoryAdapter extends BaseAdapter {

    /**
     * Rows currently shown; filterCalls rebuilds it from allCalls, and getCount and getView read
     * it.
     */
    ArrayList<CallLogData> calls = new ArrayList<CallLogData>();
    LayoutInflater inflater;
    Context context;
    private final ListView listView;
    /**
     * Avatars come from one shared round builder; the MATERIAL generator picks a color from the
     * key's hash, so the same key gets the same color on every bind.
     */
    private com.amulyakhare.textdrawable.TextDrawable.IBuilder drawableBuilder;
    private com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator = com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;
    /**
     * Unfiltered copy of the last list given to setCallList or updateCallList; it is null until
     * one of them runs, so they must come before filterCalls.
     */
    private ArrayList<CallLogData> allCalls;
    /**
     * Keyed by position in allCalls as set by setCallList; getView finds a row's entry there, so
     * the flags follow it when filterCalls moves it. updateCallList does not rebuild them.
     */
    private SparseBooleanArray apiFlags = new SparseBooleanArray();

    /**
     * Keyed the same way as apiFlags; true means the entry needs no more loading, so its progress
     * bar is hidden.
     */
    private SparseBooleanArray loadedFlags = new SparseBooleanArray();
    private CallHistoryFragment fragment;

    public CallHistoryAdapter(Context context, ListView listView) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listView = listView;
        this.drawableBuilder = com.amulyakhare.textdrawable.TextDrawable.builder().round();
    }

    public void setFragment(CallHistoryFragment callHistoryFragment) {
        this.fragment = callHistoryFragment;
    }

    class CallViewHolder {
        ImageView searchIcon;
        ImageView textDrawableIcon;
        ImageView callTypeIcon;

        TextView nameView;
        TextView locationView;
        TextView timeView;
        TextView simView;
        TextView callTimeView;
        ImageView profileImage;
        LinearLayout locationLayout;
        RelativeLayout centerLayout, callLayout, msgLayout;
        ProgressBar loadProgress;
        /**
         * Set by touchListener once a drag passes 75 px right and cleared past 75 px left; it
         * lives on the holder, so it follows the recycled row view, not the data entry.
         */
        public boolean swiped = false;
    }

    @Override
    public int getCount() {
        return calls.size();
    }

    public CallLogData getCall(int position) {
        return calls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getCall(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        CallViewHolder holder;
        // Child views are looked up once per inflated row and read back from the tag afterwards,
        // so any field not set on every bind can show stale values from the row's previous entry.
        if (convertView == null) {
            holder = new CallViewHolder();

            convertView = inflater.inflate(R.layout.list_item_call, null);
            holder.searchIcon = (ImageView) convertView.findViewById(R.id.searchByTag);
            holder.textDrawableIcon = (ImageView) convertView.findViewById(R.id.ivTextDrawable);
            holder.callTypeIcon = (ImageView) convertView.findViewById(R.id.ivCallType);

            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.locationView = (TextView) convertView.findViewById(R.id.tvLocation);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
            holder.simView = (TextView) convertView.findViewById(R.id.tvSimName);
            holder.callTimeView = (TextView) convertView.findViewById(R.id.tvcallTime);

            holder.profileImage = (ImageView) convertView.findViewById(R.id.ivProfile);
            holder.locationLayout = (LinearLayout) convertView.findViewById(R.id.lout_location);

            holder.centerLayout = (RelativeLayout) convertView.findViewById(R.id.mainCenterLayout);
            holder.callLayout = (RelativeLayout) convertView.findViewById(R.id.callLayout);
            holder.msgLayout = (RelativeLayout) convertView.findViewById(R.id.msgLayout);

            holder.loadProgress = (ProgressBar) convertView.findViewById(R.id.item_load_progressbar);

            convertView.setTag(holder);
        } else {
            holder = (CallViewHolder) convertView.getTag();
        }
        try {

            // SparseBooleanArray.get returns false for indexes never put. A true loaded flag hides
            // the progress bar, and false shows it.
            int entry = allCalls.indexOf(calls.get(position));
            // indexOf compares with equals, so with duplicate entries the first match's flags
            // apply, and a row absent from allCalls gives -1 and reads the default. If allCalls is
            // null the call throws and the catch below leaves the row's earlier visibility in
            // place.
            Boolean isLoaded = loadedFlags.get(entry);
            Boolean isApi = apiFlags.get(entry);
            if (isLoaded != null) {
                holder.loadProgress.setVisibility(isLoaded ? View.GONE : View.VISIBLE);
            }
            if (isApi != null) {
                if (isApi) {
                    holder.searchIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.searchIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.d("CallHistoryAdapter", "DataLoadError :- " + e.getMessage());
        }

        try {
            // An empty name falls back to the number; a null name throws here and the outer catch
            // skips the rest of the row's binding, bindSwipe included.
            if (calls.get(position).getName().equals("")) {
                holder.nameView.setText(calls.get(position).getPhoneNumber());
            } else {
                holder.nameView.setText(calls.get(position).getName());
            }

            holder.callTimeView.setText(calls.get(position).getTime());
            holder.timeView.setText(calls.get(position).getDuration());

            // An empty SIM name hides the label, and it is shown again on recycled rows that have
            // one.
            if (calls.get(position).getSimName().equals("")) {
                holder.simView.setVisibility(View.GONE);
            } else {
                holder.simView.setVisibility(View.VISIBLE);
                holder.simView.setText(calls.get(position).getSimName());
            }
            try {
                // Location text is picked in order: the location field if non-empty, else the
                // country alone when it is "Not Determine", else "state,country", so state Ohio
                // and country US show "Ohio,US".
                if (calls.get(position).getLocation().equals("")) {
                    if (calls.get(position).getCountry().equals("Not Determine")) {
                        holder.locationView.setText(calls.get(position).getCountry());
                    } else {
                        holder.locationView.setText(calls.get(position).getState() + "," + calls.get(position).getCountry());
                    }
                } else {
                    holder.locationView.setText(calls.get(position).getLocation());
                }
            } catch (Exception e) {
                // Reached when location is null; "Not Determine" is set first, so it stays if the
                // country or state lookup below also throws.
                holder.locationView.setText("Not Determine");
                if (calls.get(position).getCountry().equals("Not Determine")) {
                    holder.locationView.setText(calls.get(position).getCountry());
                } else {
                    holder.locationView.setText(calls.get(position).getState() + "," + calls.get(position).getCountry());
                }
            }

            // Any type other than exactly "Outgoing" or "Incoming", including those words in
            // another case, gets the missed-call icon.
            if (calls.get(position).getCallType().equals("Outgoing")) {
                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_outgoingcall);
            } else {
                if (calls.get(position).getCallType().equals("Incoming")) {
                    holder.callTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);
                } else {
                    holder.callTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
                }
            }

            // A null or empty photo id shows a letter avatar in place of the photo; the two views
            // swap visibility so a recycled row never shows both.
            if (calls.get(position).getPhotoId() == null || calls.get(position).getPhotoId().equals("")) {
                holder.profileImage.setVisibility(View.GONE);
                holder.textDrawableIcon.setVisibility(View.VISIBLE);
                if (calls.get(position).getName().equals("")) {
                    // Unnamed entries get a "#" avatar colored by the "#" key.
                    com.amulyakhare.textdrawable.TextDrawable drawable = drawableBuilder.build(String.valueOf("#"), colorGenerator.getColor("#"));
                    holder.textDrawableIcon.setImageDrawable(drawable);
                } else {
                    // The letter is the upper-cased first character of the name and the color key
                    // is that same Character, so "anna" and "Alex" share both letter and color.
                    com.amulyakhare.textdrawable.TextDrawable drawable = drawableBuilder.build(String.valueOf(calls.get(position).getName().toUpperCase().charAt(0)), colorGenerator.getColor(Character.valueOf(calls.get(position).getName().toUpperCase().charAt(0))));
                    holder.textDrawableIcon.setImageDrawable(drawable);
                }
            } else {
                holder.textDrawableIcon.setVisibility(View.GONE);
                holder.profileImage.setVisibility(View.VISIBLE);
                // The photo id string is handed to Picasso as the image location to load.
                Picasso
                        .with(context)
                        .load(calls.get(position).getPhotoId())
                        .into(holder.profileImage);
            }

            // The touch listener is replaced on each bind so it works on this entry's data and
            // this row's layouts.
            bindSwipe(holder, calls.get(position));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Shifts and colors a row by horizontal drag and records the swiped state on the row's holder;
     * it keeps one set of drag fields and one holder, so it follows a single gesture at a time.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int offset = 0;
        private int downX = 0;
        private int moveX = 0;
        private CallViewHolder holder;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                offset = 0;
                downX = (int) event.getX();
                moveX = (int) event.getX();
                // The holder comes from the view's tag; until the first down event it is null, and
                // nothing below changes the view.
                holder = (CallViewHolder) view.getTag();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                moveX = (int) event.getX();
                offset = moveX - downX;
            }

            // Release clears the offset, so the code below takes the zero-offset branch and
            // restores the resting color.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                offset = 0;
                downX = 0;
                moveX = 0;
            }

            if (holder != null) {
                // At rest the row is black, or dark green if it was last swiped right.
                if (offset == 0) {
                    view.setBackgroundColor(Color.BLACK);
                    if (holder.swiped) {
                        view.setBackgroundColor(0xFF058805);
                    }

                }

                // Between -75 and 75 px the color set on an earlier event stays; only crossing a
                // threshold changes color and the swiped flag.
                if (offset > 75) {
                    holder.swiped = true;
                    view.setBackgroundColor(Color.GREEN);
                }
                if (offset < -75) {
                    holder.swiped = false;
                    view.setBackgroundColor(Color.RED);
                }

                // Left padding follows the drag, so a 40 px drag to the right pads 40 px, and a
                // leftward drag passes a negative padding.
                view.setPadding(offset, 0, 0, 0);
            }
            return true;
        }
    };

    // Horizontal drag reveals the call or message layout; releasing past the threshold
    // triggers the matching action, and a short tap opens the detail screen.
    private void bindSwipe(final CallViewHolder holder, final CallLogData call) {

        final RelativeLayout centerLayout = holder.centerLayout;
        final RelativeLayout callLayout = holder.callLayout;
        final RelativeLayout msgLayout = holder.msgLayout;

        // The bound paddings are captured here so a release can put them back after the drag has
        // changed the view's padding.
        final int paddingBottom = centerLayout.getPaddingBottom();
        final int paddingTop = centerLayout.getPaddingTop();
        final int paddingLeft = centerLayout.getPaddingLeft();
        final int paddingRight = centerLayout.getPaddingRight();

        centerLayout.setOnTouchListener(new View.OnTouchListener() {
            private int offset = 0;
            private int downX = 0;
            private int moveX = 0;
            public long downTime;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    offset = 0;
                    // Raw screen X is recorded so the offset measures finger travel on screen
                    // whatever the view's own padding and margins do during the drag.
                    downX = (int) event.getRawX();
                    moveX = (int) event.getRawX();
                    downTime = System.currentTimeMillis();

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Offset keeps updating past the 160 px layout limit, so a release after a 200
                    // px drag to the right still passes 180 and calls handleRightSwipe with the
                    // call's number; 200 px left calls handleLeftSwipe.
                    if (offset > 180) {
                        AppPrefs2.handleRightSwipe(context, call.getPhoneNumber());
                    }
                    if (offset < -180) {
                        AppPrefs2.handleLeftSwipe(context, call.getPhoneNumber());
                    }
                    // A release within 20 px of the down point is a tap, not a swipe.
                    boolean tap = Math.abs((int) event.getRawX() - downX) <= 20;
                    // Clearing the drag state here puts the row back at rest: the block below
                    // restores the bound paddings, collapses both side layouts to zero width and
                    // clears centerLayout's margins.
                    offset = 0;
                    downX = 0;
                    moveX = 0;
                    if (holder != null) {
                        if (offset == 0) {
                            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                            callLayout.getLayoutParams().width = 0;
                            msgLayout.getLayoutParams().width = 0;
                            setMargins(centerLayout, 0, 0, 0, 0);
                        }

                        if (offset > 20) {
                            callLayout.getLayoutParams().width = offset;
                        }
                        if (offset < -20) {
                            msgLayout.getLayoutParams().width = offset;
                        }
                        if (offset != 0) {
                            view.setPadding(offset, paddingTop, paddingRight, paddingBottom);
                            callLayout.getLayoutParams().width = offset;
                            callLayout.getLayoutParams().height = centerLayout.getHeight();
                        }
                    }

                    // A tap released within 250 ms of the down opens the detail screen.
                    if (event.getAction() == MotionEvent.ACTION_UP && tap && System.currentTimeMillis() - downTime < 250) {
                        // String extras are built by concatenating with "", so a null field
                        // arrives as the text "null" rather than as a missing extra.
                        Intent intent = new Intent(context, UserDetailActivity.class);

                        intent.putExtra("phonenum", call.getPhoneNumber() + "");
                        intent.putExtra("name", call.getName() + "");
                        intent.putExtra("simname", call.getSimName() + "");

                        intent.putExtra("lat", call.getLat());
                        intent.putExtra("code", call.getCountryCode());
                        intent.putExtra("longi", call.getLongi());
                        intent.putExtra("location", call.getLocation() + "");
                        intent.putExtra("country", call.getCountry() + "");
                        intent.putExtra("state", call.getState() + "");
                        intent.putExtra("contactId", call.getContactId() + "");
                        intent.putExtra("photo", call.getPhotoId() + "");
                        intent.putExtra("time", call.getTime());

                        context.startActivity(intent);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    moveX = (int) event.getRawX();
                    offset = moveX - downX;

                    if (offset != 0) {

                        // Beyond 160 px either way the layout stops following the finger, but
                        // offset is already updated, so the release still sees the full distance.
                        if (offset > 160) {
                            return true;
                        } else if (offset < -160) {
                            return true;
                        }
                    }

                    // From 21 to 160 px right, the call layout widens to the drag distance at the
                    // row's height and centerLayout gets a matching negative right margin, so a
                    // 100 px drag gives a 100 px call layout and a -100 margin.
                    if (offset > 20) {
                        view.setPadding(offset, paddingTop, paddingRight, paddingBottom);
                        callLayout.getLayoutParams().width = offset;
                        callLayout.getLayoutParams().height = centerLayout.getHeight();
                        setMargins(centerLayout, 0, 0, -offset, 0);
                    }
                    // Leftward drags use the message layout, whose width is the positive distance,
                    // and a positive right margin: offset -100 gives width 100 and margin 100.
                    if (offset < -20) {
                        view.setPadding(offset, paddingTop, paddingRight, paddingBottom);
                        msgLayout.getLayoutParams().width = -offset;
                        msgLayout.getLayoutParams().height = centerLayout.getHeight();
                        setMargins(centerLayout, 0, 0, -offset, 0);
                    }
                }
                // Every event is consumed, so the row's own click handling never sees these
                // touches; taps take the detail-screen path above instead.
                return true;
            }
        });
    }

    /**
     * Replaces the view's layout params with new wrap-content RelativeLayout params, so any size
     * or rules the view had before are dropped along with the old margins.
     */
    public void setMargins(View v, int l, int t, int r, int b) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(l, t, r, b);
        v.setLayoutParams(params);
    }

    /**
     * Fills both lists and sets flags for indexes 0 to size-1; flags at higher indexes from an
     * earlier, longer list are left in place.
     */
    public void setCallList(List<CallLogData> calls) {
        try {
            this.calls.clear();
            this.calls.addAll(calls);
            allCalls = new ArrayList<CallLogData>();
            allCalls.addAll(this.calls);

            // Each index first gets false for both flags, so an entry whose own processing throws
            // below keeps both false.
            for (int i = 0; i < this.calls.size(); i++) {
                loadedFlags.put(i, false);
                apiFlags.put(i, false);
            }

            for (int i = 0; i < this.calls.size(); i++) {
                CallLogData data = this.calls.get(i);
                try {
                    // An entry counts as loaded when it has no API response or its response is
                    // "Success" or "NotFound" in any case; any other response keeps its progress
                    // bar showing. A null search source keeps the false default.
                    if (data.getApiResponse() != null) {
                        if (data.getApiResponse().equalsIgnoreCase("Success") || data.getApiResponse().equalsIgnoreCase("NotFound")) {
                            loadedFlags.put(i, true);
                        } else {
                            loadedFlags.put(i, false);
                        }
                    } else {
                        loadedFlags.put(i, true);
                    }
                    if (data.getSearchBy() != null) {
                        if (data.getSearchBy().equalsIgnoreCase("api")) {
                            apiFlags.put(i, true);
                        } else {
                            apiFlags.put(i, false);
                        }
                    }
                } catch (Exception e) {
                    Log.d("CallHistoryAdapter", "DataLoadError :- " + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    /**
     * Swaps in a new list and a fresh allCalls but keeps both flag arrays from the last
     * setCallList, so flags stay right only if entries keep their indexes.
     */
    public void updateCallList(List<CallLogData> calls) {
        try {
            this.calls.clear();
            this.calls.addAll(calls);
            allCalls = new ArrayList<CallLogData>();
            allCalls.addAll(this.calls);
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    /**
     * Matching lower-cases both sides in the default locale, so query "AN" finds "Jane", and an
     * empty query restores every entry of allCalls. A null query throws at once, and an entry with
     * a null name throws out of the loop, leaving calls partly filled.
     */
    public void filterCalls(String query) {
        query = query.toLowerCase(Locale.getDefault());

        calls.clear();
        if (query.length() == 0) {
            calls.addAll(allCalls);
        } else {
            for (CallLogData c : allCalls) {
                if (c.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                    calls.add(c);
                }
            }
        }
        notifyDataSetChanged();
        // The fragment is handed the adapter's own calls list itself, which the next filter clears
        // and refills.
        fragment.refreshCallHistoryList(calls);
    }

    // Converts a GMT-04:00 timestamp to GMT+05:30.
    private String formatDate(String inputDate) {
        String dateString = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));

            // Input read as 10:00:00 at GMT-04:00 is written as 19:30:00, nine and a half hours
            // later; a null or misformatted input lands in the catch and returns the fixed
            // placeholder.
            Date date = formatter.parse(inputDate);

            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter1.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            dateString = formatter1.format(date);

            Log.e("our daTE", "" + dateString);
        } catch (Exception e) {
            dateString = "00-00-0000 00:00";
            return dateString;
        }
        return dateString;
    }
}
