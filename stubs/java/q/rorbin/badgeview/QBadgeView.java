// Stand-in for BadgeView's QBadgeView: paints a Badge in the overlay of the view it is bound to.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

public class QBadgeView implements Badge {
    private final Context context;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BadgeDrawable drawable = new BadgeDrawable();
    private View target;
    private int number;
    private Drawable background;
    private int gravity = Gravity.TOP | Gravity.END;

    public QBadgeView(Context context) {
        this.context = context;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(11));
        backgroundPaint.setColor(0xFFE84E40);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** Draws the badge over target; a null target gives a badge that is never shown. */
    public Badge bindTarget(View view) {
        if (target != null) target.getOverlay().remove(drawable);
        target = view;
        if (view != null) {
            drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
            view.getOverlay().add(drawable);
            view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> drawable.setBounds(0, 0, r - l, b - t));
        }
        return this;
    }

    private void refresh() {
        drawable.invalidateSelf();
    }

    @Override public int getBadgeNumber() { return number; }

    @Override public void setBadgeNumber(int number) { this.number = number; refresh(); }

    @Override public int getBadgeTextColor() { return textPaint.getColor(); }

    @Override public void setBadgeTextColor(int color) { textPaint.setColor(color); refresh(); }

    @Override public void setBadgeBackgroundColor(int color) { backgroundPaint.setColor(color); refresh(); }

    @Override public Drawable getBadgeBackground() { return background; }

    @Override public void setBadgeBackground(Drawable drawable) { background = drawable; refresh(); }

    @Override
    public void setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()) : size);
        refresh();
    }

    @Override public int getBadgeGravity() { return gravity; }

    /**
     * QBadgeView accepts only certain corner and edge combinations and throws
     * IllegalStateException for others; this stub hands any Gravity to Gravity.apply.
     */
    @Override public void setBadgeGravity(int gravity) { this.gravity = gravity; refresh(); }

    private class BadgeDrawable extends Drawable {
        private final Rect badgeRect = new Rect();

        @Override
        public void draw(Canvas canvas) {
            // A negative number draws nothing in this stub, whereas QBadgeView draws a dot without
            // text for it.
            if (number <= 0 || target == null) return;
            String text = number > 99 ? "99+" : String.valueOf(number);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float textHeight = fm.descent - fm.ascent;
            int pad = (int) dp(3);
            int height = (int) textHeight + pad;
            int width = Math.max(height, (int) textPaint.measureText(text) + 2 * pad);
            Gravity.apply(gravity, width, height, getBounds(), badgeRect, target.getLayoutDirection());
            if (background != null) {
                background.setBounds(badgeRect);
                background.draw(canvas);
            } else {
                canvas.drawRoundRect(new RectF(badgeRect), height / 2f, height / 2f, backgroundPaint);
            }
            canvas.drawText(text, badgeRect.exactCenterX(), badgeRect.exactCenterY() - (fm.ascent + fm.descent) / 2, textPaint);
        }

        @Override public void setAlpha(int alpha) { }

        @Override public void setColorFilter(ColorFilter colorFilter) { }

        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }
}
