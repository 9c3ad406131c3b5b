// Stand-in for the reactions popup library's ReactionPopup (UI library; not served, rebuilt small).
package io.zla.reactions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A touch-down on the view this listens to shows a row of the configured reaction images above
 * it. Tapping image i calls the listener with i, and the popup closes if the listener returns
 * true. Closing it any other way (touch outside, back) calls the listener with -1.
 */
public class ReactionPopup extends PopupWindow implements View.OnTouchListener {
    private final ReactionsConfig config;
    private final LinearLayout row;
    private ReactionSelectedListener listener;
    private boolean selected;

    public ReactionPopup(Context context, ReactionsConfig config, ReactionSelectedListener listener) {
        super(context);
        this.config = config;
        this.listener = listener;

        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        int gap = (int) (4 * density);

        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(gap * 2, gap * 2, gap * 2, gap * 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(config.popupColor);
        background.setCornerRadius(size);
        row.setBackground(background);
        for (int i = 0; i < config.reactions.length; i++) {
            final int position = i;
            ImageView image = new ImageView(context);
            image.setImageResource(config.reactions[i]);
            image.setScaleType(config.scaleType);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(gap, 0, gap, 0);
            row.addView(image, params);
        }

        setContentView(row);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!selected && ReactionPopup.this.listener != null) {
                    ReactionPopup.this.listener.onReactionSelected(-1);
                }
            }
        });
    }

    public void setReactionSelectedListener(ReactionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return isShowing();
        }
        if (!isShowing() && v.getWindowToken() != null) {
            selected = false;
            int[] location = new int[2];
            v.getLocationInWindow(location);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int screenWidth = v.getResources().getDisplayMetrics().widthPixels;
            int margin = config.horizontalMargin;
            int x = Math.max(margin, Math.min(location[0], screenWidth - margin - row.getMeasuredWidth()));
            int y = Math.max(0, location[1] - row.getMeasuredHeight());
            showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        }
        return true;
    }

    private void select(int position) {
        if (listener == null || listener.onReactionSelected(position)) {
            selected = true;
            dismiss();
        }
    }
}
