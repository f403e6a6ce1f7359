package caldedex.stub;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the SMS gateway that texts the sign-in code: instead of sending a message it
 * writes it to the server's log (System.out) and keeps the last code per mobile for tests.
 */
public final class SmsGateway {

    private static final Map<String, String> lastCodes = new HashMap<>();

    private SmsGateway() {
    }

    /** False when the number cannot take a text (not 10 to 13 digits, optional leading +). */
    static synchronized boolean send(String mobile, String code) {
        if (mobile == null || !mobile.matches("\\+?\\d{10,13}")) return false;
        lastCodes.put(mobile, code);
        System.out.println("[SMS to " + mobile + "] کد ورود شما: " + code);
        return true;
    }

    /** The last code texted to this mobile, or null. */
    public static synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    static synchronized void clear() {
        lastCodes.clear();
    }
}
