/*
 * Checks the drawer's share item. Each share is read as the intent wrapped inside the chooser.
 * With the resources as shipped, it sends the installed APK through a content URI, and the copy
 * under the external cache's ExtractedApk folder must match the installed file byte for byte.
 * After the activity's resources are swapped so display_share_app reads "false", it sends plain
 * text with the store link instead.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import ir.caldedex.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J13: the drawer's share sends the APK, or the store link when display_share_app is "false". */
public class ShareAppTest extends AppTestBase {

    private static Intent shared(ListActivity list) {
        HomeListTest.drawer(list, R.id.nav_share);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, and that inner intent is
        // returned.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** This activity's resources, with display_share_app read as "false". */
    private static void shareAppSetToFalse(ListActivity list) throws Exception {
        Resources base = list.getResources();
        // The new Resources uses the same assets, metrics and configuration. Only getString(int)
        // for display_share_app is answered differently; every other id goes to super.
        Resources changed = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.display_share_app ? "false" : super.getString(id);
            }
        };
        // Reflection sets AppCompatActivity's private mResources field on this activity, so that
        // the activity's later getString calls reach the overriding object.
        Field field = AppCompatActivity.class.getDeclaredField("mResources");
        field.setAccessible(true);
        field.set(list, changed);
    }

    @Test
    public void sharesTheApkCopy_orTheStoreLink() throws Exception {
        ListActivity list = HomeListTest.home();
        Intent send = shared(list);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri apk = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://ir.caldedex.provider/ExtractedApk/caldedex.apk", apk.toString());
        // The installed APK is read from sourceDir and must equal, byte for byte, the copy the
        // share made in the external cache.
        byte[] installed = Files.readAllBytes(Paths.get(list.getApplicationInfo().sourceDir));
        File copy = new File(list.getExternalCacheDir(), "ExtractedApk/caldedex.apk");
        assertArrayEquals(installed, Files.readAllBytes(copy.toPath()));

        shareAppSetToFalse(list);
        send = shared(list);
        assertEquals("text/plain", send.getType());
        assertEquals("https://cafebazaar.ir/app/ir.caldedex/?l=fa", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
