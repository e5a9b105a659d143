/*
 * Lists a fixed set of cart items chosen by category id and keeps a running money total that the
 * item buttons change. The constructor fills the list from the category and keeps the total text
 * view handed in; onBindViewHolder binds one item and installs add, remove-one and remove-all
 * listeners that change that item's quantity and the shared total together, then rewrite the total
 * view through updateTotal. Quantities live on the CartItem objects rather than the holders, so a
 * recycled row shows the right count when bound again.
 */
package cart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Category;
import com.zennolix.models.CartItem;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    /**
     * Filled only in the constructor and never resized afterwards, so getItemCount stays fixed for
     * the adapter's life.
     */
    ArrayList<CartItem> items;
    /**
     * Changed only by the three click handlers, each adding or subtracting exactly the quantity
     * change times the item's price; it is never recomputed from the list.
     */
    int total;
    /**
     * Text view supplied by the caller; only updateTotal writes to it, and not until the first
     * button tap, so until then it keeps whatever text it already had.
     */
    MyTextView totalView;

    /**
     * The category id alone decides which items are added; the total view is only stored here.
     */
    public CartAdapter(Category category, MyTextView total){
        totalView = total;
        items = new ArrayList<>();
        // fixed sample items per category type; other types leave the cart empty
        switch (category.id){
            // Ids 1, 2 and 4 fall through to one shared list of six items.
            case 1:
            case 2:
            case 4: {
                items.add(new CartItem(0,20,"Natraj Pencil Set", "12 piece","https://5.imimg.com/data5/KX/ID/MY-2694277/nataraj-pencil-250x250.jpg"));
                items.add(new CartItem(0,50,"Pencil Box","1 piece","https://images-na.ssl-images-amazon.com/images/I/81oNpUZYckL._SL1500_.jpg"));
                items.add(new CartItem(0,100,"Twinkle-Twinkle","12 piece","https://images-na.ssl-images-amazon.com/images/I/515CYUgG2nL.jpg"));
                items.add(new CartItem(0,150,"Some Dogs","15 piece","https://i.pinimg.com/236x/bd/c3/71/bdc371a2749e5b8b172e3cff2dd932ae--dog-books-positive-attitude.jpg"));
                items.add(new CartItem(0,10,"Do you want to play with my ball?","5 piece","https://images-na.ssl-images-amazon.com/images/I/61gkfjItp7L.jpg"));
                items.add(new CartItem(0,80,"Corduroy","7 piece","http://blogs.slj.com/afuse8production/files/2012/06/Corduroy1.jpg"));
                break;
            }
            // Ids 3, 5 and 6 each add their own six items.
            case 3:{
                items.add(new CartItem(0,220,"Pencil Colors", "12 piece","https://ae01.alicdn.com/kf/HTB18a1yKkyWBuNjy0Fpq6yssXXaD/AMOS-Colorful-Silky-Crayons-12-Colors-Set-water-soluble-rotating-oil-painting-stick-child-paint-brush.jpg_640x640.jpg"));
                items.add(new CartItem(0,50,"Colors Toy Set","1 piece","https://i5.walmartimages.com/asr/8b847524-a5bc-4b46-88d6-d57199e20ed7_1.2653156a0cc3ae2a7e93655f63a48759.jpeg?odnHeight=450&odnWidth=450&odnBg=FFFFFF"));
                items.add(new CartItem(0,100,"Multi Color Shapes","12 piece","https://ll-us-i5.wal.co/asr/49fddfd1-d903-42a1-8ae1-895b9a0e1309_1.295f4dd7b66ef4099485b8dd35016b9b.jpeg-a428326bd72088f2e39a63852d2659fc96c87182-optim-450x450.jpg?odnBg=FFFFFF"));
                items.add(new CartItem(0,150,"Water Colors","15 piece","https://sc01.alicdn.com/kf/HTB1G5aYLFXXXXb8aXXXq6xXFXXXU/Color-box-12pcs-5ml-watercolor-paint-set.jpg_350x350.jpg"));
                items.add(new CartItem(0,10,"Painting Colors","5 piece","http://www.mygiftedchild.com/kz-content/images/icache/320-painting-by-numbers-10-colors-set-tropical-fish35561371.jpg"));
                items.add(new CartItem(0,80,"Multi Color Balls","7 piece","https://images.schoolspecialty.com/images/1426364_A0D9A84E09D74943A62C9EA98065F0FA.jpg"));
                break;
            }
            case 6:{
                items.add(new CartItem(0,220,"FootBall", "1 piece","https://sc02.alicdn.com/kf/HTB1DQulLXXXXXbkapXXq6xXFXXXm/sports-items.jpg"));
                items.add(new CartItem(0,50,"Colors Toy Set","1 piece","https://i5.walmartimages.com/asr/8b847524-a5bc-4b46-88d6-d57199e20ed7_1.2653156a0cc3ae2a7e93655f63a48759.jpeg?odnHeight=450&odnWidth=450&odnBg=FFFFFF"));
                items.add(new CartItem(0,100,"Multi Color Shapes","12 piece","https://ll-us-i5.wal.co/asr/49fddfd1-d903-42a1-8ae1-895b9a0e1309_1.295f4dd7b66ef4099485b8dd35016b9b.jpeg-a428326bd72088f2e39a63852d2659fc96c87182-optim-450x450.jpg?odnBg=FFFFFF"));
                items.add(new CartItem(0,150,"Water Colors","15 piece","https://sc01.alicdn.com/kf/HTB1G5aYLFXXXXb8aXXXq6xXFXXXU/Color-box-12pcs-5ml-watercolor-paint-set.jpg_350x350.jpg"));
                items.add(new CartItem(0,10,"Painting Colors","5 piece","http://www.mygiftedchild.com/kz-content/images/icache/320-painting-by-numbers-10-colors-set-tropical-fish35561371.jpg"));
                items.add(new CartItem(0,80,"Multi Color Balls","7 piece","https://images.schoolspecialty.com/images/1426364_A0D9A84E09D74943A62C9EA98065F0FA.jpg"));
                break;
            }
            case 5:{
                items.add(new CartItem(0,220,"Pencil Colors", "12 piece","https://ae01.alicdn.com/kf/HTB18a1yKkyWBuNjy0Fpq6yssXXaD/AMOS-Colorful-Silky-Crayons-12-Colors-Set-water-soluble-rotating-oil-painting-stick-child-paint-brush.jpg_640x640.jpg"));
                items.add(new CartItem(0,50,"Colors Toy Set","1 piece","https://i5.walmartimages.com/asr/8b847524-a5bc-4b46-88d6-d57199e20ed7_1.2653156a0cc3ae2a7e93655f63a48759.jpeg?odnHeight=450&odnWidth=450&odnBg=FFFFFF"));
                items.add(new CartItem(0,100,"Multi Color Shapes","12 piece","https://ll-us-i5.wal.co/asr/49fddfd1-d903-42a1-8ae1-895b9a0e1309_1.295f4dd7b66ef4099485b8dd35016b9b.jpeg-a428326bd72088f2e39a63852d2659fc96c87182-optim-450x450.jpg?odnBg=FFFFFF"));
                items.add(new CartItem(0,150,"Water Colors","15 piece","https://sc01.alicdn.com/kf/HTB1G5aYLFXXXXb8aXXXq6xXFXXXU/Color-box-12pcs-5ml-watercolor-paint-set.jpg_350x350.jpg"));
                items.add(new CartItem(0,10,"Painting Colors","5 piece","http://www.mygiftedchild.com/kz-content/images/icache/320-painting-by-numbers-10-colors-set-tropical-fish35561371.jpg"));
                items.add(new CartItem(0,80,"Multi Color Balls","7 piece","https://images.schoolspecialty.com/images/1426364_A0D9A84E09D74943A62C9EA98065F0FA.jpg"));
                break;
            }
        }
    }

    private void updateTotal(){
        // Rebuilds the whole label each time; with total 150 it reads "Total : " followed by the
        // rs string and 150.
        totalView.setText("Total : "+totalView.getContext().getString(R.string.rs)+total);
    }
    @Override
    public void onBindViewHolder(final @NonNull CartViewHolder holder, int position) {
        // All row state below is read from the item at this position, never from the holder, so
        // reused holders show the current item.
        final CartItem item = items.get(position);
        // Glide loads the image sized to the ImageView's current width and height.
        Glide.with(holder.imageView).load(item.imageUrl).apply(new RequestOptions().override(holder.imageView.getWidth(),holder.imageView.getHeight())).into(holder.imageView);
        holder.nameView.setText(item.name);
        holder.detailView.setText(item.detail);
        // Price is shown as the rs string followed by the number.
        holder.priceView.setText(holder.priceView.getContext().getString(R.string.rs)+item.price);
        // Prefixing an empty string turns the int into text; passing the int alone would make
        // setText treat it as a string resource id.
        holder.quantityView.setText(""+ item.quantity);
        // The remove-all label sits at 0.4 alpha when there is nothing to remove and full opacity
        // otherwise, set on every bind because holders are reused.
        if (item.quantity > 0) {
            holder.removeView.setAlpha(1.0f);
        }
        else {
            holder.removeView.setAlpha(0.4f);
        }
        // Listeners are set again on every bind, replacing those of the item this holder showed
        // before, so taps always act on the item now bound.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.removeView.setAlpha(1.0f);
                // Each tap adds one unit price; with price 50, two taps take the total from 0 to
                // 100 and the quantity up by 2.
                total +=item.price;
                item.quantity += 1;
                holder.quantityView.setText(""+ item.quantity);
                updateTotal();
            }
        });
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // At quantity 0 the tap does nothing, so neither quantity nor total can drop
                    // below what was added.
                    if (item.quantity == 0){
                        return;
                    }
                    item.quantity -= 1;
                    // Total drops by one unit price, mirroring the add handler.
                    total -= item.price;
                    updateTotal();
                    holder.quantityView.setText(""+item.quantity);
                    // Dims the remove-all label once the last unit is taken out.
                    if (item.quantity == 0){
                        holder.removeView.setAlpha(0.4f);
                    }
                }
            });
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dims first, so the label is dimmed even when the early return below fires.
                holder.removeView.setAlpha(0.4f);
                if (item.quantity == 0){
                    return;
                }
                // Removes every unit at once; quantity 2 at price 50 lowers total by 100 and sets
                // quantity to 0.
                total -= (item.quantity * item.price);
                item.quantity = 0;
                holder.quantityView.setText(""+item.quantity);
                updateTotal();
            }
        });
    }

    @NonNull
    @Override
    public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates cart_items without attaching, since RecyclerView adds the row view itself.
        return new CartViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_items,parent,false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's child views once, so binding does no repeated findViewById calls.
     */
    static class CartViewHolder extends RecyclerView.ViewHolder {

        /**
         * removeView is a text view acting as the remove-all control, while removeButton is the
         * image that removes one unit.
         */
        protected MyTextView nameView,detailView, priceView, removeView, quantityView;
        protected ImageView addButton,removeButton, imageView;

        public CartViewHolder(View view) {
            super(view);
            nameView = (MyTextView) view.findViewById(R.id.tvName);
            detailView = (MyTextView) view.findViewById(R.id.tvDetail);
            priceView = (MyTextView) view.findViewById(R.id.tvPrice);
            removeView = (MyTextView) view.findViewById(R.id.tvRemove);
            quantityView = (MyTextView) view.findViewById(R.id.tvQuantity);
            addButton = (ImageView) view.findViewById(R.id.ivAdd);
            removeButton = (ImageView) view.findViewById(R.id.ivRemove);
            imageView = (ImageView) view.findViewById(R.id.ivImage);
        }
    }
}
