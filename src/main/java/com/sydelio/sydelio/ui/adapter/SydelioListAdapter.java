/*
 * Lists BitmapSydelio items, one inflated row each, and tracks which row positions the user has
 * selected. Selection lives in a SparseBooleanArray keyed by position, not by item, and each
 * change to it calls notifyDataSetChanged so rows redraw; setItems and removeItem change the list
 * the adapter was built with.
 */
package com.sydelio.sydelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.model.BitmapSydelio;

import java.util.List;

public class SydelioListAdapter extends ArrayAdapter<BitmapSydelio> {

    private final Context context;
    /**
     * Holds only true entries: setSelected(false) deletes the key, so every key present is a
     * selected position.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private List<BitmapSydelio> items; // List of meshtags

    public SydelioListAdapter(Context context, List<BitmapSydelio> items) {
        super(context, R.layout.sydelio_row, items);
        this.context = context;
        this.items = items;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    public void clearSelection(){
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // A missing key reads as false, so an unselected position becomes selected and a selected
        // one is cleared.
        setSelected(position, !mSelectedItemsIds.get(position));
    }

    public void setSelected(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        }
        else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public void remove(BitmapSydelio object) {
        removeItem(object);
    }

    /**
     * Removes by equality from the list passed in at construction, which setItems refills, then
     * redraws.
     */
    public void removeItem(BitmapSydelio object) {
        items.remove(object);
        notifyDataSetChanged();
    }

    public void setItems(List<BitmapSydelio> list) {
        super.clear();
        super.addAll(list);
    }

    /**
     * Returns the live array, not a copy; clearSelection swaps in a new one, so a reference taken
     * earlier stops tracking selection.
     */
    public SparseBooleanArray getCheckedItems(){
        return mSelectedItemsIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.sydelio_row, parent, false);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.firstLine);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

        BitmapSydelio s = items.get(position);
        String title = s.getTitle();
        // The title falls back to content, then to message: an item with an empty title and
        // content "Hi" shows "Hi".
        if (title.equals("")) { title = s.getContent(); }
        if (title.equals("")) { title = s.getMessage(); }
        // Every row is freshly inflated, so the bar only ever needs showing, never hiding.
        if (s.isPurchased()) { rowView.findViewById(R.id.purchasedBar).setVisibility(View.VISIBLE); }
        txtTitle.setText(title);
        Bitmap bitmap = s.getScaledBitmap();
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        return rowView;
    }
}
