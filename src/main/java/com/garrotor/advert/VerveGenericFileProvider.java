package com.garrotor.advert;

import androidx.core.content.FileProvider;

/**
 * The SDK's own FileProvider, so its authority does not clash with the app's.
 */
public class VerveGenericFileProvider extends FileProvider {
}
