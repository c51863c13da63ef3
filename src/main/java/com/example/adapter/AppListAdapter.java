/*
 * Fills a list view with app entries, each row showing an app's name and a remotely loaded icon,
 * and opening the store details page for that app's package when tapped. setApps replaces the
 * backing list in place and notifies the view, after which getCount, getItem and getView all read
 * that same list. getView reuses rows through a view holder kept in each row's tag.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.example.model.AppListResponse.AppInfo;
import com.torteren.mobilenumbertracker.calleridanddialer.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    /**
     * The adapter owns this list: setApps copies entries into it and does not keep the caller's
     * list, so later changes to that list are not seen here.
     */
    ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    LayoutInflater inflater;
    Activity activity;

    public AppListAdapter(Activity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    class AppViewHolder {

        ImageView icon;

        TextView title;

    }

    @Override
    public int getCount() {
        return apps.size();
    }

    public AppInfo getApp(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        if (convertView == null) {
            holder = new AppViewHolder();

            convertView = inflater.inflate(R.layout.list_item_app, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.title = (TextView) convertView.findViewById(R.id.tvAppName);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        try {
            holder.title.setText(apps.get(position).appName);

            Log.e("file path", "" + apps.get(position).appIcon);

            // The icon field gets "http:" in front before loading, so it is expected to hold the
            // rest of a URL after the scheme.
            Picasso
                    .with(activity)
                    .load("http:" + apps.get(position).appIcon)
                    .into(holder.icon);

            // A new listener is set on every bind, replacing the one left from the row's earlier
            // position; it reads apps at click time, so it opens whatever entry sits at that
            // position then.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String url = "https://play.google.com/store/apps/details?id=" + apps.get(position).appPackageName;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void setApps(List<AppInfo> apps) {
        // ArrayList.addAll throws on a null list after clear has already run, so the list ends
        // empty and the view is still notified.
        try {
            this.apps.clear();
            this.apps.addAll(apps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }
}
