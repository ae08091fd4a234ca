/*
 * Wraps a view's context in a ContextThemeWrapper for a theme overlay style taken from XML
 * attributes or a default style, then applies any explicit theme attribute on top of it. The plain
 * theme is found by checking android:theme first and the app's own theme attribute second.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import styles.ThemeAttrs;

public class ThemeOverlays {
    /**
     * The order matters: index 0 is read as android:theme and index 1 as the app attribute.
     */
    private static final int[] themeAttrs = {
            android.R.attr.theme, ThemeAttrs.theme
    };
    private static final int[] overlayAttrs = {ThemeAttrs.themeOverlay};

    private static int resolveThemeStyle(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        int themeId = a.getResourceId(0, 0);
        int legacyTheme = a.getResourceId(1, 0);
        a.recycle();
        // android:theme wins when both are set. If neither is set, 0 comes back, which means no
        // theme.
        return themeId == 0 ? legacyTheme : themeId;
    }

    /**
     * Unlike resolveThemeStyle, this lookup also consults defStyleAttr and defStyleRes, so the
     * overlay can come from a default style.
     */
    private static int resolveOverlayStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a =
                context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int overlay = a.getResourceId(0, 0);
        a.recycle();
        return overlay;
    }

    /**
     * Wraps the context with the overlay style found in the attributes, unless that overlay
     * is already applied; a theme given in the attributes is then applied on top of it.
     */
    public static Context wrapWithStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int overlay = resolveOverlayStyle(context, attrs, defStyleAttr, defStyleRes);
        // Comparing resource ids stops the same overlay from being stacked twice when a parent
        // already wrapped the context.
        boolean isWrapped = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == overlay;
        if (overlay != 0 && !isWrapped) {
            Context themedContext = new ContextThemeWrapper(context, overlay);
            // Resolved from the original context and attrs, not from the wrapped one.
            int theme = resolveThemeStyle(context, attrs);
            if (theme != 0) {
                // force is true, so the theme's attributes override those the overlay set.
                themedContext.getTheme().applyStyle(theme, true);
            }
            return themedContext;
        }
        return context;
    }
}
