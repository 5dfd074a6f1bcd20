package com.ixlazo.alfred.activity.adapter;

import java.util.ArrayList;
import java.util.List;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * One list made of pieces in the order they were added: single views, such as section headers,
 * which can't be clicked, and adapters, whose rows and changes show through.
 */
public class MergeAdapter extends BaseAdapter {

    private final List<Object> pieces = new ArrayList<Object>();

    private final DataSetObserver pieceObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(View view) {
        pieces.add(view);
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(pieceObserver);
    }

    /**
     * Removes the row at this position of the whole list from the adapter that holds it.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void remove(int position) {
        int[] local = new int[1];
        ArrayAdapter adapter = (ArrayAdapter) pieceAt(position, local);
        adapter.remove(adapter.getItem(local[0]));
    }

    /**
     * Unchecks every item of the ItemListAdapters in this list.
     */
    public void clearChecks() {
        for (Object piece : pieces) {
            if (piece instanceof ItemListAdapter) {
                ((ItemListAdapter) piece).clearChecks();
            }
        }
    }

    /**
     * The view or adapter that holds this position of the whole list; local[0] gets the position
     * inside it.
     */
    private Object pieceAt(int position, int[] local) {
        for (Object piece : pieces) {
            int size = piece instanceof View ? 1 : ((ListAdapter) piece).getCount();
            if (position < size) {
                local[0] = position;
                return piece;
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : pieces) {
            count += piece instanceof View ? 1 : ((ListAdapter) piece).getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] local = new int[1];
        Object piece = pieceAt(position, local);
        return piece instanceof View ? piece : ((ListAdapter) piece).getItem(local[0]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = new int[1];
        Object piece = pieceAt(position, local);
        return piece instanceof View ? (View) piece : ((ListAdapter) piece).getView(local[0], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) {
                count += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return Math.max(count, 1);
    }

    /**
     * Added views are never recycled; an adapter's types follow those of the adapters before it.
     */
    @Override
    public int getItemViewType(int position) {
        int[] local = new int[1];
        Object found = pieceAt(position, local);
        if (found instanceof View) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        int offset = 0;
        for (Object piece : pieces) {
            if (piece == found) {
                break;
            }
            if (piece instanceof ListAdapter) {
                offset += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        int type = ((ListAdapter) found).getItemViewType(local[0]);
        return type < 0 ? type : offset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = new int[1];
        Object piece = pieceAt(position, local);
        return piece instanceof ListAdapter && ((ListAdapter) piece).isEnabled(local[0]);
    }
}
