/*
 * Checks the amount picker and the plain text adapter. SelectAmountGridView shows each amount with
 * a 元 suffix, marks the first cell with its line, and reports a clicked position to its listener
 * while remembering the chosen amount.
 */
package com.fentenix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.fentenix.ui.adapter.TextItemAdapter;
import com.welsalia.merchant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectAmountGridViewTest {

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void amountGridShowsItsAmountsAndReportsTheChosenOne() {
        // A one-element array so the lambda can record the position.
        int[] chosen = {-1};
        SelectAmountGridView amounts = new SelectAmountGridView(host, Arrays.asList(10, 30, 50), position -> chosen[0] = position);
        host.setContentView(amounts.initLayout(3));
        // Draining the looper lets the grid lay out its cells before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = amounts.getGridView();
        assertEquals("30元", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_select_amount)).getText().toString());
        // Only the first cell's line is visible before any click.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.line_select_amount).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.line_select_amount).getVisibility());

        // Clicking position 2 passes 2 to the listener and makes 50, the third amount, the
        // selected one.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        assertEquals(2, chosen[0]);
        assertEquals(50, amounts.getSelectedAmount());
    }

    @Test
    public void textAdapterShowsItsItems() {
        TextItemAdapter adapter = new TextItemAdapter(host, Arrays.asList("甲", "乙"));
        // With no view to reuse, getView inflates a new row and fills it from the item at position
        // 1.
        View row = adapter.getView(1, null, new FrameLayout(host));
        assertEquals("乙", ((TextView) row.findViewById(R.id.textView_item)).getText().toString());
    }
}
