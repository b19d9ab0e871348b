package comx.longx.ggys.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.taobao.weex.WXSDKInstance;
import com.tencent.mm.WeChat;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A short host that does the uni-app runtime's part and no more, under Robolectric: it creates the
 * modules registered in assets/dcloud_uniplugins.json for one page (an Activity), calls their
 * {@code @UniJSMethod}s with a JSON argument and prints every callback payload as JSON. After each
 * step it idles the main looper, starts the activities the app asked Android to start, and says
 * which activities finished.
 *
 * <pre>
 * Module method [json]                          call a module method
 * app package label user|system [meta json]     put an app on the device
 * open Activity [data uri] [extras json]        open one of the app's activities as another app would
 * wechat install openSdkVersion                 put WeChat's stand-in on the device
 * wechat answer transfer|login|pay errCode Activity   WeChat answers the app
 * wait millis                                   let that much time pass on the main looper
 * </pre>
 */
public class Host {
    private static final ValueFilter SHORT = (object, name, value) -> value instanceof String
            && ((String) value).length() > 80 ? ((String) value).substring(0, 40) + "…(" + ((String) value).length() + " chars)" : value;

    public final Application app = RuntimeEnvironment.getApplication();
    public final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    public final Map<String, UniModule> modules = new LinkedHashMap<>();
    /** Every activity the host started, by the order of starting. */
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public Host() throws Exception {
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject config = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object hooks : config.getJSONArray("nativePlugins")) {
                for (Object item : ((JSONObject) hooks).getJSONArray("plugins")) {
                    JSONObject plugin = (JSONObject) item;
                    if ("module".equals(plugin.getString("type"))) {
                        register(plugin.getString("name"), (UniModule) Class.forName(plugin.getString("class"))
                                .getDeclaredConstructor().newInstance());
                    }
                }
            }
        }
    }

    /** Gives the module this page's instance and lets steps call it by name. */
    public void register(String name, UniModule module) {
        module.mUniSDKInstance = module.mWXSDKInstance = new WXSDKInstance(page);
        modules.put(name, module);
    }

    /** Runs one step and returns the payloads its call answers, which keeps growing. */
    public List<Object> step(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 3);
        String rest = words.length > 2 ? words[2] : null;
        List<Object> answers = new ArrayList<>();
        if (modules.containsKey(words[0])) {
            answers = call(words[0], words[1], rest);
        } else if ("app".equals(words[0])) {
            String[] fields = rest.split("\\s+", 3);
            putApp(words[1], fields[0], "system".equals(fields[1]), fields.length > 2 ? JSON.parseObject(fields[2]) : null);
        } else if ("open".equals(words[0])) {
            Intent intent = new Intent().setClassName(app, words[1]);
            if (rest != null) {
                String[] open = rest.split("\\s+", 2);
                if (!open[0].startsWith("{")) {
                    intent.setData(Uri.parse(open[0]));
                }
                String extras = open[0].startsWith("{") ? rest : open.length > 1 ? open[1] : null;
                if (extras != null) {
                    intent.putExtras(bundle(JSON.parseObject(extras)));
                }
            }
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if ("wechat".equals(words[0]) && "install".equals(words[1])) {
            WeChat.install(app, Integer.decode(rest));
        } else if ("wechat".equals(words[0])) {
            String[] answer = rest.split("\\s+");
            WeChat.answer(app, answer[0], Integer.parseInt(answer[1]), answer[2]);
        } else if ("wait".equals(words[0])) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
        } else {
            throw new IllegalArgumentException("unknown step: " + line);
        }
        settle();
        return answers;
    }

    public List<Object> call(String moduleName, String methodName, String json) throws Exception {
        UniModule module = modules.get(moduleName);
        String label = moduleName + "." + methodName;
        List<Object> answers = new ArrayList<>();
        UniJSCallback callback = new UniJSCallback() {
            private boolean released;

            @Override
            public void invoke(Object data) {
                invokeAndKeepAlive(data);
                released = true;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                if (!released) {
                    answers.add(data);
                    System.out.println("[" + label + "] " + JSON.toJSONString(data, SHORT));
                }
            }
        };
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(UniJSMethod.class)) {
                if (method.getParameterCount() == 1) {
                    method.invoke(module, callback);
                } else {
                    method.invoke(module, json == null ? null : JSON.parseObject(json), callback);
                }
                return answers;
            }
        }
        throw new NoSuchMethodException(label);
    }

    public void putApp(String packageName, String label, boolean system, JSONObject metaData) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        info.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.enabled = true;
        if (metaData != null) {
            info.metaData = bundle(metaData);
        }
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = "1.0";
        packageInfo.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }

    private static Bundle bundle(JSONObject values) {
        Bundle bundle = new Bundle();
        values.forEach((key, value) -> {
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        });
        return bundle;
    }

    /** Idles the main looper, starts what the app asked to start, and reports finished activities. */
    public void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("asked Android to open " + intent);
                continue;
            }
            System.out.println("started " + name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            started.add(Robolectric.buildActivity(type, intent).setup());
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<? extends Activity> controller : started) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                Intent result = shadowOf(activity).getResultIntent();
                System.out.println("finished " + activity.getClass().getName() + " result " + shadowOf(activity).getResultCode()
                        + (result == null ? "" : " " + result.getExtras()));
                controller.pause().stop().destroy();
            }
        }
    }
}
