/*
 * Extends the raw DataBuilder type and declares no members itself.
 */
package com.garrotor.advert.settings;

interface AppBuilder extends DataBuilder {
    
}
