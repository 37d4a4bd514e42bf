/*
 * Builds a two-page tips carousel inside a preference screen and keeps a page indicator in step
 * with it. The constructor fills the tip list, then looks up the gallery and indicator views,
 * attaches the adapter and registers itself as the selection listener, so every selected position
 * is forwarded to the indicator. The views must already be in the activity's layout when it is
 * constructed.
 */
package com.velnenor.swr30.voicenote.model;

import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AdapterView;

import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.adapter.GalleryAdapter;
import com.velnenor.swr30.voicenote.view.CustomIndicator;
import com.velnenor.swr30.voicenote.view.EndlessGallery;

import java.util.ArrayList;
import java.util.List;

public class GalleryModel implements AdapterView.OnItemSelectedListener {

    private EndlessGallery mEndlessGallery;

    private GalleryAdapter mBaseAdapter;

    private List<UsageTipsItem> mUsageTipsItems;

    private CustomIndicator mCustomIndicator;

    private PreferenceActivity mPreferenceActivity;

    public GalleryModel(PreferenceActivity preferenceActivity) {
        mPreferenceActivity = preferenceActivity;
        mUsageTipsItems = new ArrayList<>();
        // The adapter gets the list before any items are added; fillUsageTipsItems runs before the
        // adapter is attached to the gallery.
        mBaseAdapter = new GalleryAdapter(mUsageTipsItems);
        fillUsageTipsItems();
        initializeIndicator();
    }

    /**
     * Adds two tips, recording and finishing, each with an empty third text; calling it again
     * appends duplicates.
     */
    public void fillUsageTipsItems() {
        mUsageTipsItems
                .add(new UsageTipsItem(
                        R.drawable.landing_one_tap,
                        mPreferenceActivity
                                .getString(R.string.VN_PREFERENCES_USAGE_TIPS_RECORD_TITLE),
                        mPreferenceActivity
                                .getString(R.string.VN_PREFERENCES_USAGE_TIPS_RECORD_TEXT),
                        ""));
        mUsageTipsItems.add(new UsageTipsItem(
                R.drawable.recording_one_tap,
                mPreferenceActivity.getString(R.string.VN_PREFERENCES_USAGE_TIPS_FINISH_TITLE),
                mPreferenceActivity.getString(R.string.VN_PREFERENCES_USAGE_TIPS_FINISH_TEXT), ""));
    }

    public void initializeIndicator() {
        mEndlessGallery = (EndlessGallery)mPreferenceActivity
                .findViewById(R.id.preference_endlessgallery);
        mEndlessGallery.setOnItemSelectedListener(this);
        mEndlessGallery.setAdapter(mBaseAdapter);
        mCustomIndicator = (CustomIndicator)mPreferenceActivity
                .findViewById(R.id.preference_page_indicator);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The gallery position is passed straight through, so position 1 sets indicator index 1.
        mCustomIndicator.setIndex(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
