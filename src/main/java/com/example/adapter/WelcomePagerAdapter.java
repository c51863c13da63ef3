/*
 * Supplies the welcome ViewPager with one page per entry in imageResIds, each an inflated layout
 * showing that drawable. instantiateItem adds the page view to the container and returns the view
 * itself as the page key. That is why isViewFromObject compares by identity and destroyItem
 * removes the key as a view.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torteren.mobilenumbertracker.calleridanddialer.R;

public class WelcomePagerAdapter extends PagerAdapter {

    int[] imageResIds = {R.drawable.iv_welcome_one,
            R.drawable.iv_welcome_two, R.drawable.iv_welcome_three,
            R.drawable.iv_welcome_four};
    Context context;
    LayoutInflater inflater;

    public WelcomePagerAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageResIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false, so the container's layout params apply while the view is added by
        // hand a few lines below.
        View itemView = inflater.inflate(R.layout.list_item_welcome_sliding,
                container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.ivPhoto);
        imageView.setImageResource(imageResIds[position]);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
