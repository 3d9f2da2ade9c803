package com.garrotor.advert.report;

import org.json.JSONObject;

/**
 * Base class for producing a report payload
 */
abstract class PayloadBase {
    /**
     * Called to convert payload to the JSON representation
     * @return JSON representation of payload
     * @throws Exception implementation defined
     */
    abstract JSONObject toJson() throws Exception;
}
