/*
 * Builds a rounded, shadowed background drawable for a view, and hides the soft keyboard.
 * generateBackgroundWithShadow resolves dimension and color resource ids through the view's
 * context. It pads and insets a single rounded-rectangle layer so the shadow has room, and
 * switches the view to a software layer so that shadow is drawn. removeKeyBoard asks the input
 * method service to close the keyboard for a view's window.
 */
package com.syterio.mec.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

/**
 * The utility for view operation.
 */
public class ViewUtils {

    /**
     * cornerRadius and elevation are dimension resource ids, resolved to pixels here.
     * backgroundColor and shadowColor are color resource ids, resolved to ARGB. shadowGravity
     * decides whether the shadow sits centred, above or below the shape.
     */
    static public Drawable generateBackgroundWithShadow(View v, int backgroundColor, int cornerRadius, int shadowColor, int elevation, int shadowGravity) {
        float cornerRadiusDP = v.getContext().getResources().getDimension(cornerRadius);
        int elevationDP = (int)v.getContext().getResources().getDimension(elevation);
        int shadowColorDP = ContextCompat.getColor(v.getContext(),shadowColor);
        int foregroundColor = ContextCompat.getColor(v.getContext(),backgroundColor);

        // Corner radii of the rounded rectangle
        float[] outerRadius = new float[] {cornerRadiusDP, cornerRadiusDP, cornerRadiusDP, cornerRadiusDP, cornerRadiusDP, cornerRadiusDP, cornerRadiusDP, cornerRadiusDP};
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setShadowLayer(cornerRadiusDP, 0, 0, 0);

        Rect rect = new Rect();
        rect.left   = elevationDP;
        rect.right  = elevationDP;
        int shadowPosYDP;
        // For elevation 12 px, CENTER gives padding of 12 on every side and a shadow offset of 0.
        // TOP gives top 24, bottom 12 and offset -4. Any other gravity gives top 12, bottom 24 and
        // offset 4.
        switch (shadowGravity) {
            case Gravity.CENTER: {
                rect.top    = elevationDP;
                rect.bottom = elevationDP;
                shadowPosYDP = elevationDP * 0;
            }
            break;
            case Gravity.TOP: {
                rect.top    = elevationDP * 2;
                rect.bottom = elevationDP;
                // Integer division truncates toward zero, so an elevation of 10 px gives an offset
                // of -3.
                shadowPosYDP = -1 * elevationDP / 3;
            }
            break;
            default: {
                rect.top    = elevationDP;
                rect.bottom = elevationDP * 2;
                shadowPosYDP = elevationDP / 3;
            }
            break;
        }
        ShapeDrawable d = new ShapeDrawable();
        d.setPadding(rect);

        d.getPaint().setColor(foregroundColor);
        // The shadow's blur radius is a third of the corner radius, and its vertical offset comes
        // from the switch above.
        d.getPaint().setShadowLayer(cornerRadiusDP / 3, 0, shadowPosYDP, shadowColorDP);

        // Hardware-accelerated drawing does not render shadow layers on shapes on older releases,
        // so the whole view is drawn in software.
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, d.getPaint());
        d.setShape(new RoundRectShape(outerRadius, null, null));
        LayerDrawable ld = new LayerDrawable(new Drawable[] {d});
        // The inset leaves elevation px at each side and twice that above and below. The blurred
        // shadow draws into this space outside the shape.
        ld.setLayerInset(0, elevationDP, elevationDP * 2, elevationDP, elevationDP * 2);
        return ld;
    }

    /**
     * Only the view's window token is used, so any view in the same window will do. Flag 0
     * requests no extra hide conditions.
     */
    public static void removeKeyBoard(Activity activity, View view) {
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
