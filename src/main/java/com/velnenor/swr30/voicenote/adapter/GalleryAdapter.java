package com.velnenor.swr30.voicenote.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.model.UsageTipsItem;

import java.util.List;

/**
 * Gives one usage-tips gallery page per {@link UsageTipsItem}: its picture, title and description.
 * The list is read, not copied, so items added to it later show up too.
 */
public class GalleryAdapter extends BaseAdapter {

    private final List<UsageTipsItem> mItems;

    /**
     * Creates the adapter over the given tips.
     *
     * @param items the tips, one page each.
     */
    public GalleryAdapter(List<UsageTipsItem> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public UsageTipsItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.eugene_preferences_listitem, parent, false);
        }
        UsageTipsItem item = getItem(position);
        ((ImageView)view.findViewById(R.id.preference_icon_info)).setImageResource(item
                .getDrawableId());
        ((TextView)view.findViewById(R.id.preference_title_info)).setText(item.getTitleText());
        ((TextView)view.findViewById(R.id.preference_description_info)).setText(item
                .getDescriptionText());
        return view;
    }
}
