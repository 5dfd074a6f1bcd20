/*
 * Base adapter for suggestion rows: getView binds text and subtext, then hands the row to the
 * subclass's extraWork. Items without text are dropped by add, and addAll routes through add so
 * bulk inserts keep that rule. Filtering uses one TimedSuggestionFilter, built on first request
 * from the app's last known location, the type and the optional animated image view.
 */
package com.ixlazo.alfred.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.adapter.filter.TimedSuggestionFilter;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.data.Suggestion;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SuggestionListAdapter extends ArrayAdapter<Suggestion> {

    private AlfredApp mAppState;
    private Context mContext;
    private int idToInflate;
    private LayoutInflater mInflater;
    private AnimatedAlfredImageView alfred;
    /**
     * The NEAR default is replaced by the type argument in every constructor.
     */
    public Suggestion.TYPE type = Suggestion.TYPE.NEAR ;
    private TimedSuggestionFilter filter;

    public SuggestionListAdapter(Context context, int textViewResourceId, List<Suggestion> objects, Suggestion.TYPE type, AnimatedAlfredImageView alfred) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        this.mAppState = (AlfredApp) this.mContext.getApplicationContext();
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.idToInflate = textViewResourceId;
        this.type = type;
        this.alfred = alfred;
    }

    public SuggestionListAdapter(Context context, int textViewResourceId, List<Suggestion> objects, Suggestion.TYPE type) {
        this(context, textViewResourceId, objects, type, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Suggestion suggestion = getItem(position);

        final ViewHolder viewHolder;
        if(convertView==null){
            convertView = mInflater.inflate(idToInflate, null);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.suggestions_text);
            viewHolder.subtext = (TextView) convertView.findViewById(R.id.suggestions_subtext);
            // Starts empty for each new row; subclasses can keep extra views here and find them
            // again when the row is reused.
            viewHolder.extras = new HashMap<String, View>();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder.text != null) {
            viewHolder.text.setText(suggestion.text);
        }

        // Null subtext becomes empty text, so a recycled row does not keep the previous
        // suggestion's subtext.
        if (viewHolder.subtext != null) viewHolder.subtext.setText(suggestion.subtext != null ? suggestion.subtext : "");

        extraWork(convertView, viewHolder, suggestion);

        return convertView;
    }

    public abstract void extraWork(View convertView, ViewHolder viewHolder, Suggestion suggestion);

    @Override
    public TimedSuggestionFilter getFilter() {
        if (filter == null) {
            // Built once, with the location and type as they are at the first call, so a later
            // change to type is not seen by this filter.
            filter = new TimedSuggestionFilter(this, mAppState.getLastKnownLocation(), type, alfred);
        }
        return filter;
    }

    public boolean contains(Suggestion s) {
        int position = getPosition(s);
        // getPosition returns -1 when no equal item is in the list, so any index from 0 up means
        // present.
        return position >= 0;
    }

    @Override
    public void addAll(Collection<? extends Suggestion> collection) {
        for (Suggestion suggestion : collection) {
            add(suggestion);
        }
    }

    @Override
    public void add(Suggestion object) {
        // Null or empty text is skipped, e.g. "" is dropped while "Cafe" is added; a null object
        // throws on reading its text.
        if (object.text != null && object.text.length() > 0)
            super.add(object);
    }

    public static class ViewHolder {
        public TextView text;
        public TextView subtext;
        public Map<String, View> extras;
    }

}
