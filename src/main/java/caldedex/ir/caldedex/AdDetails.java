/*
 * Holds one ad record as thirty-two String fields. Gson fills each field from the JSON key named
 * in its @SerializedName. Parcelable support flattens the whole record into a Parcel and rebuilds
 * it from one. Only some fields have getters or setters; the rest are carried only through JSON
 * and parceling. writeToParcel and the Parcel constructor must visit the fields in exactly the
 * same order, because a Parcel stores values by position, not by name.
 */
package caldedex.ir.caldedex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdDetails implements Parcelable {

    /**
     * Gson matches these keys case-sensitively. A JSON key spelled statesid, or one that is
     * missing, leaves this field null.
     */
    @SerializedName("StatesID")
    private String StatesID;
    @SerializedName("OrderID")
    private String OrderID;
    @SerializedName("Type")
    private String Type;
    @SerializedName("link")
    private String link;
    @SerializedName("tel")
    private String tel;
    @SerializedName("score")
    private String score;
    @SerializedName("UserID")
    private String UserID;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("name")
    private String name;
    @SerializedName("AdminCheck")
    private String AdminCheck;
    @SerializedName("MainCategoryID")
    private String MainCategoryID;
    @SerializedName("RandomNumber")
    private String RandomNumber;
    @SerializedName("imageurl")
    private String imageurl;

    @SerializedName("isapproved")
    private String isapproved;
    /**
     * AdID has a getter but no setter. Apart from Gson and the Parcel constructor, nothing in this
     * class assigns it.
     */
    @SerializedName("AdID")
    private String AdID;
    @SerializedName("SubCategoryID")
    private String SubCategoryID;
    @SerializedName("Domain")
    private String Domain;
    @SerializedName("addeddate")
    private String addeddate;
    @SerializedName("UserExpireDate")
    private String UserExpireDate;
    @SerializedName("xmlns")
    private String xmlns;
    @SerializedName("updateDate")
    private String updateDate;
    @SerializedName("price")
    private String price;
    @SerializedName("email")
    private String email;
    @SerializedName("CategoryID")
    private String CategoryID;
    @SerializedName("Address")
    private String Address;
    @SerializedName("IndustryID")
    private String IndustryID;
    @SerializedName("Language")
    private String Language;
    @SerializedName("enddate")
    private String enddate;
    @SerializedName("CountyID")
    private String CountyID;
    @SerializedName("viewCount")
    private String viewCount;
    @SerializedName("Abstract")
    private String Abstract;

    /**
     * Gson can build the object through this no-argument constructor and then set fields by
     * reflection. Every field starts null and stays null unless its key appears in the JSON.
     */
    public AdDetails(){}

    public String getAdID() {
        return AdID;
    }

    public String getAddress() {
        return Address;
    }

    public String getCategoryID() {
        return CategoryID;
    }

    public String getCountyID() {
        return CountyID;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getIndustryID() {
        return IndustryID;
    }

    public String getMainCategoryID() {
        return MainCategoryID;
    }

    public String getPrice() {
        return price;
    }

    public String getRandomNumber() {
        return RandomNumber;
    }

    public String getStatesID() {
        return StatesID;
    }

    public String getSubCategoryID() {
        return SubCategoryID;
    }

    public String getTel() {
        return tel;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return Type;
    }

    /**
     * The setters cover only some of the fields and assign directly with no checks, so null or any
     * other value is stored as given.
     */
    public void setAddress(String address) {
        Address = address;
    }

    public void setCategoryID(String categoryID) {
        CategoryID = categoryID;
    }

    public void setCountyID(String countyID) {
        CountyID = countyID;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIndustryID(String industryID) {
        IndustryID = industryID;
    }

    public void setMainCategoryID(String mainCategoryID) {
        MainCategoryID = mainCategoryID;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatesID(String statesID) {
        StatesID = statesID;
    }

    public void setSubCategoryID(String subCategoryID) {
        SubCategoryID = subCategoryID;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the only case this bit mask flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(StatesID);
        dest.writeString(OrderID);
        dest.writeString(Type);
        dest.writeString(link);
        dest.writeString(tel);
        dest.writeString(score);
        dest.writeString(UserID);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(AdminCheck);
        dest.writeString(MainCategoryID);
        dest.writeString(RandomNumber);
        dest.writeString(imageurl);
        dest.writeString(isapproved);
        dest.writeString(AdID);
        dest.writeString(SubCategoryID);
        dest.writeString(Domain);
        dest.writeString(addeddate);
        dest.writeString(UserExpireDate);
        dest.writeString(xmlns);
        dest.writeString(updateDate);
        dest.writeString(price);
        dest.writeString(email);
        dest.writeString(CategoryID);
        dest.writeString(Address);
        dest.writeString(IndustryID);
        dest.writeString(Language);
        dest.writeString(enddate);
        dest.writeString(CountyID);
        dest.writeString(viewCount);
        dest.writeString(Abstract);
    }
    /**
     * Reads the strings back in the order writeToParcel wrote them. For example, the first string
     * becomes StatesID and the sixteenth becomes AdID. Swapping two reads would not fail; it would
     * put values into the wrong fields.
     */
    protected AdDetails(Parcel in) {
        StatesID = in.readString();
        OrderID = in.readString();
        Type = in.readString();
        link = in.readString();
        tel = in.readString();
        score = in.readString();
        UserID = in.readString();
        title = in.readString();
        description = in.readString();
        name = in.readString();
        AdminCheck = in.readString();
        MainCategoryID = in.readString();
        RandomNumber = in.readString();
        imageurl = in.readString();
        isapproved = in.readString();
        AdID = in.readString();
        SubCategoryID = in.readString();
        Domain = in.readString();
        addeddate = in.readString();
        UserExpireDate = in.readString();
        xmlns = in.readString();
        updateDate = in.readString();
        price = in.readString();
        email = in.readString();
        CategoryID = in.readString();
        Address = in.readString();
        IndustryID = in.readString();
        Language = in.readString();
        enddate = in.readString();
        CountyID = in.readString();
        viewCount = in.readString();
        Abstract = in.readString();
    }

    /**
     * Android locates this field by the exact name CREATOR when unparceling. createFromParcel
     * simply delegates to the Parcel constructor.
     */
    public static final Creator<AdDetails> CREATOR = new Creator<AdDetails>() {
        @Override
        public AdDetails createFromParcel(Parcel in) {
            return new AdDetails(in);
        }

        @Override
        public AdDetails[] newArray(int size) {
            return new AdDetails[size];
        }
    };
}
