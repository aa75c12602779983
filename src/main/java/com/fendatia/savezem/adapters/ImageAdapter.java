/*
 * Supplies the config screen's gallery with sixteen style pictures, one square image view per
 * item. An item's position is its style number, and getItem returns the drawable resource id, not
 * a view or a drawable.
 */
package com.fendatia.savezem.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fendatia.rapidswitchoff.R;

/**
 * The widget styles for the config screen's gallery. Item n shows the image that the widgets
 * draw for style n.
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * Order matters because index n is style n. For example, selector4 sits at index 3, which is
     * the value the config test expects to be saved when the fourth picture is selected.
     */
    private static final int[] STYLES = {R.drawable.selector1, R.drawable.selector2,
            R.drawable.selector3, R.drawable.selector4, R.drawable.selector5,
            R.drawable.selector6, R.drawable.selector7, R.drawable.selector8,
            R.drawable.selector9, R.drawable.selector10, R.drawable.selector11,
            R.drawable.selector12, R.drawable.selector13, R.drawable.selector14,
            R.drawable.selector15, R.drawable.selector16};

    private final Context context;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return STYLES.length;
    }

    @Override
    public Object getItem(int position) {
        return STYLES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            // Converts 64 density-independent pixels to real pixels. On a screen with density 2.0
            // this gives 128, and the cast drops any fraction.
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            view = new ImageView(context);
            view.setLayoutParams(new Gallery.LayoutParams(size, size));
        }
        view.setImageResource(STYLES[position]);
        return view;
    }
}
