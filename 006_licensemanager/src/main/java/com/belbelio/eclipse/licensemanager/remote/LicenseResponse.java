package com.belbelio.eclipse.licensemanager.remote;

import com.google.gson.annotations.SerializedName;

/**
 * Deserialiser for license retrieval
 */
public class LicenseResponse {
    @SerializedName("license")
    private String license;
    /**
     * Mapped from the capitalised "Result" key, the same key the check-service response uses.
     */
    @SerializedName("Result")
    private boolean success;
    @SerializedName("infoMessage")
    private String infoMessage;
    /**
     * An absent infoNumber deserialises as 0 and absent strings as null, so 0 cannot be told apart
     * from a missing number.
     */
    @SerializedName("infoNumber")
    private int infoNumber;
    @SerializedName("name")
    private String name;

    /**
     * @return info about process
     */
    public String getInfoMessage() {
        return infoMessage;
    }

    /**
     * @return true if there is a valid license
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * @return basic code for type of info message example: info string +"("+infoNumber+")"
     */
    public int getInfoNumber() {
        return infoNumber;
    }

    /**
     * @return license content
     */
    public String getLicense() {
        return license;
    }

    /**
     * @return result is saved with this name save license with that name
     */
    public String getName() {
        return name;
    }
}
