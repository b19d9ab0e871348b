package comx.longx.ggys;

import comx.longx.ggys.example.OutlineExample;

/** The outline example, with its checks, under Robolectric. */
public class OutlineTest extends OutlineExample {
}
