/*
 * Describes one node of the shopping category tree, with a name, an id, an optional link and
 * image, optional child categories and optional category info, filled in by Gson from JSON. It is
 * Parcelable so it can travel in a Bundle. The parcel holds the name, id, url, children and image
 * URL in that order, and the children are written recursively. hasChildren separates branches from
 * leaves by whether the child list is null.
 */
package gr.renlelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShoppingCategory implements Parcelable {

    @Nullable
    private String url;

    private String name;

    private String id;

    @SerializedName("imageUrl")
    private String imageUrl;

    @Nullable
    @SerializedName("childCategories")
    private ArrayList<ShoppingCategory> childCategories;

    /**
     * info is never written to the parcel, so a category rebuilt from a parcel always has info
     * null.
     */
    @Nullable
    @SerializedName("category")
    private CategoryInfo info;

    public ShoppingCategory(String name, String id, @Nullable String url, @Nullable ArrayList<ShoppingCategory> childCategories, @Nullable CategoryInfo info) {
        this.name = name;
        this.id = id;
        this.url = url;
        this.childCategories = childCategories;
        this.info = info;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected ShoppingCategory(Parcel in) {
        name = in.readString();
        id = in.readString();
        url = in.readString();
        // Uses this class's own CREATOR, so the child tree is rebuilt depth-first to any depth.
        childCategories = in.createTypedArrayList(CREATOR);
        imageUrl = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Nullable
    public ArrayList<ShoppingCategory> getChildCategories() {
        return childCategories;
    }

    public void setChildCategories(@Nullable ArrayList<ShoppingCategory> childCategories) {
        this.childCategories = childCategories;
    }

    @Nullable
    public CategoryInfo getInfo() {
        return info;
    }

    public void setInfo(@Nullable CategoryInfo info) {
        this.info = info;
    }

    public static final Parcelable.Creator<ShoppingCategory> CREATOR = new Creator<ShoppingCategory>() {
        @Override
        public ShoppingCategory createFromParcel(Parcel parcel) {
            return new ShoppingCategory(parcel);
        }

        @Override
        public ShoppingCategory[] newArray(int i) {
            return new ShoppingCategory[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(id);
        parcel.writeString(url);
        parcel.writeTypedList(childCategories);
        parcel.writeString(imageUrl);
    }

    /**
     * An empty child list still counts as having children; only a null list marks a leaf.
     */
    public boolean hasChildren() {
        return getChildCategories() != null;
    }
}
