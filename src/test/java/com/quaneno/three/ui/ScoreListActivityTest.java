/*
 * Opens the points list with 128 in the intent and checks that the header shows it. It then checks
 * the first and third of the three server rows: the signed amount and its colour, red for the
 * deduction and green for the gain. It also checks each row's description, formatted time and
 * arrow icon.
 */
package com.quaneno.three.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.ScoreListActivity;
import com.quaneno.three.util.TimeKit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ScoreListActivityTest extends ShopTestBase {

    @Test
    public void pointsAndListWithSignColoursIconsAndTime() throws Exception {
        login();
        ScoreListActivity activity = start(ScoreListActivity.class, ScoreListActivity.newIntent(RuntimeEnvironment.getApplication(), 128));
        assertEquals("128", text(activity.findViewById(R.id.yi_score_text)));
        ListView list = activity.findViewById(R.id.yi_score_list);
        waitFor(() -> list.getChildCount() == 3);
        // The time values are given in seconds.
        check(list.getChildAt(0), "-30", "积分抵扣", 1709251200L, R.color.red, R.drawable.ic_down);
        check(list.getChildAt(2), "100", "注册赠送积分", 1704067200L, R.color.green, R.drawable.ic_up);
    }

    private static void check(View row, String points, String descript, long time, int color, int icon) {
        TextView pay = row.findViewById(R.id.yi_score_list_item_pay_points);
        assertEquals(points, text(pay));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(color), pay.getCurrentTextColor());
        assertEquals(descript, text(row.findViewById(R.id.yi_score_list_item_pay_descript)));
        // Seconds are multiplied by 1000 before formatting with the same TimeKit call the row is
        // expected to use.
        assertEquals(TimeKit.getTimeDetail(time * 1000), text(row.findViewById(R.id.yi_score_list_item_pay_time)));
        ImageView image = row.findViewById(R.id.yi_score_list_item_image);
        // getCreatedFromResId tells which drawable resource the icon was built from.
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
