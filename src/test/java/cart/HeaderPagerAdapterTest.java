/*
 * Inflates one page of HeaderPagerAdapter inside a Robolectric activity and checks three things:
 * the page is a CardView holding an ImageView, its maximum elevation is the card elevation times
 * the adapter's elevationFactor, and the adapter adds the page to the container it is given.
 */
package cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.zennolix.ho.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The build's pipeline: a first-commit class inflating a layout of res/ through aapt's R. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // ESchoolApp is not in the build yet
public class HeaderPagerAdapterTest {

    @Test
    public void pageIsTheCardOfItsLayoutWithRaisedMaxElevation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the page is inflated, so inflation resolves attributes against
        // AppTheme.
        activity.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(activity);
        HeaderPagerAdapter adapter = new HeaderPagerAdapter();

        Object page = adapter.instantiateItem(container, 1);

        CardView card = (CardView) page;
        assertNotNull(card.findViewById(R.id.ivImage));
        assertEquals(ImageView.class, card.findViewById(R.id.ivImage).getClass());
        // The 0.01 tolerance absorbs float rounding in the product.
        assertEquals(card.getCardElevation() * adapter.elevationFactor, card.getMaxCardElevation(), 0.01f);
        // One child shows that instantiateItem attached the page to the container itself, not only
        // returned it.
        assertEquals(1, container.getChildCount());
    }
}
