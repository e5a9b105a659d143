/*
 * Callbacks an attachment host provides: its BaseActivity, an Almanac list with add and
 * remove-by-index, and click handlers for attaching files, camera, gallery and sending.
 */
package app.chat;

import android.view.View;

import com.zennolix.activities.BaseActivity;
import com.zennolix.models.Almanac;

import java.util.ArrayList;

public interface AttachmentCallbacks {
    BaseActivity getBaseActivity();

    void addAlmanac(Almanac almanac);

    ArrayList<Almanac> getAlmanacs();

    void removeAlmanacAt(int index);

    void attachFile(View view);

    void openCamera(View view);
    void openGallery(View view);

    void sendButtonPressed(View view);
}
