/*
 * Approves and rejects requests as a teacher on the leave list and as a principal on the pages of
 * the approvals dashboard, then reads the form fields that reached the stub server. Static helpers
 * lay out a list and return a row, find a dashboard page by a test, and drive the reason dialog.
 * decide settles after confirming, while answer leaves the request running for tests that act
 * before it returns. Each test gets a fresh AppDriver, which is stopped after it.
 */
package approvaljobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.ho.R;

import androidx.viewpager.widget.ViewPager;

import approval.PendingActivityFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.Predicate;

import testsupport.AppDriver;

/** Leave approvals (menu 3) and the approvals dashboard (menu 32): list, approve, reject with a reason. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {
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
     * The list is laid out at a fixed 1080 by 4000 first, because a RecyclerView that has never
     * been laid out has no view holders and the lookup would return null.
     */
    static View row(View root, int position) {
        RecyclerView list = root.findViewById(R.id.updates);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The dashboard's tab page that the test names. */
    static Fragment page(Fragment dashboard, Predicate<Fragment> which) {
        // Takes the first child fragment that matches; get() throws when none does, so a page that
        // has not been created yet fails the test here.
        return dashboard.getChildFragmentManager().getFragments().stream().filter(which).findFirst().get();
    }

    /** Taps a row's button, types the reason in the dialog and confirms it. */
    static void decide(View row, int button, String reason) {
        // Settling after the confirm lets the request's answer reach the row before the caller
        // asserts on it.
        answer(row, button, reason);
        AppDriver.settle();
    }

    /** Taps a row's button, types the reason and confirms it, leaving the request running. */
    static void answer(View row, int button, String reason) {
        row.findViewById(button).performClick();
        // The dialog is taken to be the latest one shown, so a dialog opened in between would be
        // typed into instead.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(reason);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The pending-homework page of the principal's dashboard, shown. */
    private Fragment pendingHomework() {
        // The pager is moved to item 2 and settled so that page is built before it is looked for
        // by its class.
        Fragment dashboard = app.openMenu("principal", 32);
        ((ViewPager) dashboard.getView().findViewById(R.id.mViewPager)).setCurrentItem(2);
        AppDriver.settle();
        return page(dashboard, page -> page instanceof PendingActivityFragment);
    }

    @Test
    public void teacherRejectsALeaveWithAReason() {
        Fragment f = app.openMenu("teacher", 3);
        // Row 0 of the teacher's leave list; its texts are passed as the assertion message so a
        // failure shows what the row held.
        View row = row(f.getView(), 0);
        assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).contains("Asha Verma"));

        decide(row, R.id.tvReject, "Exams that week");

        // The row's ids and the typed reason go to leave_approve.json, and a reject sends status
        // 2. Row 0, read again, then shows Rejected.
        Map<String, String> sent = app.requests("v1/leaves/leave_approve.json").get(0).fields;
        assertEquals("301", sent.get("master_id"));
        assertEquals("41", sent.get("user_id"));
        assertEquals("2", sent.get("status"));
        assertEquals("Exams that week", sent.get("reason"));
        assertTrue(AppDriver.texts(row(f.getView(), 0)).contains("Rejected"));
    }

    @Test
    public void principalApprovesAnExpenseRequestOnTheDashboard() {
        Fragment dashboard = app.openMenu("principal", 32);
        // The expense page is chosen by its type argument, not by its position in the pager.
        Fragment expenses = page(dashboard, page -> page.getArguments().getInt("type") == 2);
        View row = row(expenses.getView(), 0);
        assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).contains("Pooja Nair"));

        decide(row, R.id.tvApprove, "Within budget");

        // Approving sends status 1 with the principal's id as approved_by, and the row read again
        // then shows Approved.
        Map<String, String> sent = app.requests("v1/expense_request/chage_status").get(0).fields;
        assertEquals("701", sent.get("expense_request_id"));
        assertEquals("101", sent.get("approved_by"));
        assertEquals("1", sent.get("status"));
        assertEquals("Within budget", sent.get("reason"));
        assertTrue(AppDriver.texts(row(expenses.getView(), 0)).contains("Approved"));
    }

    @Test
    public void principalRejectsPendingHomeworkOnTheDashboard() {
        Fragment homework = pendingHomework();
        View row = row(homework.getView(), 0);
        assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).contains("Write ten sentences about your pet."));

        decide(row, R.id.tvReject, "Too long for class 5");

        // Only the activity id, status and reason are checked; rejecting homework sends status 2,
        // as rejecting a leave does.
        Map<String, String> sent = app.requests("v1/activity/approveReject").get(0).fields;
        assertEquals("801", sent.get("activity_id"));
        assertEquals("2", sent.get("status"));
        assertEquals("Too long for class 5", sent.get("reason"));
    }

    @Test
    public void teacherApprovesBothLeavesInQuickSuccession() {
        Fragment f = app.openMenu("teacher", 3);
        // Each call lays out the list again and reads a fresh row, since the first approval can
        // change which holder sits at a position.
        decide(row(f.getView(), 0), R.id.tvApprove, "Fine");
        decide(row(f.getView(), 1), R.id.tvApprove, "Fine");
        // Two seconds of main-looper time let delayed work after the second approval run; both
        // rows must then be gone from the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ((RecyclerView) f.getView().findViewById(R.id.updates)).getAdapter().getItemCount());
    }

    @Test
    public void principalLeavesTheDashboardWhileAHomeworkRejectionRuns() {
        Fragment homework = pendingHomework();
        // answer rather than decide: the reject request is left running while the principal
        // switches menus.
        answer(row(homework.getView(), 0), R.id.tvReject, "Too long for class 5");

        HomeScreen home = (HomeScreen) homework.requireActivity();
        home.selectMenu(45);
        // Running the transaction now takes the dashboard away before the request is allowed to
        // finish.
        home.getSupportFragmentManager().executePendingTransactions();
        AppDriver.settle();

        // The request was sent once, and the window's not-touchable flag is clear afterwards, so
        // the screen does not go on blocking touches after the dashboard has gone.
        assertEquals(1, app.requests("v1/activity/approveReject").size());
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
