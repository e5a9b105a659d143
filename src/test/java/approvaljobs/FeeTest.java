/*
 * Covers the fee screens for each role: a parent's statement with its fee-head dialog, quarter
 * selection and payment screen, pull-to-refresh clearing the selection, a teacher's fee remarks,
 * the CEO's summary kept across a recreated screen, and the web fee page's file chooser with its
 * media-permission round trips. Tests reach the screens through AppDriver, use lay so that list
 * rows exist, and hand activity results and permission answers to the app by hand through
 * Robolectric shadows. Request counts on user_fee_payment and v1/fees.json show which actions
 * reload data and which do not.
 */
package approvaljobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import com.zennolix.activities.homescreen.HomeScreen;
import org.robolectric.Robolectric;
import java.time.Duration;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennolix.activities.payment.MakePayment;
import com.zennolix.ho.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import testsupport.AppDriver;

/** Fees (menu 7) and the LM fee web page (menu 41). */
@RunWith(RobolectricTestRunner.class)
public class FeeTest {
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
     * Measures and lays out a view at a fixed 1080 by 4000 so RecyclerView and ListView create
     * their rows before texts or holders are read.
     */
    private static void lay(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    @Test
    public void parentSeesStatementAndPaysAQuarterUnpaidByTheGateway() {
        Fragment f = app.openMenu("parent", 7);
        View root = f.getView();
        List<String> shown = AppDriver.texts(root);
        // Statement rows show the quarter label and a date and receipt pair joined by a slash.
        assertTrue(shown.toString(), shown.contains("January-March") && shown.contains("2026-07-08 / R-1187"));

        ViewGroup rows = root.findViewById(R.id.feeStructureContainer);
        // Row 2 of the fee structure opens a dialog listing that row's fee heads; back closes it
        // before anything is selected.
        rows.getChildAt(2).performClick();
        AppDriver.settle();
        android.app.Dialog heads = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView components = heads.findViewById(R.id.mComponentView);
        lay(components);
        assertTrue(AppDriver.texts(components).toString(), AppDriver.texts(components).contains("Transport fee"));
        heads.findViewById(R.id.ivBack).performClick();

        ((CheckBox) rows.getChildAt(3).findViewById(R.id.cbSelect)).setChecked(true);
        // The checkbox in row 3 selects that quarter, and pay then starts MakePayment for a
        // result.
        root.findViewById(R.id.btnPayFee).performClick();

        // peek leaves the intent queued so follow can still take it, and the intent is kept to
        // answer the request later.
        ShadowActivity.IntentForResult started = shadowOf(f.requireActivity()).peekNextStartedActivityForResult();
        assertEquals(MakePayment.class.getName(), started.intent.getComponent().getClassName());
        Activity payment = AppDriver.follow(f.requireActivity());
        // The payment screen asks for a URL with the selected total and month, and its WebView
        // loads the URL that the server answers with.
        Map<String, String> sent = app.requests("UserFeePayment/getPaymentUrl").get(0).fields;
        assertEquals("6000", sent.get("total_amount"));
        assertEquals("January-March", sent.get("select_month"));
        assertEquals("http://127.0.0.1:8089/demo/payment/page", shadowOf((WebView) payment.findViewById(R.id.paymentWebView)).getLastLoadedUrl());

        // Back on the payment screen sets RESULT_CANCELED, and that code is then passed to the fee
        // screen with no data.
        payment.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        // An unpaid answer does not reload the statement.
        shadowOf(f.requireActivity()).receiveResult(started.intent, shadowOf(payment).getResultCode(), null);
        AppDriver.settle();
        // A single user_fee_payment request, the one made when the menu opened, shows the
        // statement was not fetched again.
        assertEquals(1, app.requests("user_fee_payment").size());
    }

    @Test
    public void parentsPullToRefreshHidesThePayButtonOfTheClearedSelection() {
        // The fragment is cast to its class so onRefresh can be called directly instead of through
        // a swipe.
        app.rentalix.FeeFragment f = (app.rentalix.FeeFragment) app.openMenu("parent", 7);
        View root = f.getView();
        ViewGroup rows = root.findViewById(R.id.feeStructureContainer);
        ((CheckBox) rows.getChildAt(3).findViewById(R.id.cbSelect)).setChecked(true);
        // A checked row makes the pay button visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnPayFee).getVisibility());

        f.onRefresh();
        AppDriver.settle();
        // The refresh makes the second statement request, and once the selection is cleared the
        // pay button is gone.
        assertEquals(2, app.requests("user_fee_payment").size());
        assertEquals(View.GONE, root.findViewById(R.id.btnPayFee).getVisibility());
    }

    @Test
    public void teacherAddsAFeeRemarkAndReadsTheRemarks() {
        Fragment f = app.openMenu("teacher", 7);
        RecyclerView list = f.getView().findViewById(R.id.updates);
        lay(list);
        // Row 0 comes from the laid-out list. Its fine button opens the add-remark dialog
        // fragment, which is found in the parent manager by its class name used as the tag.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).contains("Aarav Shah"));

        row.findViewById(R.id.fine).performClick();
        AppDriver.settle();
        DialogFragment add = (DialogFragment) f.getParentFragmentManager().findFragmentByTag(app.dialogs.AddRemarkDialog.class.getName());
        ((TextView) add.getDialog().findViewById(R.id.inputRemark)).setText("Asked to pay by Friday");
        add.getDialog().findViewById(R.id.tvAdd).performClick();
        AppDriver.settle();
        // The typed remark is sent with the student's session id and the teacher's user id.
        Map<String, String> sent = app.requests("feeCollections/addUserRemarks").get(0).fields;
        assertEquals("Asked to pay by Friday", sent.get("remarks"));
        assertEquals("9001", sent.get("student_session_id"));
        assertEquals("201", sent.get("user_id"));

        // ivShow opens the list of remarks; its ListView is laid out so the remark from the server
        // can be read.
        row.findViewById(R.id.ivShow).performClick();
        AppDriver.settle();
        DialogFragment remarks = (DialogFragment) f.getParentFragmentManager().findFragmentByTag(app.dialogs.FeeRemarkListDialog.class.getName());
        ListView lines = remarks.getDialog().findViewById(R.id.mRecyclerView);
        lay(lines);
        assertTrue(AppDriver.texts(lines).toString(), AppDriver.texts(lines).contains("Reminder call made"));
    }

    @Test
    public void teacherLeavesTheFeesBeforeTheRemarkIsSaved() {
        Fragment f = app.openMenu("teacher", 7);
        RecyclerView list = f.getView().findViewById(R.id.updates);
        lay(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fine).performClick();
        AppDriver.settle();
        DialogFragment add = (DialogFragment) f.getParentFragmentManager().findFragmentByTag(app.dialogs.AddRemarkDialog.class.getName());
        ((TextView) add.getDialog().findViewById(R.id.inputRemark)).setText("Asked to pay by Friday");
        // No settle follows the add tap, so the request is still open when the menu changes.
        add.getDialog().findViewById(R.id.tvAdd).performClick();
        // The teacher opens the calendar before the server has answered.
        ((com.zennolix.activities.homescreen.HomeScreen) f.requireActivity()).selectMenu(8);
        // The transaction runs at once, so the fee fragment is gone before the answer arrives; the
        // request was still sent exactly once.
        f.getParentFragmentManager().executePendingTransactions();
        AppDriver.settle();
        assertEquals(1, app.requests("feeCollections/addUserRemarks").size());
    }

    @Test
    public void ceoSeesTheSchoolFeeSummary() {
        Fragment f = app.openMenu("ceo", 7);
        View root = f.getView();
        // The root is laid out so the summary's rows exist before texts are gathered.
        lay(root);
        List<String> shown = AppDriver.texts(root);
        assertTrue(shown.toString(), shown.contains("November") && shown.contains("510000"));
    }

    @Test
    public void ceosFeeSummaryStaysWhenTheScreenTurns() {
        Activity home = app.openMenu("ceo", 7).requireActivity();
        Bundle state = new Bundle();
        // The activity's saved state is captured, and a new HomeScreen is built from it with the
        // same intent, as happens when the screen turns.
        new Instrumentation().callActivityOnSaveInstanceState(home, state);
        Activity turned = Robolectric.buildActivity(HomeScreen.class, home.getIntent()).setup(state).get();
        // Four seconds of main-looper time let the rebuilt screen's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("12500", ((TextView) turned.findViewById(R.id.tvTodayCollection)).getText().toString());
        assertEquals("2400000", ((TextView) turned.findViewById(R.id.tvExpectedAmount)).getText().toString());
        // One v1/fees.json request in total shows that the rebuilt screen showed the saved figures
        // without asking the server again.
        assertEquals(1, app.requests("v1/fees.json").size());
    }

    @Test
    public void parentOpensTheLmFeePageAndGivesItAFile() {
        Fragment f = app.openMenu("parent", 41);
        WebView page = f.getView().findViewById(R.id.mWebView);
        // The fee page loads the URL that the server gave.
        assertEquals("http://127.0.0.1:8089/demo/payment/page", shadowOf(page).getLastLoadedUrl());
        Activity home = f.requireActivity();

        // The page's file input asks twice; each time the parent takes Gallery, the app asks for
        // media access: refused first (the page gets null), then allowed and one file is picked.
        List<Uri[]> given = new ArrayList<>();
        // The file the picker returns later, inside the result's clip data.
        Uri file = Uri.parse("content://media/external/file/7");
        for (boolean allow : new boolean[]{false, true}) {
            // The chooser is opened on the page's own client with given::add as the callback, so
            // every answer the page receives is added to given.
            shadowOf(page).getWebChromeClient().onShowFileChooser(page, given::add, new WebChromeClient.FileChooserParams() {
                public int getMode() { return MODE_OPEN; }
                public String[] getAcceptTypes() { return new String[]{"*/*"}; }
                public boolean isCaptureEnabled() { return false; }
                public CharSequence getTitle() { return null; }
                public String getFilenameHint() { return null; }
                public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
            });
            RecyclerView options = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
            // The chooser is a MaterialDialog list; it is laid out so holders exist, and position
            // 1 is tapped.
            options.measure(0, 0);
            options.layout(0, 0, 600, 800);
            options.findViewHolderForAdapterPosition(1).itemView.performClick();
            AppDriver.settle();
            // The system's permission screen answers as the user chose.
            Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
            // The permission request is read from the started activity, and a result is built that
            // grants or denies each requested name.
            String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] answers = new int[names.length];
            Arrays.fill(answers, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) {
                // On the allowed round, allowMedia also grants media access, so later permission
                // checks agree with the answer.
                AppDriver.allowMedia();
            }
            shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers));
        }
        // The denied round handed null to the callback; the allowed round started the picker,
        // which is still waiting for its result.
        assertEquals(1, given.size());
        assertEquals(null, given.get(0));
        Intent clip = new Intent();
        clip.setClipData(ClipData.newRawUri("", file));
        // The picker's result carries the file as ClipData, so the second answer holds it as its
        // first element.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, clip);
        assertEquals(2, given.size());
        assertEquals(file, given.get(1)[0]);
    }
}
