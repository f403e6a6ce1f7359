/*
 * Holds one node of a picker tree: a title, its own ID, its parent's ID and the name of the table
 * it came from, which callers compare to decide what a tap on it does. Gson fills it by JSON key,
 * and the Parcelable part lets whole items travel as Intent extras between activities.
 */
package caldedex.ir.caldedex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CategoryList implements Parcelable {
    @SerializedName("tableName")
    private String tableName = "";
    @SerializedName("Title")
    private String Title;
    @SerializedName("ParentID")
    private String ParentID;
    @SerializedName("Id")
    private String Id;

    public CategoryList() {

    }

    public CategoryList(String title, String tableName, String parentId, String id) {
        this.Title = title;
        this.ParentID = parentId;
        this.Id = id;
        this.tableName = tableName;
    }

    public String getID() {
        return Id;
    }

    public String getParentID() {
        return ParentID;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTitle() {
        return Title;
    }

    public void setID(String ID) {
        this.Id = ID;
    }

    public void setParentID(String parentId) {
        this.ParentID = parentId;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    /**
     * Returning the title means string concatenation with an item, as CategoryListAdapter does for
     * its default text, yields the title, or "null" if Title was never set.
     */
    @Override
    public String toString() {
        return getTitle();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Title);
        dest.writeString(ParentID);
        dest.writeString(Id);
        dest.writeString(tableName);
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them, Title, ParentID, Id,
     * tableName; changing one order without the other swaps fields across a parcel.
     */
    protected CategoryList(Parcel in) {
        Title = in.readString();
        ParentID = in.readString();
        Id = in.readString();
        tableName = in.readString();
    }

    public static final Parcelable.Creator<CategoryList> CREATOR = new Parcelable.Creator<CategoryList>() {
        @Override
        public CategoryList createFromParcel(Parcel in) {
            return new CategoryList(in);
        }

        @Override
        public CategoryList[] newArray(int size) {
            return new CategoryList[size];
        }
    };
}
