/*
 * Holds a user's names, email, club flag and security status, parsed by Gson from the listed JSON
 * keys, and is Parcelable. AuthContainer.isLoggedIn treats a security status above 0 as logged in.
 * The parcel layout is lastName, securityStatus, firstName, email, and then the club flag as a
 * single byte.
 */
package gr.renlelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserProfile implements Parcelable {

    @SerializedName("lastName")
    private String lastName;

    /**
     * Besides the greater-than-0 check in AuthContainer, nothing here gives meaning to particular
     * values.
     */
    @SerializedName("securityStatus")
    private int securityStatus;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("email")
    private String email;

    /**
     * The JSON key "club" maps to this boolean, which stays false when the key is absent.
     */
    @SerializedName("club")
    private boolean isClubMember;

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getSecurityStatus() {
        return securityStatus;
    }

    public void setSecurityStatus(int securityStatus) {
        this.securityStatus = securityStatus;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isClubMember() {
        return isClubMember;
    }

    public void setClubMember(boolean clubMember) {
        isClubMember = clubMember;
    }

    /**
     * Reads lastName, securityStatus, firstName, email and the club flag in the same order
     * writeToParcel writes them.
     */
    protected UserProfile(Parcel in) {
        lastName = in.readString();
        securityStatus = in.readInt();
        firstName = in.readString();
        email = in.readString();
        // Any nonzero byte reads as true, while writeToParcel only ever writes 0 or 1.
        isClubMember = in.readByte() != 0;
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastName);
        dest.writeInt(securityStatus);
        dest.writeString(firstName);
        dest.writeString(email);
        // The flag travels as a byte, 1 for true and 0 for false, and the constructor reads it
        // back as the last value.
        dest.writeByte((byte) (isClubMember ? 1 : 0));
    }
}
