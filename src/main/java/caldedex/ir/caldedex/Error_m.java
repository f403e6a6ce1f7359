/*
 * Holds an error record read by Gson: an ID, a body text and a type.
 */
package caldedex.ir.caldedex;

import com.google.gson.annotations.SerializedName;

public class Error_m {

    @SerializedName("ErrorID")
    int ErrorID;

    @SerializedName("ErrorBody")
    String ErrorBody;

    @SerializedName("ErrorType")
    String ErrorType;
}
