/*
 * Feeds a ListView of contact rows from a list passed to setContacts, without any filtering.
 * getView binds each row through a reused holder, showing name, SIM name, location text, time and
 * either a photo or a letter avatar. It then attaches a touch listener that drags side panels,
 * hands long swipes to AppPrefs2, and opens UserDetailActivity on a quick tap. The contact type
 * given to the constructor travels to that screen as an extra when it is non-empty, and the
 * contact's time is converted between two fixed zones before it is sent.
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
import com.example.model.ContactData;
import com.example.util.AppPrefs2;
import com.torteren.mobilenumbertracker.calleridanddialer.R;
import com.torteren.mobilenumbertracker.calleridanddialer.UserDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LocationContactAdapter extends BaseAdapter {

    /**
     * Rows currently shown. setContacts replaces them, and getView, getContact and getCount all
     * index into this list.
     */
    ArrayList<ContactData> contacts = new ArrayList<>();
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov",
            "Dec"};
    int lastPosition = 0;
    private String contactType = "";
    /**
     * Picks each letter avatar's background colour from the Material palette, keyed on the contact
     * object passed in getView.
     */
    private com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator = com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;
    LayoutInflater inflater;
    Activity activity;
    /**
     * Round text-drawable builder, made once in the constructor and reused for every letter
     * avatar.
     */
    private com.amulyakhare.textdrawable.TextDrawable.IBuilder drawableBuilder;

    @Override
    public Object getItem(int position) {
        // Delegates to getContact, so the position must be a valid index into the shown list.
        return getContact(position);
    }

    public LocationContactAdapter(Activity activity,String contactType) {
        super();
        // The inflater builds rows, and the activity is kept for Picasso, the swipe handlers and
        // starting the detail screen.
        this.inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        // Kept for callUserDetails, which passes it on only when it is non-empty.
        this.contactType = contactType;
        drawableBuilder = com.amulyakhare.textdrawable.TextDrawable.builder().round();
    }


    @Override
    public int getCount() {
        return contacts.size();
    }

    /**
     * The position must lie in 0 to getCount()-1; any other value throws
     * IndexOutOfBoundsException.
     */
    public ContactData getContact(int position) {

        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it names a slot rather than a particular contact.
        return position;
    }

    /**
     * Caches a row's child views on its tag, so a recycled row skips the findViewById lookups.
     */
    class LocationContactViewHolder {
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
        LocationContactViewHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are looked up once. Otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            holder = new LocationContactViewHolder();
            convertView = inflater.inflate(R.layout.list_item_location_contact,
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
            holder = (LocationContactViewHolder) convertView.getTag();
        }
        // Any exception while binding is printed, and the row is returned with only the fields set
        // before the failure updated.
        try {
                holder.nameText.setText(contacts.get(position).getName());
                // A null or empty SIM name hides the label.
                if(contacts.get(position).getSimName()==null || contacts.get(position).getSimName().equals("")){
                    holder.simNameText.setVisibility(View.GONE);
                }else{
                    holder.simNameText.setVisibility(View.VISIBLE);
                    holder.simNameText.setText(contacts.get(position).getSimName());
                }

            try {
                // A non-empty location is shown as it is; otherwise state and country are shown.
                if(contacts.get(position).getLocation()!=null && !contacts.get(position).getLocation().equals("")){
                    holder.locationText.setText(contacts.get(position).getLocation());
                }else{

                    // A country of "Not Determine" is shown alone; otherwise state and country are
                    // joined by a comma, so state X and country Y give "X,Y".
                    if(contacts.get(position).getCountry().equals("Not Determine")){
                        holder.locationText.setText(contacts.get(position).getCountry());
                    }else{
                        holder.locationText.setText(contacts.get(position).getState()+","+contacts.get(position).getCountry());
                    }
                }

            }catch (Exception e){
                // Reached when reading the location throws. It retries the country and state
                // fallback, and if that throws as well, the outer catch ends the binding.
                Log.d("locationAdapter",">>>>>>>>>>location>>>>>>>>>>>>>");
                if(contacts.get(position).getCountry().equals("Not Determine")){
                    holder.locationText.setText(contacts.get(position).getCountry());
                }else{
                    holder.locationText.setText(contacts.get(position).getState()+","+contacts.get(position).getCountry());
                }
            }
            // The time is shown as stored. Only the detail screen gets it shifted through
            // formatTime.
            if(!contacts.get(position).getTime().equals("")){
                holder.timeText.setText(contacts.get(position).getTime());
            }else{
                holder.timeText.setText("");
            }
            Log.e("photoid",""+ contacts.get(position).getPhotoId());
            // A non-empty photo id loads that image into the profile view; otherwise the first
            // letter of the name, upper-cased, is drawn as the avatar, or "#" for an empty name.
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
     * only these margins. Any rules and sizes from the layout file are dropped from that view.
     */
    public void setMargins (View v, int l, int t, int r, int b) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(l, t, r, b);
        v.setLayoutParams(p);
    }

    /**
     * The padding is captured at bind time so that release can restore the row exactly. Each row's
     * listener keeps its own drag state.
     */
    private void setupSwipe(LocationContactViewHolder holder,final ContactData contactData){
        final LocationContactViewHolder mainHolder = holder;
        final RelativeLayout centerLayout = mainHolder.centerLayout;
        final RelativeLayout callLayout = mainHolder.callLayout;
        final RelativeLayout msgLayout = mainHolder.msgLayout;
        final int pad_bottom = centerLayout.getPaddingBottom();
        final int pad_top = centerLayout.getPaddingTop();
        final int pad_left = centerLayout.getPaddingLeft();
        final int pad_right = centerLayout.getPaddingRight();


        centerLayout.setOnTouchListener(new View.OnTouchListener() {
            public long downTime;
            // deltaX is the horizontal distance from the down point. Only move events set it, and
            // the release branch reads it.
            private int deltaX = 0;
            private int downX = 0;
            private int currentX = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // A down event records the start x and the start time that the swipe distance and
                // the tap test both measure from.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deltaX = 0;
                    downX = (int) event.getRawX();
                    currentX = (int) event.getRawX();
                    downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // a long swipe to the right or to the left triggers the matching action
                    if (deltaX > 180) {
                        // deltaX is the last move value, not the release point. A down at x=50 and
                        // a last move at x=240 give 190, which is over 180, so the right-swipe
                        // handler runs for this phone number.
                        AppPrefs2.handleRightSwipe(activity, contactData.getPhoneNumber());
                    }

                    if (deltaX < -180) {
                        // A left drag past 180, for example deltaX of -190, goes to the left-swipe
                        // handler. The two thresholds cannot both be met.
                        AppPrefs2.handleLeftSwipe(activity, contactData.getPhoneNumber());
                    }
                    // A release within 20 px of the down point is a tap, not a swipe.
                    boolean tap = Math.abs((int) event.getRawX() - downX) <= 20;
                    // The reset comes after the tap test because that test still reads downX.
                    deltaX = 0;
                    downX = 0;
                    currentX = 0;

                    if (mainHolder != null) {
                        // Returns the row to rest: the padding captured in setupSwipe, zero-width
                        // call and message panels, and cleared margins.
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
                        // A tap needs an up event (never a cancel), at most 20 px of travel, and
                        // under 250 ms since the down event. For example, 10 px in 200 ms opens
                        // the details, but 30 px does not.
                        callUserDetails(contactData);
                    }

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The row follows the finger only while |deltaX| is from 21 to 160. From 161
                    // to 180 it stays as last drawn and release triggers nothing; beyond 180,
                    // release fires the swipe action.
                    currentX = (int) event.getRawX();
                    deltaX = currentX - downX;
                    if (deltaX == 0) {
                    } else if (deltaX > 160 || deltaX < -160) {
                    } else {
                        if (deltaX > 20) {
                            // Dragging right by 100 px sets left padding to 100, widens the call
                            // panel to 100 at the row's height, and sets the row's right margin to
                            // -100.
                            view.setPadding(deltaX, pad_top, pad_right,
                                    pad_bottom);
                            callLayout.getLayoutParams().width = deltaX;
                            callLayout.getLayoutParams().height = centerLayout.getHeight();
                            setMargins(centerLayout, 0, 0, -deltaX, 0);
                        }

                        if (deltaX < -20) {
                            // Dragging left by 100 px (deltaX -100) sets left padding to -100,
                            // makes the message panel 100 wide at the row's height, and sets the
                            // right margin to 100.
                            view.setPadding(deltaX, pad_top, pad_right,
                                    pad_bottom);
                            msgLayout.getLayoutParams().width = -deltaX;
                            msgLayout.getLayoutParams().height = centerLayout.getHeight();
                            setMargins(centerLayout, 0, 0, -deltaX, 0);
                        }
                    }
                }
                // Consuming every event keeps the whole gesture on this listener, which is why
                // taps are recognised here rather than by a click listener.
                return true;
            }
        });
    }

    private void callUserDetails(ContactData contact){

        Intent i = new Intent(activity, UserDetailActivity.class);
        // An empty type adds no ContactType extra at all, rather than an empty one.
        if(!contactType.equalsIgnoreCase("")){
            i.putExtra("ContactType", contactType);
        }
        // Most extras go through string concatenation, so a null field arrives as the text "null".
        // lat, code and longi keep their own types.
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
        // Both patterns are yyyy-MM-dd HH:mm:ss and the zones differ by 9 h 30 min. So 08:15:00
        // becomes 17:45:00 on the same day, and 22:00:00 becomes 07:30:00 on the next day.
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
            // than the normal output.
            newFormatDate = "00-00-0000 00:00";
        }
        return newFormatDate;
    }


    /**
     * Replaces the shown rows with result's elements. A null result throws after the clear, is
     * printed, and leaves the list empty before the refresh.
     */
    public void setContacts(List<ContactData> result) {
        try {
            contacts.clear();
            contacts.addAll(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();

    }

}
