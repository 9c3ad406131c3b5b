// Stand-in for the reactions popup library's ReactionsConfigBuilder (UI library; not served, rebuilt small).
package io.zla.reactions;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

public class ReactionsConfigBuilder {
    private int[] reactions = new int[0];
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private int popupColor = Color.WHITE;
    private int horizontalMargin;

    public ReactionsConfigBuilder(Context context) {
    }

    /** The drawable resources of the reactions, in order; the index is what the listener gets. */
    public ReactionsConfigBuilder withReactions(int[] reactions, ImageView.ScaleType scaleType) {
        this.reactions = reactions.clone();
        this.scaleType = scaleType;
        return this;
    }

    public ReactionsConfigBuilder withPopupColor(int popupColor) {
        this.popupColor = popupColor;
        return this;
    }

    /** Margin in pixels between the popup and the screen's left and right edges. */
    public ReactionsConfigBuilder withHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
        return this;
    }

    public ReactionsConfig build() {
        return new ReactionsConfig(reactions, scaleType, popupColor, horizontalMargin);
    }
}
