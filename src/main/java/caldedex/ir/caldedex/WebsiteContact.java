/*
 * Gson model for one contact record from the API. Each field is filled from the JSON key named in
 * its @SerializedName annotation, and each key matches its field name exactly, capitals included.
 * Eight fields have getters; the other eleven (Type, Other, xmlns, Priority, Plaque, County,
 * State, ContactID, domain, Language, RandomNumber) are read only by toString. There are no
 * setters, so the fields are filled only by reflection such as Gson's, and a key missing from the
 * JSON leaves its field null.
 */
package caldedex.ir.caldedex;

import com.google.gson.annotations.SerializedName;

public class WebsiteContact {

    public String getAddress() {

        return Address;

    }



    public String getEmail() {

        return Email;

    }



    public String getFax() {

        return Fax;

    }



    /**
     * Latitude and Longitude stay strings; a caller needs them as numbers must parse them and
     * handle null.
     */
    public String getLatitude() {

        return Latitude;

    }



    public String getLongitude() {

        return Longitude;

    }



    public String getTel() {

        return Tel;

    }

    public String getWebsite() {

        return Website;

    }



    public String getZipCode() {

        return ZipCode;

    }


    @Override

    public String toString() {

        // Prints all nineteen fields, and null fields appear as "null", so the whole record can be
        // logged at once.
        return "ClassPojo [Website = " + Website + ", Type = " + Type + ", Fax = " + Fax + ", Other = " + Other + ", xmlns = " + xmlns + ", ZipCode = " + ZipCode + ", Priority = " + Priority + ", Plaque = " + Plaque + ", County = " + County + ", State = " + State + ", Email = " + Email + ", Address = " + Address + ", ContactID = " + ContactID + ", domain = " + domain + ", Latitude = " + Latitude + ", Longitude = " + Longitude + ", Language = " + Language + ", RandomNumber = " + RandomNumber + ", Tel = " + Tel + "]";

    }

    /**
     * The annotation fixes the JSON key, so renaming the Java field alone does not change which
     * key fills it.
     */
    @SerializedName("Website")

    private String Website;



    @SerializedName("Type")

    private String Type;



    @SerializedName("Fax")

    private String Fax;



    @SerializedName("Other")

    private String Other;



    @SerializedName("xmlns")

    private String xmlns;



    @SerializedName("ZipCode")

    private String ZipCode;



    @SerializedName("Priority")

    private String Priority;

    @SerializedName("Plaque")

    private String Plaque;

    @SerializedName("County")

    private String County;

    @SerializedName("State")

    private String State;

    @SerializedName("Email")

    private String Email;

    @SerializedName("Address")

    private String Address;

    @SerializedName("ContactID")

    private String ContactID;

    @SerializedName("domain")

    private String domain;

    @SerializedName("Latitude")

    private String Latitude;

    @SerializedName("Longitude")

    private String Longitude;

    @SerializedName("Language")

    private String Language;

    @SerializedName("RandomNumber")

    private String RandomNumber;

    @SerializedName("Tel")

    private String Tel;

}
