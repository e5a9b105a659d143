/*
 * Checks the principal's expense list and its date filter. The first test reads the list, picks a
 * day and checks the date on the last request. The second picks two days back to back before
 * settling and checks that the later day was fetched. An AppDriver is built for each test and
 * stopped after it.
 */
package approvaljobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.ho.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StubServer;
import testsupport.AppDriver;

/** Expense (menu 6): the day's expenses from v1/Expense/listV2.json, another day picked. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void principalSeesExpensesAndPicksADay() {
        Fragment f = app.openMenu("principal", 6);
        RecyclerView list = f.getView().findViewById(R.id.attendanceList);
        // The list is laid out at a fixed size so its rows exist before their texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> shown = AppDriver.texts(list);
        assertTrue(shown.toString(), shown.contains("Electricity") && shown.contains("18500"));

        f.getView().findViewById(R.id.tvFilter).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 10 is November and the request should carry
        // 2026-11-03.
        picker.updateDate(2026, 10, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        // Only the last request is checked; opening the menu has already fetched a day's list.
        List<StubServer.Received> sent = app.requests("v1/Expense/listV2.json");
        assertEquals("2026-11-03", sent.get(sent.size() - 1).fields.get("date"));
    }

    @Test
    public void aDayPickedWhileTheLastOneLoadsIsFetched() {
        Fragment f = app.openMenu("principal", 6);
        // Both picks run with no settle between them, so day 4 is chosen while day 3's request may
        // still be open; any request carrying 2026-11-04 passes, in whatever order they arrive.
        for (int day : new int[]{3, 4}) {
            f.getView().findViewById(R.id.tvFilter).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2026, 10, day);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AppDriver.settle();

        boolean fetched = false;
        for (StubServer.Received r : app.requests("v1/Expense/listV2.json"))
            fetched |= "2026-11-04".equals(r.fields.get("date"));
        assertTrue(fetched);
    }
}
