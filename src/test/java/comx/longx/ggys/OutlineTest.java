package comx.longx.ggys;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.TracingConfig;

import androidx.transition.ViewUtilsApi21$$ExternalSyntheticApiModelOutline1;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutlineTest {
    @Test
    public void helpersForwardToTheirApis() {
        assertEquals("hello", ViewUtilsApi21$$ExternalSyntheticApiModelOutline1.m("hello", null).getData());
        assertEquals(TracingConfig.RECORD_CONTINUOUSLY,
                ViewUtilsApi21$$ExternalSyntheticApiModelOutline1.m().build().getTracingMode());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager2 pager = new ViewPager2(activity);
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        TypedArray array = activity.obtainStyledAttributes(attrs, androidx.viewpager2.R.styleable.ViewPager2);
        ViewUtilsApi21$$ExternalSyntheticApiModelOutline1.m(pager, activity, androidx.viewpager2.R.styleable.ViewPager2,
                attrs, array, 0, 0);
        array.recycle();
        assertEquals(ViewPager2.ORIENTATION_HORIZONTAL, pager.getOrientation());
        ViewUtilsApi21$$ExternalSyntheticApiModelOutline1.m_3();
    }
}
