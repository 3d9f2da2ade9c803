/*
 * Turns the inherited PrefixFilter include and exclude rules for the "demographics" prefix into
 * nine flags such as age, gender and income. The PrefixFilter constructor runs load first and
 * calls initFlags only if the block ends up enabled, so a disabled block leaves every flag false.
 * equals and hashCode add the flags to the inherited filter lists and enabled state.
 */
package com.garrotor.advert.config;

import java.util.List;

public class DemographicsSettings extends PrefixFilter {
    private boolean age;
    private boolean ageRange;
    private boolean gender;
    private boolean income;
    private boolean incomeRange;
    private boolean ethnicity;
    private boolean education;
    private boolean maritalStatus;
    private boolean other;

    DemographicsSettings() {
        super();
    }

    DemographicsSettings(List<String> configIncludeFilter, List<String> configExcludeFilter) {
        super(configIncludeFilter, configExcludeFilter);
    }

    @Override
    String getPrefix() {
        // Matching uses startsWith, so any filter entry beginning with "demographics", even one
        // without an underscore, is kept for this block.
        return "demographics";
    }

    @Override
    void initFlags() {
        // Each flag is false only when its full key is in the exclude list and not in the include
        // list; for example, excluding "demographics_income" and "demographics_incomeRange" clears
        // those two and leaves the other seven true.
        age = isIncluded("demographics_age");
        ageRange = isIncluded("demographics_ageRange");
        gender = isIncluded("demographics_gender");
        income = isIncluded("demographics_income");
        incomeRange = isIncluded("demographics_incomeRange");
        ethnicity = isIncluded("demographics_ethnicity");
        education = isIncluded("demographics_education");
        maritalStatus = isIncluded("demographics_maritalStatus");
        other = isIncluded("demographics_other");
    }

    public boolean getAge() {
        return age;
    }

    public boolean getAgeRange() {
        return ageRange;
    }

    public boolean getGender() {
        return gender;
    }

    public boolean getIncome() {
        return income;
    }

    public boolean getIncomeRange() {
        return incomeRange;
    }

    public boolean getEthnicity() {
        return ethnicity;
    }

    public boolean getEducation() {
        return education;
    }

    public boolean getMaritalStatus() {
        return maritalStatus;
    }

    public boolean getOther() {
        return other;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals compares enabled and both filter lists before the flags are checked.
        if (!super.equals(o)) return false;

        DemographicsSettings that = (DemographicsSettings) o;

        if (age != that.age) return false;
        if (ageRange != that.ageRange) return false;
        if (gender != that.gender) return false;
        if (income != that.income) return false;
        if (incomeRange != that.incomeRange) return false;
        if (ethnicity != that.ethnicity) return false;
        if (education != that.education) return false;
        if (other != that.other) return false;
        return maritalStatus == that.maritalStatus;

    }

    @Override
    public int hashCode() {
        // Each flag is folded in with the 31 multiplier in declaration order, covering the same
        // fields equals compares.
        int result = super.hashCode();
        result = 31 * result + (age ? 1 : 0);
        result = 31 * result + (ageRange ? 1 : 0);
        result = 31 * result + (gender ? 1 : 0);
        result = 31 * result + (income ? 1 : 0);
        result = 31 * result + (incomeRange ? 1 : 0);
        result = 31 * result + (ethnicity ? 1 : 0);
        result = 31 * result + (education ? 1 : 0);
        result = 31 * result + (maritalStatus ? 1 : 0);
        result = 31 * result + (other ? 1 : 0);
        return result;
    }
}
