/*
 * Shows location groups in a ListView, one row per state with a letter avatar and the number of
 * contacts in that group. setLocations replaces the rows, and getView binds them through a reused
 * holder. A click on a row whose group has at least one contact opens ContactListActivity,
 * carrying the state name and that group's contacts.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.LocationData;
import com.torteren.mobilenumbertracker.calleridanddialer.ContactListActivity;
import com.torteren.mobilenumbertracker.calleridanddialer.R;

import java.util.ArrayList;
import java.util.List;

public class LocationGroupAdapter extends BaseAdapter {

    /**
     * Shown rows. setLocations replaces them wholesale, and both getView and the click handlers
     * index into this list.
     */
    ArrayList<LocationData> locations = new ArrayList<>();
    int lastPosition = 0;
    private com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator = com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;
    LayoutInflater inflater;
    Context context;
    /**
     * Round text-drawable builder, made once and reused for each state's letter avatar.
     */
    private com.amulyakhare.textdrawable.TextDrawable.IBuilder drawableBuilder;

    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    public LocationGroupAdapter(Context context) {
        super();
        // The context is used both to inflate rows and to start ContactListActivity when a row is
        // clicked.
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        drawableBuilder = com.amulyakhare.textdrawable.TextDrawable.builder().round();
    }


    @Override
    public int getCount() {
        return locations.size();
    }

    public LocationData getLocation(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class LocationGroupViewHolder {
        ImageView textDrawable;
        TextView nameText;
        TextView countText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        LocationGroupViewHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are looked up once. Otherwise the holder comes back from the tag.
        if (convertView == null) {
            holder = new LocationGroupViewHolder();
            convertView = inflater.inflate(R.layout.list_item_location,
                    null);

            holder.textDrawable = (ImageView) convertView.findViewById(R.id.ivTextDrawable);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.countText = (TextView) convertView.findViewById(R.id.tvCount);
            convertView.setTag(holder);

        } else {
            holder = (LocationGroupViewHolder) convertView.getTag();
        }
        try {
                // An empty state name gets "#" in place of its first letter.
                com.amulyakhare.textdrawable.TextDrawable textDrawable = drawableBuilder.build(locations.get(position).getState().equals("") ? "#" : String.valueOf(locations.get(position).getState().toUpperCase().charAt(0)),colorGenerator.getColor(locations.get(position)));
                holder.textDrawable.setImageDrawable(textDrawable);
                holder.nameText.setText(locations.get(position).getState());
                // The count is the size of the group's contact list, shown as text. A group with
                // zero contacts still gets a row.
                holder.countText.setText(""+locations.get(position).getContactDatas().size());
                // Set on every bind, so a recycled row clicks through to the state now at its
                // position. The list is read again at click time.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A group with no contacts ignores the click.
                        if(locations.get(position).getContactDatas().size()>0){
                            Intent intent = new Intent(context, ContactListActivity.class);
                            intent.putExtra("state",locations.get(position).getState());
                            intent.putExtra("data", locations.get(position).getContactDatas());
                            context.startActivity(intent);
                        }
                    }
                });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * A null result throws after the clear, is printed, and leaves the list empty before the
     * refresh.
     */
    public void setLocations(List<LocationData> result) {
        try {
            locations.clear();
            locations.addAll(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();

    }

}
