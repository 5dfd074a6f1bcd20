/*
 * Shows selectable items, each row a name, an optional location line and a check image drawn from
 * the item's selected flag. getView redraws the check from that flag on every bind. The holder's
 * enable and disable methods change only the image, and clearChecks changes only the flags, so
 * callers must keep the two in step.
 */
package com.ixlazo.alfred.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.data.Item;

import java.util.Arrays;
import java.util.List;

/**
 * This adapter is meant for Item list
 */
public class ItemListAdapter extends ArrayAdapter<Item> {

    private int idToInflate;
    private LayoutInflater mInflater;
    private AlfredApp mAppState;

    public ItemListAdapter(Context context, int textViewResourceId, List<Item> objects) {
        super(context, textViewResourceId, objects);

        mAppState = (AlfredApp) context.getApplicationContext();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        idToInflate = textViewResourceId;
    }

    public ItemListAdapter(Context context, int textViewResourceId, Item[] objects) {
        // Arrays.asList gives a fixed-size list backed by the array, so an adapter built this way
        // cannot add or remove items.
        this(context, textViewResourceId, Arrays.asList(objects));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);

        ViewHolder viewHolder;
        if(convertView==null){
            convertView = mInflater.inflate(idToInflate, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.loc = (TextView) convertView.findViewById(R.id.item_loc);
            viewHolder.checked = (ImageView) convertView.findViewById(R.id.item_checked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder.name != null) {
            viewHolder.name.setText(item.name);
        }

        // A null loc is shown as empty text, so a recycled row does not keep the previous item's
        // location.
        if (viewHolder.loc != null) viewHolder.loc.setText(item.loc != null ? item.loc : "");

        if (viewHolder.checked != null) {
            if(item.selected) {
                viewHolder.checked.setImageResource(R.drawable.check_pressed);
            } else {
                viewHolder.checked.setImageResource(R.drawable.check);
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView name;
        TextView loc;
        ImageView checked;
        /**
         * Changes only the image, not the item's selected flag, so the next getView for this row
         * redraws it from the flag.
         */
        public void enableCheck() {
            if (checked != null) checked.setImageResource(R.drawable.check_pressed);
        }
        public void disableCheck() {
            if (checked != null) checked.setImageResource(R.drawable.check);
        }
    }

    /**
     * Only clears the flags and does not notify the adapter, so rows already on screen keep their
     * checked image until they are redrawn.
     */
    public void clearChecks() {
        for (int i = 0; i < getCount(); i++) {
            getItem(i).selected = false;
        }
    }
}
