/*
 * Handles a choice in the type menu built by AlmanacFragment. It shows the chosen title in the
 * filter label and maps it to a type code. Only when that code differs from the presenter's does
 * it set the type, empty the list and reload through onSwipeRefresh.
 */
package almanac2;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class FilterMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final AlmanacFragment fragment;

    FilterMenuListener(AlmanacFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        AlmanacFragment.filterTextOf(fragment).setText(item.getTitle());
        // setting the type
        int type;
        // Any title not matched here, including "Notice", maps to 1.
        if (item.getTitle().equals("All"))
            type = 0;
        else if (item.getTitle().equals("Event"))
            type = 6;
        else if (item.getTitle().equals("Message"))
            type = 4;
        else if (item.getTitle().equals("Homework"))
            type = 3;
        else if (item.getTitle().equals("News Letter"))
            type = 23;
        else
            type = 1;
        // checking if same selection
        if (AlmanacFragment.presenterOf(fragment).getType() != type) {
            // setting type
            AlmanacFragment.presenterOf(fragment).setType(type);
            // clearing existing data
            AlmanacFragment.almanacListOf(fragment).clear();
            // The adapter is told about the emptied list before the reload, so the old rows
            // disappear at once.
            AlmanacFragment.adapterOf(fragment).notifyDataSetChanged();
            // reloading new data
            fragment.onSwipeRefresh();
        }
        // Returning true marks the click as handled.
        return true;
    }
}
