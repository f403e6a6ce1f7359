/*
 * Opens the home list twice. The first time, the server's version code is stored and no dialog
 * appears. The second time, the installed versionCode is forced to 0 and the stored values are
 * reset, so an update dialog appears whose positive button starts a VIEW intent for the APK on the
 * app's domain.
 */
package caldedex.ir.caldedex;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.caldedex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J14: the home list asks the server for its version code and offers the newer APK. */
public class UpdateCheckTest extends AppTestBase {

    @Test
    public void aHigherServerVersionOffersTheApk() {
        HomeListTest.home();
        // The wait ends once the check has stored 1 as VersionCode, and no dialog may appear at
        // this point.
        waitFor(() -> prefs().getInt("VersionCode", 0) == 1);
        assertNull(ShadowDialog.getLatestDialog());

        // an older build is installed; a day has passed since the last check
        Application app = RuntimeEnvironment.getApplication();
        // Lowering the installed versionCode to 0 through the shadow package manager makes the
        // server's stored 1 the higher value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        prefs().edit().putInt("VersionCode", 0).putLong("appupdate", 0).commit();
        ListActivity list = HomeListTest.home();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.app_update), HomeListTest.dialogMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent download = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(list.getString(R.string.domain) + "/apk/caldedex.apk", download.getDataString());
    }
}
