/*
 * Keeps one switch, set in initFlags from the key processes_list through the inherited isIncluded
 * check and false until then; equals and hashCode add it to the superclass's comparison.
 */
package com.garrotor.advert.config;

import java.util.List;

/**
 * Processes config
 */
public class ProcessesConfig extends PrefixFilter {

    private boolean processesList;

    ProcessesConfig() {
        super();
    }

    ProcessesConfig(List<String> include, List<String> exclude) {
        super(include, exclude);
    }

    @Override
    void initFlags() {
        processesList = isIncluded("processes_list");
    }

    public boolean getProcessesList() {
        return processesList;
    }

    /**
     * Equal only for the same runtime class with equal superclass state and the same processesList
     * value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ProcessesConfig that = (ProcessesConfig)o;

        return processesList == that.processesList;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (processesList ? 1 : 0);
        return result;
    }

    @Override
    String getPrefix() {
        return "processes";
    }
}
