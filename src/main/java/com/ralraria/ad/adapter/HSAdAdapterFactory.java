package com.ralraria.ad.adapter;

import android.content.Context;

import com.ralraria.ad.AdType;

import java.util.Map;

/**
 * Creates the adapter for an ad item's "type".
 */
public final class HSAdAdapterFactory {
    private HSAdAdapterFactory() {
    }

    /**
     * The adapter for the item, or null when its type is unknown. Nexage items go to the
     * Millennial adapter.
     */
    public static HSAdAdapter createAdapter(Map<String, Object> adItem, Context context) {
        AdType type = AdType.parse(adItem.get("type"));
        if (type == null) {
            return null;
        }
        switch (type) {
            case DFP:
                return new HSDFPAdapter(adItem, context);
            case Facebook:
                return new HSFacebookAdapter(adItem, context);
            case FacebookNative:
                return new HSFacebookNativeAdapter(adItem, context);
            case InMobi:
                return new HSInMobiAdapter(adItem, context);
            case Millennial:
            case Nexage:
                return new HSMillennialAdapter(adItem, context);
            case Smaato:
                return new HSSmaatoAdapter(adItem, context);
            case BravoTra:
                return new HSBravoTraAdapter(adItem, context);
            default:
                return null;
        }
    }
}
