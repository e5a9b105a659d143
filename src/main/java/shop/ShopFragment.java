/*
 * Inflates the shop layout and wires two adapters built with no arguments. A HeaderPagerAdapter
 * fills the header ViewPager, and a CategoryAdapter fills the category grid. The fragment holds no
 * fields, so each view creation builds fresh adapters.
 */
package shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zennolix.ho.R;

import cart.CategoryAdapter;
import cart.HeaderPagerAdapter;

/**
 * The e-shop's base screen: the header carousel over the grid of shop categories. A category tap
 * opens its cart through UDTeShopActivity.showCart.
 */
public class ShopFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        ViewPager headerPager = view.findViewById(R.id.vpHeader);
        headerPager.setAdapter(new HeaderPagerAdapter());
        RecyclerView categoryList = view.findViewById(R.id.rvCategories);
        // The categories are laid out three to a row.
        categoryList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        categoryList.setAdapter(new CategoryAdapter());
        return view;
    }
}
