/*
 * Shows one ad's details. onCreate reads the ad id and random number from the launching intent's
 * string extras, binds the views and starts the request in GetAdsDetails. The response callback
 * fills the title, description and toolbar, builds the share text, wires a contact dialog and
 * loads the image with Glide. An IOException opens a retry dialog and any other failure shows a
 * message. The retry dialog calls GetAdsDetails again with the stored adid and randomNumber.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;

import ir.caldedex.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdDetailsActivity extends AppCompatActivity {

    ImageView _companyImage;
    ScrollView scrollView;
    TextView _companyName;
    TextView _companyDescription;
    TextView _companyTitle;
    ProgressBar imageprogressBar;
    ProgressBar progressBar;
    /**
     * Stays empty until a body arrives, so sharing before the load finishes sends empty text.
     */
    String shareText="";
    /**
     * Holds the last successful body; the contact dialog's click handlers read it when clicked,
     * not when they are wired.
     */
    AdDetails adDetails;
    /**
     * -1 until onCreate parses the extras; NoConnectionAlertDialog reuses adid and randomNumber
     * for every retry.
     */
    int adid = -1;
    int randomNumber = -1;

    /**
     * Enqueues an asynchronous request for ad_id and rn and returns at once; results land only in
     * the view fields and adDetails, through the callback. context serves for resources, messages
     * and Glide, and both callers pass this activity.
     */
    public void GetAdsDetails(final Context context, int ad_id, int rn) {

        APIService service = ServiceGenerator.createService(APIService.class);
        retrofit2.Call<AdDetails> call = service.GetAdDetails(ad_id,rn);
        call.enqueue(new Callback<AdDetails>() {
            @Override
            public void onResponse(Call<AdDetails> call, Response<AdDetails> response) {
                // The main spinner stops for every response, successful or not. The image spinner
                // runs only once a body has come and stops on load failure, on ready, or when
                // there is no image.
                progressBar.setVisibility(View.GONE);
                // A non-2xx status falls to the fail message at the end, and a 2xx with a null
                // body falls to the null-response message.
                if(response.isSuccessful()){
                    if (response.body()!=null)
                    {
                        // The image spinner is shown before it is known whether there is an image;
                        // the Glide listener and the no-image branch below hide it again.
                        imageprogressBar.setVisibility(View.VISIBLE);
                        adDetails = response.body();
                        scrollView.setVisibility(View.VISIBLE);
                        _companyDescription.setText(adDetails.getDescription());
                        _companyName.setText(adDetails.getTitle());
                        _companyTitle.setVisibility(View.GONE);
                        // An empty or null description hides the whole description card rather
                        // than leaving a blank one.
                        if (TextUtils.isEmpty(adDetails.getDescription()))
                        {
                            CardView cardView = findViewById(R.id.ProductDetails_cv_desc);
                            cardView.setVisibility(View.GONE);
                        }

                        // Title, a blank line, the share link string, then the random number and
                        // id joined with no separator, e.g. random number 42 and id 7 give the
                        // link string followed by "427.html".
                        shareText = adDetails.getTitle() +"\n\n" +AdDetailsActivity.this.getResources().getString(R.string.share_add_link)+ adDetails.getRandomNumber()+adDetails.getAdID()+".html";
                        TextView displayContact= (TextView) findViewById(R.id.displayContact);
                        displayContact.setVisibility(View.VISIBLE);
                        // The contact dialog is built anew on each click from the current
                        // adDetails, so a later reload shows fresh values.
                        displayContact.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AdDetailsActivity.this);
                                LayoutInflater inflater = LayoutInflater.from(AdDetailsActivity.this);
                                View dialogView = inflater.inflate(R.layout.content_ad_contact,null);

                                 // setLayoutDirection exists only from API 17; older devices keep
                                 // the layout's default direction.
                                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                     dialogView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

                                 TextView email =(TextView) dialogView.findViewById(R.id.contact_email);
                                TextView tel =(TextView) dialogView.findViewById(R.id.contact_tel);
                                TextView address =(TextView) dialogView.findViewById(R.id.contact_address);

                                 email.setText(adDetails.getEmail());
                                 // The email and phone views become clickable only when their
                                 // value is non-empty; the address is display-only.
                                 if (!TextUtils.isEmpty(adDetails.getEmail()))
                                 {
                                     email.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // EXTRA_EMAIL takes an array of recipients; the
                                             // chooser lets the user pick which app sends the
                                             // message.
                                             Intent intent = new Intent(Intent.ACTION_SEND);
                                             intent.setType("text/plain");
                                             intent.putExtra(Intent.EXTRA_EMAIL, new String[] { adDetails.getEmail()});
                                             intent.putExtra(Intent.EXTRA_SUBJECT, "درخواست خرید");
                                             intent.putExtra(Intent.EXTRA_TEXT, "");
                                             startActivity(Intent.createChooser(intent, "ارسال ایمیل ..."));
                                         }
                                     });
                                 }
                                 tel.setText(adDetails.getTel());
                                 if (!TextUtils.isEmpty(adDetails.getTel()))
                                 {
                                     tel.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // ACTION_DIAL only fills in the dialer and the user
                                             // still places the call, e.g. tel "021123" becomes
                                             // "tel:021123".
                                             Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                             callIntent.setData(Uri.parse("tel:" + adDetails.getTel()));
                                             startActivity(callIntent);
                                         }
                                     });
                                 }
                                 address.setText(adDetails.getAddress());

                                 dialogBuilder.setView(dialogView);
                                // The listener is empty because AlertDialog dismisses itself on a
                                // button press, so the button only closes the dialog.
                                dialogBuilder.setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                // Showing a dialog for an activity that is finishing would fail,
                                // so the click then does nothing.
                                if (!AdDetailsActivity.this.isFinishing()) {
                                    dialogBuilder.show();
                                }
                            }
                        });
                        String image = adDetails.getImageurl();
                        getSupportActionBar().setTitle(adDetails.getTitle());

                        // With no image name, or once the activity is finishing, the image load is
                        // skipped and the spinner is hidden directly.
                        if(!TextUtils.isEmpty(image) && !AdDetailsActivity.this.isFinishing()){
                                // The full URL is the image_path string resource with the returned
                                // file name appended.
                                Glide.with(context)
                                        .asBitmap()
                                        .load(context.getString(R.string.image_path) + image)
                                        .listener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                imageprogressBar.setVisibility(View.GONE);
                                                // Returning false keeps Glide's own failure
                                                // handling; only the spinner is hidden here.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                // Only portrait bitmaps change the view size: a
                                                // 600x900 image sets both width and height to 600,
                                                // while a 900x600 image leaves the layout params as
                                                // they are.
                                                int w = resource.getWidth();
                                                int h = resource.getHeight();
                                                // Portrait images are shown as a square of the image width
                                                if (h > w) {
                                                    _companyImage.getLayoutParams().height = w;
                                                    _companyImage.getLayoutParams().width = w;
                                                }
                                                imageprogressBar.setVisibility(View.GONE);
                                                // Returning false lets Glide still place the bitmap
                                                // into _companyImage.
                                                return false;
                                            }
                                        })
                                        .into(_companyImage);
                        }
                        else {
                            imageprogressBar.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        Novin.DisplyMessage(context,"",AdDetailsActivity.this.getResources().getString(R.string.responce_null_message),false);
                    }
                }
                else {
                    Novin.DisplyMessage(context,"",AdDetailsActivity.this.getResources().getString(R.string.responce_fail_message),false);
                }
            }

            @Override
            public void onFailure(Call<AdDetails> call, Throwable t) {
                // An IOException means the request failed at the network level, such as no
                // connection or a timeout, and offers a retry; any other throwable, such as a
                // parse error, is shown with its message.
                if(t instanceof IOException) {
                    AdDetailsActivity.this.NoConnectionAlertDialog();
                }
                else {
                    Novin.DisplyMessage(context,"خطا",AdDetailsActivity.this.getResources().getString(R.string.message_error2)+"\n خطا :"+t.getMessage(),true);
                }
            }


        });
    }
    /**
     * Asks whether to retry after a network failure: yes re-runs the request with the stored ids,
     * and no closes this screen.
     */
    public void NoConnectionAlertDialog(){
        if( !AdDetailsActivity.this.isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.title);
            alertDialog.setMessage(R.string.message);
            alertDialog.setIcon(R.mipmap.applogo);
            // Not cancelable, so back or an outside tap cannot close it and the user must choose
            // one of the two buttons.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // A retry that fails again with an IOException reaches onFailure and opens
                    // this dialog once more.
                    GetAdsDetails(AdDetailsActivity.this,adid,randomNumber);
                }
            });
            alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    AdDetailsActivity.this.finish();

                }
            });
            alertDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both extras must be present as decimal strings, or getExtras and Integer.parseInt throw
        // and onCreate stops here.
        adid = Integer.parseInt(getIntent().getExtras().getString("id"));
        randomNumber = Integer.parseInt(getIntent().getExtras().getString("rn"));
        // The request is only enqueued here, and its callback reads the view fields that are
        // assigned just below.
        GetAdsDetails(this, adid,randomNumber);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar=(ProgressBar)findViewById(R.id.company_progressbar);
        imageprogressBar=(ProgressBar)findViewById(R.id.company_imageprogressbar);
        scrollView=(ScrollView)findViewById(R.id.content_scrollview);
        // The image spinner stays hidden until a response body arrives.
        imageprogressBar.setVisibility(View.GONE);
        _companyName=(TextView) findViewById(R.id.ProductDetails_mainTitle);
        _companyDescription=(TextView) findViewById(R.id.ProductDetails_tv_desc);
        _companyTitle=(TextView) findViewById(R.id.ProductDetails_secondaryTitle);
        _companyImage=(ImageView) findViewById(R.id.company_image);
        TextView product_link= (TextView) findViewById(R.id.product_link);
        // The product link and its container are always hidden on this screen.
        product_link.setVisibility(View.GONE);
        RelativeLayout product_all_link= (RelativeLayout) findViewById(R.id.product_all_link);
        product_all_link.setVisibility(View.GONE);

        ImageButton shareImageButton= (ImageButton) findViewById(R.id.product_details_share_button);
        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // shareText is read at click time, so a share after the response carries the built
                // link.
                i.putExtra(Intent.EXTRA_TEXT,shareText);
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, "اشتراک گذاری با"));
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Toolbar up acts like back and returns to the previous screen; returning true marks the
        // event handled.
        onBackPressed();
        return true;
    }

}
