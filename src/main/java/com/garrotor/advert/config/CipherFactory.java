package com.garrotor.advert.config;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.internal.AdvertUtils;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds AES ciphers whose key comes from the device country and a fixed version string, and whose
 * IV comes from the app package name and the ad unit id.
 */
abstract class CipherFactory {

    protected abstract Cipher createCipher(@NonNull Context context, @Nullable String adUnitId);

    /**
     * Returns null if any step throws, because every Throwable is swallowed, so callers must check
     * the result. The key depends on Locale.getDefault(), so data encrypted under one country
     * setting needs the same country to decrypt.
     */
    final synchronized Cipher createCipher(@NonNull Context context, @Nullable String adUnitId, @IntRange(from = Cipher.ENCRYPT_MODE, to = Cipher.DECRYPT_MODE) int opmode) {
        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance(new String(Base64.decode("QUVTL0NCQy9QS0NTNVBhZGRpbmc=", Base64.NO_WRAP), "UTF-8"));
            String keyMaterial = buildKeyMaterial();
            // A null ad unit id is treated as an empty one.
            String ivMaterial = adUnitId == null ? "" : adUnitId;
            ivMaterial = buildPackageKey(context, ivMaterial);
            byte[] keyBytes = new byte[16];
            byte[] ivBytes = new byte[16];
            // Key and IV are exactly 16 bytes. Longer material is cut to its first 16 bytes, and
            // shorter material leaves the remaining bytes zero.
            int length = keyMaterial.getBytes("UTF-8").length;
            if (keyMaterial.getBytes("UTF-8").length > keyBytes.length) {
                length = keyBytes.length;
            }
            int length2 = ivMaterial.getBytes("UTF-8").length;
            if (ivMaterial.getBytes("UTF-8").length > ivBytes.length) {
                length2 = ivBytes.length;
            }
            System.arraycopy(keyMaterial.getBytes("UTF-8"), 0, keyBytes, 0, length);
            System.arraycopy(ivMaterial.getBytes("UTF-8"), 0, ivBytes, 0, length2);
            cipher.init(opmode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        } catch (Throwable ignored) {
            // No-op
        }

        return cipher;
    }

    /**
     * The string is upper-cased with Locale.US so only the country varies, e.g.
     * "ADSDK-US-030801-AND" for a US locale, or "ADSDK--030801-AND" when the locale has no
     * country.
     */
    final String buildKeyMaterial() throws Exception {
        return AdvertUtils.hash(("ADSDK-" + Locale.getDefault().getCountry() + "-" + versionToDigits("3.8.1") + "-AND").toUpperCase(Locale.US), 16);
    }

    /**
     * Pads each single-digit part with a leading zero: "3.8.1" gives "030801", and "10.2" gives
     * "1002".
     */
    final String versionToDigits(@NonNull String version) {
        final String[] split = version.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (String part : split) {
            if (part.length() == 1) {
                sb.append("0");
            }
            sb.append(part);
        }
        return sb.toString();
    }

    final String buildPackageKey(Context context, @NonNull String adUnitId) throws Exception
    {
        return AdvertUtils.hash(context.getPackageName() + "-" + adUnitId, 16);
    }
}
