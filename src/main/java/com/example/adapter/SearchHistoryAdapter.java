/*
 * Lists past search strings in a RecyclerView; tapping one copies it into the SearchActivity's
 * search field and runs a search for it. The constructor casts the context to SearchActivity, so
 * any other context throws ClassCastException there.
 */
package com.example.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.mobilenumbertracker.calleridanddialer.R;
import com.torteren.mobilenumbertracker.calleridanddialer.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchViewHolder>{
	private List<String> items;
    private ArrayList<String> filteredItems;
    private final Context context;
    private final SearchActivity searchActivity;

	public SearchHistoryAdapter(List<String> items,Context context) {
		// Held by reference, so the row count and text follow the caller's list once the adapter
		// is told to refresh.
		this.items = items;
        filteredItems = new ArrayList<>();
        filteredItems.addAll(items);
        this.context = context;
        searchActivity = (SearchActivity)context;
	}

	@Override
	public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.search_history_item, viewGroup, false);
		SearchViewHolder holder = new SearchViewHolder(v);
		return holder;
	}

	@Override
	public void onBindViewHolder(SearchViewHolder holder, final int i) {
		// The click handler uses the text captured here. A recycled view gets a new handler on its
		// next bind.
		final String item = items.get(i);
		holder.textView.setText(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is filled before searching, so the screen shows the term that is being
                // searched.
                searchActivity.search_edit.setText(item);
                searchActivity.searchNumber(item);
            }
        });
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class SearchViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        public LinearLayout itemLayout;

		public SearchViewHolder(View itemView) {
			super(itemView);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.mainItemLayout);
			textView = (TextView)itemView.findViewById(R.id.txtView);
		}
	}
   
}
