// Stands in for the display.io SDK class io.display.sdk.ads.components.templates.CarouselTemplate (the
// SDK isn't served): the image carousel template, with no video.
package io.display.sdk.ads.components.templates;

import android.content.Context;

public class CarouselTemplate extends TemplateView {
    public CarouselTemplate(Context context, String layout, String orientation) {
        super(context, layout, orientation);
    }
}
