/*
 * Holds six on/off switches for heading values, each filled in initFlags by asking the inherited
 * isIncluded check about one key that starts with "heading_". The constructors pass optional
 * include and exclude lists to PrefixFilter. The fields stay false until initFlags runs, and the
 * getters only return them. equals and hashCode extend the superclass's comparison with these
 * flags.
 */
package com.garrotor.advert.config;

import java.util.List;

/**
 * Heading config
 */
public class HeadingConfig extends PrefixFilter {

    private boolean magnetic;
    private boolean accuracy;
    private boolean trueHeading;
    private boolean headingX;
    private boolean headingY;
    private boolean headingZ;

    HeadingConfig() {
        super();
    }

    HeadingConfig(List<String> include, List<String> exclude) {
        super(include, exclude);
    }

    /**
     * Each key is the getPrefix text, an underscore and a suffix that need not match the field
     * name, e.g. trueHeading checks heading_true; changing a key string changes which setting
     * controls that flag.
     */
    @Override
    void initFlags() {
        magnetic = isIncluded("heading_magnetic");
        accuracy = isIncluded("heading_accuracy");
        trueHeading = isIncluded("heading_true");
        headingX = isIncluded("heading_x");
        headingY = isIncluded("heading_y");
        headingZ = isIncluded("heading_z");
    }

    public boolean getMagnetic() {
        return magnetic;
    }

    public boolean getAccuracy() {
        return accuracy;
    }

    public boolean getTrueHeading() {
        return trueHeading;
    }

    public boolean getHeadingX() {
        return headingX;
    }

    public boolean getHeadingY() {
        return headingY;
    }

    public boolean getHeadingZ() {
        return headingZ;
    }

    /**
     * Requires the exact same runtime class and equal superclass state, then compares all six
     * flags; because of the getClass check, an instance of a subclass never equals a plain
     * HeadingConfig.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        HeadingConfig headingConfig = (HeadingConfig)o;

        if (magnetic != headingConfig.magnetic) return false;
        if (accuracy != headingConfig.accuracy) return false;
        if (trueHeading != headingConfig.trueHeading) return false;
        if (headingX != headingConfig.headingX) return false;
        if (headingY != headingConfig.headingY) return false;
        return headingZ == headingConfig.headingZ;

    }

    /**
     * Starts from the superclass hash and folds in each flag as 1 or 0 with factor 31, over the
     * same fields equals compares, so equal objects hash alike; a new flag must be added to both
     * methods.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (magnetic ? 1 : 0);
        result = 31 * result + (accuracy ? 1 : 0);
        result = 31 * result + (trueHeading ? 1 : 0);
        result = 31 * result + (headingX ? 1 : 0);
        result = 31 * result + (headingY ? 1 : 0);
        result = 31 * result + (headingZ ? 1 : 0);
        return result;
    }

    /**
     * Must stay equal to the text before the underscore in every key checked by initFlags.
     */
    @Override
    String getPrefix() {
        return "heading";
    }
}
