/*
 * Drives TestModule through the scripted Host and checks its JSON answers about device apps and
 * their icons. Each test builds a fresh Host and registers apps with "app <package> <label>
 * user|system" steps before it queries. The tests then call one of four things: an adding method,
 * the app lists, a single icon file, or the icon cache. The answer helper requires exactly one
 * answer per step, and byPackage keys the "data" array by package name so the tests can look up
 * apps in any order.
 */
package comx.longx.ggys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.example.adver.index.DemoApplication;

import comx.longx.ggys.example.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    /**
     * Runs one Host step and returns its sole answer; a step that yields zero or several answers
     * fails the test here instead of in a cast later.
     */
    private JSONObject answer(String step) throws Exception {
        List<Object> answers = host.step(step);
        assertEquals(1, answers.size());
        return (JSONObject) answers.get(0);
    }

    /**
     * Indexes the result's "data" array by packageName; if two entries share a package, the later
     * one wins.
     */
    private static Map<String, JSONObject> byPackage(JSONObject result) {
        Map<String, JSONObject> apps = new HashMap<>();
        for (Object app : result.getJSONArray("data")) {
            apps.put(((JSONObject) app).getString("packageName"), (JSONObject) app);
        }
        return apps;
    }

    @Test
    public void appContextIsThereOnceTheAppStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DemoApplication);
        assertEquals(RuntimeEnvironment.getApplication(), DemoApplication.getAppContext());
    }

    @Test
    public void addsTwoNumbers() throws Exception {
        assertEquals(42, answer("TestModule add {\"a\":2,\"b\":40}").getIntValue("result"));
    }

    /**
     * Apps are registered first, because the module only lists what the device holds at the time
     * of the call.
     */
    @Test
    public void listsInstalledAppsWithIcons() throws Exception {
        host.step("app com.example.notes Notes user");
        host.step("app com.example.maps Maps user");
        host.step("app com.example.settings Settings system");
        host.step("app com.android.vending Store user");

        // With no options only user apps are listed, so settings is left out. So is vending, even
        // though it was registered as user; the assertions below expect it to be classed as a
        // system app.
        JSONObject users = answer("TestModule getInstalledApps {}");
        Map<String, JSONObject> apps = byPackage(users);
        assertTrue(apps.containsKey("com.example.notes") && apps.containsKey("com.example.maps"));
        assertFalse(apps.containsKey("com.example.settings") || apps.containsKey("com.android.vending"));
        // The totals cover the whole device, while count is the number of listed entries; here
        // that is 2 of the 4 apps.
        assertEquals(users.getIntValue("totalCount"),
                users.getIntValue("userAppCount") + users.getIntValue("systemAppCount"));
        assertEquals(apps.size(), users.getIntValue("count"));
        JSONObject notes = apps.get("com.example.notes");
        assertEquals("Notes", notes.getString("appName"));
        // The icon comes inline as Base64 PNG and is 128 px wide when no iconSize is given.
        byte[] png = Base64.decode(notes.getString("icon"), Base64.DEFAULT);
        assertEquals(128, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        assertTrue(new File(notes.getString("iconThumbPath")).isFile());

        Map<String, JSONObject> all = byPackage(answer("TestModule getInstalledApps {\"includeSystemApps\":true}"));
        assertTrue(all.get("com.example.settings").getBooleanValue("isSystemApp"));
        assertTrue(all.get("com.android.vending").getBooleanValue("isSystemApp"));
        assertFalse(all.get("com.example.notes").getBooleanValue("isSystemApp"));

        // With saveIconToFile the icon is written to disk at iconSize, here 48 px, and its
        // location is given in iconPath.
        JSONObject files = answer("TestModule getInstalledApps {\"saveIconToFile\":true,\"iconSize\":48}");
        Bitmap icon = BitmapFactory.decodeFile(byPackage(files).get("com.example.maps").getString("iconPath"));
        assertEquals(48, icon.getWidth());
    }

    @Test
    public void userAndSystemApps() throws Exception {
        host.step("app com.example.notes Notes user");
        host.step("app com.example.settings Settings system");

        // The step has no JSON argument at all, yet user apps still come with an icon file on
        // disk.
        Map<String, JSONObject> users = byPackage(answer("TestModule getUserApps"));
        assertFalse(users.containsKey("com.example.settings"));
        assertTrue(new File(users.get("com.example.notes").getString("iconPath")).isFile());

        Map<String, JSONObject> system = byPackage(answer("TestModule getSystemApps {}"));
        assertTrue(system.containsKey("com.example.settings"));
        assertFalse(system.containsKey("com.example.notes"));
    }

    @Test
    public void writesAnAppIconFileAndClearsTheCache() throws Exception {
        host.step("app com.example.notes Notes user");
        // The format option picks the file extension and encoding, and fileSize must equal the
        // written file's length.
        JSONObject result = answer("TestModule getAppIconFile {\"packageName\":\"com.example.notes\",\"size\":48,\"format\":\"jpg\"}");
        assertEquals(0, result.getIntValue("code"));
        File file = new File(result.getString("iconPath"));
        assertTrue(file.getName().endsWith(".jpg"));
        assertEquals(file.length(), result.getLongValue("fileSize"));
        Bitmap icon = BitmapFactory.decodeFile(file.getPath());
        assertEquals(48, icon.getHeight());

        // The jpg just written is the only cached file here, so deletedCount is 1 and the file is
        // gone afterwards.
        JSONObject cleared = answer("TestModule clearIconCache {}");
        assertEquals(1, cleared.getIntValue("deletedCount"));
        assertFalse(file.exists());
    }

    @Test
    public void appIconFileErrors() throws Exception {
        // A missing packageName gives code -1, and a package that is not on the device gives -3.
        assertEquals(-1, answer("TestModule getAppIconFile {}").getIntValue("code"));
        assertEquals(-3, answer("TestModule getAppIconFile {\"packageName\":\"com.example.missing\"}").getIntValue("code"));
    }
}
