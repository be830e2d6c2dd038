/*
 * Builds CustomLabelView from attribute sets, once for each lineType 0 to 2. It checks the label
 * text, whether the tip text shows, and which of the top and bottom lines are visible.
 */
package com.quaneno.three.view;

import android.view.View;
import android.widget.TextView;

import com.quaneno.three.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomLabelViewTest {

    @Test
    public void lineTypesAndTipText() {
        // line type -> top, bottom visible
        boolean[][] lines = {{true, true}, {true, false}, {false, true}};
        for (int type = 0; type < 3; type++) {
            // Only type 1 enables the tip, so the other two rounds check that a disabled tip
            // leaves the tip view empty even though labelTip is set.
            boolean tip = type == 1;
            View v = label(type, tip);
            assertEquals("客服电话", text(v, R.id.iy_label_text));
            assertEquals(tip ? "0100" : "", text(v, R.id.iy_label_tip));
            // lines[type] holds the expected visibility: type 0 shows both lines, type 1 only the
            // top, type 2 only the bottom.
            assertEquals(lines[type][0], v.findViewById(R.id.iy_label_line_top).getVisibility() == View.VISIBLE);
            assertEquals(lines[type][1], v.findViewById(R.id.iy_label_line_bottom).getVisibility() == View.VISIBLE);
        }
    }

    private static View label(int type, boolean tip) {
        // Attribute values are given as strings, as XML would give them, so the boolean and the
        // line type pass through String.valueOf.
        return new CustomLabelView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.labelText, "客服电话").addAttribute(R.attr.labelTip, "0100")
                .addAttribute(R.attr.labelTipEnable, String.valueOf(tip)).addAttribute(R.attr.lineType, String.valueOf(type)).build());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
