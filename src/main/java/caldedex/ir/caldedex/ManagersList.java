/*
 * Holds one manager record as string fields whose JSON keys are set by Gson SerializedName
 * annotations, and lets the record travel between Android components as a Parcelable.
 * writeToParcel writes all seventeen fields in a fixed order, and the Parcel constructor reads
 * them back in that same order. CREATOR is the entry point the framework uses to rebuild single
 * records and arrays. Several fields, such as Website, Email and Address, have no getter or setter
 * here and are carried only through JSON and parcel round-trips.
 */
package caldedex.ir.caldedex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ManagersList implements Parcelable {

    /**
     * Each JSON key matches its field name exactly, including the leading capital. Renaming a
     * field keeps parsing working only while its annotation string stays the same.
     */
    @SerializedName("Description")
    private String Description;

    @SerializedName("PersonName")
    private String PersonName;

    @SerializedName("Website")
    private String Website;

    @SerializedName("TypeOfPerson")
    private String TypeOfPerson;

    /**
     * Stored as a name relative to the thumbnails path, which the adapter prefixes before loading.
     */
    @SerializedName("ImageUrl")
    private String ImageUrl;

    @SerializedName("Priority")
    private String Priority;

    @SerializedName("BirthYear")
    private String BirthYear;

    @SerializedName("NationID")
    private String NationID;

    @SerializedName("Email")
    private String Email;

    /**
     * Kept as a string even though the adapter parses it to an int for the delete action.
     */
    @SerializedName("PersonID")
    private String PersonID;

    @SerializedName("Address")
    private String Address;

    @SerializedName("Degree")
    private String Degree;

    @SerializedName("Language")
    private String Language;

    @SerializedName("RandomNumber")
    private String RandomNumber;

    @SerializedName("UpdateDate")
    private String UpdateDate;

    @SerializedName("GenerationID")
    private String GenerationID;

    @SerializedName("Tel")
    private String Tel;

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getPersonID() {
        return PersonID;
    }

    public String getPersonName() {
        return PersonName;
    }

    public String getPriority() {
        return Priority;
    }

    public String getTel() {
        return Tel;
    }

    public String getTypeOfPerson() {
        return TypeOfPerson;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setGenerationID(String generationID) {
        GenerationID = generationID;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setPersonID(String personID) {
        PersonID = personID;
    }

    public void setPersonName(String personName) {
        PersonName = personName;
    }

    public void setPriority(String priority) {
        Priority = priority;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public void setTypeOfPerson(String typeOfPerson) {
        TypeOfPerson = typeOfPerson;
    }

    public void setUpdateDate(String updateDate) {
        UpdateDate = updateDate;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout. The Parcel constructor must read in exactly this
        // sequence, so adding, removing or moving a field means changing both places together;
        // otherwise later fields receive each other's values.
        dest.writeString(this.Description);
        dest.writeString(this.PersonName);
        dest.writeString(this.Website);
        dest.writeString(this.TypeOfPerson);
        dest.writeString(this.ImageUrl);
        dest.writeString(this.Priority);
        dest.writeString(this.BirthYear);
        dest.writeString(this.NationID);
        dest.writeString(this.Email);
        dest.writeString(this.PersonID);
        dest.writeString(this.Address);
        dest.writeString(this.Degree);
        dest.writeString(this.Language);
        dest.writeString(this.RandomNumber);
        dest.writeString(this.UpdateDate);
        dest.writeString(this.GenerationID);
        dest.writeString(this.Tel);
    }

    /**
     * No-argument constructor, usable by Gson and by code that fills the record through its
     * setters.
     */
    public ManagersList() {
    }

    /**
     * readString returns null wherever a null was written, so fields that were never set stay null
     * after the round trip.
     */
    protected ManagersList(Parcel in) {
        this.Description = in.readString();
        this.PersonName = in.readString();
        this.Website = in.readString();
        this.TypeOfPerson = in.readString();
        this.ImageUrl = in.readString();
        this.Priority = in.readString();
        this.BirthYear = in.readString();
        this.NationID = in.readString();
        this.Email = in.readString();
        this.PersonID = in.readString();
        this.Address = in.readString();
        this.Degree = in.readString();
        this.Language = in.readString();
        this.RandomNumber = in.readString();
        this.UpdateDate = in.readString();
        this.GenerationID = in.readString();
        this.Tel = in.readString();
    }

    /**
     * Static field the framework looks up by name to recreate records, for example inside
     * getParcelableArrayListExtra.
     */
    public static final Parcelable.Creator<ManagersList> CREATOR = new Parcelable.Creator<ManagersList>() {
        @Override
        public ManagersList createFromParcel(Parcel source) {
            return new ManagersList(source);
        }

        @Override
        public ManagersList[] newArray(int size) {
            // Returns an array of nulls of the requested size; the framework fills it with records
            // built by createFromParcel.
            return new ManagersList[size];
        }
    };
}
