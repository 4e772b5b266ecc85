/*
 * A TextView whose every constructor applies the RobotoCondensed-Regular typeface from the app's
 * assets.
 */
package com.welvarel.rootmasterpro.process.typefaces;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ConsesedRegular extends TextView {


    public ConsesedRegular(Context context) {
        super(context);
        init();
    }

    public ConsesedRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConsesedRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Loads the asset again for each view created; construction fails if the file is missing
        // from assets.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "RobotoCondensed-Regular.ttf");
        setTypeface(tf);

    }
}
