/*
 * Checks the principal's income report. The first child fragment of the report lists incomes by
 * month, and its month filter is a bottom-sheet list whose pick sends month_id to
 * v1/income/ceo_income.json. One test picks a single month and checks the last request. The other
 * picks two months with no settle between them and checks that the later month was fetched. An
 * AppDriver is built for each test and stopped after it.
 */
package approvaljobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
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

/** Income report (menu 5): month-wise list from v1/income/ceo_income.json, filtered by month. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {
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
    public void principalSeesIncomeByMonthAndPicksAMonth() {
        Fragment f = app.openMenu("principal", 5);
        // The list lives in the first child fragment, not in the menu fragment itself, so views
        // are looked up from that page's root.
        View page = f.getChildFragmentManager().getFragments().get(0).getView();
        RecyclerView list = page.findViewById(R.id.attendanceList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> shown = AppDriver.texts(list);
        assertTrue(shown.toString(), shown.contains("Tuition fee") && shown.contains("452000"));

        page.findViewById(R.id.tvFilter).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ListView months = sheet.findViewById(R.id.mBottomList);
        // Position 12 holds December, and picking it sends month_id 12, so list positions and
        // month ids line up here.
        assertEquals("December", months.getItemAtPosition(12));
        // No row view is passed; the position and the id are both the month number.
        months.performItemClick(null, 12, 12);
        AppDriver.settle();

        List<StubServer.Received> sent = app.requests("v1/income/ceo_income.json");
        assertEquals("12", sent.get(sent.size() - 1).fields.get("month_id"));
        // The last request carries the picked month and type 1.
        assertEquals("1", sent.get(sent.size() - 1).fields.get("type"));
    }

    @Test
    public void aMonthPickedWhileTheLastOneLoadsIsFetched() {
        Fragment f = app.openMenu("principal", 5);
        View page = f.getChildFragmentManager().getFragments().get(0).getView();
        // December and then November are picked with no settle between them, so the second pick
        // lands while the first may still be loading.
        for (int month : new int[]{12, 11}) {
            page.findViewById(R.id.tvFilter).performClick();
            BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
            ((ListView) sheet.findViewById(R.id.mBottomList)).performItemClick(null, month, month);
        }
        AppDriver.settle();

        boolean fetched = false;
        for (StubServer.Received r : app.requests("v1/income/ceo_income.json"))
            fetched |= "11".equals(r.fields.get("month_id"));
        assertTrue(fetched);
    }
}
