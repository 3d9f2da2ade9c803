package com.garrotor.advert.reporting;

import android.content.Context;

import javax.crypto.Cipher;

/**
 * Base of the components that encrypt or decrypt with the per-process seed cipher.
 */
public abstract class AbstractConfigComponent extends AesCipherProvider {

    /**
     * Seeds the cipher from the context; call it before any component creates a cipher.
     */
    public static void initialize(Context context) {
        initSeed(context);
    }

    @Override
    protected Cipher newCipher(int cipherMode) {
        // Every component's cipher comes from the shared seed, so initialize must have run first.
        return createCipher(cipherMode);
    }

    /**
     * @return the priority of the component among the others
     */
    public int getPriority() {
        // Every component gives 0 unless it overrides this.
        return 0;
    }
}
