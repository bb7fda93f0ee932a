/*
 * Tells a single listener when the visible area of this WebView reaches the bottom of its loaded
 * content. Both drawing and scrolling re-run the check, and a flag that is never cleared limits
 * the callback to one call per view.
 */
package com.garrino.toeicworld.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView{

    /**
     * Becomes true after the callback and is never reset, so content loaded later does not fire it
     * again.
     */
    private boolean determinate;//确定

    private OnPageListener onPageListener;//监听

    public ObservableWebView(Context context) {
        this(context, null);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Checking after each draw also catches content short enough to fit without any scrolling.
        calculatePageCompleted();
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        calculatePageCompleted();
    }

    public void setOnPageListener(OnPageListener listener){
        this.onPageListener = listener;
    }

    // Fires the listener once, when the visible bottom is within 10px of the content's end
    private void calculatePageCompleted(){
        if(onPageListener != null){
            float factor = getResources().getDisplayMetrics().density;
            // getContentHeight is scaled by screen density so it can be compared with the pixel
            // values below; for example, 1000 × 2.0 gives 2000.
            int vertTotal = (int)Math.floor(getContentHeight() * factor);
            // Content height is 0 before layout, so the check is skipped until then.
            if(vertTotal > 0 && !determinate){
                // For example, with a total of 2000, a height of 1800 plus a scroll of 195 gives
                // 1995, which is at least 1990, so it fires.
                if(getMeasuredHeight() + getScrollY() >= vertTotal - 10){
                    determinate = true;
                    onPageListener.onCompleted();
                }
            }
        }
    }

    public interface OnPageListener{
        void onCompleted();
    }
}
