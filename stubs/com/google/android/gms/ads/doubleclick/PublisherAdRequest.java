// Stand-in for Google Mobile Ads' DFP ad request (PublisherAdRequest and its Builder); not the real SDK.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PublisherAdRequest {
    final Set<String> keywords;
    final Location location;
    final List<Object> networkExtras;

    private PublisherAdRequest(Builder builder) {
        keywords = builder.keywords;
        location = builder.location;
        networkExtras = builder.networkExtras;
    }

    public static class Builder {
        private final Set<String> keywords = new LinkedHashSet<String>();
        private final List<Object> networkExtras = new ArrayList<Object>();
        private Location location;

        /**
         * Any object is taken here, while the real builder accepts only network-extras types.
         */
        public Builder addNetworkExtras(Object extras) {
            networkExtras.add(extras);
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
