/*
 * Empty DataBuilder extension; DemographicsWriter implements it and adds the demographics setter.
 */
package com.garrotor.advert.settings;

interface DemographicsBuilder extends DataBuilder {

}
