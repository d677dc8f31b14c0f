package com.belbelio.eclipse.licensemanager.remote;

import com.google.gson.annotations.SerializedName;

/**
 * Deserialiser for check service
 */
public class CheckServiceResponse {

    /** Message about status of service */
    @SerializedName("message")
    String message;
    /** The actual result success flag */
    @SerializedName("Result")
    boolean sucesses;

    /**
     * @return true if service is working.
     */
    public boolean isSucesses() {
        // The JSON key is "Result" with a capital R; when it is absent Gson leaves the flag false.
        return sucesses;
    }

    /**
     * @return Message about status of service
     */
    public String getMessage() {
        return message;
    }
}
