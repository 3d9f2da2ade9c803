/*
 * Writes the SDK mode and the partner keyword, both encrypted, into the support store that
 * SupportSettings reads.
 */
package com.garrotor.advert.settings;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public class SupportEditor extends BaseEditor implements SupportEditorApi
{
    SupportEditor(@NonNull DataBuilder delegate)
    {
        super(delegate);
    }

    /**
     * IntRange only lets lint flag values outside 0 to 1; the value itself is stored without a
     * check.
     */
    public SupportEditor setSdkMode(@IntRange(from = 0L, to = 1L) int value)
    {
        put("VerveAdSDK.SdkMode", value, true);
        return this;
    }

    public SupportEditor setPartnerKeyword(String value)
    {
        put("verve_sdk_partner_keyword", value, true);
        return this;
    }
}
