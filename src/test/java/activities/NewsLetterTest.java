/*
 * Drives a principal through the news-letter screens with AppDriver, taking each activity that a
 * tap starts through AppDriver.follow. The first test follows a letter from choosing a template,
 * through the compose result handed back to the create screen, to the PostingService intent and
 * the status text on the create screen. The second test shows the send step refusing a letter that
 * has no picture. Each test builds a fresh AppDriver, empties the static template list of
 * CreateNewsLetter and stops the driver afterwards.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolix.activities.creation.CreateNewsLetter;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.networkOperations.PostingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import testsupport.AppDriver;

/** A staff user writes a news letter from the news letters list (menu 23). */
@RunWith(RobolectricTestRunner.class)
public class NewsLetterTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // smsTemplates is static, so it outlives any activity; emptying it keeps the single
        // getSmsTemplate request counted below from depending on which test ran first.
        CreateNewsLetter.smsTemplates.clear();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so each driver is stopped before
        // the next test builds its own.
        app.stop();
    }

    /** The attachment goes to S3 before news/addV2 is posted; S3 can't be reached here, so the post is followed to the upload's failure report. */
    @Test
    public void principalWritesANewsLetterFromATemplateWithAPhoto() throws Exception {
        Activity home = app.openMenu("principal", 23).requireActivity();
        // Media access is granted before any screen opens; the gallery tap further down relies on
        // it.
        AppDriver.allowMedia();
        home.findViewById(R.id.ivCreate).performClick();
        // The create tap starts one activity and that activity starts the compose screen, so two
        // follow calls are needed to reach compose.
        Activity create = AppDriver.follow(home);
        Activity compose = AppDriver.follow(create);

        compose.findViewById(R.id.smsTemplate).performClick();
        AppDriver.settle();
        // Opening the template list fetches templates exactly once; item 1 of the bottom sheet
        // list is the text picked next.
        assertEquals(1, app.requests("smsTemplate/getSmsTemplate").size());
        ListView templates = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
        assertEquals("Parent-teacher meeting on Saturday at 10 am.", templates.getAdapter().getItem(1));
        // Picking a template writes its text into the message field, which the assertion after the
        // title is typed checks.
        shadowOf(templates).performItemClick(1);
        ((TextView) compose.findViewById(R.id.title)).setText("PTM");
        assertEquals("Parent-teacher meeting on Saturday at 10 am.", ((TextView) compose.findViewById(R.id.msg)).getText().toString());

        compose.findViewById(R.id.gallery).performClick();
        Uri picked = AppDriver.pickPhoto(compose, "ptm.jpg");
        AppDriver.settle();
        compose.findViewById(R.id.send).performClick();
        // Send finishes compose with a result that Robolectric does not deliver by itself, so it
        // is passed to the create screen by hand with compose's own intent.
        assertTrue(compose.isFinishing());
        ShadowActivity composed = shadowOf(compose);
        shadowOf(create).receiveResult(compose.getIntent(), composed.getResultCode(), composed.getResultIntent());

        // The create screen starts PostingService with the letter as the serializable almanac
        // extra: the title in remarks, the message as its reference, and the picked Uri string as
        // the first media title.
        Intent upload = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(PostingService.class.getName(), upload.getComponent().getClassName());
        Almanac letter = (Almanac) upload.getSerializableExtra("almanac");
        assertEquals("PTM", letter.remarks);
        assertEquals("Parent-teacher meeting on Saturday at 10 am.", letter.getReference());
        assertEquals(picked.toString(), letter.getMediaList().get(0).getTitle());
        // The service is run by hand. The loop settles at most 20 times while the status still
        // begins with Sending, so an upload that never ends stops the loop instead of hanging the
        // test.
        Robolectric.buildService(PostingService.class, upload).create().startCommand(0, 1);
        TextView status = create.findViewById(R.id.tvStatus);
        for (int i = 0; i < 20 && status.getText().toString().startsWith("Sending"); i++) {
            AppDriver.settle();
        }
        assertEquals(create.getString(R.string.posting_failed), status.getText().toString());
        assertEquals(View.VISIBLE, create.findViewById(R.id.tvRetry).getVisibility());
        // An empty request list shows that the failed upload kept the letter from being posted at
        // all.
        assertTrue(app.requests("news/addV2").isEmpty());
    }

    @Test
    public void aNewsLetterWithoutAnAttachmentIsRefused() {
        Activity home = app.openMenu("principal", 23).requireActivity();
        home.findViewById(R.id.ivCreate).performClick();
        // These are the same two follow calls as in the first test, written inline.
        Activity compose = AppDriver.follow(AppDriver.follow(home));
        ((TextView) compose.findViewById(R.id.msg)).setText("School remains closed tomorrow.");
        // Send is not clickable while only the message is filled in and the title is still empty.
        assertFalse(compose.findViewById(R.id.send).isClickable());
        ((TextView) compose.findViewById(R.id.title)).setText("Holiday");
        // The click stops at the missing picture: a toast states the rule, and compose stays open,
        // so no result reaches the create screen.
        compose.findViewById(R.id.send).performClick();
        assertEquals(compose.getString(R.string.please_select_atleast_one_image), ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());
    }
}
