/*
 * Exercises the custom ListView inside a set-up Robolectric activity, using an adapter of 20 text
 * views, each 100x100. show sets a layout type at a position, idles the main looper and then calls
 * computeScroll, because items are only placed by that scroll step. positions reads each child's
 * adapter position from its LayoutParams, in child order. One test checks Grid, Page, Stack and
 * Wave placement, a far jump and a null adapter. The other checks item click and long-press
 * multi-choice through synthetic touches.
 */
package com.velnenor.androidapp.common.view.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The list view: adapter items placed by each layout type, item click, long press multi-choice.
 */
@RunWith(RobolectricTestRunner.class)
public class ListViewTest {

    private ListView mList;

    /**
     * Positions passed to the item click listener, in the order they arrive.
     */
    private final List<Integer> mClicks = new ArrayList<Integer>();

    /**
     * Multi-choice callbacks recorded as strings, checked against one exact sequence.
     */
    private final List<String> mModeEvents = new ArrayList<String>();

    /** Twenty fixed-size items. */
    static class Items extends BaseAdapter {
        @Override
        public int getCount() {
            return 20;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 100 + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView != null ? (TextView) convertView
                    : new TextView(parent.getContext());
            // A fixed 100 px size, which the Stack assertion relies on when it adds 50, half this
            // width, to a child's x to find its center.
            view.setWidth(100);
            view.setHeight(100);
            view.setText("item " + position);
            return view;
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new ListView(activity);
        mList.setAdapter(new Items());
        mList.setOnItemClickListener((parent, view, position, id) -> mClicks.add(position));
        activity.setContentView(mList);
        // Idling runs the first layout pass, so the list has its width and height before any test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(ListView.LayoutType type, int pos) {
        mList.setLayoutType(type, pos, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll step a drawn frame runs places the items.
        mList.computeScroll();
    }

    /** Positions of the children, in child order. */
    private String positions() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mList.getChildCount(); i++) {
            sb.append(((ListView.LayoutParams) mList.getChildAt(i).getLayoutParams()).position)
                    .append(i + 1 < mList.getChildCount() ? "," : "");
        }
        return sb.toString();
    }

    private void tap(float x, float y, boolean longPress) {
        long down = SystemClock.uptimeMillis();
        // The same event object is reused for the up, with only its action changed, so both share
        // the down time and position.
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        mList.dispatchTouchEvent(event);
        if (longPress) {
            // Idling one second of looper time passes the long-press timeout, so the delayed
            // long-press callback runs before the up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        event.setAction(MotionEvent.ACTION_UP);
        mList.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void layoutTypesPlaceItems() {
        int w = mList.getWidth();
        int h = mList.getHeight();
        // The grid and wave expectations below are derived from w and h and assume a portrait
        // list.
        assertTrue(w > 0 && h > w);
        // The plain list layout shows nothing until a layout type is set.
        assertEquals(0, mList.getChildCount());

        show(ListView.LayoutType.Grid, 0);
        // The column count comes from the aspect ratio. With w 320 and h 480, 3*320/480 rounds to
        // 2 columns, cell is 160, and the second item's center x is 160 + 80 = 240.
        int columns = Math.round(3f * w / h);
        int cell = w / columns;
        View second = mList.getChildAt(1);
        assertEquals(cell + cell / 2, (int) (second.getX() + second.getWidth() / 2f));
        assertEquals(ListView.LayoutType.Grid, mList.getLayoutType());

        show(ListView.LayoutType.Page, 2);
        // Page shows the selected item and its two neighbours, scrolled by one list width per
        // position.
        assertEquals("1,2,3", positions());
        assertEquals(2 * w, mList.getScrollX());
        assertEquals(2, mList.getSelectionPos());

        show(ListView.LayoutType.Stack, 6);
        // The selected card is raised above the others.
        assertEquals("2,3,4,5,7,8,9,10,11,12,13,6", positions());
        // Child 0 is item 2, and it is centered: its left edge plus half its 100 px width equals
        // half the list width.
        assertEquals(w / 2, (int) (mList.getChildAt(0).getX() + 50));

        show(ListView.LayoutType.Wave, 3);
        // One wave step is 1.1 widths divided by 4. With w 320 that is 352 / 4 = 88, so position 3
        // scrolls to 264.
        int step = (int) (1.1f * w) / 4;
        assertEquals(3 * step, mList.getScrollX());
        // Items 0 to 6 in some order, with the selected one on top.
        assertEquals(7, mList.getChildCount());
        assertTrue(positions().endsWith(",3") && positions().matches("[0-6](,[0-6]){6}"));

        // The layout pass of a switch already places the items around a far target.
        mList.setLayoutType(ListView.LayoutType.Grid, 19, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last six items, 14 to 19, exist around position 19.
        assertEquals("14,15,16,17,18,19", positions());
        // A null adapter clears the list.
        mList.setAdapter(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mList.getChildCount());
    }

    @Test
    public void clickAndLongPressMultiChoice() {
        show(ListView.LayoutType.Page, 0);
        // A tap in the center of page 0 hits item 0 and reaches the click listener.
        tap(mList.getWidth() / 2f, mList.getHeight() / 2f, false);
        assertEquals("[0]", mClicks.toString());

        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                    boolean checked) {
                mModeEvents.add(position + "=" + checked);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mModeEvents.add("create");
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mModeEvents.add("destroy");
            }
        });
        // The long press checks item 0 and starts the action mode, which records create and then
        // 0=true.
        tap(mList.getWidth() / 2f, mList.getHeight() / 2f, true);
        assertEquals(1, mList.getCheckedItemCount());
        assertTrue(mList.isItemChecked(0));
        // While the mode runs a tap toggles the item instead of clicking it; unchecking the last
        // item ends the mode.
        tap(mList.getWidth() / 2f, mList.getHeight() / 2f, false);
        // There is still only one click, because the second tap went to the mode rather than the
        // click listener.
        assertEquals("[0]", mClicks.toString());
        assertEquals("[create, 0=true, 0=false, destroy]", mModeEvents.toString());
        assertEquals(0, mList.getCheckedItemCount());
    }
}
