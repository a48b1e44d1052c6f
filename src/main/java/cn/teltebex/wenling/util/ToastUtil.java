/*
 * Thin wrappers that show short Android toasts from a string or a string resource.
 */
package cn.teltebex.wenling.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String result) {
        // Results that OtherUtil.isNullOrEmpty reports as empty show nothing; the listed HTTP
        // status codes are prefixed, so 404 becomes http:404, and any other text is shown as is.
        if (!OtherUtil.isNullOrEmpty(result)) {
            if (result.equals("404") || result.equals("401") || result.equals("403") || result.equals("502") || result.equals("204"))
                show(context, "http:" + result);
            else
                show(context, result);
        }
    }

}
