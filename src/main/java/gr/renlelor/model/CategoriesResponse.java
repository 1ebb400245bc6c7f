/*
 * Holds a named category tree parsed by Gson, with "roots" mapped to the top-level
 * ShoppingCategory list, and makes it Parcelable. The parcel stores the name and then the typed
 * list. createFromParcel rebuilds the object through the protected constructor, which must read
 * the fields in the order writeToParcel writes them.
 */
package gr.renlelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoriesResponse implements Parcelable {

    @SerializedName("name")
    private String name;

    @SerializedName("roots")
    private ArrayList<ShoppingCategory> categories;

    public CategoriesResponse(String name, ArrayList<ShoppingCategory> categories) {
        this.name = name;
        this.categories = categories;
    }

    protected CategoriesResponse(Parcel in) {
        name = in.readString();
        // Each element is rebuilt through ShoppingCategory.CREATOR, so nested child categories are
        // restored recursively.
        categories = in.createTypedArrayList(ShoppingCategory.CREATOR);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ShoppingCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<ShoppingCategory> categories) {
        this.categories = categories;
    }

    public static final Parcelable.Creator<CategoriesResponse> CREATOR = new Creator<CategoriesResponse>() {
        @Override
        public CategoriesResponse createFromParcel(Parcel parcel) {
            return new CategoriesResponse(parcel);
        }

        @Override
        public CategoriesResponse[] newArray(int i) {
            return new CategoriesResponse[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        // writeTypedList accepts a null list and writes a marker that createTypedArrayList turns
        // back into null.
        parcel.writeTypedList(categories);
    }
}
