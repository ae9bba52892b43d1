package god.utils;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeUtils {

    /**
     * Returns the context theme's colour for the attribute, or defaultColor when it has none.
     */
    public static int getThemeColor(Context context, int attribute, int defaultColor) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{attribute});
        try {
            return attributes.getColor(0, defaultColor);
        } finally {
            attributes.recycle();
        }
    }
}
