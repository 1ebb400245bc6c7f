/*
 * Wraps the user profile that Gson reads from the "profile" JSON key and is Parcelable by nesting
 * the UserProfile with writeParcelable.
 */
package gr.renlelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserProfileResponse implements Parcelable {

    @SerializedName("profile")
    UserProfile userProfile;

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    protected UserProfileResponse(Parcel in) {
        // UserProfile's class loader lets readParcelable find the nested creator, and a profile
        // written as null reads back as null.
        userProfile = in.readParcelable(UserProfile.class.getClassLoader());
    }

    public static final Creator<UserProfileResponse> CREATOR = new Creator<UserProfileResponse>() {
        @Override
        public UserProfileResponse createFromParcel(Parcel in) {
            return new UserProfileResponse(in);
        }

        @Override
        public UserProfileResponse[] newArray(int size) {
            return new UserProfileResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userProfile, flags);
    }
}
