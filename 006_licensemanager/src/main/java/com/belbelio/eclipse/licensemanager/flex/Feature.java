package com.belbelio.eclipse.licensemanager.flex;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/**
 * Represents a License feature.
 *
 */
public class Feature {

    /** Date format used in licenses: DD-MMM-YYYY */
    public static final String DATE_FORMAT = "dd-MMM-yyyy";

    /** Permanent date indicator */
    public static final String PERMANENT = "permanent"; //$NON-NLS-1$

    /** The name of the feature  */
    private final String feature;

    /** The name of the vendor */
    private final String vendor;

    /** The product version */
    private final String version;

    /** The expiry date (or PERMANENT tag) */
    private final String date;

    /** The count definition */
    private final String count;

    /** Holds additional data defined by the license server */
    private final Map<String, String> extras;

    /**
      * Creates a new feature.
      *
      * @param feature feature name
      * @param vendor vendor name
      * @param version version number string
      * @param date date / permanent indicator
      * @param count number of licenses
      * @param extras hashmap of any additional data provided by the license server
      */
    public Feature(String feature, String vendor, String version, String date, String count, Map<String,String> extras) {
        // Values are stored as given with no validation; the extras map is kept by reference, not
        // copied.
        this.feature = feature;
        this.vendor = vendor;
        this.version = version;
        this.date = date;
        this.count = count;
        this.extras = extras;
    }

    /**
      * @return the feature name.
      */
    public String getFeature() {
        return this.feature;
    }

    /**
      * @return the vendor name.
      */
    public String getVendor() {
        return this.vendor;
    }

    /**
      * @return the version number.
      */
    public String getVersion() {
        return this.version;
    }

    /**
      * @return the expiry date.
      */
    public String getDate() {
        return this.date;
    }

    /**
      * @return true if the date representation means permanent (ie. no expiry date).
      */
    private boolean isDatePermanent() {
        // The permanent tag must match exactly, case included; a date whose year part is one to
        // four zeros, such as "1-jan-0" or "1-jan-0000", also counts as permanent.
        if (this.date.equals(PERMANENT) //$NON-NLS-1$
                        || this.date.endsWith("-0") //$NON-NLS-1$
                        || this.date.endsWith("-00") //$NON-NLS-1$
                        || this.date.endsWith("-000") //$NON-NLS-1$
                        || this.date.endsWith("-0000")) //$NON-NLS-1$
        {
            return true;
        }
        return false;
    }

    /**
      * Converts a date string to a Calendar object.
      *
      * @return the date as a calendar instance, or null if unparsable
      */
    private Calendar getDateAsCalendar() {

        // Month names are parsed in the default locale, and the day is taken in the default time
        // zone.
        Calendar expiry = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

        try {
            expiry.setTime(dateFormat.parse(this.date));
        }
        catch (ParseException e) {
            return null;
        }

        // Moving the time to the last millisecond keeps a licence valid through its whole expiry
        // day: "15-mar-2030" expires only after 23:59:59.999 local time on that day.
        expiry.set(Calendar.HOUR_OF_DAY, 23);
        expiry.set(Calendar.MINUTE, 59);
        expiry.set(Calendar.SECOND, 59);
        expiry.set(Calendar.MILLISECOND, 999);

        return expiry;
    }

    /**
      * @return the count
      */
    public String getCount() {
        return this.count;
    }

    /**
      * Checks if the license has expired; a permanent license never expires.
      *
      * @return true if the calendar date is after the expiry; also false if the
      * date string was unparseable.
      */
    public boolean isExpired() {

        // The permanent check must come first, since a zero year would otherwise parse as a date
        // long past and be reported as expired.
        if (isDatePermanent()) {
            return false;
        }

        Calendar expiry = getDateAsCalendar();
        // An unparsable date is treated as not expired, so this method never reports bad date data
        // as an expiry.
        if (expiry == null) {
            return false;
        }

        Calendar today = Calendar.getInstance();
        return today.after(expiry);
    }

    /**
      * @return the host ID.
      */
    public String getHostID() {
        // Extras may be null; the host ID, notice and serial number getters then return null, as
        // they also do when the key is absent.
        if (this.extras != null) {
            return this.extras.get("HOSTID"); //$NON-NLS-1$
        }
        return null;
    }

    /**
      * @return the notics field.
      */
    public String getNotice() {
        if (this.extras != null) {
            return this.extras.get("NOTICE"); //$NON-NLS-1$
        }
        return null;
    }

    /**
      * @return the serial number.
      */
    public String getSerialNumber() {
        if (this.extras != null) {
            return this.extras.get("SN"); //$NON-NLS-1$
        }
        return null;
    }
}
