package app.activity;

import com.zennolix.models.Specification;

public interface ActivityListContract {

    void setType(int type);

    void loadActivitiesV2(boolean isLoadMore, String search, Specification specification);
    void filterPapers();

    int getType();

    void loadSpecialActivities(boolean isLoadMore, String search);

    void loadActivities(boolean isLoadMore, String search);

    /*
    Called when the view is destroyed; releases the view
     */
    void onDestroy();
}
