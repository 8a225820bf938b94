// Stands in for Flurry Marketing's options (com.flurry.android.marketing, not served by Maven Central):
// keeps what its builder is given.
package com.flurry.android.marketing;

import com.flurry.android.marketing.messaging.FlurryMessagingListener;

public class FlurryMarketingOptions {
    boolean autoIntegration;
    String token;
    String channelId;
    int iconResourceId;
    int accentColor;
    FlurryMessagingListener listener;

    public static class Builder {
        private final FlurryMarketingOptions options = new FlurryMarketingOptions();

        public Builder setupMessagingWithManualIntegration(String token) {
            options.autoIntegration = false;
            options.token = token;
            return this;
        }

        public Builder setupMessagingWithAutoIntegration() {
            options.autoIntegration = true;
            return this;
        }

        public Builder withDefaultNotificationChannelId(String channelId) {
            options.channelId = channelId;
            return this;
        }

        public Builder withDefaultNotificationIconResourceId(int resourceId) {
            options.iconResourceId = resourceId;
            return this;
        }

        public Builder withDefaultNotificationIconAccentColor(int color) {
            options.accentColor = color;
            return this;
        }

        public Builder withFlurryMessagingListener(FlurryMessagingListener listener) {
            options.listener = listener;
            return this;
        }

        public FlurryMarketingOptions build() {
            return options;
        }
    }
}
