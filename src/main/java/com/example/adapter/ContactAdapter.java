/*
 * Feeds a ListView of contact rows and filters them by name. setContacts fills both the shown list
 * and a full snapshot. filterContacts rebuilds the shown list from that snapshot and passes it to
 * the fragment. getView binds each row through a reused holder, showing name, SIM name, location,
 * time and either a photo or a letter avatar. Each bound row gets a touch listener that slides
 * side panels during a horizontal drag, hands long swipes to AppPrefs2, and on a quick tap opens
 * UserDetailActivity with the contact's fields, after shifting the time between two fixed zones.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.example.fragment.ContactsFragment;
import com.example.model.ContactData;
import com.example.util.AppPrefs2;
import com.torteren.mobilenumbertracker.calleridanddialer.R;
import com.torteren.mobilenumbertracker.calleridanddialer.UserDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Contact list adapter with name search; contacts holds the rows currently shown and
 * allContacts holds the full set the search runs over.
 */
public class ContactAdapter extends BaseAdapter {

    /**
     * Receives the filtered list at the end of filterContacts. It must be set through setFragment
     * before any filtering, because it is called there without a null check.
     */
    ContactsFragment fragment;
    private ArrayList<ContactData> allContacts;
    ArrayList<ContactData> contacts = new ArrayList<>();
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov",
            "Dec"};
    /**
     * Picks each letter avatar's background colour from the Material palette, keyed on the contact
     * object passed in getView.
     */
    private com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator = com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;
    LayoutInflater inflater;
    Activity activity;
    /**
     * Round text-drawable builder, made once in the constructor and reused to draw every letter
     * avatar.
     */
    private com.amulyakhare.textdrawable.TextDrawable.IBuilder drawableBuilder;

    @Override
    public Object getItem(int position) {
        // Delegates to getContact, so the position indexes the currently shown, possibly filtered,
        // list rather than the full snapshot.
        return getContact(position);
    }

    public ContactAdapter(Activity activity) {
        super();
        // The inflater comes from the activity. The activity itself is kept for Picasso, for the
        // swipe handlers and for starting the detail screen.
        this.inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        drawableBuilder = com.amulyakhare.textdrawable.TextDrawable.builder().round();
    }

    public void setFragment(ContactsFragment fragment){
        this.fragment = fragment;
    }


    @Override
    public int getCount() {
        return contacts.size();
    }

    /**
     * The position must lie in 0 to getCount()-1; any other value throws IndexOutOfBoundsException
     * from the list.
     */
    public ContactData getContact(int position) {

        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so the same contact gets a different id whenever
        // filtering changes the shown list.
        return position;
    }

    /**
     * Caches a row's child views on the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ContactViewHolder {
        ImageView textDrawable;
        ImageView profileImage;
        TextView nameText;
        TextView simNameText;
        TextView timeText;
        TextView locationText;
        LinearLayout locationLayout;
        RelativeLayout centerLayout;
        RelativeLayout callLayout;
        RelativeLayout msgLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ContactViewHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are looked up once. Otherwise the holder is read back from the tag set below.
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.list_item_contact,
                    null);

            holder.textDrawable = (ImageView) convertView.findViewById(R.id.ivTextDrawable);
            holder.profileImage = (ImageView) convertView.findViewById(R.id.ivProfile);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.locationText = (TextView) convertView.findViewById(R.id.tvLocation);
            holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
            holder.simNameText = (TextView) convertView.findViewById(R.id.tvSimName);
            holder.locationLayout = (LinearLayout) convertView.findViewById(R.id.lout_location);
            holder.centerLayout = (RelativeLayout) convertView.findViewById(R.id.mainCenterLayout);
            holder.callLayout = (RelativeLayout) convertView.findViewById(R.id.callLayout);
            holder.msgLayout = (RelativeLayout) convertView.findViewById(R.id.msgLayout);
            convertView.setTag(holder);

        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        // Any exception while binding is printed, and the row is returned with only the fields set
        // before the failure updated.
        try {
                holder.nameText.setText(contacts.get(position).getName());

               // The SIM name is shown only if it is neither null nor empty.
               if(contacts.get(position).getSimName()!=null && !contacts.get(position).getSimName().equals("")) {
                   holder.simNameText.setVisibility(View.VISIBLE);
                   holder.simNameText.setText(contacts.get(position).getSimName());
               }else
                   holder.simNameText.setVisibility(View.GONE);

            // For an empty location, a country of "Not Determine" is shown alone; any other
            // country is shown as state and country joined by a comma, so state X and country Y
            // give "X,Y". A null location or country throws here, and the catch shows "Not
            // Determine".
            try {
                if(contacts.get(position).getLocation().equals("")){
                    if(contacts.get(position).getCountry().equals("Not Determine")){
                        holder.locationText.setText(contacts.get(position).getCountry());
                    }else{
                        holder.locationText.setText(contacts.get(position).getState()+","+contacts.get(position).getCountry());
                    }
                }else {
                    holder.locationText.setText(contacts.get(position).getLocation());
                }
            }catch (Exception e){
                holder.locationText.setText("Not Determine");
            }

            // The stored time is shown unconverted in the list. Only the detail screen gets it
            // shifted through formatTime.
            if(!contacts.get(position).getTime().equals("")){
                holder.timeText.setText(contacts.get(position).getTime());
            }else{
                holder.timeText.setText("");
            }
            // A photo id loads the photo; otherwise the first letter of the name is drawn, or "#"
            // for an empty name.
            if(contacts.get(position).getPhotoId()!=null && !contacts.get(position).getPhotoId().equals("")){
                holder.textDrawable.setVisibility(View.GONE);
                holder.profileImage.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(contacts.get(position).getPhotoId()).into(holder.profileImage);
            }else{
                holder.profileImage.setVisibility(View.GONE);
                holder.textDrawable.setVisibility(View.VISIBLE);
                com.amulyakhare.textdrawable.TextDrawable textDrawable = drawableBuilder.build(contacts.get(position).getName().equals("") ? "#" : String.valueOf(contacts.get(position).getName().toUpperCase().charAt(0)),colorGenerator.getColor(contacts.get(position)));
                holder.textDrawable.setImageDrawable(textDrawable);
            }
           // Runs on every bind, so a recycled row gets a new listener tied to the contact now at
           // this position.
           setupSwipe(holder,contacts.get(position));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Replaces the view's layout params with new wrap-content RelativeLayout params that carry
     * only these margins. Any rules and sizes from the layout file are not kept on that view.
     */
    public void setMargins (View v, int l, int t, int r, int b) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(l, t, r, b);
        v.setLayoutParams(p);
    }

    /**
     * The padding is captured at bind time so that release can put the row back exactly. Each
     * row's listener keeps its own drag state.
     */
    private void setupSwipe(ContactViewHolder holder, final ContactData contactData){
        final ContactViewHolder mainHolder = holder;
        final RelativeLayout centerLayout = mainHolder.centerLayout;
        final RelativeLayout callLayout = mainHolder.callLayout;
        final RelativeLayout msgLayout = mainHolder.msgLayout;
        final int pad_bottom = centerLayout.getPaddingBottom();
        final int pad_top = centerLayout.getPaddingTop();
        final int pad_left = centerLayout.getPaddingLeft();
        final int pad_right = centerLayout.getPaddingRight();


        centerLayout.setOnTouchListener(new View.OnTouchListener() {
            // Per-row drag state. deltaX is the horizontal distance from the down point; only move
            // events update it, and release reads it.
            public long downTime;
            private int deltaX = 0;
            private int downX = 0;
            private int currentX = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // A down event records the start x and the start time that both the swipe distance
                // and the tap test measure from.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deltaX = 0;
                    downX = (int) event.getRawX();
                    currentX = (int) event.getRawX();
                    downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // a long swipe to the right or to the left triggers the matching action
                    if (deltaX > 180) {
                        // deltaX holds the last move value, not the release point. A down at x=100
                        // and a last move at x=300 give 200, which is over 180, so the right-swipe
                        // handler gets this phone number. A last move of 170 triggers nothing.
                        AppPrefs2.handleRightSwipe(activity, contactData.getPhoneNumber());
                    }

                    if (deltaX < -180) {
                        // A left drag past 180, for example deltaX of -200, goes to the left-swipe
                        // handler instead. The two thresholds cannot both be met.
                        AppPrefs2.handleLeftSwipe(activity, contactData.getPhoneNumber());
                    }
                    // A release within 20 px of the down point is a tap, not a swipe.
                    boolean tap = Math.abs((int) event.getRawX() - downX) <= 20;
                    // The reset comes after the tap test because that test still reads downX.
                    deltaX = 0;
                    downX = 0;
                    currentX = 0;

                    if (mainHolder != null) {
                        // Puts the row back at rest: the padding captured in setupSwipe, both side
                        // panels at width 0, and margins cleared.
                        if (deltaX == 0) {
                            view.setPadding(pad_left, pad_top, pad_right,
                                    pad_bottom);
                            callLayout.getLayoutParams().width = 0;
                            msgLayout.getLayoutParams().width = 0;
                            setMargins(centerLayout, 0, 0, 0, 0);
                        }

                        if (deltaX > 20) {
                            callLayout.getLayoutParams().width = deltaX;
                        }

                        if (deltaX < -20) {
                            msgLayout.getLayoutParams().width = deltaX;
                        }
                        if (deltaX != 0) {
                            view.setPadding(deltaX, pad_top, pad_right,
                                    pad_bottom);
                            callLayout.getLayoutParams().width = deltaX;
                            callLayout.getLayoutParams().height = centerLayout.getHeight();
                        }
                    }

                    // a short tap opens the contact's details
                    if (event.getAction() == MotionEvent.ACTION_UP && tap && System.currentTimeMillis() - downTime < 250L) {
                        // A tap needs an up event (a cancel never counts), at most 20 px of
                        // travel, and under 250 ms since the down event. For example, 15 px in 180
                        // ms opens the details, but 15 px in 400 ms does not.
                        callUserDetails(contactData);
                    }

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Move events track the finger, and the row follows only while |deltaX| is
                    // from 21 to 160. From 161 to 180 the row stays as last drawn and release does
                    // nothing; past 180, release fires the swipe action.
                    currentX = (int) event.getRawX();
                    deltaX = currentX - downX;
                    if (deltaX == 0) {
                    } else if (deltaX > 160 || deltaX < -160) {
                    } else {
                        if (deltaX > 20) {
                            // Dragging right by 80 px sets left padding to 80, widens the call
                            // panel to 80 at the row's height, and gives the row a right margin of
                            // -80.
                            view.setPadding(deltaX, pad_top, pad_right,
                                    pad_bottom);
                            callLayout.getLayoutParams().width = deltaX;
                            callLayout.getLayoutParams().height = centerLayout.getHeight();
                            setMargins(centerLayout, 0, 0, -deltaX, 0);
                        }

                        if (deltaX < -20) {
                            // Dragging left by 80 px (deltaX -80) sets left padding to -80, makes
                            // the message panel 80 wide at the row's height, and gives the row a
                            // right margin of 80.
                            view.setPadding(deltaX, pad_top, pad_right,
                                    pad_bottom);
                            msgLayout.getLayoutParams().width = -deltaX;
                            msgLayout.getLayoutParams().height = centerLayout.getHeight();
                            setMargins(centerLayout, 0, 0, -deltaX, 0);
                        }
                    }
                }
                // Consuming every event keeps the whole gesture coming to this listener, which is
                // why taps are detected here rather than by a click listener.
                return true;
            }
        });
    }

    /**
     * Most extras go through string concatenation, so a null field arrives as the text "null".
     * lat, code and longi pass with their own types. A non-empty time is shifted by formatTime
     * before it is added.
     */
    private void callUserDetails(ContactData contact){

        Intent i = new Intent(activity, UserDetailActivity.class);
        i.putExtra("phonenum",""+contact.getPhoneNumber());
        i.putExtra("name",""+contact.getName());
        i.putExtra("simname",""+contact.getSimName());
        i.putExtra("lat", contact.getLat());
        i.putExtra("code", contact.getCountryCode());
        i.putExtra("longi", contact.getLongi());
        i.putExtra("location", "" + contact.getLocation());
        i.putExtra("country", "" + contact.getCountry());
        i.putExtra("state", "" + contact.getState());
        i.putExtra("contactId", "" + contact.getContactId());
        i.putExtra("photo", "" + contact.getPhotoId());
        if(!contact.getTime().equals("")){
            i.putExtra("time", "" + formatTime(contact.getTime()));
        }else
        i.putExtra("time", contact.getTime());
        activity.startActivity(i);
    }


    // converts a GMT-04:00 timestamp to GMT+05:30
    private String formatTime(String oldFormat){
        // Both patterns are yyyy-MM-dd HH:mm:ss and the zones differ by 9 h 30 min. So 10:00:00
        // becomes 19:30:00 on the same day, and 20:00:00 rolls over to 05:30:00 on the next day.
        String newFormatDate = "";
        try{
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format1.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
            Date dt1 = format1.parse(oldFormat);
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format2.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            String dt2 = format2.format(dt1);
            Log.e("our daTE", "" + dt2);
            newFormatDate = dt2;
        }catch (Exception e){
            // Input that cannot be parsed yields a fixed all-zero placeholder, which is shorter
            // than the normal output and has no seconds.
            newFormatDate = "00-00-0000 00:00";
        }
        return newFormatDate;
    }


    /**
     * Replaces the shown list and takes a fresh snapshot of it as the search base. It must run
     * before filterContacts, because allContacts is created only here. A null result throws after
     * the clear, leaving the shown list empty and the snapshot unchanged.
     */
    public void setContacts(List<ContactData> result) {
        try {
            contacts.clear();
            contacts.addAll(result);
            allContacts = new ArrayList<>();
            allContacts.addAll(contacts);


        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();

    }

    /**
     * Changes only the shown rows. allContacts keeps the set from the last setContacts, so the
     * next filter searches that older set.
     */
    public void updateContacts(List<ContactData> result) {
        try {
            contacts.clear();
            contacts.addAll(result);

        } catch (Exception e) {
            Log.d("MainContactAdapter", " data :- " + e.getMessage());
            e.printStackTrace();
        }
        notifyDataSetChanged();

    }

    public void filterContacts(String charText) {
        // Matching is a case-insensitive substring test in the default locale. A query of "An"
        // becomes "an" and keeps every name with "an" anywhere in it, and an empty query restores
        // the whole snapshot.
        charText = charText.toLowerCase(Locale.getDefault());
        contacts.clear();

        if (charText.length() == 0) {
            contacts.addAll(allContacts);
        } else {

            for (ContactData mainData : allContacts) {

                if (mainData.getName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {

                    contacts.add(mainData);
                }
            }
        }
        notifyDataSetChanged();
        // The fragment is told after the adapter refreshes, and it receives the adapter's own list
        // instance rather than a copy.
        fragment.refreshContactList(contacts);
    }
}
