/*
 * Builds a PopupDialogLayout from an attribute set with a title, a label and an optional hint,
 * then checks the text views, that added children land in its container, and how the close button
 * behaves.
 */
package dssl.client.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import dssl.client.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupDialogLayoutTest {

    private static PopupDialogLayout popup(boolean withHint) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is applied to the activity that serves as the layout's context before the
        // layout is built.
        activity.setTheme(R.style.AppTheme);
        org.robolectric.android.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.popupTitle, "Export")
                .addAttribute(R.attr.popupLabel, "Range");
        // The hint is added only on request, so popup(false) can show the hint view as GONE.
        if (withHint) attrs.addAttribute(R.attr.popupHint, "Up to one hour");
        return new PopupDialogLayout(activity, attrs.build());
    }

    @Test
    public void showsTitleLabelAndHintAndPutsChildrenIntoTheContainer() {
        PopupDialogLayout popup = popup(true);
        TextView child = new TextView(popup.getContext());
        // The child is added through the popup, yet ends up inside container_layout while the
        // popup keeps a single child.
        popup.addView(child);

        ViewGroup container = popup.findViewById(R.id.container_layout);
        assertEquals(1, popup.getChildCount());
        assertSame(container, popup.getChildAt(0));
        assertSame(container, child.getParent());
        assertEquals("Export", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals("Range", ((TextView) popup.findViewById(R.id.label)).getText().toString());
        TextView hint = popup.findViewById(R.id.hint);
        assertEquals("Up to one hour", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, ((View) popup(false).findViewById(R.id.hint)).getVisibility());
    }

    @Test
    public void closeRunsTheGivenActionAndThrowsWithoutOne() {
        PopupDialogLayout popup = popup(true);
        View close = popup.findViewById(R.id.close_button);
        // With no action set, clicking close throws Kotlin's NotImplementedError.
        assertThrows(kotlin.NotImplementedError.class, close::performClick);

        // A one-element array lets the lambda record the call; the lambda returns Unit because the
        // callback is a Kotlin function type.
        boolean[] closed = {false};
        popup.onCloseButtonClick(() -> {
            closed[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        close.performClick();
        assertTrue(closed[0]);
    }
}
