/*
 * Shared helpers for DFP custom events. They check that the context is an Activity, read DFPExtras
 * from a Bundle and apply a default category, and choose a partner keyword. That keyword is the
 * given value or, failing that, one derived from the extras. Each method works on its arguments
 * alone, and the class keeps no state.
 */
package com.garrotor.advert.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.garrotor.advert.Category;
import com.garrotor.advert.Logger;
import com.garrotor.advert.R;
import com.garrotor.advert.internal.AdvertUtils;

@Keep
class VerveDFPCustomEvent {

    /**
     * Throws IllegalArgumentException instead of returning a flag, so a non-Activity context
     * aborts the caller.
     */
    protected void validateActivity(final Context context) {
        if(!(context instanceof Activity)) {
            throw new IllegalArgumentException("The PublisherAdView must use the context of the Activity!");
        }
    }

    protected DFPExtras getAndValidateExtras(final Context context, final String tag, final boolean keywordGiven, final Bundle bundle) {
        DFPExtras extras;

        if(bundle != null) {
            // The class loader has to be set before getParcelable so the Bundle can rebuild the
            // DFPExtras object stored under VerveExtras.KEY.
            bundle.setClassLoader(DFPExtras.class.getClassLoader());
            extras = bundle.getParcelable(VerveExtras.KEY);
        } else {
            extras = null;
        }

        if(extras == null) {
            // The missing-extras notice is skipped when keywordGiven is set.
            if(!keywordGiven) {
                Logger.info(context.getString(R.string.info_mediation_extrasVerveMissing, tag));
            }

            // A null bundle and a bundle without the key both end here with fresh, empty extras.
            extras = new DFPExtras();
        }

        if(extras.getCategory() == null) {
            // fall back to the default category
            extras.setCategory(Category.NEWS_AND_INFORMATION);

            Logger.info(context.getString(R.string.info_mediation_categoryNotSet, tag));
        }

        return extras;
    }

    @SuppressWarnings("SameParameterValue")
    protected String getAndValidatePartnerKeyword(final Context context, final String tag, final String partKey, final DFPExtras extras) {
        final String partnerKeyword;

        if(TextUtils.isEmpty(partKey)) {
            // no partner keyword ?
            Logger.info(context.getString(R.string.info_dfp_partnerKeywordEmpty, tag));

            partnerKeyword = AdvertUtils.getDfpPartnerKeyword(context, tag, extras);

            if(TextUtils.isEmpty(partnerKeyword)) {
                return null;
            }
        } else {
            partnerKeyword = partKey;
        }

        return partnerKeyword;
    }
}
