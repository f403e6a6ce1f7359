/*
 * Holds one product's data as plain strings, filled by Gson from JSON objects whose keys match the
 * SerializedName values. It is passed between screens as a Parcelable inside ArrayList extras.
 * Every field, including numeric ids and the price, is kept as text; callers parse ProductID with
 * Integer.parseInt and compare Price against "0". Some fields have setters only, or neither
 * accessor, but they are still written to and read from the parcel, so they survive the trip
 * between activities.
 */
package caldedex.ir.caldedex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProductsList implements Parcelable {

    /**
     * Gives Gson and callers an empty instance whose fields all start null until set.
     */
    protected ProductsList(){

    }

    /**
     * The platform uses this static CREATOR to rebuild items when an ArrayList extra is read back,
     * so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<ProductsList> CREATOR = new Parcelable.Creator<ProductsList>() {
        @Override
        public ProductsList createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads fields back in the same order
            // writeToParcel writes them.
            return new ProductsList(in);
        }

        @Override
        public ProductsList[] newArray(int size) {
            return new ProductsList[size];
        }
    };

    public String getAttribute() {
        return Attribute;
    }

    public String getCategoryID() {
        return CategoryID;
    }

    public String getDescription() {
        return Description;
    }

    public String getGenerationID() {
        return GenerationID;
    }

    public String getIsApproved() {
        return IsApproved;
    }

    public String getIsEnable() {
        return IsEnable;
    }

    /**
     * Kept as text; the screens treat the value "0" like a missing price and fall back to
     * PriceText.
     */
    public String getPrice() {
        return Price;
    }

    public String getPriceText() {
        return PriceText;
    }

    public String getPriority() {
        return Priority;
    }

    /**
     * Expected to hold an integer in text form, since the screens parse it to match and to report
     * deletions.
     */
    public String getProductID() {
        return ProductID;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getProudctImageUrl() {
        return ProudctImageUrl;
    }

    public String getRandomNumber() {
        return RandomNumber;
    }

    public String getSubCategoryID() {
        return SubCategoryID;
    }

    public void setAttribute(String attribute) {
        Attribute = attribute;
    }

    public void setCategoryID(String categoryID) {
        CategoryID = categoryID;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setGenerationID(String generationID) {
        GenerationID = generationID;
    }

    public void setIsApproved(String isApproved) {
        IsApproved = isApproved;
    }

    public void setIsEnable(String isEnable) {
        IsEnable = isEnable;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public void setModel(String model) {
        Model = model;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public void setPriceText(String priceText) {
        PriceText = priceText;
    }

    public void setPriority(String priority) {
        Priority = priority;
    }

    public void setProductID(String productID) {
        ProductID = productID;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setProudctImageUrl(String proudctImageUrl) {
        ProudctImageUrl = proudctImageUrl;
    }

    public void setRandomNumber(String randomNumber) {
        RandomNumber = randomNumber;
    }

    public void setUpdateDate(String updateDate) {
        UpdateDate = updateDate;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Description);
        dest.writeString(SubCategoryID);
        dest.writeString(Model);
        dest.writeString(ProductID);
        dest.writeString(IsSpecial);
        dest.writeString(IsEnable);
        dest.writeString(ParentRandomID);
        dest.writeString(Priority);
        dest.writeString(PriceText);
        dest.writeString(IsApproved);
        dest.writeString(StateID);
        dest.writeString(CategoryID);
        dest.writeString(Price);
        dest.writeString(IndustryID);
        dest.writeString(ProudctImageUrl);
        dest.writeString(MainCategoryID);
        dest.writeString(Language);
        dest.writeString(ProductName);
        dest.writeString(RandomNumber);
        dest.writeString(UpdateDate);
        dest.writeString(GenerationID);
        dest.writeString(CountyID);
        dest.writeString(Score);
        dest.writeString(Attribute);
    }

    /**
     * Mirrors writeToParcel line for line; both sequences have 24 entries, one per field.
     */
    protected ProductsList(Parcel in) {
        Description = in.readString();
        SubCategoryID = in.readString();
        Model = in.readString();
        ProductID = in.readString();
        IsSpecial = in.readString();
        IsEnable = in.readString();
        ParentRandomID = in.readString();
        Priority = in.readString();
        PriceText = in.readString();
        IsApproved = in.readString();
        StateID = in.readString();
        CategoryID = in.readString();
        Price = in.readString();
        IndustryID = in.readString();
        ProudctImageUrl = in.readString();
        MainCategoryID = in.readString();
        Language = in.readString();
        ProductName = in.readString();
        RandomNumber = in.readString();
        UpdateDate = in.readString();
        GenerationID = in.readString();
        CountyID = in.readString();
        Score = in.readString();
        Attribute = in.readString();
    }

    /**
     * Each key must match the JSON key exactly as spelled, including ProudctImageUrl, or Gson
     * leaves the field null.
     */
    @SerializedName("Attribute")
    private String Attribute;
    @SerializedName("CategoryID")
    private String CategoryID;
    @SerializedName("Description")
    private String Description;
    @SerializedName("GenerationID")
    private String GenerationID;
    @SerializedName("IsApproved")
    private String IsApproved;
    @SerializedName("IsEnable")
    private String IsEnable;
    @SerializedName("Language")
    private String Language;
    @SerializedName("Model")
    private String Model;
    @SerializedName("Price")
    private String Price;
    @SerializedName("PriceText")
    private String PriceText;
    @SerializedName("Priority")
    private String Priority;
    @SerializedName("ProductID")
    private String ProductID;
    @SerializedName("ProductName")
    private String ProductName;
    @SerializedName("ProudctImageUrl")
    private String ProudctImageUrl;
    @SerializedName("RandomNumber")
    private String RandomNumber;
    @SerializedName("SubCategoryID")
    private String SubCategoryID;
    @SerializedName("UpdateDate")
    private String UpdateDate;
    @SerializedName("CountyID")
    private String CountyID;
    @SerializedName("IndustryID")
    private String IndustryID;
    @SerializedName("IsSpecial")
    private String IsSpecial;
    @SerializedName("MainCategoryID")
    private String MainCategoryID;
    @SerializedName("ParentRandomID")
    private String ParentRandomID;
    @SerializedName("Score")
    private String Score;
    @SerializedName("StateID")
    private String StateID;

}
