/*
 * Static helpers for screens. They read colours, dimensions and drawables from resources through
 * the application context, build plain, rounded or oval backgrounds as GradientDrawables, and show
 * dialogs, toasts and the soft keyboard. Every background helper passes its colours through
 * colorValue, so callers may give either a colour resource or a literal colour.
 */
package com.android.foundation.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.component.FNAlertDialog;

public class FNUIUtil {

    /**
     * Resources are read from the application context, so these helpers need no activity.
     */
    private static Context context() {
        return FNApplicationHelper.application();
    }

    public static Spanned fromHtml(String html) {
        // Null html becomes empty text instead of failing.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static int getColor(int colorResId) {
        return getColor(context(), colorResId);
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * Callers pass either a colour resource or a colour itself; a resource is looked up.
     */
    public static int colorValue(int colorOrResId) {
        // A resource ID has the form 0xPPTTEEEE, and package 0x7f holds the app's resources while
        // 0x01 holds the platform's. For example, 0x7f060012 has package 0x7f and type 0x06, so it
        // is looked up. An opaque colour such as 0xFF336699 has 0xff in its top byte and is
        // returned as it is.
        int packageId = colorOrResId >>> 24;
        boolean isResource = (packageId == 0x7f || packageId == 0x01) && (colorOrResId & 0x00ff0000) != 0;
        return isResource ? getColor(colorOrResId) : colorOrResId;
    }

    public static float getDimension(int dimenResId) {
        // Gives the raw pixel size as a float; getDimensionInt below rounds it to whole pixels
        // instead.
        return context().getResources().getDimension(dimenResId);
    }

    public static int getDimensionInt(int dimenResId) {
        return context().getResources().getDimensionPixelSize(dimenResId);
    }

    public static Drawable getDrawable(int drawableResId) {
        return ContextCompat.getDrawable(context(), drawableResId);
    }

    public static void setBackground(Drawable drawable, View view) {
        view.setBackground(drawable);
    }

    public static void setBackground(int drawableResId, View view) {
        view.setBackground(getDrawable(drawableResId));
    }

    public static void setBackgroundOval(View view, int fillColor, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(colorValue(fillColor));
        // The border is always one pixel wide.
        drawable.setStroke(1, colorValue(borderColor));
        view.setBackground(drawable);
    }

    public static void setBackgroundRect(View view, int fillColor, float radius) {
        // A border width of 0 draws no border, so the border colour passed here has no effect.
        setBackgroundRect(view, fillColor, 0, 0, radius);
    }

    public static void setBackgroundRect(View view, int fillColor, int borderColor, int borderWidth, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colorValue(fillColor));
        drawable.setCornerRadius(radius);
        // The border is drawn only for a positive width; a width of 0 or less leaves the shape
        // unbordered.
        if (borderWidth > 0) {
            drawable.setStroke(borderWidth, colorValue(borderColor));
        }
        view.setBackground(drawable);
    }

    /**
     * Corners given as x and y radii, top-left first, clockwise.
     */
    public static void setBackgroundRound(View view, int fillColor, float... radii) {
        setBackgroundRound(view, fillColor, 0, 0, radii);
    }

    public static void setBackgroundRound(View view, int fillColor, int borderColor, int borderWidth, float... radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colorValue(fillColor));
        // setCornerRadii expects eight values, an x and a y radius for each corner.
        drawable.setCornerRadii(radii);
        if (borderWidth > 0) {
            drawable.setStroke(borderWidth, colorValue(borderColor));
        }
        view.setBackground(drawable);
    }

    public static void showDialog(Context context, String message) {
        new FNAlertDialog(context).show(message);
    }

    public static void showDialog(Context context, int messageResId) {
        new FNAlertDialog(context).show(messageResId);
    }

    /**
     * Tells the user what to correct.
     */
    public static void showErrorIndicator(String message) {
        // Shown through the application context for the short duration, so the caller needs no
        // activity.
        Toast.makeText(context(), message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyBoard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view, as hideSoftKeyboard passes when nothing has focus, leaves the keyboard as
        // it is.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // getCurrentFocus gives null when no view has focus; hideKeyBoard then does nothing.
        hideKeyBoard(activity, activity.getCurrentFocus());
    }

    public static void showKeyBoard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The view takes focus first so that the keyboard's input goes to it.
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
