/*
 * Wraps the category tree that Gson reads from the "megaMenu" JSON key and lets it travel as a
 * Parcelable. The parcel holds the nested CategoriesResponse, written with writeParcelable.
 */
package gr.renlelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MediaMenuResponse implements Parcelable {

    @SerializedName("megaMenu")
    private CategoriesResponse response;

    protected MediaMenuResponse(Parcel in) {
        // readParcelable looks up the creator by the class name stored in the parcel, so it needs
        // CategoriesResponse's class loader to find it.
        response = in.readParcelable(CategoriesResponse.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(response, flags);
    }

    public CategoriesResponse getResponse() {
        return response;
    }

    public void setResponse(CategoriesResponse response) {
        this.response = response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaMenuResponse> CREATOR = new Creator<MediaMenuResponse>() {
        @Override
        public MediaMenuResponse createFromParcel(Parcel in) {
            return new MediaMenuResponse(in);
        }

        @Override
        public MediaMenuResponse[] newArray(int size) {
            return new MediaMenuResponse[size];
        }
    };
}
