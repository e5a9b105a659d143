/*
 * Shows six hard-coded shop categories, each as an icon and a name, in a RecyclerView. Tapping a
 * row hands its Category to the hosting shop activity's showCart.
 */
package cart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zennolix.customViews.MyTextView;
import com.zennolix.eShop.UDTeShopActivity;
import com.zennolix.ho.R;
import com.zennolix.models.Category;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    ArrayList<Category> categories;

    /**
     * The list is filled once here and never changed, so getItemCount is always 6. The first
     * Category argument is a number from 1 to 6, then the icon drawable, then the label.
     */
    public CategoryAdapter() {
        categories = new ArrayList<>();
        categories.add(new Category(1,R.drawable.books_and_notes_icon,"Books and Notes"));
        categories.add(new Category(2,R.drawable.pens_and_pencils_icon,"Pens and Pencils"));
        categories.add(new Category(3,R.drawable.colors_and_brushes_icon,"Colors and Brushes"));
        categories.add(new Category(4,R.drawable.dress_and_bags_icon,"Dress and Bags"));
        categories.add(new Category(5,R.drawable.music_instruments_icon,"Music Intruments"));
        categories.add(new Category(6,R.drawable.sport_itoms_icon,"Sport Items"));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        final Category category = categories.get(position);
        holder.name.setText(category.getName());
        // Glide loads the local drawable resource id from the category into the row's image.
        Glide.with(holder.image).load(category.getIcon()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UDTeShopActivity)v.getContext()).showCart(category);
            }
        });
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_row, parent, false));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Holds the image and name views looked up once per inflated row, so binding does not search
     * the view tree again.
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        MyTextView name;
        public CategoryViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImage);
            name = view.findViewById(R.id.tvName);
        }
    }
}
