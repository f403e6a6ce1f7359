/*
 * Holds one company record that Gson fills from JSON by the keys in each @SerializedName
 * annotation, and that Android can pass between screens as a Parcelable. Every field is a String,
 * so numeric-looking values such as coordinates, IDs and counts stay raw text until a caller
 * parses them. Parcel writing and reading are a matched pair: writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor reads them back in that same order. The CREATOR field
 * links the two, so an Intent extra holding a CompanyDetails comes back as a new instance with the
 * same field values. ContactsActivity reads one under the extra "contact".
 */
package caldedex.ir.caldedex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The class gives no defaults and does no checks. A JSON key that is absent leaves its field null,
 * and the getters return that null unchanged.
 */
public class CompanyDetails implements Parcelable {
    /**
     * The JSON key comes from the annotation string, not from the field name. Renaming a field
     * keeps the mapping, but changing an annotation key breaks it for that value.
     */
    @SerializedName("Address")
    private String Address;
    @SerializedName("AddedDate")
    private String AddedDate;
    @SerializedName("AdminCheck")
    private String AdminCheck;
    @SerializedName("BlogDefault")
    private String BlogDefault;
    @SerializedName("CategoryID")
    private String CategoryID;
    @SerializedName("CompanyID")
    private String CompanyID;
    @SerializedName("CompanyName")
    private String CompanyName;
    @SerializedName("CountyID")
    private String CountyID;
    @SerializedName("Description")
    private String Description;
    @SerializedName("Domain")
    private String Domain;
    @SerializedName("EnableApplication")
    private String EnableApplication;
    @SerializedName("Email")
    private String Email;
    @SerializedName("ExpireDate")
    private String ExpireDate;
    @SerializedName("Fax")
    private String Fax;
    @SerializedName("IndustryID")
    private String IndustryID;
    @SerializedName("IsApproved")
    private String IsApproved;
    @SerializedName("ImageUrl")
    private String ImageUrl;
    @SerializedName("LogoUrl")
    private String LogoUrl;
    @SerializedName("Abstract")
    private String Abstract;
    @SerializedName("GenerationID")
    private String GenerationID;
    @SerializedName("Language")
    private String Language;
    /**
     * ContactsActivity treats Latitude as missing when it is empty or "-1", and also when both
     * coordinates are "0". Otherwise it runs Double.parseDouble on both strings.
     */
    @SerializedName("Latitude")
    private String Latitude;
    @SerializedName("Longitude")
    private String Longitude;
    @SerializedName("MainCategoryID")
    private String MainCategoryID;
    @SerializedName("Mobile")
    private String Mobile;
    @SerializedName("RandomNumber")
    private String RandomNumber;
    @SerializedName("Score")
    private String Score;
    @SerializedName("StateID")
    private String StateID;
    @SerializedName("SubCategoryID")
    private String SubCategoryID;
    @SerializedName("Tel")
    private String Tel;
    @SerializedName("Title")
    private String Title;
    @SerializedName("UpdateDate")
    private String UpdateDate;
    @SerializedName("UserID")
    private String UserID;
    @SerializedName("ViewCount")
    private String ViewCount;
    @SerializedName("Website")
    private String Website;
    @SerializedName("ZipCode")
    private String ZipCode;
    /**
     * These two keys are lowercase, unlike the rest, and must match the JSON exactly.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("xmlns")
    private String xmlns;

    /**
     * Parcel strings are positional, with no key per value, so this sequence must stay identical
     * to writeToParcel. For example, if a field were added after Tel on only one side, every later
     * value would land in the wrong field. A null that was written comes back as null.
     */
    protected CompanyDetails(Parcel in) {
        BlogDefault = in.readString();
        UserID = in.readString();
        ImageUrl = in.readString();
        type = in.readString();
        ExpireDate = in.readString();
        LogoUrl = in.readString();
        Mobile = in.readString();
        ViewCount = in.readString();
        Latitude = in.readString();
        AdminCheck = in.readString();
        MainCategoryID = in.readString();
        RandomNumber = in.readString();
        Score = in.readString();
        Tel = in.readString();
        AddedDate = in.readString();
        Description = in.readString();
        SubCategoryID = in.readString();
        CompanyID = in.readString();
        EnableApplication = in.readString();
        Domain = in.readString();
        Website = in.readString();
        Fax = in.readString();
        CompanyName = in.readString();
        xmlns = in.readString();
        ZipCode = in.readString();
        Title = in.readString();
        IsApproved = in.readString();
        Email = in.readString();
        StateID = in.readString();
        CategoryID = in.readString();
        Address = in.readString();
        IndustryID = in.readString();
        Language = in.readString();
        Longitude = in.readString();
        UpdateDate = in.readString();
        GenerationID = in.readString();
        CountyID = in.readString();
        Abstract = in.readString();
    }

