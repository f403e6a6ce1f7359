package caldedex.ir.caldedex;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one business account of the signed-in user (GetCompanyToken), also kept as JSON
 * in the "Prefs" keys "Account" and "AccountList". toString is the title shown by the account
 * spinner. Serializable because it is put as the "account" Intent extra.
 */
public class AccountList implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("token")
    private String token;
    @SerializedName("title")
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
