package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennolix.ho.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable;

/**
 * material-dialogs 0.9.6.0 and materialprogressbar 1.4.2 were built against the old support library;
 * the build relocates their bytecode and layouts to AndroidX. The option list the app shows (BaseActivity,
 * the web fragments: title, items, itemsColor, itemsCallback) must show and report a tap; a progress
 * dialog must spin materialprogressbar's drawable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // ESchoolApp is not in the build yet
public class MaterialDialogRuntimeTest {

    @Test
    public void optionListShowsUnderAndroidXAndReportsTheTappedItem() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        String[] picked = new String[1];

        MaterialDialog options = new MaterialDialog.Builder(activity)
                .title(R.string.select_option)
                .items(new String[]{"Capture", "Gallery"})
                .itemsColor(0xff000000)
                .itemsCallback((dialog, view, which, text) -> picked[0] = which + ":" + text)
                .show();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(options.isShowing());
        RecyclerView list = options.getRecyclerView();
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 600, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("1:Gallery", picked[0]);

        MaterialDialog progress = new MaterialDialog.Builder(activity).content("Uploading").progress(true, 0).show();
        assertTrue(progress.isShowing());
        assertTrue(progress.getProgressBar().getIndeterminateDrawable() instanceof IndeterminateCircularProgressDrawable);
    }
}
