/*
 * Gives the flashlight mode wheel a practically endless run of pages that repeats twelve labels.
 * position % 12 gives 0 for the permanent mode, 11 for SOS with the short_line_red drawable, and
 * the number itself for 1 to 10. Each page's view is tagged with its position so the fragment can
 * find the centred item with findViewWithTag.
 */
package com.quavidor.callalert.flashlight.Fragments;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.callalert.flashlight.R;

public class SelectionWheelAdapter extends PagerAdapter
{

    private Context context;
    private LayoutInflater inflater;

    public SelectionWheelAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view as the page key, so each page is its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.selection_wheel_item, container, false);
        itemView.setTag(position);
        TextView itemText = itemView.findViewById(R.id.selection_wheel_item_text);
        int relativePosition = position % 12;
        if (relativePosition == 0) {
            itemText.setText(R.string.permanent_mode);
        } else if (relativePosition == 11) {
            itemText.setText(R.string.sos_mode);
            ImageView imageView = itemView.findViewById(R.id.selection_wheel_item_drawable);
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.short_line_red));
        } else {
            itemText.setText(Integer.toString(relativePosition));
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages let the wheel scroll practically without end in both directions,
        // because it starts near the middle.
        return Integer.MAX_VALUE;
    }
}
