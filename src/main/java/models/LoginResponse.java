/*
 * Login reply holding a token string and the user object parsed as UserProfile.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("token")
    public String token;
    @SerializedName("user")
    public UserProfile user;
}
