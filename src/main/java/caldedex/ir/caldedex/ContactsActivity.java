/*
 * Shows a company's contact details with tappable phone, website and email entries, and a map
 * marker at its location. The details come from one of two sources. If the extra "websitecontact"
 * is present, GetContact fetches a list through Retrofit and uses its first entry; otherwise a
 * CompanyDetails parcel under "contact" fills the views at once. Both paths store coordinates in
 * _lat/_long, and onMapReady reads those fields whenever it runs. When the map is ready before the
 * network reply arrives, GetContact clears the map and calls onMapReady again. progressDialog is
 * shared between GetContact, its callbacks and NoConnectionAlertDialog, and null means no dialog
 * is showing.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.caldedex.R;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Stays null until the map fragment calls onMapReady. GetContact checks it to decide whether
     * to redraw now or leave the drawing to the later onMapReady call.
     */
    private GoogleMap mMap;
    Context context;
    TextView address, tel, fax, zipcode, website, email, mobile;
    /**
     * These start at -1. If no coordinates are ever stored, the fragment still calls onMapReady
     * and places the marker at (-1, -1), with the map container hidden.
     */
    double _lat = -1, _long = -1;
    RelativeLayout rl;
    /**
     * Used as the marker title. Only the parcel path sets it, so on the website path the marker
     * has an empty title.
     */
    String companytitle = "";
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        // Forces right-to-left layout on API 17 and up, where setLayoutDirection exists. Older
        // devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        rl = findViewById(R.id.contact_rl_map);

        Toolbar t = findViewById(R.id.toolbar);
        setSupportActionBar(t);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        context = this;


        address = (TextView) findViewById(R.id.contact_address);
        tel = (TextView) findViewById(R.id.contact_tel);
        fax = (TextView) findViewById(R.id.contact_fax);
        zipcode = (TextView) findViewById(R.id.contact_zipcode);
        website = (TextView) findViewById(R.id.contact_website);
        email = (TextView) findViewById(R.id.contact_email);
        mobile = (TextView) findViewById(R.id.contact_mobile);
        ImageView imgmobile = findViewById(R.id.contact_mobile_image);

        // The mere presence of the extra picks the network path; its value is never read.
        if (getIntent().hasExtra("websitecontact")) {

            // Hidden here because the network path never fills the mobile field. GetContact hides
            // it again when data arrives.
            mobile.setVisibility(View.GONE);
            imgmobile.setVisibility(View.GONE);

            GetContact();
        } else {
            // Callers must supply a CompanyDetails under "contact". If it is missing, contact is
            // null and the next line throws.
            final CompanyDetails contact = getIntent().getParcelableExtra("contact");


            // Null fields are joined by string concatenation, so a missing value shows as the text
            // "null" after the label.
            address.setText(getResources().getString(R.string.address) + " : " + contact.getAddress());
            tel.setText(getResources().getString(R.string.tel) + " : " + contact.getTel());

            // Each click listener is attached only when its value is non-empty. An empty entry
            // still shows its label but does nothing when tapped.
            if (!TextUtils.isEmpty(contact.getTel())) {
                tel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL opens the dialer with the number filled in and places no
                        // call, so no call permission is needed.
                        callIntent.setData(Uri.parse("tel:" + contact.getTel()));
                        startActivity(callIntent);
                    }
                });
            }

            if (!TextUtils.isEmpty(contact.getMobile())) {
                mobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + contact.getMobile()));
                        startActivity(callIntent);
                    }
                });
            }

            if (!TextUtils.isEmpty(contact.getWebsite())) {
                website.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored website text is parsed as-is into the VIEW Uri, with no
                        // scheme added.
                        Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(contact.getWebsite()));
                        startActivity(browserIntent1);
                    }
                });
            }

            if (!TextUtils.isEmpty(contact.getEmail())) {
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends a plain-text message through a system chooser, with the company
                        // address as the only recipient and a fixed subject.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getEmail()});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "درخواست خرید");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(intent, "ارسال ایمیل ..."));
                    }
                });
            }

            fax.setText(getResources().getString(R.string.fax) + " : " + contact.getFax());
            mobile.setText(getResources().getString(R.string.mobile_contact) + " : " + contact.getMobile());
            zipcode.setText(getResources().getString(R.string.zipcode) + " : " + contact.getZipCode());
            website.setText(getResources().getString(R.string.website) + " : " + contact.getWebsite());
            email.setText(getResources().getString(R.string.email) + " : " + contact.getEmail());

            // Example: Latitude "35.7" and Longitude "51.4" are parsed and kept; "0" and "0" hide
            // the map; "-1" or empty hides it. Because the test uses ||, Latitude "0" with
            // Longitude "51.4" still passes and is parsed.
            if (!TextUtils.isEmpty(contact.getLatitude()) && !contact.getLatitude().equals("-1")) {

                if (!contact.getLatitude().equals("0") || !contact.getLongitude().equals("0")) {
                    _lat = Double.parseDouble(contact.getLatitude());
                    _long = Double.parseDouble(contact.getLongitude());
                } else {
                    rl.setVisibility(View.GONE);
                }
            } else {
                rl.setVisibility(View.GONE);
            }

            // Stored for onMapReady, which may run after this method returns.
            companytitle = contact.getCompanyName();
        }

