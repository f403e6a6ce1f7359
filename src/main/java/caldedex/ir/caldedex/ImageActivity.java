/*
 * Full-screen image viewer that loads the URL passed in the "ImageUrl" extra into its single
 * ImageView with Glide.
 */
package caldedex.ir.caldedex;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import ir.caldedex.R;

/**
 * Shows the full-size image whose URL comes in the "ImageUrl" extra.
 */
public class ImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        ImageView imageView = findViewById(R.id.image_full);
        // Glide.with(this) ties the asynchronous load to this activity's lifecycle, so the load
        // stops when the activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra("ImageUrl")).into(imageView);
    }
}
