package com.garrotor.advert.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EventQueue {
    final Map<String, List<String>> tagMap;
    final List<String> pending;
    final List<String> sent;
    SdkConfig sdkConfig;

    EventQueue() {
        tagMap = new HashMap<>();
        pending = new ArrayList<>();
        sent = new ArrayList<>();
    }

    boolean isEmpty() {
        return pending.isEmpty();
    }
}
