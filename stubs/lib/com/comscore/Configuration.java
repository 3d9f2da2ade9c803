// Stand-in for the comScore analytics SDK's Configuration (the SDK is not served by any registry): takes the
// publishers measurement reports to; with no comScore server nothing reads them, so it keeps none.
package com.comscore;

public final class Configuration {

    Configuration() {
    }

    public void addClient(PublisherConfiguration publisher) {
    }
}
