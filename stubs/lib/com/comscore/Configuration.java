// Stand-in for the comScore analytics SDK's Configuration (the SDK is not served by any registry): keeps the
// publishers measurement reports to.
package com.comscore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Configuration {

    private final List<PublisherConfiguration> publishers = new CopyOnWriteArrayList<>();

    Configuration() {
    }

    public void addClient(PublisherConfiguration publisher) {
        publishers.add(publisher);
    }

    public List<PublisherConfiguration> getPublisherConfigurations() {
        return publishers;
    }
}
