/*
 * A screen that lets the user pick one point on a Google map and hands it back to the screen that
 * opened it. The launching intent supplies the default centre and zoom, and may supply an earlier
 * point under "lat" and "long". The chosen point lives in _lat and _long. A map tap, the one-shot
 * location listener and the my-location button all write to that pair. The submit button returns
 * it with RESULT_FIRST_USER, and back returns RESULT_CANCELED. onCreate reads the extras and asks
 * for the map; onMapReady then applies the map type and camera, and the MapView is driven through
 * the activity's lifecycle callbacks.
 */
package caldedex.ir.caldedex;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import ir.caldedex.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Registers itself as the map-ready callback, so the map-dependent setup waits until onMapReady
 * delivers mGoogleMap.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap mGoogleMap;
    MapView mMapView;
    /**
     * -1 in both fields means no point has been chosen yet; the submit button refuses to finish
     * while either field is still -1.
     */
    double _lat = -1, _long = -1;
    double defaultLat, defaultLong;
    int defaultZoom;
    TextView btnSelect;

    private LocationManager mLocationManager;
    /**
     * Only getLocationPermission sets this, and only when both fine and coarse location are
     * granted; no shown code sets it back to false.
     */
    private Boolean mLocationPermissionsGranted = false;
    TabLayout tabLayout;


    /**
     * Shows a cancelable dialog whose positive button closes itself and asks the system for fine
     * and coarse location with request code 1234. Both branches send the same request whatever
     * value is passed.
     */
    private void displayAelrt(final int permision) {
        final String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("اجازه دسترسی");
        alertDialogBuilder
                .setMessage("برای پیدا کردن مکان کسب و کار شما با GPS باید اجازه دسترسی به GPS به برنامه داده شود.برای دادن اجازه دسترسی بر رویه اجازه دسترسی کلیک نمایید.")
                .setIcon(R.mipmap.applogo)
                .setCancelable(true)
                .setPositiveButton("اجازه دسترسی", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (permision == 0)
                            ActivityCompat.requestPermissions(MapsActivity.this,
                                    permissions,
                                    1234);
                        else
                            ActivityCompat.requestPermissions(MapsActivity.this,
                                    permissions,
                                    1234);


                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Takes the first non-null fix, places the marker there, then unregisters itself. One button
     * press therefore gives at most one update rather than continuous tracking, even though both
     * providers were registered with this same listener.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            if (location != null) {


                drawMarker(location, true);
                mLocationManager.removeUpdates(mLocationListener);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Clears the map so only one marker is ever shown, then animates to zoom 16. When the map is
     * not ready yet, nothing happens and the stored point is left unchanged.
     */
    private void drawMarker(Location location, boolean opp) {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
            LatLng gps = new LatLng(location.getLatitude(),
                    location.getLongitude());

            mGoogleMap.addMarker(new MarkerOptions().position(gps));
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gps, 16));
            _lat = location.getLatitude();
            _long = location.getLongitude();
        }
    }

    /**
     * The network provider is queried before GPS. When both are enabled, GPS's last known location,
     * when it has one, overwrites the network one. Updates are requested at most every 5000 ms or
     * 10 m of movement.
     */
    private void getCurrentLocation(boolean opp) {

        // The check runs on every call, so granting permission in the dialog takes effect on the
        // next button press.
        getLocationPermission();
        Location location = null;
        if (mLocationPermissionsGranted) {
            boolean isNetwork;
            boolean isGps = mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetwork = mLocationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, no updates are requested and location stays null, so
            // nothing is drawn.
            if (isGps || isNetwork) {
                if (isNetwork) {
                    try {

                        mLocationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER, 5000, 10,
                                mLocationListener);
                        // The last known fix may be null when the provider has none cached; the
                        // listener registered just above then supplies the point later.
                        location = mLocationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    } catch (SecurityException ex) {
                        Novin.DisplyMessage(MapsActivity.this, "",
                                "خطایی رخ داده است", false);
                    }
                }

                if (isGps) {
                    try {
                        mLocationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, 5000, 10,
                                mLocationListener);
                        Location gpsLocation = mLocationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        // The null check keeps the network fix when GPS has nothing cached, so the
                        // more precise fix wins only when it exists.
                        if (gpsLocation != null)
                            location = gpsLocation;
                    } catch (SecurityException ex) {
                        Novin.DisplyMessage(MapsActivity.this, "",
                                "خطایی رخ داده است", false);
                    }
                }

            } else {
                Novin.DisplyMessage(MapsActivity.this, "",
                        "برای پیدا کردن مکان کسب و کار شما لطفا gps (جی پی اس) گوشی خود را روشن نمایید.", true);
            }

            // The point is stored here even when drawMarker skipped it because the map was not
            // ready, so submit can still return it.
            if (location != null) {
                drawMarker(location, true);
                _lat = location.getLatitude();
                _long = location.getLongitude();
            }
        } else {
            displayAelrt(0);
        }

    }


    /**
     * A missing fine permission shows the dialog with 1. A missing coarse permission (with fine
     * granted) shows it with 0. Only when both are present does the flag become true.
     */
    private void getLocationPermission() {

        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionsGranted = true;
            } else {
                displayAelrt(0);
            }

        } else {
            displayAelrt(1);
        }

    }

    @Override
    public void onBackPressed() {

        // Cancels with no data, so the caller gets no coordinates.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);


        mMapView = findViewById(R.id.mapview);
        FloatingActionButton myLocationButton = findViewById(R.id.myLocationButton);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCurrentLocation(true);
            }
        });

        // The help prompts are shown on every creation of the activity, including after a
        // configuration change.
        showHelpPrompt();

        // The MapView must receive onCreate before getMapAsync, and it needs the saved state to
        // restore itself.
        mMapView.onCreate(savedInstanceState);


        mMapView.getMapAsync(this);
        // The location manager is needed by getCurrentLocation and onPause, so it must be set
        // before either can run.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        tabLayout = findViewById(R.id.tabs);


        // Tab positions follow the order of addTab: 0 is the normal map and 1 is satellite.
        // onMapReady and onTabSelected both rely on this order.
        tabLayout.addTab(tabLayout.newTab().setText("نقشه گوگل"));
        tabLayout.setActivated(true);
        tabLayout.addTab(tabLayout.newTab().setText("ماهواره"));


        // Set up a listener that responds to tap events on a TabLayout.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
                if (tabLayout.getSelectedTabPosition() == 2) {
                    getCurrentLocation(false);
                    tabLayout.setSelected(true);
                }

            }

            public void onTabSelected(TabLayout.Tab tab) {

                // Tab 0 is the normal map and tab 1 is satellite, matching the order in which the
                // tabs are added. Before the map is ready there is no map type to set.
                if (mGoogleMap == null)
                    return;
                if (tabLayout.getSelectedTabPosition() == 0) {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    tabLayout.setSelected(true);
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    tabLayout.setSelected(true);
                }

            }
        });

        // The caller must pass extras. Bundle.getDouble and getInt return 0 for a missing key, so
        // an absent default centre becomes latitude 0, longitude 0.
        defaultLat = getIntent().getExtras().getDouble("defaultLat");
        defaultLong = getIntent().getExtras().getDouble("defaultLong");
        defaultZoom = getIntent().getExtras().getInt("defaultZoom");

        // The presence of "lat" decides whether onMapReady centres on this earlier point or on the
        // defaults.
        if (getIntent().hasExtra("lat")) {
            _lat = getIntent().getExtras().getDouble("lat");
            _long = getIntent().getExtras().getDouble("long");

        }
        btnSelect = findViewById(R.id.map_submit);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, after a tap at 35.7, 51.4 both values differ from -1 and the point
                // is returned; with no tap and no "lat" extra, a message is shown and the screen
                // stays open.
                if (_lat != -1 && _long != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("lat", _lat);
                    intent.putExtra("long", _long);
                    // RESULT_FIRST_USER is the success code here; the coordinates travel as the
                    // "lat" and "long" double extras.
                    setResult(RESULT_FIRST_USER, intent);
                    finish();
                } else {

                    Novin.DisplyMessage(MapsActivity.this, "", "لطفا مکان دقیق کسب و کار را از رویه نقشه انتخاب نمایید.", true);
                }


            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed along with the activity, as the map library requires.
        mMapView.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The default type comes from a string resource. Hybrid and satellite both highlight tab
        // 1, normal highlights tab 0, and any other value leaves the map's own type and the tabs
        // as they were.
        if (getString(R.string.default_map_type_admin).equalsIgnoreCase("MAP_TYPE_HYBRID")) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            tabLayout.setScrollPosition(1, 0, true);
        } else if (getString(R.string.default_map_type_admin).equalsIgnoreCase("MAP_TYPE_NORMAL")) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            tabLayout.setScrollPosition(0, 0, true);
        } else if (getString(R.string.default_map_type_admin).equalsIgnoreCase("MAP_TYPE_SATELLITE")) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            tabLayout.setScrollPosition(1, 0, true);
        }

        // setMyLocationEnabled throws SecurityException without location permission. Catching it
        // lets the map work without the blue dot and the built-in button.
        try {
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);

        } catch (SecurityException ex) {

        }

        // Each tap replaces the marker and records the point. moveCamera keeps the current zoom
        // and only recentres.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                MarkerOptions marker = new MarkerOptions().position(
                        new LatLng(point.latitude, point.longitude));
                mGoogleMap.clear();
                mGoogleMap.addMarker(marker);

                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(point));

                _lat = point.latitude;
                _long = point.longitude;

            }
        });


        // An incoming point still at -1, -1 draws no marker and leaves the camera where the map
        // starts, not at the defaults.
        if (getIntent().hasExtra("lat")) {
            if (_lat != -1 && _long != -1) {
                LatLng point = new LatLng(_lat, _long);
                mGoogleMap.addMarker(new MarkerOptions().position(point));
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, defaultZoom));
            }

        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(defaultLat, defaultLong), defaultZoom));
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // Stops any pending update while paused, so the listener never fires in the background;
        // the user must press the button again after resuming.
        mLocationManager.removeUpdates(mLocationListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Chains two prompts: first over the tabs, then, once that one is pressed or dismissed, over
     * the my-location button.
     */
    public void showHelpPrompt() {


        new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.tabs)
                .setPrimaryText("نقشه گوگل")
                .setSecondaryText("در این قسمت می توانید بین حالت ماهواره و نقشه گوگل  جابه جا شوید ")
                .setPromptBackground(new RectanglePromptBackground())
                .setCaptureTouchEventOutsidePrompt(true)
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                        // Show the next prompt once the first one is pressed or dismissed
                        if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSING) {
                            new MaterialTapTargetPrompt.Builder(MapsActivity.this)
                                    .setTarget(R.id.myLocationButton)
                                    .setCaptureTouchEventOutsidePrompt(true)
                                    .setPrimaryText("مکان یابی")
                                    .setSecondaryText(" با کلیک بر رویه این دکمه می توانید مکان کسب و کار خود را بر رویه نقشه پیدا نمایید.دقت نمایید برای پیدا کردن مکان با gps ابتدا باید gps (جی پی اس یا سرویس مکان یابی) گوشی خود را روشن نمایید. ")
                                    .setBackButtonDismissEnabled(true)
                                    .show();
                        }
                    }
                })
                .show();


    }
}
