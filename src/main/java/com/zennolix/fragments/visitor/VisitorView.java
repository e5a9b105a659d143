/*
 * Callbacks the visitor presenter needs from its screen: the host activity, the loading and upload
 * indicators, and the replies to show.
 */
package com.zennolix.fragments.visitor;

import com.zennolix.activities.BaseActivity;
import com.zennolix.models.Specification;
import com.zennolix.models.User;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The add/update visitor form as its VisitorPresenter fills and drives it.
 */
public interface VisitorView {
    BaseActivity getBaseActivity();
    void populateFromJson(JSONObject obj);
    /**
     * Takes View visibility constants such as View.VISIBLE or View.GONE.
     */
    void setLoadingVisible(int visibility);
    void showSpecificationList(ArrayList<Specification> specifications);
    void onVisitorSaved();
    void setUploadingVisible(int visibility);
    void showUserPicker(ArrayList<User> users);
}