// Obtain the SupportMapFragment and get notified when the map is ready to be used.

        if (Novin.checkPlayServices(context)) {

            // Only reached when Novin.checkPlayServices succeeds, so the map fragment is used only
            // on devices with Play Services.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // onMapReady reads _lat/_long at the moment it fires. When GetContact's response
            // comes later, it clears the map and runs onMapReady again with its values.
            mapFragment.getMapAsync(this);

            // Initialises the Maps classes such as CameraUpdateFactory before onMapReady uses
            // them.
            MapsInitializer.initialize(this);
        } else {
            ((RelativeLayout) findViewById(R.id.contact_rl_map_nosupoort)).setVisibility(View.VISIBLE);
            // Hides the map container so only the install prompt shows.
            rl.setVisibility(View.GONE);
            Button button = (Button) findViewById(R.id.installPlayService);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Tries the store app's market: scheme first. If no activity handles it, the
                    // catch opens the same page as a web URL.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));

                    } catch (ActivityNotFoundException anfe) {

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                    }


                }
            });
        }


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs once from getMapAsync, and again from GetContact after new coordinates arrive.
        // Callers must clear the map first, or markers pile up.
        mMap = googleMap;
        // Add a marker at the company location and move the camera.
        LatLng location = new LatLng(_lat, _long);
        // showInfoWindow opens the title bubble at once, so the company name shows without a tap.
        Marker m = mMap.addMarker(new MarkerOptions().position(location).title(companytitle));
        m.showInfoWindow();
        // Zoom level 16 centres on the marker close enough to show individual streets.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));


        // The map type comes from the string resource default_map_type and is compared ignoring
        // case. Any other value leaves the map's default type.
        if (getString(R.string.default_map_type).equalsIgnoreCase("MAP_TYPE_HYBRID")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (getString(R.string.default_map_type).equalsIgnoreCase("MAP_TYPE_NORMAL")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (getString(R.string.default_map_type).equalsIgnoreCase("MAP_TYPE_SATELLITE")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar's up arrow as Back and returns true to report the event as handled.
        onBackPressed();
        return true;

    }

    public void GetContact() {

        // A network failure leaves the dialog up, so a retry after it reuses the one still
        // showing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();
        }
        APIService api = ServiceGenerator.createService(APIService.class);
        // The site id comes from the string resource wid. It must hold an integer, or parseInt
        // throws NumberFormatException before any request is sent.
        Call<ArrayList<WebsiteContact>> call = api.ContactUs(Integer.parseInt(getResources().getString(R.string.wid)));
        // enqueue returns at once. Retrofit runs the callbacks later on the main thread, which is
        // why they can update views directly.
        call.enqueue(new Callback<ArrayList<WebsiteContact>>() {
            @Override
            public void onResponse(Call<ArrayList<WebsiteContact>> call, Response<ArrayList<WebsiteContact>> response) {

                // The dialog is dismissed before the outcome is checked, so success, an empty list
                // and HTTP errors all leave no dialog showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        final ArrayList<WebsiteContact> contacts = response.body();
                        // An empty list changes nothing, and the views keep the text they had from
                        // the layout.
                        if (contacts.size() > 0) {

                            // Only the first entry is shown; any further entries are ignored.
                            final WebsiteContact contact = contacts.get(0);


                            address.setText(getResources().getString(R.string.address) + " : " + contact.getAddress());
                            tel.setText(getResources().getString(R.string.tel) + " : " + contact.getTel());
                            fax.setText(getResources().getString(R.string.fax) + " : " + contact.getFax());
                            mobile.setVisibility(View.GONE);
                            zipcode.setText(getResources().getString(R.string.zipcode) + " : " + contact.getZipCode());
                            website.setText(getResources().getString(R.string.website) + " : " + contact.getWebsite());
                            email.setText(getResources().getString(R.string.email) + " : " + contact.getEmail());

                            // Unlike the parcel path in onCreate, this check does not treat "0"
                            // coordinates as missing.
                            if (!TextUtils.isEmpty(contact.getLatitude()) && !contact.getLatitude().equals("-1")) {

                                  _lat = Double.parseDouble(contact.getLatitude());
                                  _long = Double.parseDouble(contact.getLongitude());
                                  // If the map is not ready yet, the stored values are enough,
                                  // because onMapReady reads them when it fires.
                                  if (mMap != null) {
                                      mMap.clear();
                                      onMapReady(mMap);
                                  }

                            } else {
                                // Hides the map container when no location is given.
                                findViewById(R.id.contact_rl_map).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A successful response whose body is null is reported with the HTTP code.
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\n" + "کد خطا :" + response.code(), true);

                    }
                } else {
                    // Any non-2xx response ends here, showing the error text with the HTTP code.
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + "کد خطا :" + response.code(), true);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<WebsiteContact>> call, Throwable t) {
                // Retrofit reports network and I/O failures as IOException. Other throwables, such
                // as response conversion errors, go to the else branch.
                if (t instanceof IOException) {
                    /*this is an actual network failure :( inform the user and possibly retry **/
                    NoConnectionAlertDialog();
                } else {
                    // Dismisses and clears the dialog here because, unlike the network case, no
                    // retry follows.
                    progressDialog.dismiss();
                    progressDialog = null;
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :"
                            + t.getMessage(), true);
                }
            }
        });


    }

    /**
     * The isFinishing check stops a dialog being shown for an activity that is closing.
     * setCancelable(false) forces the user to pick one of the two buttons.
     */
    public void NoConnectionAlertDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setTitle(R.string.title);
            builder1.setMessage(R.string.message);
            builder1.setIcon(R.mipmap.applogo);

            builder1.setCancelable(false);

            builder1.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Retries the request. progressDialog is still set from the failed attempt, so
                    // GetContact reuses it and does not stack a second one.
                    GetContact();
                }
            });

            builder1.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Declining closes the loading dialog left from the failed attempt before the
                    // activity finishes.
                    progressDialog.dismiss();
                    finish();
                }
            });

            AlertDialog alert1 = builder1.create();
            alert1.show();
        }
    }

}
