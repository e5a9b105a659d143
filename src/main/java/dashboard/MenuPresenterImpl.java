/*
 * Builds the home screen's navigation menus from the user's stored menu JSON, maps a chosen menu
 * id to the fragment to show, and handles logout and session switching against the server. The
 * constructor calls loadMenus, which puts each server menu entry into both the drawer list and the
 * menu category list. It then appends drawer-only entries with ids 1000 to 1005, some of them
 * conditional. loadMenus picks icons by id, createFragment picks screens by id and hasCategory
 * searches by id, so all three must agree with the ids in the menu JSON. onRefresh, logout and the
 * network callbacks check the view and do nothing once onDestroy has cleared it.
 */
package dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import almanac.AlmanacFragment;
import almanac.ui.AlmanacListFragment;
import approvals.ApprovalListFragment;
import approvals.ApprovalListFragmentTwo;
import approvalsdashboard.ApprovalsDashboardFragment;
import app.attendance2.AttendanceFragment;
import app.attendance2.VcAttendanceFragment;
import attendance.AttendanceTabFragment;
import birthdays.BirthdayFragment;
import app.fragments.ContentUpdateFragment;
import app.course.DlpmCourseFragment;
import app.course.VirtualClassFragment;
import app.enquiry.EnquiryPagerFragment;
import app.bravotix.ExaminationFragment;
import app.bravotix.OnlineExamFragment;
import app.expense.ExpenseFragment;
import feedback.ui.FeedbackUsersFragment;
import app.rentalix.FeeFragment;
import app.rentalix.LmsWebFragment;
import app.rentalix.TeacherFeeFragment;
import gallery.GalleryFragment;
import app.home.HomeFragment;
import income.ApprovalsFragment;
import leave.LeaveFragment;
import meditation.MeditationFragment;
import app.newsfeed.NewsFeedFragment;
import onlineaula.OnlineAulaFragment;
import app.attendance.PrincipalAttendanceFragment;
import app.results.ResultFragment;
import app.results.SpecificationListFragment;
import schooldata.SchoolCache;
import schooldata.SpecificationCache;
import schooldata.StudentCache;
import schooldata.TimeSlotCache;
import school.fee.SchoolFeeFragment;
import schoolinfo.SchoolInformationFragment;
import app.studentlog.StudentUpdatesFragment;
import app.syllabus.SyllabusFragment;
import tasks.TaskWebViewFragment;
import timetable.TimetableFragment;
import app.transport.LocateVehicleFragment;
import app.transport.VehicleListFragment;
import app.updates.UpdatesFragment;
import user.UserInfo;
import app.util.ToastUtils;
import visitor.VisitorListFragment;
import app.webview.HomeWebFragment;
import app.webview.WebViewFragment;

