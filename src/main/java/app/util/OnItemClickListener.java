/*
 * Callback that receives the clicked row's view and its position.
 */
package app.util;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
