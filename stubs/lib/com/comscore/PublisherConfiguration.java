// Stand-in for the comScore analytics SDK's PublisherConfiguration (the SDK is not served by any registry): one
// publisher's id.
package com.comscore;

public final class PublisherConfiguration {

    private PublisherConfiguration(String publisherId) {
    }

    public static class Builder {

        private String publisherId;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(publisherId);
        }
    }
}