    /**
     * Android looks up this static field by name when an Intent extra is unparcelled, as in
     * getIntent().getParcelableExtra("contact"). Removing or renaming it makes that lookup fail.
     */
    public static final Creator<CompanyDetails> CREATOR = new Creator<CompanyDetails>() {
        @Override
        public CompanyDetails createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, so reading order is defined in one
            // place only.
            return new CompanyDetails(in);
        }

        @Override
        public CompanyDetails[] newArray(int size) {
            // Returns an array of nulls of the requested length, which the framework fills when it
            // unparcels arrays of this type.
            return new CompanyDetails[size];
        }
    };

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCategoryID() {
        return CategoryID;
    }

    /**
     * A public no-argument constructor lets Gson or a caller build an empty record and fill it
     * through setters. Every field starts null.
     */
    public CompanyDetails() {
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getCountyID() {
        return CountyID;
    }


    public String getDescription() {
        return Description;
    }

    public String getEmail() {
        return Email;
    }

    public String getFax() {
        return Fax;
    }

    public String getGenerationID() {
        return GenerationID;
    }


    public String getImageUrl() {
        return ImageUrl;
    }

    public String getIndustryID() {
        return IndustryID;
    }


    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public String getMainCategoryID() {
        return MainCategoryID;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getRandomNumber() {
        return RandomNumber;
    }

    public String getStateID() {
        return StateID;
    }

    public String getTel() {
        return Tel;
    }

    public String getTitle() {
        return Title;
    }


    public String getType() {
        return type;
    }

    public String getWebsite() {
        return Website;
    }

    public String getZipCode() {
        return ZipCode;
    }


    public void setAdminCheck(String adminCheck) {
        AdminCheck = adminCheck;
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }


    public void setDescription(String description) {
        Description = description;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setFax(String fax) {
        Fax = fax;
    }

    public void setGenerationID(String generationID) {
        GenerationID = generationID;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setIsApproved(String isApproved) {
        IsApproved = isApproved;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setRandomNumber(String randomNumber) {
        RandomNumber = randomNumber;
    }

    public void setScore(String score) {
        Score = score;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateDate(String updateDate) {
        UpdateDate = updateDate;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setWebsite(String website) {
        Website = website;
    }

    public void setZipCode(String zipCode) {
        ZipCode = zipCode;
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored because plain strings need no special write mode. Keep this
     * order in step with the Parcel constructor line for line.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(BlogDefault);
        parcel.writeString(UserID);
        parcel.writeString(ImageUrl);
        parcel.writeString(type);
        parcel.writeString(ExpireDate);
        parcel.writeString(LogoUrl);
        parcel.writeString(Mobile);
        parcel.writeString(ViewCount);
        parcel.writeString(Latitude);
        parcel.writeString(AdminCheck);
        parcel.writeString(MainCategoryID);
        parcel.writeString(RandomNumber);
        parcel.writeString(Score);
        parcel.writeString(Tel);
        parcel.writeString(AddedDate);
        parcel.writeString(Description);
        parcel.writeString(SubCategoryID);
        parcel.writeString(CompanyID);
        parcel.writeString(EnableApplication);
        parcel.writeString(Domain);
        parcel.writeString(Website);
        parcel.writeString(Fax);
        parcel.writeString(CompanyName);
        parcel.writeString(xmlns);
        parcel.writeString(ZipCode);
        parcel.writeString(Title);
        parcel.writeString(IsApproved);
        parcel.writeString(Email);
        parcel.writeString(StateID);
        parcel.writeString(CategoryID);
        parcel.writeString(Address);
        parcel.writeString(IndustryID);
        parcel.writeString(Language);
        parcel.writeString(Longitude);
        parcel.writeString(UpdateDate);
        parcel.writeString(GenerationID);
        parcel.writeString(CountyID);
        // Abstract is written last to match the constructor's last read. New fields must go on
        // both sides at the same position.
        parcel.writeString(Abstract);

    }
}
