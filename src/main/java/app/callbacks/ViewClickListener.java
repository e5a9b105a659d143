/*
 * Callback contract for passing a clicked View to whoever handles it.
 */
package app.callbacks;

import android.view.View;

public interface ViewClickListener {
    void onViewClicked(View view);
}
