package caldedex.ir.caldedex;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a score service (GetService): the price in Rial of 100 points, kept as the raw
 * String that PaymentActivity parses.
 */
public class NtService {
    @SerializedName("ServicePrice")
    private String ServicePrice;

    public String getServicePrice() {
        return ServicePrice;
    }
}
