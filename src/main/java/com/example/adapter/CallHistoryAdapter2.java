/*
 * Feeds a ListView with call-log rows. setCalls copies a list of CallLogData into the adapter's
 * own list and refreshes the view, and getView then binds each entry's phone number, time,
 * bracketed duration and call-type icon. Rows are recycled through a view holder stored as the
 * row's tag, so findViewById runs only when a row is first inflated. getCount, getItem and getCall
 * all read the same list, so a position stays valid only until the next setCalls.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.CallLogData;
import com.torteren.mobilenumbertracker.calleridanddialer.R;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryAdapter2 extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    /**
     * Kept with the builder from the constructor, but getView does not use either.
     */
    private com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator =  com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;
    private com.amulyakhare.textdrawable.TextDrawable.IBuilder drawableBuilder;
    /**
     * The adapter owns this list. setCalls copies into it rather than keeping the caller's list,
     * so later changes to that list do not reach the rows.
     */
    ArrayList<CallLogData> calls = new ArrayList<>();

    public CallHistoryAdapter2(Context context) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        drawableBuilder=com.amulyakhare.textdrawable.TextDrawable.builder().round();

    }

    @Override
    public int getCount() {
        return calls.size();
    }

    @Override
    public Object getItem(int position) {
        return getCall(position);
    }

    public CallLogData getCall(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return calls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever setCalls reorders or replaces the
        // list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CallHistoryViewHolder holder;
        if (convertView == null) {
            holder = new CallHistoryViewHolder();

            // With a null root, the layout's top-level layout parameters are dropped.
            convertView = inflater.inflate(
                    R.layout.list_item_specific_callhistory, null);

            holder.callTypeView = (ImageView) convertView.findViewById(R.id.ivCallType);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
            holder.callTimeView = (TextView) convertView.findViewById(R.id.tvcallTime);

            convertView.setTag(holder);

        } else {
            holder = (CallHistoryViewHolder) convertView.getTag();
        }
        // Exceptions are printed and the row is returned as far as it was filled; a null call type
        // gets the missed-call icon.
        try {

            holder.nameView.setText(calls.get(position).getPhoneNumber());
            holder.callTimeView.setText(calls.get(position).getTime());

            // Example: a duration of "1:05" shows as "(1:05)", and a null duration shows as
            // "(null)".
            holder.timeView.setText("(" + calls.get(position).getDuration() + ")");

            // The match is exact and case-sensitive, so "outgoing" or any other text falls through
            // to the missed-call icon.
            if("Outgoing".equals(calls.get(position).getCallType()))
                holder.callTypeView.setBackgroundResource(R.drawable.iv_outgoingcall);
            else if("Incoming".equals(calls.get(position).getCallType()))
                holder.callTypeView.setBackgroundResource(R.drawable.iv_incomingcall);
            else
                holder.callTypeView.setBackgroundResource(R.drawable.iv_misscalled);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    class CallHistoryViewHolder {
        ImageView callTypeView;
        TextView nameView, timeView,callTimeView;
    }

    /**
     * A null list makes addAll throw after clear has already run. The exception is printed and
     * notifyDataSetChanged still fires, so the list shows empty.
     */
    public void setCalls(List<CallLogData> calls){
        try {
            this.calls.clear();
            this.calls.addAll(calls);
        }catch (Exception e){
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }
}
