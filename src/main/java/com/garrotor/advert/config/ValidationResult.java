package com.garrotor.advert.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ValidationResult {
    final Map<String, List<String>> unknownKeysByParent;
    final List<String> errors;
    final List<String> warnings;
    SdkConfig sdkConfig;

    ValidationResult() {
        unknownKeysByParent = new HashMap<>();
        errors = new ArrayList<>();
        warnings = new ArrayList<>();
    }

    /**
     * Only errors decide validity. Warnings and unknown keys do not.
     */
    boolean isValid() {
        return errors.isEmpty();
    }
}
