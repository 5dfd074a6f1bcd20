/*
 * Lists channels with a picture, an icon, a title-cased name and a result count per row. The
 * constructor title-cases every channel's name once into capitalCHName on the caller's objects.
 * getView then reads those precomputed names and maps each channel's image name and id to drawable
 * resources through AlfredUtils.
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
import com.ixlazo.alfred.data.Channel;
import com.ixlazo.alfred.utils.AlfredUtils;

/**
 * This adapter is for channel list
 */
public class ChannelListAdapter extends ArrayAdapter<Channel> {

    private Context mContext;
    private final int inflateId;
    private LayoutInflater mInflater;
    private Channel[] channels;

    public ChannelListAdapter(Context context, int textViewResourceId, Channel[] objects) {
        super(context, textViewResourceId, objects);

        this.mContext = context;
        this.inflateId = textViewResourceId;
        this.channels = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Runs once here rather than per row, so a chname changed later is not shown until a new
        // adapter is built.
        for (Channel channel : objects) {
            channel.capitalCHName = AlfredUtils.capitalizeFirstLetterOfEachWord(channel.chname);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Indexes the constructor's array directly instead of calling getItem, so position must
        // lie within that array.
        final Channel channel = channels[position];

        ViewHolder viewHolder;
        if(convertView==null){
            // The layout's root must be a RelativeLayout, or this cast throws.
            convertView = (RelativeLayout)mInflater.inflate(inflateId, null);
            viewHolder = new ViewHolder();
            viewHolder.channelName = (TextView) convertView.findViewById(R.id.list_item_name);
            viewHolder.channelPic = (ImageView) convertView.findViewById(R.id.list_item_pic);
            viewHolder.channelIcon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            viewHolder.channelNumber = (TextView) convertView.findViewById(R.id.list_item_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // A view may be absent from the given layout, so a null holder field means the layout
        // lacks that id and the step is skipped.
        if (viewHolder.channelPic != null) viewHolder.channelPic.setImageResource(getPictureId(channel.image));

        if (viewHolder.channelIcon != null) viewHolder.channelIcon.setImageResource(getIconId(channel.chid));

        if (viewHolder.channelName != null) viewHolder.channelName.setText(channel.capitalCHName);

        // Spaces pad the count on both sides, e.g. 12 becomes " 12 ".
        if (viewHolder.channelNumber != null) viewHolder.channelNumber.setText(" "+channel.numberOfResults+" ");

        return convertView;
    }

    public int getPictureId(String channelPictureName) {
        return AlfredUtils.getImageIdFromName(channelPictureName);
    }

    public int getIconId(String channelIconId) {
        return AlfredUtils.convertIntentIdToChannelIcon(channelIconId);
    }

    static class ViewHolder {
        public TextView channelName;
        public ImageView channelPic;
        public ImageView channelIcon;
        public TextView channelNumber;
    }

}
