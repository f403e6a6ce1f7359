/*
 * Shows every product from the "productlist" intent extra as a vertical grid of
 * ProductsListAdapter cards, and picks the column count from the device's screen size class.
 * Tapping a card opens ProductDetailsActivity through the adapter.
 */
package caldedex.ir.caldedex;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.caldedex.R;

import java.util.ArrayList;

public class ProductsActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ProductsListAdapter productsListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ArrayList<ProductsList> list = getIntent().getParcelableArrayListExtra("productlist");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        recyclerView = findViewById(R.id.productListRecycle);
        recyclerView.setHasFixedSize(true);
        // A width of 0 tells the adapter to leave card widths to the layout, so grid columns size
        // the cards. Admin mode is off, so the callback is null.
        productsListAdapter = new ProductsListAdapter(this, list, false, null, 0);
        recyclerView.setAdapter(productsListAdapter);
        int screenLayout = getResources().getConfiguration().screenLayout;
        int spanCount;
        // Small, normal and large screens get 2 columns and xlarge gets 3; an undefined size class
        // falls through to a single column.
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                spanCount = 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                spanCount = 3;
                break;
            default:
                spanCount = 1;
                break;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just finishes like back, returning to the screen that opened this list.
        onBackPressed();
        return true;
    }
}
