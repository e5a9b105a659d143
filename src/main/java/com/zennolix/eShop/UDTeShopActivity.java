/*
 * Hosts the e-shop screen. onCreate inflates the layout, and setGUI installs the toolbar and puts
 * a ShopFragment in flContainer unless one is already registered under its class-name tag.
 * showCart layers a CartFragment over the shop on the back stack, passing the Category as a
 * parcelable argument. The toolbar title follows the back stack: it reads the cart title while an
 * entry is present and goes back to the shop title when the last entry is popped.
 */
package com.zennolix.eShop;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zennolix.activities.BaseActivity;
import com.zennolix.ho.R;
import com.zennolix.models.Category;

import shop.CartFragment;
import shop.ShopFragment;

public class UDTeShopActivity extends BaseActivity {

    Toolbar toolbar;

    private void setGUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.eshop);
        // A recreated activity may restore a back stack that still holds the cart, so the title is
        // set to match it here.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            toolbar.setTitle(R.string.my_cart);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The tag lookup keeps a ShopFragment restored after recreation from being replaced by a
        // second, duplicate instance.
        if (getSupportFragmentManager().findFragmentByTag(ShopFragment.class.getName()) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, new ShopFragment(), ShopFragment.class.getName()).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // The count is read before super pops the entry, so a count of 1 means the cart entry is
        // about to be removed.
        if(getSupportFragmentManager().getBackStackEntryCount()==1) {
            toolbar.setTitle(R.string.eshop);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eshop);
        setGUI();
    }

    public void showCart(Category category){
        toolbar.setTitle(R.string.my_cart);

        Bundle bundle = new Bundle();
        bundle.putParcelable(Category.class.getName(), category);
        Fragment fragment = new CartFragment();
        fragment.setArguments(bundle);

        // The cart is added rather than replacing the shop, so the shop stays underneath, and the
        // back-stack entry lets back return to it.
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment, CartFragment.class.getName()).addToBackStack(CartFragment.class.getName()).commit();
    }
}
