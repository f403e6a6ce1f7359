/*
 * Reports whether the app is currently denied any of a set of Android permissions, checking each
 * one through ContextCompat against the Context given at construction.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {

    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context;
    }

    private boolean lacksPermission(String permission){
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Stops at the first denied permission and returns true; it returns false when all are granted
     * or none are passed.
     */
    public boolean lacksPermissions(String... permissions){
        for (String permission : permissions){
            if (lacksPermission(permission)){
                return true;
            }
        }
        return false;
    }
}
