/*
 * Operations a student fee screen asks of its presenter, including teardown.
 */
package fees;

import com.zennolix.networkOperations.ApiRequest;

public interface FeeListPresenter {
    void loadHeadFees(String headId, ApiRequest.ApiRequestListener listener);

    void loadFees();

    void onDestroy();

}
