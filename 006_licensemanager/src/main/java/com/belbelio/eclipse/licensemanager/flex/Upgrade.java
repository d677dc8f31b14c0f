package com.belbelio.eclipse.licensemanager.flex;

import java.util.Map;

/**
   * This class represents a License "upgrade".
 */
public class Upgrade extends Feature {

    /** Older version (ie. the upgrade is from these versions) */
    private final String fromVersion;

    /**
      * Creates an upgrade feature.
      *
      * @param feature name of feature
      * @param vendor name of vendor providing feature
      * @param fromVersion oldest compatible product feature upgrades from
      * @param toVersion latest compatible product feature upgrades to
      * @param date date / permanent string
      * @param count number of licenses
      * @param extras hashmap of any additional data provided by the license server
      */
    public Upgrade(String feature, String vendor, String fromVersion, String toVersion, String date, String count,
                    Map<String, String> extras) {
        // The target version is stored as the feature version, so getVersion returns toVersion and
        // only getFromVersion exposes the older one.
        super(feature, vendor, toVersion, date, count, extras);
        this.fromVersion = fromVersion;
    }

    /**
      * @return the fromVersion.
      */
    public String getFromVersion() {
        return this.fromVersion;
    }

}
