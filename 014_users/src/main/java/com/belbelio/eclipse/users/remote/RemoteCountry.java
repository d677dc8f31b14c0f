package com.belbelio.eclipse.users.remote;

import com.google.gson.annotations.SerializedName;

/**
 * A country the web service offers for a new account.
 */
public class RemoteCountry {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
