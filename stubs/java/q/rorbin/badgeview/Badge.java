// Stand-in for BadgeView's Badge: a count drawn over a target view, hidden at 0.
package q.rorbin.badgeview;

import android.graphics.drawable.Drawable;

public interface Badge {
    int getBadgeNumber();

    void setBadgeNumber(int number);

    int getBadgeTextColor();

    void setBadgeTextColor(int color);

    void setBadgeBackgroundColor(int color);

    Drawable getBadgeBackground();

    /** Drawn behind the count instead of the background colour. */
    void setBadgeBackground(Drawable drawable);

    void setBadgeTextSize(float size, boolean isSpValue);

    int getBadgeGravity();

    /** A {@link android.view.Gravity} placing the badge inside the target's bounds. */
    void setBadgeGravity(int gravity);
}
