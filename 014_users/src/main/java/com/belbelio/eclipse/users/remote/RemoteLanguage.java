package com.belbelio.eclipse.users.remote;

import com.google.gson.annotations.SerializedName;

/**
 * A language the web service knows, by its id and ISO code.
 */
public class RemoteLanguage {
    @SerializedName("id")
    private int id;
    @SerializedName("code")
    private String code;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
