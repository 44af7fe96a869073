/*
 * A TextView whose typeface is chosen by the useKorean styled attribute: one bundled font when it
 * is true or unset, another when it is false. Both typefaces sit in static fields shared by every
 * instance. Each font is loaded from assets only when its field is still null, and AddTypeface
 * reloads both.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvodor.app.sendtocar.R;

public class UserFontTextView  extends TextView {

    private static Typeface KorTypeface = null;
    private static Typeface EngTypeface = null;

    public UserFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    public UserFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context, attrs);
    }

    /**
     * Loads both fonts up front and replaces any cached ones, so views created afterwards skip the
     * lazy load in applyTypeface.
     */
    public static void AddTypeface(Context context)
    {
        KorTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nanumgothic.ttf");
        EngTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    private void applyTypeface(Context context, AttributeSet attrs)
    {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.UserFontTextView);
        // When useKorean is unset the view uses the Korean font.
        boolean isKor = styledAttrs.getBoolean(R.styleable.UserFontTextView_useKorean, true);
        // The TypedArray is recycled as soon as the flag is read and must not be touched after
        // this.
        styledAttrs.recycle();

        if(isKor)
        {
            // A failed asset load is only logged. The view keeps its default typeface, and a field
            // that was null stays null, so the next view tries the load again.
            try
            {
                if(KorTypeface == null)
                    KorTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nanumgothic.ttf");
                setTypeface(KorTypeface);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                if(EngTypeface == null)
                    EngTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                setTypeface(EngTypeface);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
