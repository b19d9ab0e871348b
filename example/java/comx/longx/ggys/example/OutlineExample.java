/*
 * Runs a fixed sequence of calls to the helper class's static methods under Robolectric, printing
 * each result and asserting on it. Each part builds its own input: a string message, a tracing
 * config builder, and a ViewPager2 with a styled-attribute array taken from an empty attribute
 * set.
 */
package comx.longx.ggys.example;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;

import androidx.transition.ViewUtilsApi21$$ExternalSyntheticApiModelOutline1;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls each API outline helper on its own input, prints what comes back and checks it; OutlineTest
 * runs it with the tests.
 * mvn -q test-compile exec:exec@example -Dexample.class=comx.longx.ggys.example.OutlineExample
 */
@RunWith(RobolectricTestRunner.class)
public class OutlineExample {
    @Test
    public void run() {
        WebMessage message = ViewUtilsApi21$$ExternalSyntheticApiModelOutline1.m("hello", null);
        System.out.println("m(\"hello\", null) gives a WebMessage with data " + message.getData());
        // The test expects the returned message to carry exactly the string it was given.
        assertEquals("hello", message.getData());

        TracingConfig config = ViewUtilsApi21$$ExternalSyntheticApiModelOutline1.m().build();
        System.out.println("m().build() gives a TracingConfig with mode " + config.getTracingMode());
        assertEquals(TracingConfig.RECORD_CONTINUOUSLY, config.getTracingMode());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager2 pager = new ViewPager2(activity);
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // The attribute set is empty, so nothing in this array comes from XML attributes.
        TypedArray array = activity.obtainStyledAttributes(attrs, androidx.viewpager2.R.styleable.ViewPager2);
        ViewUtilsApi21$$ExternalSyntheticApiModelOutline1.m(pager, activity, androidx.viewpager2.R.styleable.ViewPager2,
                attrs, array, 0, 0);
        // Recycled only after the call above that receives the array, so that call never gets a
        // released array.
        array.recycle();
        System.out.println("m(viewPager2, …) saved the attribute data of a ViewPager2 with orientation "
                + pager.getOrientation());
        // With no orientation attribute given, the test expects ViewPager2's horizontal default.
        assertEquals(ViewPager2.ORIENTATION_HORIZONTAL, pager.getOrientation());

        // There is no result to check; this step only shows that the call returns without
        // throwing.
        ViewUtilsApi21$$ExternalSyntheticApiModelOutline1.m_3();
        System.out.println("m_3() returned");
    }
}
