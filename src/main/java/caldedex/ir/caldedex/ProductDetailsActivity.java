/*
 * Shows one product picked by the "id" extra out of the "productlist" extra. onCreate scans that
 * list for the item whose parsed ProductID matches. It fills the title, description, attribute
 * lines, price and image from that item, then wires the share and image buttons. When the list
 * holds more than one product, it also shows a horizontal strip of the whole list. Both the strip
 * (through ProductsListAdapter) and the "other products" link (through ProductsActivity) pass the
 * same list on, so every screen in the chain works from one list carried in intents.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ir.caldedex.R;

import java.util.ArrayList;

public class ProductDetailsActivity extends AppCompatActivity {
    /**
     * Filled once a matching product is found and read later by the share button's click listener,
     * so it stays empty if no item matches the id.
     */
    String shareText = "";
    TextView attributeLayout = null;
    private RecyclerView recyclerView;
    private ProductsListAdapter productsListAdapter;
    ProgressBar progressBar, imageprogressBar;
    ImageView _productImage;
    ScrollView scrollView;
    BottomNavigationView bottomNavigationView;
    CardView cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        attributeLayout = findViewById(R.id.AttributeLayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Must be present: it is iterated below and handed unchanged to ProductsActivity and to
        // the adapter of the "other products" strip.
        ArrayList<ProductsList> list = getIntent().getParcelableArrayListExtra("productlist");
        TextView product_link = findViewById(R.id.product_link);
        product_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetailsActivity.this, ProductsActivity.class);
                intent.putParcelableArrayListExtra("productlist", list);
                startActivity(intent);
            }
        });
        TextView latest_post = findViewById(R.id.latest_product);
        latest_post.setText("محصولات دیگر");
        cardView = findViewById(R.id.ProductDetails_cv_desc);
        // The id arrives as a String extra; a missing extra or a non-numeric value makes this line
        // throw before any view is filled.
        int id = Integer.parseInt(getIntent().getExtras().getString("id"));
        progressBar = findViewById(R.id.company_progressbar);
        imageprogressBar = findViewById(R.id.company_imageprogressbar);
        scrollView = findViewById(R.id.content_scrollview);
        // The page spinner stays visible until a product with the requested id is found, so it
        // keeps spinning when nothing matches.
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        scrollView.requestFocus();
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setVisibility(View.GONE);
        // Linear scan over the whole list; each item's ProductID is parsed as an int too, and any
        // item whose id equals the requested one fills the views.
        for (int i = 0; i < list.size(); i++) {
            int _id = Integer.parseInt(list.get(i).getProductID());
            if (_id == id) {
                ProductsList productsList = list.get(i);
                if (productsList.getAttribute() != null) {
                    // Attributes come as one underscore-separated string, e.g. "Color red_Size 10"
                    // becomes "Color red" and "Size 10", each followed by the platform line
                    // separator; split drops trailing empty pieces, so a trailing "_" adds no
                    // blank line.
                    String[] listItems = productsList.getAttribute().split("_");
                    String attributeText = "";
                    for (String item : listItems) {
                        attributeText += item + System.getProperty("line.separator");
                    }
                    attributeLayout.setText(attributeText);
                }
                // TextUtils.isEmpty treats both null and "" as empty, so the description card is
                // hidden in either case.
                if (TextUtils.isEmpty(productsList.getDescription())) {
                    CardView cardView = findViewById(R.id.ProductDetails_cv_desc);
                    cardView.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
                TextView mainTitle = findViewById(R.id.ProductDetails_mainTitle);
                TextView description = findViewById(R.id.ProductDetails_tv_desc);
                TextView secondaryTitle = findViewById(R.id.ProductDetails_secondaryTitle);
                _productImage = findViewById(R.id.company_image);
                // Without an image URL no load is started, so the image spinner must be hidden
                // here or it would stay on screen.
                if (!TextUtils.isEmpty(productsList.getProudctImageUrl())) {
                    RequestOptions options = new RequestOptions()
                            .error(R.drawable.ic_post_no_image)
                            .priority(Priority.HIGH);
                    // The stored URL is relative; the full address is the image_path resource
                    // prefix plus that value, and the same string is later passed to
                    // ImageActivity.
                    String imageUrl = getResources().getString(R.string.image_path) + productsList.getProudctImageUrl();
                    Glide.with(this)
                            .asBitmap()
                            .apply(options)
                            .load(imageUrl)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    imageprogressBar.setVisibility(View.GONE);
                                    // Returning false lets Glide go on to show the error drawable
                                    // set in the options.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    int width = resource.getWidth();
                                    int height = resource.getHeight();
                                    // Portrait images are shown in a square box
                                    if (height > width) {
                                        // A portrait bitmap is boxed by its width, e.g. a 400x600
                                        // bitmap makes the view 400x400 pixels; landscape or
                                        // square images keep the layout's own size.
                                        _productImage.getLayoutParams().height = width;
                                        _productImage.getLayoutParams().width = width;
                                    }
                                    imageprogressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(_productImage);
                    // The listener is only set when there is an image to show full size, under the
                    // "ImageUrl" extra.
                    _productImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProductDetailsActivity.this, ImageActivity.class);
                            intent.putExtra("ImageUrl", imageUrl);
                            startActivity(intent);
                        }
                    });
                } else {
                    imageprogressBar.setVisibility(View.GONE);
                }
                if (productsList.getDescription() == "") {
                    cardView.setVisibility(View.GONE);
                }
                getSupportActionBar().setTitle(productsList.getProductName());
                description.setText(productsList.getDescription());
                mainTitle.setText(productsList.getProductName());
                secondaryTitle.setVisibility(View.VISIBLE);
                // Price rules: a non-null Price other than "0" is shown. A null or "0" Price falls
                // back to PriceText when that is non-empty. Otherwise the line is made INVISIBLE,
                // which keeps its space. For example, Price "0" with PriceText "call" shows the
                // price label followed by " : call".
                if (productsList.getPrice() != null) {
                    if (productsList.getPrice().equals("0")) {
                        if (!TextUtils.isEmpty(productsList.getPriceText())) {
                            secondaryTitle.setText(getResources().getString(R.string.price) + " : " + productsList.getPriceText());
                        } else {
                            secondaryTitle.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        secondaryTitle.setText(getResources().getString(R.string.price) + " : " + productsList.getPrice());
                    }
                } else {
                    if (!TextUtils.isEmpty(productsList.getPriceText())) {
                        secondaryTitle.setText(getResources().getString(R.string.price) + " : " + productsList.getPriceText());
                    } else {
                        secondaryTitle.setVisibility(View.INVISIBLE);
                    }
                }
                // Link is the shareLinkProduct prefix + RandomNumber + ProductID + "-" +
                // GenerationID + ".html"; for RandomNumber "12", ProductID "34" and GenerationID
                // "5" the tail is "1234-5.html", after the name and a blank line.
                shareText = productsList.getProductName() + "\n\n" + getResources().getString(R.string.shareLinkProduct) + productsList.getRandomNumber() + productsList.getProductID() + "-" + productsList.getGenerationID() + ".html";
                ImageButton shareButton = findViewById(R.id.product_details_share_button);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری با"));
                    }
                });
                // The strip holds the full list, current product included, so it is only worth
                // showing when there is at least one other item; otherwise the whole "all
                // products" block is hidden.
                if (list.size() > 1) {
                    recyclerView = findViewById(R.id.productListRecycle);
                    recyclerView.setHasFixedSize(true);
                    int width = Novin.convertDpToPx(150);
                    // A non-zero width makes the adapter fix each card's width, which the
                    // single-row strip needs. Admin mode is off, so the null callback is never
                    // called.
                    productsListAdapter = new ProductsListAdapter(this, list, false, null, width);
                    recyclerView.setAdapter(productsListAdapter);
                    // One span in horizontal orientation gives a single scrolling row.
                    GridLayoutManager _layoutManager = new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(_layoutManager);
                } else {
                    RelativeLayout relativeLayout = findViewById(R.id.product_all_link);
                    relativeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button, returning to whichever
        // screen started this one.
        onBackPressed();
        return true;
    }

}
