// Stand-in for com.applovin.view.InlineCarouselCardState of the AppLovin SDK, not served by Maven Central.
package com.applovin.view;

public class InlineCarouselCardState {
}
