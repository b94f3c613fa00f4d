// Stand-in for the QBadgeView library (q.rorbin.badgeview), which no registry here serves: a small
// round label that shows a number over the view it is bound to.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class QBadgeView extends TextView {

    public QBadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.RED);
        setBackground(circle);
        setVisibility(GONE);
    }

    /** Sits in the target (a ViewGroup) in place of any badge bound there before. */
    public QBadgeView bindTarget(View target) {
        ViewGroup group = (ViewGroup) target;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (group.getChildAt(i) instanceof QBadgeView) {
                group.removeViewAt(i);
            }
        }
        group.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return this;
    }

    /** 0 shows nothing. */
    public QBadgeView setBadgeNumber(int number) {
        setText(String.valueOf(number));
        setVisibility(number > 0 ? VISIBLE : GONE);
        return this;
    }

    public QBadgeView setGravityOffset(float x, float y, boolean isDp) {
        float scale = isDp ? getResources().getDisplayMetrics().density : 1;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.setMargins(0, (int) (y * scale), (int) (x * scale), 0);
        setLayoutParams(params);
        return this;
    }

    public void hide(boolean animate) {
        setVisibility(GONE);
    }
}
