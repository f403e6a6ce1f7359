/*
 * Gson maps a JSON object with the keys Id, ImageUrl, ParentID, RandomNumber, Score, SubTitle and
 * Title onto these private fields through @SerializedName, and each getter returns its field
 * unchanged. Every value, Score included, is held as a String, so callers parse numbers
 * themselves, and with no setters or constructor the class itself never writes a field.
 */
package caldedex.ir.caldedex;

import com.google.gson.annotations.SerializedName;

public class AppList {
    @SerializedName("Id")
    private String Id;
    @SerializedName("ImageUrl")
    private String ImageUrl;
    @SerializedName("ParentID")
    private String ParentID;
    @SerializedName("RandomNumber")
    private String RandomNumber;
    @SerializedName("Score")
    private String Score;
    @SerializedName("SubTitle")
    private String SubTitle;
    @SerializedName("Title")
    private String Title;


    public String getId() {
        return Id;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getParentID() {
        return ParentID;
    }

    public String getRandomNumber() {
        return RandomNumber;
    }

    public String getScore() {
        return Score;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public String getTitle() {
        return Title;
    }
}
