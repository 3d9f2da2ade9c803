package com.garrotor.advert.settings;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.reporting.AbstractConfigComponent;

import javax.crypto.Cipher;

/**
 * Wrapper for the encrypt and decrypt functions.
 */
public final class CryptoHelper extends AbstractConfigComponent
{
    /**
     * Ciphers are created lazily and reused; every method that uses them is synchronized because a
     * Cipher keeps state between calls.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * Encrypts the text.
     * @param text text to encrypt
     * @return Encoded, encrypted version of the text, or null if it could not be encrypted.
     */
    @Nullable
    synchronized String encrypt(@NonNull String text)
    {
        try
        {
            // Output is Base64 without line breaks so it can be stored as one preferences string.
            final byte[] b = getEncryptCipher().doFinal(text.getBytes("UTF-8"));
            return new String(Base64.encode(b, Base64.NO_WRAP), "UTF-8");
        }
        catch(Throwable ignored)
        {
            // Any failure, including cipher creation, yields null rather than an exception.
            return null;
        }
    }

    /**
     * Decrypts the encrypted string.
     *
     * @param text encoded, encrypted text
     * @return the decrypted version, or null if text is null or could not be decrypted
     */
    @Nullable
    synchronized String decrypt(@Nullable final String text)
    {
        if(text != null)
        {
            try
            {
                final Cipher cipher = getDecryptCipher();
                // Must use the same NO_WRAP flag as encrypt.
                final byte[] b = Base64.decode(text, Base64.NO_WRAP);
                return new String(cipher.doFinal(b), "UTF-8");
            }
            catch(Throwable ignored)
            { }
        }

        // Null for null input and for any decoding or decryption failure.
        return null;
    }

    private synchronized Cipher getEncryptCipher()
    {
        if(encryptCipher == null)
            encryptCipher = createCipher(Cipher.ENCRYPT_MODE);

        return encryptCipher;
    }

    private synchronized Cipher getDecryptCipher()
    {
        if(decryptCipher == null)
            decryptCipher = createCipher(Cipher.DECRYPT_MODE);

        return decryptCipher;
    }

}
