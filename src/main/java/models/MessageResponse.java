/*
 * Reply body that carries only a message string from the JSON key message.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class MessageResponse {

    @SerializedName("message")
    public String message;
}
