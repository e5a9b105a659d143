/*
 * Drives the app's start-up and account flows under Robolectric and checks what each one leaves
 * behind: the screen reached, toasts, dialog and fragment contents, the values stored in UserInfo,
 * and the requests the stub server recorded for a path. Each test gets a new AppDriver in setUp
 * and stops it in tearDown; tests act only by typing into views by id and calling performClick,
 * then let pending work run with AppDriver.settle. The static helpers share one idea: rows of
 * lists that were never laid out have no views, so shown forces a layout first, and tap and drawer
 * build on it. Tests that rewrite a stub file under stubs/server/data keep its original bytes and
 * write them back in a finally block, so later tests read the unchanged file even if an assertion
 * fails.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.activities.login.Login;
import com.zennolix.activities.password.ChangePassword;
import com.zennolix.activities.updation.UpdateActivity;
import com.zennolix.eShop.UDTeShopActivity;
import com.zennolix.ho.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.fragments.ContentUpdateFragment;
import app.home.HomeFragment;
import guestlogin.UserLoginListFragment;
import testsupport.AppDriver;
import com.zennolix.fragments.homework.FragmentHomework;
import user.UserInfo;

/** The app's start: Login, session, drawer, OTP, declaration, guest login, passwords, logout, sessions, dashboard, update check. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * The drawer entries expected after the server's menus, in this order; the test for each user
     * appends them to the menu names it reads from the stub login file, and list equality compares
     * position by position, so order here matters.
     */
    private static final List<String> FIXED = Arrays.asList("About Us", "Change Password", "Eshop", "Switch", "Logout", "Rate Us");
    /**
     * Replaced in the middle of the update-check test, so tearDown stops whichever driver is
     * current at the end.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // A new driver per test, so no screen or recorded request from one test is seen by the
        // next through this field.
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // JUnit runs this after a failing test too, so the driver is stopped either way.
        app.stop();
    }

    /** The texts of a list as laid out on a tall screen (lists in a closed drawer or a sheet get no layout). */
    private static List<String> shown(View view) {
        // Width is fixed at 720 px while height may grow up to 20000 px, so a list measures to its
        // content height and a RecyclerView gets room to create rows for up to that many pixels of
        // items, not just one screen's worth.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        // Lays the view out at exactly the size it measured, starting at the top-left corner.
        view.layout(0, 0, 720, view.getMeasuredHeight());
        AppDriver.settle();
        return AppDriver.texts(view);
    }

    /** Taps the nearest clickable view holding the given text. */
    private static void tap(View root, String text) {
        // Depth-first search: the first TextView in child order whose whole text equals the string
        // wins; a failed search ends the test with the text as the message.
        View found = find(root, text);
        assertNotNull(text, found);
        // Labels inside a list row usually have no listener of their own, so the loop climbs to
        // the nearest ancestor that does. It assumes such an ancestor exists; the loop has no
        // other stop.
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
        // Lets the work the click started run, so callers can check its result right after tap
        // returns.
        AppDriver.settle();
    }

    private static View find(View view, String text) {
        // contentEquals compares the characters, so styled text matches its plain string; a text
        // that only contains the string does not match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // No match anywhere in this subtree; tap turns this into an assertion failure.
        return null;
    }

    /**
     * Sets the text directly on the view with that id under the given root; the id must name a
     * TextView (or subclass such as EditText) inside root.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Goes through the decor view so an activity's fields are found the same way as those in
     * dialogs and fragments.
     */
    private static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    /**
     * The drawer stays closed in these tests, so its list is laid out by hand before its rows can
     * be read or tapped.
     */
    private static View drawer(Activity home) {
        View list = home.findViewById(R.id.drawerList);
        shown(list);
        return list;
    }

    @Test
    public void freshInstallShowsLoginAndStoredSessionGoesHome() {
        // The first start has no stored session, so Login is expected; after a successful login, a
        // second start on the same driver must go straight to HomeScreen.
        assertTrue(app.start() instanceof Login);
        assertTrue(app.login("parent", "demo123") instanceof HomeScreen);
        assertTrue(app.start() instanceof HomeScreen);
    }

    @Test
    public void eachUserGetsHomeWithTheirMenusAndFixedEntries() throws Exception {
        // Each pair is a login name and the display name HomeScreen must show for it.
        String[][] users = {{"teacher", "Meena Rao"}, {"parent", "Suresh Verma"}, {"principal", "Anita Kapoor"}, {"ceo", "Vikram Shah"}};
        for (String[] user : users) {
            Activity home = app.login(user[0], "demo123");
            assertTrue(user[0], home instanceof HomeScreen);
            assertEquals(user[1], ((TextView) home.findViewById(R.id.tvUserName)).getText().toString());
            // Expected menus come from the stub's own login response for that user (result.menus,
            // in file order), so the check follows whatever the stub file lists.
            org.json.JSONArray menus = new org.json.JSONObject(new String(Files.readAllBytes(
                    Paths.get("stubs/server/data/v1/login/loginV3/" + user[0] + ".json")), StandardCharsets.UTF_8))
                    .getJSONObject("result").getJSONArray("menus");
            List<String> expected = new ArrayList<>();
            for (int i = 0; i < menus.length(); i++) {
                expected.add(menus.getJSONObject(i).getString("name"));
            }
            expected.addAll(FIXED);
            // Whole-list equality: a missing, extra or reordered drawer entry fails, with the
            // login name as the message.
            assertEquals(user[0], expected, AppDriver.texts(drawer(home)));
            ((HomeScreen) home).appLogout();
        }
    }

    @Test
    public void wrongPasswordShowsServerMessageAndLoginStaysUsable() {
        // A wrong password is expected to keep the app on Login rather than move on.
        Activity login = app.login("parent", "wrong1");
        assertTrue(login instanceof Login);
        assertEquals("Invalid username or password.", ShadowToast.getTextOfLatestToast());
        // The loader must be hidden again after the failure, or the form would stay covered.
        assertEquals(View.GONE, login.findViewById(R.id.loader).getVisibility());
        // School code and user name stay in the form, so only the password is retyped before
        // signing in again.
        type(login, R.id.password, "demo123");
        login.findViewById(R.id.sign_in).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.follow(login) instanceof HomeScreen);
    }

    @Test
    public void accountWithoutMenusIsToldAndLoginStaysUsable() {
        Activity login = app.login("nomenu", "demo123");
        assertEquals("Your account not linked with menu", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.loader).getVisibility());
        // The AND with FLAG_NOT_TOUCHABLE is 0 only when that flag is cleared, meaning the window
        // takes touches again after the refused login.
        assertEquals(0, login.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void otpAskedByServerMustMatchBeforeHome() {
        Activity login = app.login("otpparent", "demo123");
        assertTrue(login instanceof Login);
        // The OTP prompt is a plain Dialog, taken as the most recent one shown.
        Dialog otp = ShadowDialog.getLatestDialog();
        assertEquals("Enter the OTP sent to your mobile.", ((TextView) otp.findViewById(R.id.tvMsg)).getText().toString());
        type(otp.getWindow().getDecorView(), R.id.edtOtp, "0000");
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        assertEquals("Incorrect OTP", ShadowToast.getTextOfLatestToast());
        // A wrong code must not store a session: the stored user id is still 0.
        assertEquals(0, UserInfo.getInstance(login).getUserId());
        type(otp.getWindow().getDecorView(), R.id.edtOtp, "5678");
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        assertTrue(AppDriver.follow(login) instanceof HomeScreen);
        // Only the matching code stores the user, after which HomeScreen follows.
        assertEquals(311, UserInfo.getInstance(login).getUserId());
    }

    @Test
    public void declarationAcceptedIsSavedThenHome() {
        Activity login = app.login("newparent", "demo123");
        assertTrue(login instanceof Login);
        // The declaration is a fragment with the tag DeclarationDialog, not a plain Dialog, so it
        // is found through the fragment manager.
        Fragment dialog = ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag("DeclarationDialog");
        assertNotNull(dialog);
        View view = dialog.requireView();
        assertEquals("I declare that the details I give are true.", ((TextView) view.findViewById(R.id.tvDeclaration)).getText().toString());
        view.findViewById(R.id.tvAccept).performClick();
        AppDriver.settle();
        List<?> saved = app.requests("v1/login/saveDeclaration");
        // Accepting must send exactly one save request, carrying the user id and the declaration
        // text shown.
        assertEquals(1, saved.size());
        assertEquals("312", app.requests("v1/login/saveDeclaration").get(0).fields.get("user_id"));
        assertTrue(app.requests("v1/login/saveDeclaration").get(0).fields.get("declaration_data").contains("I declare that the details I give are true."));
        assertTrue(AppDriver.follow(login) instanceof HomeScreen);
        // After saving, the declaration is no longer pending for that user, so it is not asked
        // again.
        assertFalse(UserInfo.getInstance(login).isDeclarationPending(312));
    }

    @Test
    public void guestLoginByOtpListsUsersAndSignsInThePickedOne() {
        Activity login = app.start();
        login.findViewById(R.id.tvGuestLogin).performClick();
        AppDriver.settle();
        View guest = ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag("guest_login").requireView();
        type(guest, R.id.edtName, "Ramesh");
        type(guest, R.id.edtMobile, "9876543210");
        guest.findViewById(R.id.btnSendOtp).performClick();
        AppDriver.settle();
        // The number typed in the guest form must reach the sendOtp request as mobile_no.
        assertEquals("9876543210", app.requests("GuestLogin/sendOtp").get(0).fields.get("mobile_no"));
        Dialog otp = ShadowDialog.getLatestDialog();
        type(otp.getWindow().getDecorView(), R.id.edtOtp, "1234");
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        AppDriver.settle();
        // The user list fragment is tagged with its class's simple name.
        Fragment users = ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag(UserLoginListFragment.class.getSimpleName());
        View list = users.requireView().findViewById(R.id.mRecyclerView);
        // The list rows are read in display order after forcing a layout, one row per account
        // returned for the guest.
        assertEquals(Arrays.asList("Suresh Verma (Parent)", "Anita Sharma (Teacher)"), shown(list));
        tap(list, "Anita Sharma (Teacher)");
        // Picking a row signs in with that account's user name through the normal loginV3 request.
        assertEquals("teacher", app.requests("v1/login/loginV3.json").get(0).fields.get("user_name"));
        assertTrue(AppDriver.follow(login) instanceof HomeScreen);
    }

    @Test
    public void forgotPasswordSendsOtpThenNewPasswordAndFillsLogin() {
        Activity login = app.start();
        login.findViewById(R.id.tvForgotPassword).performClick();
        // The forgot-password form is found by its container id, not by a tag.
        View forgot = ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.mForgotPassword).requireView();
        type(forgot, R.id.schoolCode, "demo");
        type(forgot, R.id.username, "teacher");
        forgot.findViewById(R.id.forgot).performClick();
        AppDriver.settle();
        // The first step sends the typed user name to forgotPassword; the OTP and new password are
        // typed only after that answer.
        assertEquals("teacher", app.requests("users/forgotPassword").get(0).fields.get("user_name"));
        type(forgot, R.id.otp, "4321");
        type(forgot, R.id.password, "newpass");
        type(forgot, R.id.confirmPassword, "newpass");
        forgot.findViewById(R.id.changePassword).performClick();
        AppDriver.settle();
        // Advances the main looper's clock by 400 ms so work posted with a delay up to that length
        // runs before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        java.util.Map<String, String> change = app.requests("users/change_password").get(0).fields;
        assertEquals("201", change.get("user_id"));
        assertEquals("newpass", change.get("password"));
        // After the change, the Login form holds the user name and the new password.
        assertEquals("teacher", ((TextView) login.findViewById(R.id.email)).getText().toString());
        assertEquals("newpass", ((TextView) login.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void changePasswordFromDrawerChecksCurrentAndSendsNew() {
        Activity home = app.login("teacher", "demo123");
        tap(drawer(home), "Change Password");
        Activity change = AppDriver.follow(home);
        assertTrue(change instanceof ChangePassword);
        type(change, R.id.tvCurrentPWD, "wrong");
        type(change, R.id.tvNewPWD, "secret9");
        type(change, R.id.tvConfirmPWD, "secret9");
        change.findViewById(R.id.tvChangePassword).performClick();
        AppDriver.settle();
        // A wrong current password is rejected before any request is sent: change_password has no
        // recorded request.
        assertTrue(app.requests("users/change_password").isEmpty());
        type(change, R.id.tvCurrentPWD, "demo123");
        change.findViewById(R.id.tvChangePassword).performClick();
        AppDriver.settle();
        assertEquals("secret9", app.requests("users/change_password").get(0).fields.get("password"));
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        // Success also replaces the password kept in UserInfo.
        assertEquals("secret9", UserInfo.getInstance(change).getPassword());
    }

    @Test
    public void eshopFromDrawerOpensACategorysCartWhoseTotalFollowsTheItems() {
        Activity home = app.login("parent", "demo123");
        tap(drawer(home), "Eshop");
        Activity shop = AppDriver.follow(home);
        assertTrue(shop instanceof UDTeShopActivity);
        View categories = shop.findViewById(R.id.rvCategories);
        // Categories are laid out first so their rows exist to be read and tapped.
        assertTrue(shown(categories).contains("Pens and Pencils"));
        tap(categories, "Pens and Pencils");
        assertEquals("My cart", ((Toolbar) shop.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView cart = shop.findViewById(R.id.rvCartItems);
        // Child 1 is the second laid-out row of the cart list.
        assertEquals("Pencil Box", ((TextView) cart.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        // Two adds on the second row and one on the first give a total of Rs120; one remove on the
        // second row then gives Rs70, so that remove takes 50 (120 - 70) off the total.
        cart.getChildAt(1).findViewById(R.id.ivAdd).performClick();
        cart.getChildAt(1).findViewById(R.id.ivAdd).performClick();
        cart.getChildAt(0).findViewById(R.id.ivAdd).performClick();
        assertEquals("Total : Rs120", ((TextView) shop.findViewById(R.id.tvTotal)).getText().toString());
        cart.getChildAt(1).findViewById(R.id.ivRemove).performClick();
        assertEquals("Total : Rs70", ((TextView) shop.findViewById(R.id.tvTotal)).getText().toString());
        // Back from the cart returns to the category list inside the same activity: the title is
        // Eshop again, the cart list is gone and the activity is not finishing.
        shop.onBackPressed();
        AppDriver.settle();
        assertEquals("Eshop", ((Toolbar) shop.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(null, shop.findViewById(R.id.rvCartItems));
        assertFalse(shop.isFinishing());
    }

    @Test
    public void eshopKeepsTheOpenCartWhenTheScreenTurns() {
        Activity home = app.login("parent", "demo123");
        tap(drawer(home), "Eshop");
        // The shop is built by hand from the intent HomeScreen started, so the controller is kept
        // and recreate can replay a configuration change on it.
        org.robolectric.android.controller.ActivityController<UDTeShopActivity> shop =
                org.robolectric.Robolectric.buildActivity(UDTeShopActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        AppDriver.settle();
        View categories = shop.get().findViewById(R.id.rvCategories);
        shown(categories);
        tap(categories, "Pens and Pencils");
        // Recreating must bring back the open cart, not the category list.
        shop.recreate();
        AppDriver.settle();
        assertEquals("My cart", ((Toolbar) shop.get().findViewById(R.id.toolbar)).getTitle().toString());
        assertNotNull(shop.get().findViewById(R.id.rvCartItems));
    }

    @Test
    public void logoutFromDrawerClearsSessionAndOpensLogin() {
        Activity home = app.login("parent", "demo123");
        tap(drawer(home), "Logout");
        // Logout sends the signed-in user's id to the logout request before Login opens.
        assertEquals("301", app.requests("users/logout").get(0).fields.get("user_id"));
        assertTrue(AppDriver.follow(home) instanceof Login);
        // The stored id is cleared, so the next start shows Login again.
        assertEquals(0, UserInfo.getInstance(home).getUserId());
        assertTrue(app.start() instanceof Login);
    }

    @Test
    public void switchSessionRestartsHomeWithTheNewSession() {
        Activity home = app.login("teacher", "demo123");
        // clickMenuItem takes a menu item id, here 1; the list dialog that follows then gets a
        // click on position 1, its second entry.
        shadowOf(home).clickMenuItem(1);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppDriver.settle();
        // The chosen session is sent as session_id, stored in UserInfo, and HomeScreen opens again
        // with it.
        assertEquals("6", app.requests("v1/login/sessionChange").get(0).fields.get("session_id"));
        assertEquals(6, UserInfo.getInstance(home).getSessionId());
        assertTrue(AppDriver.follow(home) instanceof HomeScreen);
    }

    @Test
    public void dashboardShowsCardsAndOpensTappedMenu() {
        // The driver signs in and returns the fragment opened for menu 46.
        Fragment dashboard = app.openMenu("parent", 46);
        assertTrue(dashboard instanceof HomeFragment);
        List<String> texts = shown(dashboard.requireView().findViewById(R.id.updates));
        // containsAll ignores order and extra texts; the printed list shows what was on screen
        // when the check fails.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Attendance", "This month", "Present", "18", "Absent", "2", "Trending", "Homework")));
        FragmentActivity home = dashboard.requireActivity();
        // Tapping the Homework card replaces the fragment in the container with the homework
        // screen.
        tap(dashboard.requireView().findViewById(R.id.updates), "Homework");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentHomework);
    }

    @Test
    public void updateCodeFromServerOpensUpdateScreen() throws Exception {
        Path file = Paths.get("stubs/server/data/v1/versions/check_updates.json");
        byte[] kept = Files.readAllBytes(file);
        try {
            // error_code 111 in this response is what this test uses to make HomeScreen open the
            // update screen.
            Files.write(file, "{\"success\":false,\"error_code\":111,\"title\":\"Update available\",\"message\":\"Please update the app.\",\"result\":{\"url\":\"\"}}".getBytes(StandardCharsets.UTF_8));
            app.login("parent", "demo123");
            // opened again later, in a new process, with the stored login: HomeScreen checks for updates
            app.stop();
            app = new AppDriver();
            Activity home = app.start();
            assertTrue(home instanceof HomeScreen);
            Activity update = AppDriver.follow(home);
            assertTrue(update instanceof UpdateActivity);
            // The update screen shows the server's message, with Cancel visible next to Update.
            assertTrue(AppDriver.texts(update.getWindow().getDecorView()).contains("Please update the app."));
            TextView cancel = update.findViewById(R.id.tvCancel);
            assertEquals(View.VISIBLE, cancel.getVisibility());
            assertEquals("Cancel", cancel.getText().toString());
            assertEquals("Update", ((TextView) update.findViewById(R.id.tvDone)).getText().toString());
        } finally {
            // Restores the original response even when an assertion failed, so later tests see the
            // normal update check.
            Files.write(file, kept);
        }
    }

    @Test
    public void parentPicksAnotherChildAtTheBadgeAndMenusFollowIt() {
        HomeScreen home = (HomeScreen) app.login("parent", "demo123");
        TextView badge = home.findViewById(R.id.tvBadge);
        // The badge starts on the first child of the parent's account.
        assertEquals("Asha Verma", badge.getText().toString());
        badge.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppDriver.settle();
        assertEquals("Ravi Verma", badge.getText().toString());
        // Several userDetails loads can be recorded, so the last one is the load made after the
        // pick, carrying the new child's class section and student ids.
        List<server.StubServer.Received> loads = app.requests("UserDashboard/userDetails.json");
        assertEquals("12", loads.get(loads.size() - 1).fields.get("class_section_id"));
        assertEquals("9002", loads.get(loads.size() - 1).fields.get("student_id"));
        // Opening another menu must keep the chosen child on the badge.
        home.selectMenu(19);
        AppDriver.settle();
        assertEquals("Ravi Verma", badge.getText().toString());
    }

    @Test
    public void ceoOnTheSecondSchoolSwitchesToAOneSchoolAccount() throws Exception {
        HomeScreen home = (HomeScreen) app.login("ceo", "demo123");
        home.findViewById(R.id.tvBadge).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppDriver.settle();
        // The accounts offered for the switch: one CEO with a single school.
        Path file = Paths.get("stubs/server/data/GuestLogin/getUsersLoginDetails.json");
        byte[] kept = Files.readAllBytes(file);
        Activity login;
        try {
            Files.write(file, ("{\"code\": 200, \"result\": {\"loginDetails\": [{\"title\": \"Rekha Menon (CEO)\", \"image\": \"\","
                    + " \"school_code\": \"demo\", \"user_name\": \"ceo1\", \"password\": \"demo123\"}]}}").getBytes(StandardCharsets.UTF_8));
            tap(drawer(home), "Switch");
            login = AppDriver.follow(home);
        } finally {
            // Put back once the switch has opened Login, before the list is used.
            Files.write(file, kept);
        }
        View users = ((FragmentActivity) login).getSupportFragmentManager()
                .findFragmentByTag(UserLoginListFragment.class.getSimpleName()).requireView();
        shown(users);
        tap(users, "Rekha Menon (CEO)");
        Activity next = AppDriver.follow(login);
        assertTrue(next instanceof HomeScreen);
        // Index 1 is the second loginV3 request: the first was the CEO's own sign-in, this one the
        // picked account.
        assertEquals("ceo1", app.requests("v1/login/loginV3.json").get(1).fields.get("user_name"));
    }

    @Test
    public void menuTheAppHasNoScreenForShowsAndOpensContentUpdate() {
        Activity home = app.login("teacher", "demo123");
        // Library is a server menu without its own screen here; choosing it puts
        // ContentUpdateFragment in the container under the menu's name as the title.
        tap(drawer(home), "Library");
        assertTrue(((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContentUpdateFragment);
        assertEquals("Library", home.getTitle().toString());
        assertTrue(AppDriver.texts(home.findViewById(R.id.container)).contains("This menu's content comes with an update of the app."));
    }

    @Test
    public void otpCancelAndDeclarationDeclineLeaveLoginUsable() {
        Activity login = app.login("otpparent", "demo123");
        // Cancelling the OTP prompt must hide the loader and make the window touchable again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.loader).getVisibility());
        assertEquals(0, login.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Only the user name changes; the password and school code from the earlier attempt stay
        // in the form.
        type(login, R.id.email, "newparent");
        login.findViewById(R.id.sign_in).performClick();
        androidx.fragment.app.FragmentManager screens = ((FragmentActivity) login).getSupportFragmentManager();
        // The declaration fragment may appear only after several rounds of settling, so this waits
        // up to 20 rounds; if it never appears, the next line ends in a null pointer exception.
        for (int i = 0; i < 20 && screens.findFragmentByTag("DeclarationDialog") == null; i++) {
            AppDriver.settle();
        }
        // Declining must leave Login as usable as the OTP cancel did.
        screens.findFragmentByTag("DeclarationDialog").requireView().findViewById(R.id.tvDecline).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.loader).getVisibility());
        assertEquals(0, login.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
