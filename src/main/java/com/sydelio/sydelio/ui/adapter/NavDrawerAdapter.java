/*
 * Builds navigation drawer rows from a list of integers, each used as an index into two resource
 * arrays, one of icons and one of titles. The constructor resolves every icon and title up front
 * into two lists in item order, and getView reads both by row position, inflating a new row each
 * time.
 */
package com.sydelio.sydelio.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelio.sydelio.R;

import java.util.ArrayList;
import java.util.List;

public class NavDrawerAdapter extends ArrayAdapter<Integer> {

    private final Context context;
    /**
     * Filled once in the constructor, so later changes to the item list are not reflected in icons
     * or titles.
     */
    private final ArrayList<Drawable> icons = new ArrayList<Drawable>();
    private final ArrayList<String> titles = new ArrayList<String>();
    private final List<Integer> items;

    public NavDrawerAdapter(Context context, List<Integer> items) {
        super(context, R.layout.navdrawer_item, items);
        this.context = context;
        this.items = items;
        TypedArray drawerIcons = context.getResources().obtainTypedArray(R.array.navdrawer_icons);
        String[] drawerTitles = context.getResources().getStringArray(R.array.navdrawer_titles);
        // Example: items [2, 0] give row 0 the icon and title at index 2 and row 1 those at index
        // 0; an item at or past the length of the titles array throws.
        for (int i = 0; i < items.size(); i++) {
            icons.add(drawerIcons.getDrawable(items.get(i)));
            titles.add(drawerTitles[items.get(i)]);
        }
        // Released after the loop, once every drawable has been read out.
        drawerIcons.recycle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.navdrawer_item, parent, false);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.title);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

        Drawable icon = icons.get(position);
        imageView.setImageDrawable(icon);

        String title = titles.get(position);
        txtTitle.setText(title);
        return rowView;
    }
}
