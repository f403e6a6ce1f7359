/*
 * Checks the map picker without a working map, because Google Play services is missing in this
 * JVM. Each test starts MapsActivity itself, using the extras the business form's map button would
 * send. The first test checks that submit returns the stored point with RESULT_FIRST_USER, or,
 * when there is no point, shows a message and stays open. The second checks that choosing the
 * second tab early does not close the picker. The last feeds a GPS fix through the picker into the
 * form's onActivityResult with request 1021, saves the form, and reads the point back through the
 * API.
 */
package caldedex.ir.caldedex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19: the map picker. Google Play services is absent on this JVM, so the map never loads and the
 * form's map button stops at its Play services message; the picker is started with the extras that
 * button sends, and its result is handed to the form as the button's request 1021 would.
 */
public class MapPickerTest extends AppTestBase {

    /** The extras AdminCompanyActivity's map button sends: the defaults and, when it has one, the stored point. */
    static Intent mapRequest(Double lat, Double lng) {
        // The default latitude, longitude and zoom are parsed from string resources. A resource
        // that is not a number throws NumberFormatException here, before any activity is built.
        Context c = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(c, MapsActivity.class)
                .putExtra("defaultLat", Double.parseDouble(c.getString(R.string.default_lat)))
                .putExtra("defaultLong", Double.parseDouble(c.getString(R.string.default_lang)))
                .putExtra("defaultZoom", Integer.parseInt(c.getString(R.string.default_map_zoom)));
        // A null lat means there is no stored point, so only the defaults go out and lng is
        // ignored. The point travels under the keys "lat" and "long", which are separate from
        // "defaultLat" and "defaultLong".
        return lat == null ? intent : intent.putExtra("lat", lat).putExtra("long", lng);
    }

    @Test
    public void selectReturnsTheStoredPoint_andWithoutAPointAsksForOne() {
        // The map never loads, so submit can only return the stored point. The delta of 0 in the
        // asserts below expects 35.4201 and 51.5402 back exactly as they were put in.
        MapsActivity stored = Robolectric.buildActivity(MapsActivity.class, mapRequest(35.4201, 51.5402)).setup().get();
        stored.findViewById(R.id.map_submit).performClick();
        // The picker answers with RESULT_FIRST_USER rather than RESULT_OK. The last test hands
        // this code to the form unchanged.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(stored).getResultCode());
        assertEquals(35.4201, shadowOf(stored).getResultIntent().getDoubleExtra("lat", 0), 0);
        assertEquals(51.5402, shadowOf(stored).getResultIntent().getDoubleExtra("long", 0), 0);

        // With neither a stored point nor a map, submit has nothing to return, so it shows a
        // message instead and the activity must keep running.
        MapsActivity none = Robolectric.buildActivity(MapsActivity.class, mapRequest(null, null)).setup().get();
        none.findViewById(R.id.map_submit).performClick();
        assertEquals("لطفا مکان دقیق کسب و کار را از رویه نقشه انتخاب نمایید.", SignInTest.latestMessage());
        assertFalse(none.isFinishing());
    }

    @Test
    public void theSatelliteTabBeforeTheMapIsReadyKeepsThePickerOpen() {
        // The picker is built without a point and its map is never ready. Selecting tab 1 must
        // still register and must not finish the activity.
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, mapRequest(null, null)).setup().get();
        TabLayout tabs = map.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        assertEquals(1, tabs.getSelectedTabPosition());
        assertFalse(map.isFinishing());
    }

    @Test
    public void aGpsFixBecomesThePoint_andTheFormSendsIt() throws Exception {
        // The form needs a signed-in owner and its loaded company name before the map button is
        // pressed, so the test waits for the name field to fill.
        signIn(OWNER_MOBILE);
        AdminCompanyActivity form = BusinessProfileTest.openForm();
        EditText name = form.findViewById(R.id.companyform_companyName);
        waitFor(() -> name.getText().length() > 0);
        // Without Play services the button only shows its message and starts nothing, so the
        // picker is built directly below.
        form.findViewById(R.id.company_form_btnMap).performClick();
        assertEquals("برای درج نقشه محل کسب و کار باید google play service گوشی خود را نصب و یا به روزرسانی نمایید.", SignInTest.latestMessage());

        // Both location permissions are granted on the application before the picker is built, so
        // its my-location button can query LocationManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, mapRequest(35.4201, 51.5402)).setup().get();
        // The fix (35.43, 51.55) differs from the stored point (35.4201, 51.5402). The saved
        // values therefore show that the GPS fix replaced the stored point.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.43);
        fix.setLongitude(51.55);
        LocationManager locations = map.getSystemService(LocationManager.class);
        // The GPS provider is enabled and given a last known location on the shadow of the
        // picker's own LocationManager, before the button is tapped.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        map.findViewById(R.id.myLocationButton).performClick();
        map.findViewById(R.id.map_submit).performClick();

        // Passing request 1021 sends the picker's code and intent to the same branch the map
        // button's result would reach.
        form.onActivityResult(1021, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals(form.getString(R.string.updateMessage), BusinessProfileTest.submit(form));
        // The company details are fetched with the current account's token. The point comes back
        // as the strings "35.43" and "51.55", so the way the form formats the doubles matters.
        CompanyDetails saved = ServiceGenerator.createService(APIService.class).GetCompanyDetails(AdminHubTest.current().getToken()).execute().body();
        assertEquals("35.43", saved.getLatitude());
        assertEquals("51.55", saved.getLongitude());
    }
}
