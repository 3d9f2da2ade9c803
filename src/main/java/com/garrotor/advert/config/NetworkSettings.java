/*
 * Maps six network classes, from slow 2G to 5G, to lists of network type names, each read from its
 * own config key with a built-in array passed as the fallback. parseConfig fills the lists, and
 * the getters are marked @Nullable, so callers check for null before use. equals and hashCode
 * compare the six lists null-safely and include no state from BaseSettings.
 */
package com.garrotor.advert.config;

import androidx.annotation.Nullable;

import java.util.List;

public class NetworkSettings extends BaseSettings {

    // default network type names for each network class
    private static final String[] slow2gTypeNames = new String[] { "GSM", "GPRS" };
    private static final String[] twoGTypeNames = new String[] { "iDen", "1xRTT", "CDMA", "TD_SCDMA" };
    private static final String[] slow3gTypeNames = new String[] { "EDGE", "UMTS" };
    private static final String[] threeGTypeNames = new String[] { "EVDO revision 0", "EVDO revision A", "HSPA", "HSDPA", "EVDO revision B", "HSPAP", "HSUPA", "eHRPD" };
    private static final String[] fourGTypeNames = new String[] { "LTE", "LTE_CA" };
    /**
     * The 5G fallback array is empty, unlike the other five.
     */
    private static final String[] fiveGTypeNames = new String[] { };

    /**
     * No list field has an initializer, so each list is null until parseConfig assigns it.
     */
    private List<String> slow2gNetworks;
    private List<String> twoGNetworks;
    private List<String> slow3gNetworks;
    private List<String> threeGNetworks;
    private List<String> fourGNetworks;
    private List<String> fiveGNetworks;

    NetworkSettings(String configString) {
        super(configString);
    }

    /**
     * parseConfig overwrites all six lists on each call, so no value from an earlier parse
     * survives.
     */
    @Override
    void parseConfig(String configString) {
        // A type name listed under two keys is kept in both lists, since nothing here removes
        // overlaps.
        slow2gNetworks = JsonUtils.readStringList(configString, "slow_2g", false, slow2gTypeNames);
        twoGNetworks = JsonUtils.readStringList(configString, "2g", false, twoGTypeNames);
        slow3gNetworks = JsonUtils.readStringList(configString, "slow_3g", false, slow3gTypeNames);
        threeGNetworks = JsonUtils.readStringList(configString, "3g", false, threeGTypeNames);
        fourGNetworks = JsonUtils.readStringList(configString, "4g", false, fourGTypeNames);
        fiveGNetworks = JsonUtils.readStringList(configString, "5g", false, fiveGTypeNames);
    }

    @Nullable
    public List<String> getSlow2gNetworks() {
        return slow2gNetworks;
    }

    @Nullable
    public List<String> getTwoGNetworks() {
        return twoGNetworks;
    }

    @Nullable
    public List<String> getSlow3gNetworks() {
        return slow3gNetworks;
    }

    @Nullable
    public List<String> getThreeGNetworks() {
        return threeGNetworks;
    }

    @Nullable
    public List<String> getFourGNetworks() {
        return fourGNetworks;
    }

    @Nullable
    public List<String> getFiveGNetworks() {
        return fiveGNetworks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkSettings that = (NetworkSettings) o;

        // List.equals compares element by element in order, so the same names in a different order
        // make two instances unequal; two null lists count as equal.
        if (slow2gNetworks != null ? !slow2gNetworks.equals(that.slow2gNetworks) : that.slow2gNetworks != null)
            return false;
        if (twoGNetworks != null ? !twoGNetworks.equals(that.twoGNetworks) : that.twoGNetworks != null)
            return false;
        if (slow3gNetworks != null ? !slow3gNetworks.equals(that.slow3gNetworks) : that.slow3gNetworks != null)
            return false;
        if (threeGNetworks != null ? !threeGNetworks.equals(that.threeGNetworks) : that.threeGNetworks != null)
            return false;
        if (fourGNetworks != null ? !fourGNetworks.equals(that.fourGNetworks) : that.fourGNetworks != null)
            return false;
        return fiveGNetworks != null ? fiveGNetworks.equals(that.fiveGNetworks) : that.fiveGNetworks == null;

    }

    @Override
    public int hashCode() {
        // Null lists hash as 0, and each later list is combined with the 31 multiplier in the same
        // order that equals checks them.
        int result = slow2gNetworks != null ? slow2gNetworks.hashCode() : 0;
        result = 31 * result + (twoGNetworks != null ? twoGNetworks.hashCode() : 0);
        result = 31 * result + (slow3gNetworks != null ? slow3gNetworks.hashCode() : 0);
        result = 31 * result + (threeGNetworks != null ? threeGNetworks.hashCode() : 0);
        result = 31 * result + (fourGNetworks != null ? fourGNetworks.hashCode() : 0);
        result = 31 * result + (fiveGNetworks != null ? fiveGNetworks.hashCode() : 0);
        return result;
    }
}
