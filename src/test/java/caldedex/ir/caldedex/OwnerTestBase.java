package caldedex.ir.caldedex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the owner's screens (products, managers, ads) are driven with: AdminActivity's tiles, dialogs, typing. */
abstract class OwnerTestBase extends AppTestBase {

    /** Spinners tell their listener once, from layout, as on a device (Robolectric's default also tells it at setSelection). */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Signs the owner in, lets AdminActivity make the first business current, then taps the tile. */
    static Intent fromAdminTile(String mobile, int tile) throws Exception {
        signIn(mobile);
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        waitFor(() -> !prefs().getString("Account", "").isEmpty());
        admin.findViewById(tile).performClick();
        return shadowOf(admin).getNextStartedActivity();
    }


    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the dialog on top; its handler runs from the looper. */
    static void tapDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen lay out and tell its listeners, as it has long done when the user's finger gets there. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Focuses the field as a tap does (Robolectric's getCurrentFocus needs telling), then types. */
    static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    static void awaitMessage(String expected) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message(ShadowDialog.getLatestDialog()).equals(expected));
    }

    /** Hands the finished form's result to the list, as the list gets it on a device. */
    static void resultToList(Activity list, Intent formIntent, Activity form) {
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(formIntent, shadowOf(form).getResultCode(), passed(shadowOf(form).getResultIntent()));
    }

    /** Waits for the form's saved dialog, taps its "view list" button and hands the form's result to the list. */
    static void backToList(Activity list, Intent formIntent, Activity form, String expected) {
        awaitMessage(expected);
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        resultToList(list, formIntent, form);
    }
}
