package com.garrotor.advert.reporting;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provider is a base class that initializes Cipher algorithms.
 * <p>
 * Exposes a convenience method to get a Cipher, initialized with a key derived from a per-process seed.
 */
@SuppressWarnings("ConstantConditions")
abstract class AesCipherProvider {
    /**
     * Environment dependent session seed, set once per process.
     */
    private static volatile AtomicInteger sessionSeed;

    /**
     * Creates a Cipher for the given mode, keyed from the session seed.
     *
     * @return initialized Cipher, or null if it could not be created
     */
    protected final synchronized Cipher createCipher(@IntRange(from = 1, to = 2) int cipherMode) {
        Cipher cipher = null;
        try {
            ensureSeed();

            // The key is the decimal text of the seed's value as UTF-8 bytes, cut or zero-padded
            // to exactly 16 bytes; a seed of 12345 gives five digit bytes followed by eleven zero
            // bytes.
            byte[] keyBytes = Arrays.copyOf(String.valueOf(sessionSeed).getBytes("UTF-8"), 16);
            final String algorithm = new String(Base64.decode("QUVTL0NCQy9QS0NTNVBhZGRpbmc=", Base64.NO_WRAP), "UTF-8");

            // Any failure from here on, including an unknown algorithm or a bad key length, is
            // caught below and leaves the result null, so callers must check for null.
            cipher = Cipher.getInstance(algorithm);

            // The same 16 bytes serve as both IV and key, so encrypt and decrypt in one process
            // agree only while the seed stays unchanged.
            IvParameterSpec paramSpec = new IvParameterSpec(keyBytes);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            cipher.init(cipherMode, keySpec, paramSpec);
        } catch (Throwable ignored) {
            // cipher stays null on failure
        }
        return cipher;
    }

    /**
     * Implementations return a Cipher for the given mode; the range allows only 1 or 2, matching
     * the Cipher encrypt and decrypt mode constants.
     */
    protected abstract Cipher newCipher(@IntRange(from = 1, to = 2) int cipherMode);

    /**
     * Initializes the session seed from the environment if it is not set yet.
     */
    private static synchronized void ensureSeed() {
        // Only the first initializer wins; initSeed called later cannot change a seed already set
        // here, and the reverse holds too.
        if (sessionSeed == null) {
            final String seedName = fetchSeedName();
            sessionSeed = new AtomicInteger(("VerveMobile_" + seedName).hashCode());
        }
    }

    /**
     * Context-aware variant of ensureSeed; it has effect only if called before any cipher was
     * created in this process.
     */
    public static synchronized void initSeed(Context context) {
        if (sessionSeed == null) {
            final String seedName = fetchSeedNameFor(context);
            sessionSeed = new AtomicInteger(("VerveMobile_" + seedName).hashCode());
        }
    }

    /**
     * @return {@link String} initial seed value derived from environment
     */
    private static synchronized String fetchSeedName() {
        return com.garrotor.advert.internal.AdvertUtils.resolveValue(new String(Base64.decode("dG1wX2ZyYWdtZW50", Base64.NO_WRAP)));
    }

    /**
     * Same lookup as fetchSeedName, but resolved through the given context.
     */
    private static synchronized String fetchSeedNameFor(@NonNull Context context) {
        return com.garrotor.advert.internal.AdvertUtils.resolveValueFor(context, new String(Base64.decode("dG1wX2ZyYWdtZW50", Base64.NO_WRAP)));
    }
}
