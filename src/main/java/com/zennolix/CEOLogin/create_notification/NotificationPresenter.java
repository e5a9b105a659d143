/*
 * Runs the network side of the notice screen: it loads pages of past notices into the shared list
 * and sends new notices one target at a time, reporting back through the NoticeListFragment it
 * holds. A new notice is appended to the list in a sending state, then sendNotice walks its
 * targetClassIds in order, starting each request from the previous one's callback. Callbacks
 * return early on a null view, which detach sets when the screen is destroyed.
 */
package com.zennolix.CEOLogin.create_notification;

import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.models.Notice;
import com.zennolix.models.School;
import com.zennolix.networkOperations.ApiRequest;

import schooldata.AlmanacParser;
import schooldata.SchoolCache;

import app.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import contract.NoticeListFragment;

public class NotificationPresenter {
    NoticeListFragment view;
    NotificationPresenter(NoticeListFragment fragment){
        view =fragment;
    }


    /**
     * Sends to targetClassIds.get(classIndex) and recurses on success, so targets go out strictly
     * one after another; for example, targets [0, 2] send to school 0, then to school 2, then mark
     * the notice Sent, while a failure at any step marks it Failed and stops the rest.
     */
    private void sendNotice(final Notice notice, final int classIndex){
        String schoolCode;
        if(view.getUserInfo().getRoleId() == 100){
            // For role 100 the target value is a position in the cached school list, and that
            // school's code is used; other roles use their own school code for every step.
            schoolCode=((School) SchoolCache.getInstance(view.getUserInfo()).getSchools().get( notice.targetClassIds.get( classIndex ) )).schoolCode;
        }else{
            schoolCode=view.getUserInfo().getSchoolCode();
        }

        ApiRequest.sendNotification(notice, view.getUserInfo(), schoolCode, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object response) {
                if(view==null)
                    return;
                if(success){

                    if(classIndex==notice.targetClassIds.size()-1){
                        updateActivityOnUi(notice, 1, "Sent");
                    }else{
                        sendNotice(notice, classIndex + 1);
                    }
                }else{
                    updateActivityOnUi(notice, -1, "Failed");
                }
            }
        });
    }

    /**
     * The status changes and the row refresh are posted to the UI thread; the cast requires the
     * view's context to be a CreateNotification. periodIndex carries 1 for sent or -1 for failed,
     * subject the label, and schoolId the row to refresh.
     */
    private void updateActivityOnUi(final Almanac almanac, final int position, final String reference){
        ((CreateNotification)view.getContext()).runOnUiThread( new Runnable() {
            @Override
            public void run() {
                almanac.periodIndex = position;
                almanac.subject = reference;
                view.refreshNoticeItem(almanac.schoolId);
            }
        } );
    }

    public void sendNewNotice(ArrayList<Integer> listId) {
        Notice notice = new Notice();
        // schoolId holds the row index the notice will take once appended, and is used later to
        // refresh that row.
        notice.schoolId = view.getNotices().size();
        notice.isUrgent=true;
        notice.targetClassIds=listId;
        notice.setSubject("Sending...");
        notice.setPeriodIndex(0);
        // The typed text is read here, before clearInput empties the box.
        notice.setReference(view.getDescription());
        // description and endDate both hold the creation time in yyyy-MM-dd HH:mm:ss form.
        notice.setDescription(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis()));
        notice.endDate = notice.description;
        notice.setSessionNumber(8);
        view.clearInput();
        view.getNotices().add(notice);
        view.refreshNoticeItem(notice.schoolId);
        view.scrollToBottom();
        // listId must hold at least one entry, since sending starts at index 0.
        sendNotice(notice, 0);
    }

    public void loadActivities(final boolean isLoadMore) {
        // Load-more sends the endDate of the list's first notice; a first load sends an empty
        // string.
        String endDate=isLoadMore? view.getNotices().get(0).endDate:"";


        view.setProgressVisibility(View.VISIBLE);
        ApiRequest.getActivity(view.getContext(), view.getUserInfo(),
                8, endDate, "", new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object response) {
                if (view == null)
                    return;
                // Hidden on any result, which lets the screen's scroll listener load again; a
                // failed request does nothing else.
                view.setProgressVisibility(View.GONE);

                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);

                        if (jsonObject.getBoolean("success")) {
                            JSONObject resultObject=jsonObject.getJSONObject("result");
                            view.setTotalPage(resultObject.getInt("no_of_pages"));

                            JSONArray activities=resultObject.getJSONArray("activity_lists");

                            AlmanacParser.addNotices(view.getNotices(), activities, resultObject);


                             if(isLoadMore) {
                                 // For example, a last visible child index of 5 and 8 activities
                                 // received scrolls to row 13.
                                 int prevPosition = view.getLastItemIndex();

                                 view.notityChangedAdapter();
                                 view.scrollToItem(prevPosition + activities.length());
                             } else {
                                 view.notityChangedAdapter();
                                 view.scrollToBottom();
                             }

                        }else{
                            ToastUtils.showMessage(view.getRoot(), jsonObject.getJSONObject("messages").getString("message"));
                        }
                    }catch (JSONException e) {
                        // A malformed body or a missing field shows the generic internet_error
                        // message.
                        e.printStackTrace();
                        ToastUtils.showMessage(view.getRoot(), R.string.internet_error);
                    }


                }
            }
        });
    }




    public void detach(){
        view= null;
    }

    /**
     * Restarts from the first target, so every target is sent to again, and the status fields keep
     * their old values until a result arrives.
     */
    public void resendNotice(Notice notice) {
        view.refreshNoticeItem(notice.schoolId);
        sendNotice(notice, 0);
    }

}
