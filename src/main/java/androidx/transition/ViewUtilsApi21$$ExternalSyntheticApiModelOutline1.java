/*
 * Static helpers that each forward to a single Android platform API, letting callers build a
 * WebMessage, save a ViewPager2's styleable attribute data, or create a TracingConfig builder
 * through one static call.
 */
package androidx.transition;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import androidx.viewpager2.widget.ViewPager2;

public final /* synthetic */ class ViewUtilsApi21$$ExternalSyntheticApiModelOutline1 {
    public static /* synthetic */ WebMessage m(String data, WebMessagePort[] ports) {
        return new WebMessage(data, ports);
    }

    /**
     * Passes all six arguments unchanged, in the same order, to the view's
     * saveAttributeDataForStyleable.
     */
    public static /* synthetic */ void m(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
    }

    public static /* synthetic */ void m_3() {
    }

    /**
     * Each call returns a new builder, so callers never share builder state.
     */
    public static /* synthetic */ TracingConfig.Builder m() {
        return new TracingConfig.Builder();
    }
}
