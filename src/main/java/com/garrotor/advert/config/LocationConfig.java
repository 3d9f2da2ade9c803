/*
 * Keeps ten on/off switches for location values, each filled in initFlags by asking the inherited
 * isIncluded check about one key beginning "location_". The constructors pass optional include and
 * exclude lists to PrefixFilter; the fields stay false until initFlags runs, and the getters only
 * return them. equals and hashCode extend the superclass's comparison with all ten flags, and
 * getPrefix supplies the text shared by every key.
 */
package com.garrotor.advert.config;

import java.util.List;

/**
 * Location config
 */
public class LocationConfig extends PrefixFilter {

    private boolean latitude;
    private boolean longitude;
    private boolean altitude;
    private boolean horizontalAccuracy;
    private boolean verticalAccuracy;
    private boolean speed;
    private boolean course;
    private boolean permission;
    private boolean source;
    private boolean reverseGeocode;

    LocationConfig() {
        super();
    }

    LocationConfig(List<String> include, List<String> exclude) {
        super(include, exclude);
    }

    /**
     * Keys do not always follow field names: horizontalAccuracy and verticalAccuracy check
     * location_horizontalacc and location_verticalacc, while reverseGeocode keeps its camel case
     * in location_reverseGeocode. Renaming a field leaves its key unchanged, and editing a key
     * string changes which setting controls the flag.
     */
    @Override
    void initFlags() {
        latitude = isIncluded("location_latitude");
        longitude = isIncluded("location_longitude");
        altitude = isIncluded("location_altitude");
        horizontalAccuracy = isIncluded("location_horizontalacc");
        verticalAccuracy = isIncluded("location_verticalacc");
        speed = isIncluded("location_speed");
        course = isIncluded("location_course");
        permission= isIncluded("location_permission");
        source = isIncluded("location_source");
        reverseGeocode = isIncluded("location_reverseGeocode");
    }

    public boolean getLatitude() {
        return latitude;
    }

    public boolean getLongitude() {
        return longitude;
    }

    public boolean getAltitude() {
        return altitude;
    }

    public boolean getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public boolean getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public boolean getSpeed() {
        return speed;
    }

    public boolean getCourse() {
        return course;
    }

    public boolean getPermission() {
        return permission;
    }

    public boolean getSource() {
        return source;
    }

    public boolean getReverseGeocode() {
        return reverseGeocode;
    }

    /**
     * Requires the same runtime class and equal superclass state, then compares the ten flags in
     * turn; the first mismatch returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LocationConfig locationConfig = (LocationConfig)o;

        if (latitude != locationConfig.latitude) return false;
        if (longitude != locationConfig.longitude) return false;
        if (altitude != locationConfig.altitude) return false;
        if (horizontalAccuracy != locationConfig.horizontalAccuracy) return false;
        if (verticalAccuracy != locationConfig.verticalAccuracy) return false;
        if (speed != locationConfig.speed) return false;
        if (course != locationConfig.course) return false;
        if (permission != locationConfig.permission) return false;
        if (source != locationConfig.source) return false;
        return reverseGeocode == locationConfig.reverseGeocode;

    }

    /**
     * Starts from the superclass hash and folds in each flag as 1 or 0 with factor 31, over the
     * same fields equals compares, so equal objects hash alike; a flag added to one method must be
     * added to the other.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (latitude ? 1 : 0);
        result = 31 * result + (longitude ? 1 : 0);
        result = 31 * result + (altitude ? 1 : 0);
        result = 31 * result + (horizontalAccuracy ? 1 : 0);
        result = 31 * result + (verticalAccuracy ? 1 : 0);
        result = 31 * result + (speed ? 1 : 0);
        result = 31 * result + (course ? 1 : 0);
        result = 31 * result + (permission ? 1 : 0);
        result = 31 * result + (source ? 1 : 0);
        result = 31 * result + (reverseGeocode ? 1 : 0);
        return result;
    }

    /**
     * Must stay the text before the underscore in each key that initFlags checks.
     */
    @Override
    String getPrefix() {
        return "location";
    }
}
