/*
 * WebView subclass whose constructors all pass their context through getFixedContext before
 * reaching WebView. On API 21 and 22 that method swaps in a context built from an empty
 * Configuration. On other levels it returns the context unchanged.
 */
package com.solveno.im.ui.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SolvenoWebview extends WebView {
    public SolvenoWebview(Context context) {
        super(getFixedContext(context));
    }

    public SolvenoWebview(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public SolvenoWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    public SolvenoWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public SolvenoWebview(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    // On API 21-22 the WebView gets a fresh configuration context instead of the given one
    private static Context getFixedContext(Context context) {
        // LOLLIPOP is 21, so only levels 21 and 22 match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < 23)
            return context.createConfigurationContext(new Configuration());
        return context;
    }

}
