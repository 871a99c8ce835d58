/*
 * Shows custom toasts built from a layout, with an icon, coloured text and a background shape, all
 * through one shared Toast and a stored Context. Everything is static, so
 * getInstance().init(context) must run before any show method. dpToPx, showToast and the colour
 * lookups in the show methods all read that context. The three public show methods differ only in
 * icon and background drawable, and all use the short duration.
 */
package com.cynezo.ssyxmap;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import think.sdhcmap.R;

public class ToastUtil {
    /**
     * Set once by init; later init calls with another context leave the first one in place.
     */
    private static Context context;
    private static ToastUtil instance;
    private static Toast toast;

    /**
     * Rounds half up: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
     */
    private static int dpToPx(float dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * The instance holds no state of its own and exists only to reach init.
     */
    public static ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }

        return instance;
    }

    public static void showError(String message) {
        showToast(message, R.drawable.toast_error, ContextCompat.getColor(context, R.color.toastDefaultTextColor), Toast.LENGTH_SHORT, true, R.drawable.toast_error_shape);
    }

    private static void showToast(String message, int iconRes, @ColorInt int textColor, int duration, boolean showIcon, int backgroundRes) {
        if (toast == null) {
            toast = new Toast(context);
        }

        // The layout is inflated on every call, so each show gets fresh views that replace the
        // shared toast's previous view.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        RelativeLayout container = (RelativeLayout)view.findViewById(R.id.toast_container);
        ImageView icon = (ImageView)view.findViewById(R.id.toast_icon);
        TextView messageView = (TextView)view.findViewById(R.id.toast_message);
        // Passing 0 as iconRes hides the icon even when showIcon is true.
        if (showIcon && iconRes != 0) {
            // The padding only separates the text from a visible icon.
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
            messageView.setPadding(dpToPx(10.0F), 0, 0, 0);
        } else {
            icon.setVisibility(View.GONE);
            messageView.setPadding(0, 0, 0, 0);
        }

        messageView.setText(message);
        // 0 means no colour was given and falls back to the default colour, so a fully transparent
        // color int cannot be requested.
        if (textColor != 0) {
            messageView.setTextColor(textColor);
        } else {
            messageView.setTextColor(ContextCompat.getColor(context, R.color.toastDefaultTextColor));
        }

        // 0 keeps whatever background the layout defines.
        if (backgroundRes != 0) {
            // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                container.setBackground(ContextCompat.getDrawable(context, backgroundRes));
            } else {
                container.setBackgroundDrawable(ContextCompat.getDrawable(context, backgroundRes));
            }
        }

        messageView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

    public static void showSuccess(String message) {
        showToast(message, R.drawable.toast_success, ContextCompat.getColor(context, R.color.toastDefaultTextColor), Toast.LENGTH_SHORT, true, R.drawable.toast_success_shape);
    }

    public static void showWarn(String message) {
        showToast(message, R.drawable.toast_warn, ContextCompat.getColor(context, R.color.toastDefaultTextColor), Toast.LENGTH_SHORT, true, R.drawable.toast_warn_shape);
    }

    public void init(Context context) {
        if (ToastUtil.context == null) {
            ToastUtil.context = context;
        }

        if (toast == null) {
            toast = new Toast(ToastUtil.context);
        }

    }
}