import com.zennolix.activities.feedback.FeedbackFragment;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.fragments.diary.FragmentDiary;
import com.zennolix.fragments.edoc.FragmentEDoc;
import com.zennolix.fragments.homework.FragmentHomework;
import com.zennolix.fragments.livestreaming.LiveStreamingFragment;
import com.zennolix.ho.R;
import com.zennolix.models.Category;
import com.zennolix.models.Session;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.principal.homework.FragmentSelectClassSection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuPresenterImpl implements MenuPresenter {
    /**
     * Set in the constructor and cleared by onDestroy. Callbacks that may outlive the screen test
     * it before use.
     */
    private HomeView view;

    public MenuPresenterImpl(HomeView view) {
        this.view = view;

        // Runs first, so server entries come before the fixed entries in the drawer. If the menu
        // JSON fails to parse, loadMenus opens login, but the constructor still goes on to add the
        // fixed entries.
        loadMenus();

        // The About Us entry appears only in builds whose about_us boolean resource is true.
        if (view.getActivity().getResources().getBoolean(R.bool.about_us)) {
            // Fixed entries use ids 1000 to 1005 and go only into the drawer list, never into menu
            // categories. hasCategory therefore never matches them, and createFragment would give
            // them its default fragment.
            view.getDrawerItems().add(createCategory("About Us", 1002, R.drawable.ic_menu_feedback));
        }

        view.getDrawerItems().add(createCategory("Change Password", 1001, R.drawable.ic_menu_settings));
        view.getDrawerItems().add(createCategory(view.getActivity().getString(R.string.eshop), 1005, R.drawable.books_and_notes_icon));

        // The Switch entry appears only when the stored user info allows a session change.
        if (view.getActivity().userInfo.canSwitchSession()) {
            view.getDrawerItems().add(createCategory("Switch", 1004, R.drawable.ic_switch_icon));
        }

        // Logout and Rate Us are always added last, in that order, after any conditional entries.
        view.getDrawerItems().add(createCategory("Logout", 1000, R.drawable.ic_menu_settings));
        view.getDrawerItems().add(createCategory("Rate Us", 1003, R.drawable.ic_rating));
    }

    /**
     * Builds a drawer-only entry. Callers add the result to the drawer list only, never to the
     * menu categories.
     */
    private Category createCategory(String name, int id, int icon) {
        Category category = new Category();
        category.setName(name);
        category.id = id;
        category.setIcon(icon);
        return(category);
    }

    @Override
    public void onDestroy() {
        // After this, onRefresh, logout and the network callbacks return without touching the
        // screen.
        view = null;
    }

    @Override
    public void onRefresh() {
        if (view != null) {
            // Profile first, then the menu, then the dashboard.
            view.refreshProfile();
            view.refreshMenu();
            view.refreshDashboard();
        }
    }

    /**
     * Handles the changeSession reply. On success it stores the new session data in UserInfo,
     * resets the cached school data and restarts HomeScreen. On any failure it hides sourceView
     * and shows a toast. The final enableEvents pairs with the disableEvents call in
     * switchSession.
     */
    private void onSessionChanged(Session session, View sourceView, boolean success, Object result) {
        if (view == null) {
            return;
        }

        if (success) {
            try {
                JSONObject jsonObject = new JSONObject((String) result);
                // A reply with success false leads to the message branch below rather than an
                // exception.
                if (jsonObject.getBoolean("success")) {
                    jsonObject = jsonObject.getJSONObject("result");
                    UserInfo userInfo = view.getActivity().userInfo;

                    // Route fields fall back to 0 and an empty string when absent.
                    userInfo.setRouteId(jsonObject.optInt("route_id", 0));
                    userInfo.setRouteCode(jsonObject.optString("route_code", ""));
                    // The session id comes from the Session the user picked, not from the reply.
                    userInfo.setSessionId(session.id);
                    userInfo.setDesignation(jsonObject.optString("designation", ""));

                    // The student and specification caches are cleared for every role so that they
                    // reload for the new session.
                    StudentCache.reset();
                    SpecificationCache.reset();
                    int userType = userInfo.getRoleId();
                    // Role 100 gets a school list instead of class or student data. A missing
                    // schools key throws and goes to the catch.
                    if (userType == 100) {
                        SchoolCache.reset();
                        JSONArray schoolList = jsonObject.getJSONArray("schools");
                        userInfo.setSchools(schoolList.toString());

                        // Keeps the stored selection in range. For example, a saved index of 3
                        // with only 2 schools becomes 0.
                        if (userInfo.getSelectedIndex() >= schoolList.length()) {
                            userInfo.setSelectedIndex(0);
                        }
                    } else {
                        // Every other role must have attendance_type and school_name. A missing
                        // key throws to the catch after the route and session fields have already
                        // been saved.
                        userInfo.setAttendanceType(jsonObject.getInt("attendance_type"));
                        userInfo.setSchoolName(jsonObject.getString("school_name"));
                        // These user types receive the class list
                        if (userType == 8 ||
                                userType == 39 ||
                                userType == 2 ||
                                userType == 9 ||
                                userType == 22 ||
                                userType == 3 ||
                                userType == 20 ||
                                userType == 25 ||
                                userType == 26) {
                            // These roles must send lat, lng and class_lists. The location is
                            // stored as the text "lat,lng".
                            userInfo.setLocation(jsonObject.getString("lat") + "," + jsonObject.getString("lng"));
                            userInfo.setClassLists(jsonObject.getJSONArray("class_lists").toString());
                        } else {
                            // For the remaining roles, location is stored only if the reply has
                            // lat, but then it also needs lng.
                            if (jsonObject.has("lat")) {
                                userInfo.setLocation(jsonObject.getString("lat") + "," + jsonObject.getString("lng"));
                            }

                            // Student lists are optional. When present, the selected index is
                            // clamped the same way as the school list.
                            if (jsonObject.has("student_lists")) {
                                JSONArray schoolList = jsonObject.getJSONArray("student_lists");
                                userInfo.setStudentLists(schoolList.toString());

                                if (userInfo.getSelectedIndex() >= schoolList.length()) {
                                    userInfo.setSelectedIndex(0);
                                }
                            }

                            // The time-slot cache is reset, and an empty string is stored when
                            // time_slots is missing or is not an array.
                            TimeSlotCache.reset();
                            userInfo.setTimeSlots(jsonObject.optJSONArray("time_slots") != null ? jsonObject.optJSONArray("time_slots").toString() : "");

                            if (jsonObject.has("specification")) {
                                // Class lists are replaced only when the specification key exists.
                                // A non-array value stores an empty string.
                                userInfo.setClassLists(jsonObject.optJSONArray("specification") != null ? jsonObject.optJSONArray("specification").toString() : "");
                            }
                        }
                    }

                    // HomeScreen is restarted in a fresh task that replaces the current one, so
                    // menus and screens are rebuilt from the new session data. sourceView stays
                    // visible because the activity goes away.
                    view.getActivity().startActivity(new Intent(view.getActivity(), HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    view.getActivity().finish();
                } else {
                    // The error text comes from messages.message. If that is missing, the
                    // JSONException path below handles it.
                    sourceView.setVisibility(View.GONE);
                    ToastUtils.showToast(view.getActivity(), jsonObject.getJSONObject("messages").getString("message"));
                }
            } catch (JSONException e) {
                // On malformed JSON, the exception's own message is shown to the user.
                sourceView.setVisibility(View.GONE);
                e.printStackTrace();
                ToastUtils.showToast(view.getActivity(), e.getMessage());
            }
        } else {
            sourceView.setVisibility(View.GONE);
            // A failed request gets the generic internet error text.
            ToastUtils.showToast(view.getActivity(), view.getActivity().getString(R.string.internet_error));
        }

        // Runs on success and failure alike once the view is present, undoing the disableEvents
        // call in switchSession.
        view.getActivity().enableEvents();
    }

    @Override
    public void switchSession(Session session, View sourceView) {
        // sourceView acts as the busy indicator. It stays visible until onSessionChanged hides it
        // on failure.
        sourceView.setVisibility(View.VISIBLE);
        // Input stays blocked until onSessionChanged re-enables it.
        view.getActivity().disableEvents();

        // The lambda captures session and sourceView so the reply handler can store the session id
        // and hide the indicator.
        ApiRequest.changeSession(view.getActivity(), view.getActivity().userInfo, session.id,
                (success, result) -> onSessionChanged(session, sourceView, success, result));
    }

    @Override
    public boolean hasCategory(int id) {
        // Only server menu entries are searched, so a fixed drawer id such as 1001 returns false.
        for (Category category : view.getMenuCategories()) {
            if (category.id == id) {
                return(true);
            }
        }

        return(false);
    }

    @Override
    public void logout(final View sourceView) {
        if (view == null) {
            return;
        }
        // Blocks repeated taps while the request is pending. The callback restores clicks.
        sourceView.setClickable(false);

        ApiRequest.logout(view.getActivity(), view.getActivity().userInfo.getUserId(), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object result) {
                if (view == null) {
                    return;
                }
                // Clicks are restored before the reply is inspected, so every reply that reaches a
                // live view re-enables the button.
                sourceView.setClickable(true);
                if (success) {
                    try {
                        JSONObject object = new JSONObject((String) result);

                        if (object.getBoolean("success")) {
                            // Only a confirmed logout opens login. A success false reply or a
                            // failed request leaves the screen as it is, with no message.
                            view.openLogin();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON shows a generic server-issue toast.
                        ToastUtils.showToast(view.getActivity(), R.string.an_internal_server_issue_found);
                    }
                }
            }
        });
    }

    /**
     * Builds a new fragment for a menu id, with some ids depending on user type. Ids with no case,
     * such as 21, 37 and the fixed drawer ids 1000 to 1005, get ContentUpdateFragment.
     */
    @Override
    public Fragment createFragment(Category category) {
        // Every case that breaks rather than returns assigns a fragment. The early returns in
        // cases 2 and 3 never need arguments.
        Fragment fragment = null;
        Bundle bundle = null;
        UserInfo userInfo = view.getActivity().userInfo;

        switch (category.id) {
            case 1:
                fragment = new AlmanacFragment();
                break;
            case 2: {
                int userType = userInfo.getRoleId();

                // Role 100 gets the tab view. The roles listed next match the ones
                // onSessionChanged gives class lists, and they get the principal view. Everyone
                // else gets the plain attendance screen.
                if (userInfo.getRoleId() == 100) {
                    return(new AttendanceTabFragment());
                } else if (userType == 8 ||
                        userType == 39 ||
                        userType == 2 ||
                        userType == 9 ||
                        userType == 22 ||
                        userType == 3 ||
                        userType == 20 ||
                        userType == 25 ||
                        userType == 26) {
                    return( new PrincipalAttendanceFragment());
                } else {
                    fragment = new AttendanceFragment();
                }
                break;
            }
            case 3: {
                // Role 4 gets the second approval list and returns early. All other roles get the
                // first one.
                if (userInfo.getRoleId() == 4) {
                    return(new ApprovalListFragmentTwo());
                }

                fragment = new ApprovalListFragment();
                break;
            }
            case 4: {
                // Roles 4 and 5 open homework directly. Other roles pick a class and section
                // first.
                if (userInfo.getRoleId() == 4 || userInfo.getRoleId() == 5) {
                    fragment = new FragmentHomework();
                } else {
                    fragment = new FragmentSelectClassSection();
                }
                break;
            }
            case 5:
                fragment = new ApprovalsFragment();
                break;
            case 6:
                fragment = new ExpenseFragment();
                break;
            case 7: {
                // Role 5, role 4 and all other roles each get a different fee screen.
                if (userInfo.getRoleId() == 5) {
                    fragment = new FeeFragment();
                }else if (userInfo.getRoleId() == 4) {
                    fragment = new TeacherFeeFragment();
                } else {
                    fragment = new SchoolFeeFragment();
                }
                break;
            }
            // Ids 8 and 31 open the same fragment class. Ids 1 and 19 use AlmanacFragment classes
            // from other packages.
            case 8:
                fragment = new app.almanac.AlmanacFragment();
                break;
            case 9:
                fragment = new GalleryFragment();
                break;
            case 10:
                fragment = new SchoolInformationFragment();
                break;
            case 11:
                fragment = new LiveStreamingFragment();
                break;
            case 12:
                fragment = new FragmentEDoc();
                break;
            case 13:
                fragment = new UpdatesFragment();
                break;
            case 14: {
                // The same user info as userInfo above, read again through the activity.
                if (view.getActivity().userInfo.getRoleId() == 4 || view.getActivity().userInfo.getRoleId() == 5) {
                    fragment = new LocateVehicleFragment();
                } else {
                    fragment = new VehicleListFragment();
                }

                break;
            }
            case 15: {
                fragment = new ExaminationFragment();
                break;
            }
            case 16: {
                // Role 5 sees results directly. Other roles start from the specification list.
                if (userInfo.getRoleId() == 5) {
                    fragment = new ResultFragment();
                } else {
                    fragment = new SpecificationListFragment();
                }
                break;
            }
            case 17:
                fragment = new TimetableFragment();
                break;
            case 18:
                fragment = new LeaveFragment();
                break;
            case 19:
                fragment = new almanac2.AlmanacFragment();
                break;
            case 20:
                fragment = new SyllabusFragment();
                break;
            case 22: {
                // Role 5 gets the feedback form. Other roles get the user list, with type 5 passed
                // as an argument.
                if (userInfo.getRoleId() == 5) {
                    fragment = new FeedbackFragment();
                } else {
                    bundle = new Bundle();
                    bundle.putInt("type", 5);
                    fragment = new FeedbackUsersFragment();
                }
                break;
            }
            case 23:
                fragment = new NewsFeedFragment();
                break;
            case 24:
                fragment = new FragmentDiary();
                break;
            case 25:
                fragment = new VisitorListFragment();
                break;
            case 26:
                fragment = new BirthdayFragment();
                break;
            case 27:
                fragment = new StudentUpdatesFragment();
                break;
            case 28:
                // Id 28 reuses the news feed fragment with type 1 in its arguments, while id 23
                // passes none.
                bundle = new Bundle();
                bundle.putInt("type", 1);
                fragment = new NewsFeedFragment();
                break;
            case 29:
                fragment = new EnquiryPagerFragment();
                break;
            case 30:
                fragment = new AlmanacListFragment();
                break;
            case 31:
                fragment = new app.almanac.AlmanacFragment();
                break;
            case 32:
                fragment = new ApprovalsDashboardFragment();
                break;
            case 33:
                fragment = new OnlineAulaFragment();
                break;
            case 34:
                fragment = new VirtualClassFragment();
                break;
            case 35: {
                // Role 5 uses the app.bravotix fragment. Other roles use the one in the bravotix
                // package.
                if (userInfo.getRoleId() == 5) {
                    fragment = new OnlineExamFragment();
                } else {
                    fragment = new bravotix.OnlineExamFragment();
                }
                break;
            }
            case 36:
                fragment = new MeditationFragment();
                break;
            case 38:
                fragment = new DlpmCourseFragment();
                break;
            case 39:
                fragment = new VcAttendanceFragment();
                break;
            case 40:
                fragment = new TaskWebViewFragment();
                break;
            case 41:
                fragment = new LmsWebFragment();
                break;
            case 42:
                fragment = new HomeWebFragment();
                break;
            case 43:
            case 44:
            case 45:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
                // Ids 43 to 45 and 47 to 60 share one web view fragment, which is told its menu by
                // menu_id. For example, id 50 passes menu_id 50.
                bundle = new Bundle();
                bundle.putInt("menu_id", category.id);
                fragment = new WebViewFragment();
                break;
            case 46:
                // Id 46 sits inside the web view range but opens the home fragment instead.
                fragment = new HomeFragment();
                break;
            default:
                fragment = new ContentUpdateFragment();
                break;
        }

        // Only ids 22 (for roles other than 5), 28 and the web view range set a bundle.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        return(fragment);
    }

    /**
     * Appends an entry to both lists for each menu item. It does not clear them first, so calling
     * it again adds the entries a second time.
     */
    public void loadMenus() {
        try {
            // The stored menus must be a JSON array text whose objects have name and id. Bad text
            // or a missing key stops at that entry, and the entries added before it stay in the
            // lists.
            JSONArray menuObj = new JSONArray(view.getActivity().userInfo.getMenus());

            for (int i = 0; i < menuObj.length(); i++) {
                JSONObject object = menuObj.getJSONObject(i);
                Category category = new Category();
                category.setName(object.getString("name"));
                category.id = object.getInt("id");

                // An id added here needs a matching case in createFragment. An id with no icon
                // case gets the document icon and opens createFragment's default.
                switch (category.id) {
                    case 1:
                        category.setIcon(R.drawable.ic_menu_activity);
                        break;
                    case 2:
                    // Ids that share an icon are grouped under one case, for example attendance
                    // ids 2 and 39.
                    case 39:
                        category.setIcon(R.drawable.ic_menu_attendance);
                        break;
                    case 3:
                        category.setIcon(R.drawable.approvals_icon);
                        break;
                    case 4:
                    case 30:
                    case 38:
                    case 40:
                        category.setIcon(R.drawable.ic_menu_homework);
                        break;
                    case 5:
                        category.setIcon(R.drawable.income_icon);
                        break;
                    case 6:
                        category.setIcon(R.drawable.expense_icon);
                        break;
                    case 7:
                    case 41:
                        category.setIcon(R.drawable.ic_menu_fees);
                        break;
                    case 8:
                    case 26:
                        category.setIcon(R.drawable.ic_menu_calendar);
                        break;
                    case 9:
                        category.setIcon(R.drawable.ic_menu_gallery);
                        break;
                    case 10:
                        category.setIcon(R.drawable.ic_menu_school_info);
                        break;
                    case 11:
                    case 32:
                        category.setIcon(R.drawable.ic_menu_live);
                        break;
                    // The document icon covers e-docs, meditation and every web view id, and it is
                    // also the default below.
                    case 12:
                    case 36:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                        category.setIcon(R.drawable.ic_menu_document);
                        break;
                    case 13:
                    case 34:
                        category.setIcon(R.drawable.ic_menu_eclass);
                        break;
                    case 14:
                        category.setIcon(R.drawable.ic_menu_transport);
                        break;
                    case 15:
                    case 25:
                    case 28:
                    case 29:
                    case 35:
                        category.setIcon(R.drawable.ic_menu_exam);
                        break;
                    case 16:
                    case 19:
                        category.setIcon(R.drawable.ic_menu_results);
                        break;
                    case 17:
                    case 27:
                        category.setIcon(R.drawable.ic_menu_timetable);
                        break;
                    case 18:
                        category.setIcon(R.drawable.ic_menu_leave);
                        break;
                    case 20:
                        category.setIcon(R.drawable.ic_menu_syllabus);
                        break;
                    case 22:
                        category.setIcon(R.drawable.ic_menu_feedback);
                        break;
                    case 23:
                        category.setIcon(R.drawable.ic_menu_newsletter);
                        break;
                    case 24:
                        category.setIcon(R.drawable.ic_menu_diary);
                        break;
                    case 31:
                        category.setIcon(R.drawable.ic_menu_school_almanac);
                        break;
                    case 33:
                        category.setIcon(R.drawable.ic_menu_online_aula);
                        break;
                    case 46:
                        category.setIcon(R.drawable.ic_home);
                        break;
                    default:
                        // Ids the app has no screen for (21, 37, ...) open ContentUpdateFragment.
                        category.setIcon(R.drawable.ic_menu_document);
                }

                // The same Category object goes into both lists, so a change to one entry shows in
                // both.
                view.getDrawerItems().add(category);
                view.getMenuCategories().add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // After the toast, login is opened. The constructor still continues and adds the fixed
            // drawer entries.
            ToastUtils.showToast(view.getActivity(), "App menus are missing.");
            view.openLogin();
        }
    }
}
