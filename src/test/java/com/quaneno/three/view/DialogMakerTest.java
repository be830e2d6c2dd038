/*
 * Exercises DialogMaker's common alert and wait dialogs, shown from a Robolectric activity. Every
 * alert shares one callback that records the clicked button's index and tag, so each test compares
 * that list and clears it. The tests cover button backgrounds and dividers for one to three
 * buttons, the texts shown for an empty title or message, and whether the back key cancels.
 */
package com.quaneno.three.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quaneno.three.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogMakerTest {

    /**
     * A plain Activity, taken through setup, is the context every dialog is shown from.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A flat list of index and tag pairs, two entries appended per button click.
     */
    private final List<Object> clicks = new ArrayList<>();
    private final DialogMaker.DialogCallback callback = new DialogMaker.DialogCallback() {
        public void onButtonClicked(Dialog dialog, int index, Object tag) {
            clicks.add(index);
            clicks.add(tag);
        }

        // Cancellation is not recorded; the back-key test checks isShowing instead.
        public void onCancelDialog(Dialog dialog, Object tag) {
        }
    };

    @Test
    public void buttonBackgroundsDividersAndClicksByCount() {
        int single = R.drawable.yd_alert_dialog_single_button_selector, left = R.drawable.yd_alert_dialog_left_button_selector,
                mid = R.drawable.yd_alert_dialog_mid_button_selector, right = R.drawable.yd_alert_dialog_right_button_selector;
        // Expected backgrounds per button count: one button gets the single style, two get left
        // and right, three get left, mid and right.
        int[][] backgrounds = {{single}, {left, right}, {left, mid, right}};
        for (int[] expected : backgrounds) {
            // Arrays.copyOf trims the three labels to the button count under test.
            Dialog d = show("标题", "内容", Arrays.copyOf(new String[]{"一", "二", "三"}, expected.length));
            ViewGroup bar = d.findViewById(R.id.yi_dialog_button_lay);
            List<Button> buttons = new ArrayList<>();
            // The bar holds buttons and other views; only the Button children have their
            // backgrounds compared, and the rest count as dividers.
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (bar.getChildAt(i) instanceof Button) {
                    buttons.add((Button) bar.getChildAt(i));
                }
            }
            // n buttons must be separated by n - 1 non-button children, for example 3 buttons and
            // 2 dividers.
            assertEquals(expected.length - 1, bar.getChildCount() - buttons.size());
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i], shadowOf(buttons.get(i).getBackground()).getCreatedFromResId());
            }
            // Clicking the last button must report its zero-based index together with the tag
            // passed to show.
            buttons.get(expected.length - 1).performClick();
            assertEquals(List.of(expected.length - 1, "tag"), clicks);
            clicks.clear();
        }
    }

    @Test
    public void emptyTitleAndMessage() {
        // An empty title must fall back to the default title text while the message is kept.
        assertEquals("提示|内容", texts(show("", "内容", null)));
        // An empty message must take the title's text.
        assertEquals("标题|标题", texts(show("标题", "", null)));
        Dialog none = show("", "", null);
        // With both empty, the content view must be hidden.
        assertEquals(View.GONE, none.findViewById(R.id.yi_dialog_content).getVisibility());
        // The wait dialog must be showing at once, with its message in the loading text view.
        Dialog wait = DialogMaker.showCommonWatiDialog(activity, "正在加载", callback, false, null);
        assertTrue(wait.isShowing());
        assertEquals("正在加载", ((TextView) wait.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
    }

    @Test
    public void backCancelsOnlyWhenAsked() {
        // The argument after callback is false here and true in show(); with false, back must
        // leave the dialog open.
        Dialog kept = DialogMaker.showCommonaAlertDialog(activity, "标题", "内容", null, callback, false, true, "tag");
        kept.onBackPressed();
        assertTrue(kept.isShowing());
        Dialog cancelled = show("标题", "内容", null);
        cancelled.onBackPressed();
        assertFalse(cancelled.isShowing());
    }

    private Dialog show(String title, String msg, String[] buttons) {
        // Both booleans are true, and the tag is "tag", which the click checks expect.
        return DialogMaker.showCommonaAlertDialog(activity, title, msg, buttons, callback, true, true, "tag");
    }

    private static String texts(Dialog d) {
        // Title and content are joined with | so one assertion covers both.
        return ((TextView) d.findViewById(R.id.yi_dialog_title)).getText() + "|" + ((TextView) d.findViewById(R.id.yi_dialog_content)).getText();
    }
}
