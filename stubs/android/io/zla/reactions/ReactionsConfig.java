// Stand-in for the reactions popup library's ReactionsConfig (UI library; not served, rebuilt small).
package io.zla.reactions;

import android.widget.ImageView;

/** What ReactionsConfigBuilder collected: the reaction images and the popup's look. */
public final class ReactionsConfig {
    final int[] reactions;
    final ImageView.ScaleType scaleType;
    final int popupColor;
    final int horizontalMargin;

    ReactionsConfig(int[] reactions, ImageView.ScaleType scaleType, int popupColor, int horizontalMargin) {
        this.reactions = reactions;
        this.scaleType = scaleType;
        this.popupColor = popupColor;
        this.horizontalMargin = horizontalMargin;
    }
}
