package caldedex.ir.caldedex;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the website details (AboutUs endpoint): the "about us" HTML fragment.
 */
public class WebsiteDetail {
    @SerializedName("AboutUs")
    private String AboutUs;

    public String getAboutUs() {
        return AboutUs;
    }
}
