/*
 * Inflates the cart layout, reads the Category from the arguments and gives it, together with the
 * total's text view, to a CartAdapter on a vertical list. The fragment keeps no state of its own.
 */
package shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Category;

import cart.CartAdapter;

/**
 * The cart of one shop category (argument: the Category, keyed by its class name): its items with
 * +/- quantity and the running total.
 */
public class CartFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        // requireArguments throws if the fragment was created without arguments; a missing key
        // gives a null category to the adapter.
        Category category = requireArguments().getParcelable(Category.class.getName());
        MyTextView totalView = view.findViewById(R.id.tvTotal);
        RecyclerView itemList = view.findViewById(R.id.rvCartItems);
        itemList.setLayoutManager(new LinearLayoutManager(getContext()));
        itemList.setAdapter(new CartAdapter(category, totalView));
        return view;
    }
}
