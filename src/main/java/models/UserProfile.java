/*
 * Maps a user account from JSON: ids, name, email, referral data, membership expiry and
 * timestamps.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class UserProfile {
    @SerializedName("referralCode")
    public String referralCode;
    @SerializedName("updatedAt")
    public String updatedAt;
    /**
     * memberExpiredDate and the other dates remain raw strings; nothing here parses them.
     */
    @SerializedName("memberExpiredDate")
    public String memberExpiredDate;
    /**
     * Boxed Boolean and Integer let a missing or null key stay null instead of becoming false or
     * 0.
     */
    @SerializedName("activeReferralCode")
    public Boolean activeReferralCode;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("name")
    public String name;
    @SerializedName("id")
    public Integer id;
    @SerializedName("email")
    public String email;
    @SerializedName("googleId")
    public String googleId;
    @SerializedName("facebookId")
    public String facebookId;
}
