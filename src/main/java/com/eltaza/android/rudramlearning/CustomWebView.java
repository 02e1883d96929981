/*
 * A WebView that, on each touch event, asks its parent views not to intercept the gesture, then
 * handles the event as a plain WebView.
 */
package com.eltaza.android.rudramlearning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * <p> Custom WebView widget class </p>
 * <p> Extends WebView </p>
 * @see WebView
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Sent on every event, because the framework clears this request at the start of each new
        // gesture.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
