/*
 * Lists intents with an icon, a title-cased name and a result count per row, reusing inflated rows
 * through a tag-held ViewHolder. Unlike the channel list, the name is title-cased on every getView
 * call and is not stored back on the Intent.
 */
package com.ixlazo.alfred.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlazo.alfred.R;
import com.ixlazo.alfred.data.Intent;
import com.ixlazo.alfred.utils.AlfredUtils;

import java.util.List;

public class IntentListAdapter extends ArrayAdapter<Intent> {

    private Context mContext;
    private final int inflateId;
    private LayoutInflater mInflater;

    public IntentListAdapter(Context context, int textViewResourceId, List<Intent> objects) {
        super(context, textViewResourceId, objects);

        this.mContext = context;
        this.inflateId = textViewResourceId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Intent intent = getItem(position);

        ViewHolder viewHolder;
        if(convertView==null){
            // The layout root must be a RelativeLayout, or this cast throws a ClassCastException.
            convertView = (RelativeLayout)mInflater.inflate(inflateId, null);
            viewHolder = new ViewHolder();
            viewHolder.intentName = (TextView) convertView.findViewById(R.id.list_item_name);
            viewHolder.intentIcon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            viewHolder.intentNumber = (TextView) convertView.findViewById(R.id.list_item_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // The intent id picks the icon through the channel-icon mapping in AlfredUtils; a null
        // holder field means the layout lacks that view.
        if (viewHolder.intentIcon != null) viewHolder.intentIcon.setImageResource(getIconId(intent.id));

        if (viewHolder.intentName != null) viewHolder.intentName.setText(AlfredUtils.capitalizeFirstLetterOfEachWord(intent.name));

        // Padded with a space on each side, e.g. 3 shows as " 3 ".
        if (viewHolder.intentNumber != null) viewHolder.intentNumber.setText(" "+intent.numberOfResults+" ");

        return convertView;
    }

    /**
     * Maps a picture name to a drawable id through AlfredUtils, the same lookup the channel list
     * uses for its pictures.
     */
    public int getPictureId(String channelPictureName) {
        return AlfredUtils.getImageIdFromName(channelPictureName);
    }

    public int getIconId(String channelIconId) {
        return AlfredUtils.convertIntentIdToChannelIcon(channelIconId);
    }

    static class ViewHolder {
        public TextView intentName;
        public ImageView intentIcon;
        public TextView intentNumber;
    }

}
