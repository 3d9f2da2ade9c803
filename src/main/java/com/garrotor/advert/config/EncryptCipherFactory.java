package com.garrotor.advert.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.report.ReportUploader;

import javax.crypto.Cipher;

/**
 * Cipher factory that uses {@link Cipher#ENCRYPT_MODE} encryption mode,
 * only for {@link ReportUploader} instances.
 */
public class EncryptCipherFactory extends CipherFactory {
    /**
     * final and synchronized, so subclasses cannot alter the mode check, and calls on one instance
     * run one at a time.
     */
    @Override
    protected final synchronized Cipher createCipher(@NonNull Context context,
            @Nullable String password) {
        // Only a ReportUploader instance gets an encrypt-mode cipher; any other instance gets
        // null.
        if (this instanceof ReportUploader) {
            return createCipher(context, password, Cipher.ENCRYPT_MODE);
        }
        // Callers must handle null for subclasses other than ReportUploader.
        return null;
    }
}
