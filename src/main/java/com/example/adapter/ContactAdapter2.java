/*
 * Binds ContactData entries to contact rows in a ListView. setContacts copies the given list into
 * the adapter and refreshes the view, and getView fills each recycled row from the entry at its
 * position. A row shows either a Picasso-loaded photo or a round coloured letter image, and the
 * SIM-name label is hidden when there is no SIM name. Views are cached in a ContactViewHolder kept
 * as the row's tag, so lookups happen once per inflated row. Each branch sets both the visibility
 * and the content it governs, because a recycled row still carries the previous contact's state.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.example.model.ContactData;
import com.torteren.mobilenumbertracker.calleridanddialer.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter2  extends BaseAdapter {
    /**
     * Gives drawableBuilder.build each row's colour for the letter image shown when a contact has
     * no photo.
     */
    private com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator =  com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;
    LayoutInflater inflater;
    Activity context;
    String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "July", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private com.amulyakhare.textdrawable.TextDrawable.IBuilder drawableBuilder;
    /**
     * The adapter's own copy of the contacts; getCount, getContact and getView all index into it.
     */
    ArrayList<ContactData> contacts = new ArrayList<>();
    public ContactAdapter2(Activity context){
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Built once per adapter so every row reuses the same builder.
        drawableBuilder = com.amulyakhare.textdrawable.TextDrawable.builder().round();
    }

    @Override
    public int getCount() { return contacts.size(); }

    @Override
    public Object getItem(int position) { return getContact(position); }

    @Override
    public long getItemId(int position) { return position; }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
     */
    public ContactData getContact(int position) { return contacts.get(position); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = inflater.inflate( R.layout.list_item_contact, null);
            holder.textDrawableView = (ImageView) convertView.findViewById(R.id.ivTextDrawable);
            holder.profileView = (ImageView) convertView.findViewById(R.id.ivProfile);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.locationView = (TextView) convertView.findViewById(R.id.tvLocation);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
            holder.simNameView = (TextView) convertView.findViewById(R.id.tvSimName);
            holder.locationLayout = (LinearLayout) convertView.findViewById(R.id.lout_location);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // A null location, time or country and an empty name no longer stop the binding; any other
        // failure is printed and the row is returned half-filled.
        try {
            holder.nameView.setText(contacts.get(position).getName());
            // Both null and empty hide the label. Example: a SIM name of "SIM 1" shows the label
            // with that text.
            if(contacts.get(position).getSimName() != null && !contacts.get(position).getSimName().equals("")){
                holder.simNameView.setVisibility(View.VISIBLE);
                holder.simNameView.setText(contacts.get(position).getSimName());
            }else
                holder.simNameView.setVisibility(View.GONE);

            // There are no braces, so the inner if/else belongs to the empty-location case and the
            // final else to a non-empty location. Example: with no location, state "Texas" and
            // country "USA" give "Texas,USA"; a country of "Not Determine" shows just that text.
            if(contacts.get(position).getLocation() == null || contacts.get(position).getLocation().equals(""))
                if("Not Determine".equals(contacts.get(position).getCountry()))
                    holder.locationView.setText(contacts.get(position).getCountry());
                else
                    holder.locationView.setText(contacts.get(position).getState() + "," +contacts.get(position).getCountry());
            else
                holder.locationView.setText(contacts.get(position).getLocation());

            // The empty-string branch clears text left over from the contact this recycled row
            // showed before.
            if(contacts.get(position).getTime() != null && !contacts.get(position).getTime().equals(""))
                holder.timeView.setText(contacts.get(position).getTime());
            else
                holder.timeView.setText("");

            if(contacts.get(position).getPhotoId() != null && !contacts.get(position).getPhotoId().equals("")){
                holder.textDrawableView.setVisibility(View.GONE);
                holder.profileView.setVisibility(View.VISIBLE);
                // The photo id string is handed to Picasso as the image location. Loading into the
                // same ImageView again replaces any request still pending for it.
                Picasso.with(context)
                        .load(contacts.get(position).getPhotoId())
                        .into(holder.profileView);
            }else {
                holder.profileView.setVisibility(View.GONE);
                holder.textDrawableView.setVisibility(View.VISIBLE);

                // The letter is the first character of the upper-cased name, or "#" for an empty
                // name.
                com.amulyakhare.textdrawable.TextDrawable drawable = drawableBuilder.build(contacts.get(position).getName().equals("") ? "#" : String.valueOf(contacts.get(position).getName().toUpperCase().charAt(0)), colorGenerator.getColor(contacts.get(position)));
                holder.textDrawableView.setImageDrawable(drawable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ContactViewHolder {
        ImageView textDrawableView,profileView;
        TextView nameView, locationView, timeView,simNameView;
        LinearLayout locationLayout;
    }

    /**
     * A null list throws inside addAll after clear has run. The exception is printed, the list
     * stays empty and notifyDataSetChanged still runs.
     */
    public void setContacts(List<ContactData> contacts){
        try {
            this.contacts.clear();
            this.contacts.addAll(contacts);
        }catch (Exception e){
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }
}
