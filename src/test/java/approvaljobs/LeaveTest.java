/*
 * Drives the teacher's own leave screen. fill types the start date, end date and reason, taps
 * apply and settles. The test then either confirms the dialog and checks the leave_apply request,
 * or finds the refusal message and no request at all. Each test builds its own AppDriver and stops
 * it afterwards.
 */
package approvaljobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zennolix.ho.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import testsupport.AppDriver;

/** Leave (menu 18): own leaves listed from attendances/leave_list.json, applying for leave. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Dates are typed into the fields as yyyy-MM-dd text, and settling after apply lets a dialog
     * or message appear before the caller looks for it.
     */
    private static void fill(View root, String start, String end, String reason) {
        ((TextView) root.findViewById(R.id.startDate)).setText(start);
        ((TextView) root.findViewById(R.id.endDate)).setText(end);
        ((TextView) root.findViewById(R.id.mReasonView)).setText(reason);
        root.findViewById(R.id.apply).performClick();
        AppDriver.settle();
    }

    @Test
    public void teacherSeesOwnLeavesAndApplies() {
        Fragment f = app.openMenu("teacher", 18);
        View root = f.getView();
        // The root is laid out at a fixed size so the list of leaves has rows to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        assertTrue(AppDriver.texts(root).toString(), AppDriver.texts(root).contains("Doctor appointment"));

        fill(root, "2030-01-05", "2030-01-07", "Wedding");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        Map<String, String> sent = app.requests("attendances/leave_apply.json").get(0).fields;
        assertEquals("2030-01-05", sent.get("start_date"));
        assertEquals("2030-01-07", sent.get("end_date"));
        assertEquals("Wedding", sent.get("reason"));
        assertEquals("201", sent.get("user_id"));
        // Once the application has been sent, the reason field is emptied.
        assertEquals("", ((TextView) root.findViewById(R.id.mReasonView)).getText().toString());
    }

    @Test
    public void endBeforeStartIsRefused() {
        Fragment f = app.openMenu("teacher", 18);
        // An end date two days before the start is refused before any request is made.
        fill(f.getView(), "2030-01-07", "2030-01-05", "Wedding");

        // The message is searched for in the whole window's views, not only in the fragment's
        // view.
        List<String> shown = AppDriver.texts(f.requireActivity().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(f.getString(R.string.enddate_should_be_always_greater_than_start_date)));
        assertTrue(app.requests("attendances/leave_apply.json").isEmpty());
    }
}
