package com.ralraria.ad;

/**
 * The ad network of a banner ad item, named by the item's "type". Nexage items are served through
 * the Millennial adapter.
 */
public enum AdType {
    DFP, Facebook, FacebookNative, InMobi, Millennial, Nexage, Smaato, BravoTra;

    /**
     * The type named by value, or null when value names none.
     */
    public static AdType parse(Object value) {
        for (AdType type : values()) {
            if (type.name().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
