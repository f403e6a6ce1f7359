/*
 * Binds ProductsList items to product cards showing the name, price line and thumbnail. A tap
 * opens ProductDetailsActivity with the product id and the whole list. ProductsActivity uses it
 * for the full grid with width 0, and ProductDetailsActivity uses it for a fixed-width horizontal
 * strip. In admin mode the edit and delete buttons report through ActionCallback; otherwise they
 * are hidden.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import ir.caldedex.R;

import java.util.ArrayList;

public class ProductsListAdapter extends RecyclerView.Adapter<ProductsListAdapter.ViewHolder> {
    /**
     * The same list instance is handed on to ProductDetailsActivity on every tap, so the details
     * screen can find the item by id and show the rest.
     */
    private ArrayList<ProductsList> list;
    private boolean admin;
    private LayoutInflater layoutInflater;
    /**
     * Called only from the admin buttons; with admin false it is never touched, which is why the
     * shown callers can pass null.
     */
    private ActionCallback mCallback;
    /**
     * Card width in pixels; 0 means keep the width from the item layout.
     */
    private int width;
    private Context context;

    public ProductsListAdapter(Context context, ArrayList<ProductsList> list, boolean admin, ActionCallback mCallback, int width) {
        this.list = list;
        this.context = context;
        this.admin = admin;
        this.mCallback = mCallback;
        this.width = width;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Rows are only filled while the context is an Activity that is not finishing; otherwise
        // the holder is left as it was, stale content included.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                // The item is looked up by the holder's current adapter position, while the edit
                // callback below reports the position the bind was called with.
                final ProductsList productsList = list.get(holder.getAdapterPosition());
                // Same price rules as the details screen, except that when nothing applies the
                // price text is left empty rather than hidden.
                holder.product_price.setText("");
                if (productsList.getPrice() != null) {
                    if (productsList.getPrice().equals("0")) {
                        if (!TextUtils.isEmpty(productsList.getPriceText())) {
                            holder.product_price.setText(context.getString(R.string.price) + " : " + productsList.getPriceText());
                        }
                    } else {
                        holder.product_price.setText(context.getString(R.string.price) + " : " + productsList.getPrice());
                    }
                } else {
                    if (!TextUtils.isEmpty(productsList.getPriceText())) {
                        holder.product_price.setText(context.getString(R.string.price) + " : " + productsList.getPriceText());
                    }
                }
                holder.product_name.setText(productsList.getProductName());
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.ic_post_no_image)
                        .error(R.drawable.ic_post_no_image)
                        .priority(Priority.HIGH);
                // Cards load from the image_path_thumbnails prefix, unlike the details screen,
                // which loads the full image_path version; rows without a URL get the placeholder
                // directly, so a recycled row never keeps another product's picture.
                if (!TextUtils.isEmpty(productsList.getProudctImageUrl()))
                    Glide.with(context)
                            .load(context.getString(R.string.image_path_thumbnails) + productsList.getProudctImageUrl())
                            .apply(requestOptions)
                            .into(holder.product_image);
                else
                    holder.product_image.setImageResource(R.drawable.ic_post_no_image);
                // Set on every bind, so a recycled view always keeps the fixed width when one was
                // given.
                if (width != 0) {
                    holder.itemView.getLayoutParams().width = width;
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ProductDetailsActivity.class);
                        // The id goes as a String, matching the getString read in
                        // ProductDetailsActivity.
                        intent.putExtra("id", productsList.getProductID());
                        intent.putParcelableArrayListExtra("productlist",list);
                        context.startActivity(intent);
                    }
                });
                if (admin) {
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Delete reports the product's numeric id, while edit reports the list
                            // position, so the callback must read the int differently per action.
                            mCallback.onClick("delete", Integer.parseInt(productsList.getProductID()));
                        }
                    });
                    holder.editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mCallback.onClick("edit", position);
                        }
                    });
                } else {
                    // In admin mode visibility is never set, so the buttons show as the item
                    // layout defines them.
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.editButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so layout params resolve.
        View view = layoutInflater.inflate(R.layout.products_list_vh, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView product_name, product_price;
        private ImageView product_image;
        public Button deleteButton, editButton;

        public ViewHolder(View view) {
            super(view);
            product_name = view.findViewById(R.id.vh1_title);
            product_price = view.findViewById(R.id.vh1_subtitle);
            product_image = view.findViewById(R.id.vh1_image);
            editButton = view.findViewById(R.id.vh1EditButton);
            deleteButton = view.findViewById(R.id.vh1DeleteButton);
        }
    }
}
