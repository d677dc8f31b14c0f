package com.belbelio.eclipse.users.remote;

import com.google.gson.annotations.SerializedName;

/**
 * A state the web service offers for a new account.
 */
public class RemoteState {
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
