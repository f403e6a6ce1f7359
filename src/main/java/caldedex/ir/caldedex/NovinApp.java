/*
 * At startup, keeps the application context in a static field, starts Firebase, and subscribes
 * this install to the FCM topic named by the apk_name string. It also installs a crash handler
 * that reports uncaught exceptions through Novin.SendError before the default handler runs.
 */
package caldedex.ir.caldedex;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.caldedex.R;

public class NovinApp extends Application {
    /**
     * Set in onCreate and read by Novin.GetDomain and the crash handler, and null before that.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        FirebaseApp.initializeApp(this);
        // Messages sent to this topic reach the device without the app handling its registration
        // token.
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.apk_name));
        // The previous handler is saved before being replaced so the crash handler can chain to
        // it. Swapping these two lines would make the handler call itself.
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public static Context getAppContext() {
        return NovinApp.context;
    }

    private Thread.UncaughtExceptionHandler androidDefaultUEH;

    /**
     * Reports the exception with its stack and one level of cause, then passes it to the saved
     * handler so the normal crash still happens. If building or sending the report throws, the
     * catch swallows it and the saved handler is still reached.
     */
    private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            try {
                StackTraceElement[] arr = exception.getStackTrace();
                String report = exception.toString() + "\n\n";
                report += "--------- Stack trace ---------\n\n";
                for (int i = 0; i < arr.length; i++) {
                    report += "    " + arr[i].toString() + "\n";
                }
                report += "-------------------------------\n\n";

                report += "--------- Cause ---------\n\n";
                Throwable cause = exception.getCause();
                if (cause != null) {
                    report += cause.toString() + "\n\n";
                    arr = cause.getStackTrace();
                    for (int i = 0; i < arr.length; i++) {
                        report += "    " + arr[i].toString() + "\n";
                    }
                }
                report += "-------------------------------\n\n";
                Novin.SendError(context,report);
                // Also logged at error level, so the report reaches logcat even when the network
                // send fails.
                Log.e("\u00d8\u00ae\u00d8\u00b7\u00d8\u00a7", report);
            } catch (Exception e) {
            } finally {
                androidDefaultUEH.uncaughtException(thread, exception);
            }
        }
    };
}
