/*
 * Feeds a list view with one row per AppStruct from the list it is given, showing the app's icon,
 * its title and a check box set from isLocked. A row passed back for reuse is filled in again on
 * every call, all three fields, so a reused row never keeps the previous app's state.
 */
package com.fendatia.savezem.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendatia.rapidswitchoff.R;
import com.fendatia.savezem.models.AppStruct;

import java.util.ArrayList;

/**
 * Rows of the closing-apps exception list: the app's icon, its title and a check mark for an
 * app that is kept open.
 */
public class AppsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held by reference, so a change the caller makes to these objects, such as flipping isLocked,
     * shows up the next time the rows are drawn.
     */
    private final ArrayList<AppStruct> apps;

    public AppsAdapter(Context context, ArrayList<AppStruct> apps) {
        this.inflater = LayoutInflater.from(context);
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an app only while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_app, parent, false);
        }
        AppStruct app = apps.get(position);
        ((ImageView) view.findViewById(R.id.img_icon)).setImageDrawable(app.icon);
        ((TextView) view.findViewById(R.id.tv_title)).setText(app.title);
        ((CheckBox) view.findViewById(R.id.cb_locked)).setChecked(app.isLocked);
        return view;
    }
}
