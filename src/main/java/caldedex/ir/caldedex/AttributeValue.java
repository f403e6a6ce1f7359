/*
 * Gson fills one attribute and value pair from JSON: the attribute's ID and name, the value's ID
 * and name, and a selection flag read from the key "Seleted", which getSelected returns. Only the
 * two display names have setters, so callers can relabel a pair while its IDs and flag stay as
 * deserialized.
 */
package caldedex.ir.caldedex;

import com.google.gson.annotations.SerializedName;

public class AttributeValue {
    @SerializedName("AttributeID")
    private String AttributeID;
    @SerializedName("AttributeName")
    private String AttributeName;
    @SerializedName("Seleted")
    private boolean Seleted;
    @SerializedName("ValueID")
    private String ValueID;
    @SerializedName("ValueName")
    private String ValueName;

    public String getAttributeID() {
        return AttributeID;
    }

    public String getAttributeName() {
        return AttributeName;
    }

    public boolean getSelected() {
        return Seleted;
    }

    public String getValueID() {
        return ValueID;
    }

    public String getValueName() {
        return ValueName;
    }

    public void setAttributeName(String AttributeName) {
        this.AttributeName = AttributeName;
    }


    public void setValueName(String ValueName) {
        this.ValueName = ValueName;
    }


}
