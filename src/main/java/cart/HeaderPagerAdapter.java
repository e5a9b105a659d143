/*
 * A ViewPager adapter for a fixed three-page header, each page a card showing one bundled image.
 * cardViews tracks the card currently attached at each position, and destroyItem clears it when
 * the page leaves.
 */
package cart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zennolix.ho.R;

import java.util.ArrayList;
import java.util.List;

public class HeaderPagerAdapter extends PagerAdapter {

    /**
     * Multiplies the base card elevation to give the maximum elevation set on each new page. A
     * change here affects only pages created afterwards.
     */
    public int elevationFactor = 8;
    private float cardElevation;

    private int[] imageIds = {
            R.drawable.img_01,
            R.drawable.img_02,
            R.drawable.img_03
    };

    /**
     * Starts with three null slots so set(position, ...) works for positions 0 to 2. getCount,
     * imageIds and these slots must all stay at the same size.
     */
    private List<CardView> cardViews = new ArrayList<>();

    public HeaderPagerAdapter() {
        cardViews.add(null);
        cardViews.add(null);
        cardViews.add(null);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        cardViews.set(position, null);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.shop_header_pager_item_row, container, false);
        container.addView(view);
        CardView cardView = view.findViewById(R.id.cardView);
        ImageView imageView = view.findViewById(R.id.ivImage);
        Glide.with(imageView).load(imageIds[position]).apply(new RequestOptions().dontAnimate()).into(imageView);

        // The base elevation is read from the first card created and reused afterwards. For a card
        // elevation of 4, the max elevation becomes 4 × 8 = 32.
        if (cardElevation == 0) {
            cardElevation = cardView.getCardElevation();
        }
        cardView.setMaxCardElevation(cardElevation * elevationFactor);
        cardViews.set(position, cardView);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated page view itself as the key, so identity comparison
        // is enough.
        return view == object;
    }
}
