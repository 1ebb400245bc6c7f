/*
 * Carries the basket item count that Gson maps from the "totalItems" JSON key and passes it
 * between Android components as a Parcelable. The parcel holds only that one int.
 */
package gr.renlelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BasketTotalResponse implements Parcelable {

    @SerializedName("totalItems")
    private int totalItems;

    protected BasketTotalResponse(Parcel in) {
        totalItems = in.readInt();
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public static final Creator<BasketTotalResponse> CREATOR = new Creator<BasketTotalResponse>() {
        @Override
        public BasketTotalResponse createFromParcel(Parcel in) {
            return new BasketTotalResponse(in);
        }

        @Override
        public BasketTotalResponse[] newArray(int size) {
            return new BasketTotalResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This must stay in step with the Parcel constructor above, which reads the same single
        // int back.
        parcel.writeInt(totalItems);
    }
}
