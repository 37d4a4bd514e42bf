package com.velnenor.swr30.voicenote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.model.ListItem;

import java.util.ArrayList;

/**
 * Shows the failed uploads as rows of a check box and a file name; the check box and the item
 * keep the same selection.
 */
public class CustomAdapter extends ArrayAdapter<ListItem> {

    /**
     * @param items   the rows, kept by reference
     * @param context the context that inflates the rows
     */
    public CustomAdapter(ArrayList<ListItem> items, Context context) {
        super(context, R.layout.record_item, items);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.record_item, parent, false);
        }
        final ListItem item = getItem(position);
        ((TextView) row.findViewById(R.id.txt_filename)).setText(item.getName());
        final CheckBox checkBox = (CheckBox) row.findViewById(R.id.ckb_selected);
        checkBox.setChecked(item.isSelected());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelected(checkBox.isChecked());
            }
        });
        return row;
    }
}
