/*
 * Exposes JS-callable methods that list installed packages with metadata and icons, export a
 * single icon as a file, and manage an on-disk icon cache. getInstalledApps, getSystemApps and
 * getAppIconFile all render icons through saveAppIconToFile or getAppIconBase64, which call
 * getAppIconBitmap; that method calls handleAdaptiveIcon for adaptive icons and then
 * drawableToBitmap. Icon files live in iconCacheDir, which initCacheDir sets lazily on first use
 * and then keeps. Every method that touches that directory calls initCacheDir first. getUserApps
 * forces two options and delegates to getInstalledApps, while add only sums two integers.
 */
package com.example.mylibrarys;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class TestModule extends UniModule {
    private static final String TAG = "TestModule";
    /**
     * This stays null until initCacheDir runs and is never reassigned afterwards, so a later
     * change in storage state does not move the cache.
     */
    private File iconCacheDir;

    // 初始化缓存目录
    private void initCacheDir(Context context) {
        // Only the first call picks a location. It uses the app-specific Pictures directory on
        // external storage when that is mounted, and the internal files directory otherwise, then
        // creates it if absent.
        if (iconCacheDir == null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // 使用外部存储
                iconCacheDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "app_icons");
            } else {
                // 使用内部存储
                iconCacheDir = new File(context.getFilesDir(), "app_icons");
            }

            if (!iconCacheDir.exists()) {
                iconCacheDir.mkdirs();
            }
        }
    }

    // 清理超过指定天数的缓存图标
    private void cleanOldCache(Context context, int daysOld) {
        try {
            initCacheDir(context);
            File[] files = iconCacheDir.listFiles();
            if (files != null) {
                // The cutoff is now minus daysOld days in milliseconds, and the 24L keeps the
                // product in long. With daysOld 7 that is 604,800,000 ms, and anything last
                // modified before the cutoff is deleted. Failed deletions are ignored, and any
                // exception is only printed.
                long cutoffTime = System.currentTimeMillis() - (daysOld * 24L * 60 * 60 * 1000);
                for (File file : files) {
                    if (file.lastModified() < cutoffTime) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void add(JSONObject options, UniJSCallback callback) {
        // Replies with {result: a+b}. int addition wraps on overflow, so 2147483647 + 1 gives
        // -2147483648.
        int a = options.getInteger("a");
        int b = options.getInteger("b");
        int c = a + b;
        JSONObject result = new JSONObject();
        result.put("result", c);
        callback.invoke(result);
    }

    // 获取所有安装的应用图标 - JSON格式返回
    @UniJSMethod(uiThread = true)
    public void getInstalledApps(JSONObject options, UniJSCallback callback) {
        try {
            Context context = mUniSDKInstance.getContext();

            // A null context answers with code -1 before any file or package work.
            if (context == null) {
                JSONObject error = new JSONObject();
                error.put("code", -1);
                error.put("msg", "Context is null");
                callback.invoke(error);
                return;
            }

            // 初始化缓存目录
            initCacheDir(context);

            // 清理7天前的旧缓存
            cleanOldCache(context, 7);

            // The cache was pruned of files older than seven days just above, before this call
            // writes any icons, so its own new files are untouched.
            PackageManager pm = context.getPackageManager();

            // 解析参数
            boolean includeSystemApps = false;
            boolean saveIconToFile = false; // 是否保存图标到文件
            int desiredSize = 128; // 默认图标尺寸
            String format = "png"; // 默认图片格式：png 或 jpg

            // Each option overrides its default only when its key is present. A null options
            // object keeps every default: no system apps, base64 icons, 128 px and png. iconFormat
            // affects only file output, because base64 icons are always PNG.
            if (options != null) {
                if (options.containsKey("includeSystemApps")) {
                    includeSystemApps = options.getBooleanValue("includeSystemApps");
                }
                if (options.containsKey("saveIconToFile")) {
                    saveIconToFile = options.getBooleanValue("saveIconToFile");
                }
                if (options.containsKey("iconSize")) {
                    desiredSize = options.getInteger("iconSize");
                }
                if (options.containsKey("iconFormat")) {
                    format = options.getString("iconFormat");
                }
            }

            // 获取所有应用
            List<PackageInfo> packages;
            // The flags depend on the API level. R and later pass MATCH_DISABLED_COMPONENTS, N
            // through Q also add MATCH_UNINSTALLED_PACKAGES, and older levels pass GET_ACTIVITIES.
            // getSystemApps repeats this same branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                packages = pm.getInstalledPackages(PackageManager.MATCH_DISABLED_COMPONENTS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                packages = pm.getInstalledPackages(
                        PackageManager.MATCH_UNINSTALLED_PACKAGES |
                                PackageManager.MATCH_DISABLED_COMPONENTS
                );
            } else {
                packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            }

            JSONArray appList = new JSONArray();
            int userAppCount = 0;
            int systemAppCount = 0;

            for (PackageInfo packageInfo : packages) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;

                // 判断是否为系统应用
                boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                // 过滤逻辑
                if (!includeSystemApps && isSystemApp) {
                    // When system apps are excluded, a FLAG_SYSTEM package is counted here and
                    // never listed. Only when includeSystemApps is true does the code below see
                    // such packages.
                    systemAppCount++;
                    continue;
                }

                // 判断是否为更新的系统应用
                boolean isUpdatedSystemApp = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                // An updated system app is reported as a user app unless its name matches the
                // prefix list below.
                if (isUpdatedSystemApp) {
                    isSystemApp = false;
                }

                // 跳过不需要的系统应用
                String packageName = packageInfo.packageName;
                // This filter looks at names alone, whatever the flags say. With system apps
                // excluded, "com.google.android.youtube" is counted as system and skipped; with
                // them included, it is listed with isSystemApp true.
                if (packageName.startsWith("com.android.") ||
                        packageName.startsWith("android.") ||
                        packageName.startsWith("com.google.android.") ||
                        packageName.startsWith("com.qualcomm.") ||
                        packageName.startsWith("com.qti.") ||
                        packageName.equals("android")) {
                    if (!includeSystemApps) {
                        systemAppCount++;
                        continue;
                    }
                    isSystemApp = true;
                }

                JSONObject appInfoJson = new JSONObject();
                appInfoJson.put("packageName", packageName);
                // The label and the version fields come straight from PackageManager and
                // PackageInfo, and versionCode is the int field.
                appInfoJson.put("appName", appInfo.loadLabel(pm).toString());
                appInfoJson.put("versionName", packageInfo.versionName);
                appInfoJson.put("versionCode", packageInfo.versionCode);
                appInfoJson.put("firstInstallTime", packageInfo.firstInstallTime);
                appInfoJson.put("lastUpdateTime", packageInfo.lastUpdateTime);
                appInfoJson.put("isSystemApp", isSystemApp);
                appInfoJson.put("isEnabled", appInfo.enabled);

                // 处理图标：保存为文件或使用base64
                if (saveIconToFile) {
                    // 保存图标到文件，返回文件路径
                    String iconPath = saveAppIconToFile(appInfo, pm, desiredSize, format, context);
                    appInfoJson.put("iconPath", iconPath);
                    appInfoJson.put("iconUrl", "file://" + iconPath); // 添加可访问的URL
                } else {
                    // base64方式
                    String iconBase64 = getAppIconBase64(appInfo, pm, desiredSize, desiredSize);
                    // Base64.DEFAULT inserts line breaks into the encoded text, and the data URL
                    // below keeps them as they are.
                    appInfoJson.put("icon", iconBase64);
                    appInfoJson.put("iconUrl", "data:image/png;base64," + iconBase64);
                }

                // 生成缩略图标文件
                String smallIconPath = saveAppIconToFile(appInfo, pm, 64, "png", context);
                // A 64 px PNG thumbnail file is written for every listed app whether or not
                // saveIconToFile is set. With saveIconToFile on, each app therefore gets two
                // files.
                appInfoJson.put("iconThumbPath", smallIconPath);
                appInfoJson.put("iconThumbUrl", "file://" + smallIconPath);


                appList.add(appInfoJson);

                // systemAppCount covers both skipped and listed system apps, userAppCount only
                // listed ones, and totalCount is the raw package count. For example, 100 packages
                // with 70 skipped and 30 listed user apps give count 30, userAppCount 30,
                // systemAppCount 70 and totalCount 100.
                if (isSystemApp) {
                    systemAppCount++;
                } else {
                    userAppCount++;
                }
            }

            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("msg", "success");
            result.put("data", appList);
            result.put("count", appList.size());
            result.put("userAppCount", userAppCount);
            result.put("systemAppCount", systemAppCount);
            result.put("totalCount", packages.size());
            result.put("cacheDir", iconCacheDir.getAbsolutePath());

            callback.invoke(result);

        } catch (Exception e) {
            // A failure partway through the loop discards the apps gathered so far and replies
            // with code -2.
            e.printStackTrace();
            JSONObject error = new JSONObject();
            error.put("code", -2);
            error.put("msg", "获取应用列表失败: " + e.getMessage());
            callback.invoke(error);
        }
    }

    // 保存应用图标到文件
    private String saveAppIconToFile(ApplicationInfo appInfo, PackageManager pm, int size, String format, Context context) {
        try {
            initCacheDir(context);

            // 生成文件名：包名_尺寸_随机串.扩展名
            String fileName = String.format(Locale.US, "%s_%dx%d_%s.%s",
                    appInfo.packageName.replace(".", "_"), // 替换点号，避免文件名问题
                    size,
                    size,
                    UUID.randomUUID().toString().substring(0, 8),
                    format.toLowerCase()
            );

            // The name joins the package with dots turned into underscores, the size twice, the
            // first 8 characters of a random UUID and the lower-cased format. For example,
            // com.example.app at 64 png gives com_example_app_64x64_1a2b3c4d.png. The random part
            // gives each call its own file name, and Locale.US keeps the digits ASCII.
            File iconFile = new File(iconCacheDir, fileName);
            // Canonicalizing resolves ".." segments and links. If the resolved parent is not the
            // canonical cache directory, for example because format contains path separators, the
            // method returns "" and writes nothing.
            File parentDir = iconFile.getCanonicalFile().getParentFile();
            if (parentDir == null || !parentDir.equals(iconCacheDir.getCanonicalFile())) {
                return "";
            }

            // 检查文件是否已存在且在有效期内
            if (iconFile.exists()) {
                // A file younger than seven days would be returned as it is, without rendering
                // again.
                long fileAge = System.currentTimeMillis() - iconFile.lastModified();
                long maxAge = 7L * 24 * 60 * 60 * 1000; // 7天

                if (fileAge < maxAge) {
                    return iconFile.getAbsolutePath();
                }
            }



            // 获取图标Bitmap
            Bitmap iconBitmap = getAppIconBitmap(appInfo, pm, size, size);
            // A null bitmap means loading or drawing the icon failed. "" is the failure value that
            // callers test with isEmpty.
            if (iconBitmap == null) {
                return "";
            }

            // 保存到文件
            FileOutputStream fos = new FileOutputStream(iconFile);
            // Only "jpg", in any case, selects JPEG. Any other value, such as "jpeg" or "webp", is
            // written as PNG but keeps its own extension in the file name.
            Bitmap.CompressFormat compressFormat = format.equalsIgnoreCase("jpg")
                    ? Bitmap.CompressFormat.JPEG
                    : Bitmap.CompressFormat.PNG;

            // The stream is closed in finally even if compress throws. The bitmap is recycled only
            // after a successful write, and an exception from compress reaches the outer catch and
            // returns "".
            try {
                iconBitmap.compress(compressFormat, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            // 释放Bitmap内存
            iconBitmap.recycle();

            return iconFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 获取应用图标Bitmap
    private Bitmap getAppIconBitmap(ApplicationInfo appInfo, PackageManager pm, int width, int height) {
        try {
            // loadIcon returns the system default icon when the app declares none, so only drawing
            // failures yield null here.
            Drawable icon = appInfo.loadIcon(pm);

            // 处理不同类型的图标
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && icon instanceof AdaptiveIconDrawable) {
                // An adaptive icon is flattened into a LayerDrawable before drawing. The SDK check
                // keeps the AdaptiveIconDrawable reference off older platforms.
                icon = handleAdaptiveIcon((AdaptiveIconDrawable) icon);
            }

            return drawableToBitmap(icon, width, height);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 获取应用图标Base64编码
    private String getAppIconBase64(ApplicationInfo appInfo, PackageManager pm, int width, int height) {
        try {
            // The output is always PNG at quality 100, whatever format option the caller used.
            // drawableToBitmap returns a bitmap the caller owns, so it is recycled once its bytes
            // have been taken.
            Bitmap iconBitmap = getAppIconBitmap(appInfo, pm, width, height);
            if (iconBitmap == null) {
                return "";
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();

            baos.close();
            iconBitmap.recycle();

            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 清理图标缓存
    @UniJSMethod(uiThread = true)
    public void clearIconCache(JSONObject options, UniJSCallback callback) {
        try {
            Context context = mUniSDKInstance.getContext();
            // A null context makes initCacheDir throw, and the catch replies with code -1.
            initCacheDir(context);

            int deletedCount = 0;

            if (iconCacheDir.exists() && iconCacheDir.isDirectory()) {
                File[] files = iconCacheDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Only direct entries are removed. deletedCount counts successful deletes
                        // alone, so a subdirectory that still holds files stays and is not
                        // counted.
                        if (file.delete()) {
                            deletedCount++;
                        }
                    }
                }
            }

            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("msg", "缓存清理成功");
            result.put("deletedCount", deletedCount);
            result.put("cacheDir", iconCacheDir.getAbsolutePath());

            callback.invoke(result);

        } catch (Exception e) {
            JSONObject error = new JSONObject();
            error.put("code", -1);
            error.put("msg", "清理缓存失败: " + e.getMessage());
            callback.invoke(error);
        }
    }

    // 获取应用图标文件
    @UniJSMethod(uiThread = true)
    public void getAppIconFile(JSONObject options, UniJSCallback callback) {
        try {
            // packageName is required, and size and format default to 128 and "png" when absent.
            // An unknown package throws NameNotFoundException, which is answered with code -3
            // below.
            if (options == null || !options.containsKey("packageName")) {
                JSONObject error = new JSONObject();
                error.put("code", -1);
                error.put("msg", "需要提供packageName参数");
                callback.invoke(error);
                return;
            }

            String packageName = options.getString("packageName");
            int size = options.containsKey("size") ? options.getInteger("size") : 128;
            String format = options.containsKey("format") ? options.getString("format") : "png";

            Context context = mUniSDKInstance.getContext();
            PackageManager pm = context.getPackageManager();

            // 获取应用信息
            ApplicationInfo appInfo = pm.getPackageInfo(packageName, 0).applicationInfo;

            // 生成并保存图标
            String iconPath = saveAppIconToFile(appInfo, pm, size, format, context);

            // An empty path covers both a rendering failure and a rejected canonical path in
            // saveAppIconToFile, and both reply with code -2.
            if (!iconPath.isEmpty()) {
                JSONObject result = new JSONObject();
                result.put("code", 0);
                result.put("msg", "success");
                result.put("packageName", packageName);
                result.put("iconPath", iconPath);
                result.put("iconUrl", "file://" + iconPath);
                result.put("size", size);
                result.put("format", format);

                // 添加文件大小信息
                File iconFile = new File(iconPath);
                // Size and modification time are read back from the written file. File.length
                // gives 0 if the file is gone.
                result.put("fileSize", iconFile.length());
                result.put("lastModified", iconFile.lastModified());

                callback.invoke(result);
            } else {
                JSONObject error = new JSONObject();
                error.put("code", -2);
                error.put("msg", "生成图标文件失败");
                callback.invoke(error);
            }

        } catch (PackageManager.NameNotFoundException e) {
            JSONObject error = new JSONObject();
            error.put("code", -3);
            error.put("msg", "应用未找到: " + e.getMessage());
            callback.invoke(error);
        } catch (Exception e) {
            JSONObject error = new JSONObject();
            error.put("code", -2);
            error.put("msg", "获取图标失败: " + e.getMessage());
            callback.invoke(error);
        }
    }

    // 处理Android 8.0+的自适应图标
    private Drawable handleAdaptiveIcon(AdaptiveIconDrawable adaptiveIcon) {
        // This repeats the caller's version check, and below O the input is returned unchanged.
        // The background comes first in the array so the foreground is drawn on top, and the
        // resulting layers carry no mask, so the full square is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Drawable foreground = adaptiveIcon.getForeground();
                Drawable background = adaptiveIcon.getBackground();

                // 创建一个包含前景和背景的LayerDrawable
                Drawable[] layers = new Drawable[]{background, foreground};
                LayerDrawable layerDrawable = new LayerDrawable(layers);

                return layerDrawable;
            } catch (Exception e) {
                e.printStackTrace();
                // 如果处理失败，返回原始的自适应图标
                return adaptiveIcon;
            }
        }
        return adaptiveIcon;
    }

    // 将Drawable转换为Bitmap
    private Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // A BitmapDrawable that holds a bitmap is scaled directly, without a canvas. A null bitmap
        // falls through to the drawing path below.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                // At the same size the drawable's own bitmap comes back; callers recycle the result.
                return scaled != bitmap ? scaled : bitmap.copy(bitmap.getConfig(), false);
            }
        }

        // 创建新的Bitmap
        Bitmap bitmap;
        // A drawable with an intrinsic size is drawn at that size and then scaled, so a 192x192
        // icon is drawn at 192 and scaled to 64x64. A sizeless one, whose intrinsic size is -1 as
        // with a ColorDrawable, is drawn straight at the target size.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        // 绘制到Canvas
        Canvas canvas = new Canvas(bitmap);
        // The bounds span the whole canvas so the drawable fills the bitmap it was given.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        // 缩放到目标尺寸
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // 专门获取用户应用的方法，图标以文件路径返回
    @UniJSMethod(uiThread = true)
    public void getUserApps(JSONObject options, UniJSCallback callback) {
        // 默认参数
        if (options == null) {
            // A null options object is replaced so the two puts below have something to write to.
            options = new JSONObject();
        }

        // 只获取用户应用
        options.put("includeSystemApps", false);
        // These puts overwrite whatever the caller passed, so includeSystemApps true is ignored
        // here. iconSize and iconFormat still reach getInstalledApps, and the caller's object is
        // changed in place.
        options.put("saveIconToFile", true); // 默认保存到文件

        // 调用通用方法
        getInstalledApps(options, callback);
    }

    // 专门获取系统应用的方法，图标以文件路径返回
    @UniJSMethod(uiThread = true)
    public void getSystemApps(JSONObject options, UniJSCallback callback) {
        try {
            // options is never read, no stale cache is pruned, and icons are always 64 px PNG
            // files. A package is selected when it carries FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP.
            Context context = mUniSDKInstance.getContext();
            initCacheDir(context);

            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                packages = pm.getInstalledPackages(PackageManager.MATCH_DISABLED_COMPONENTS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                packages = pm.getInstalledPackages(
                        PackageManager.MATCH_UNINSTALLED_PACKAGES |
                                PackageManager.MATCH_DISABLED_COMPONENTS
                );
            } else {
                packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            }

            JSONArray appList = new JSONArray();

            for (PackageInfo packageInfo : packages) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;

                // 只选择系统应用
                boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                boolean isUpdatedSystemApp = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;

                // Unlike getInstalledApps there is no package-name prefix rule, so only the flags
                // decide. A package named com.android.x without either flag is left out.
                if (isSystemApp || isUpdatedSystemApp) {
                    JSONObject appInfoJson = new JSONObject();
                    appInfoJson.put("packageName", packageInfo.packageName);
                    appInfoJson.put("appName", appInfo.loadLabel(pm).toString());
                    appInfoJson.put("versionName", packageInfo.versionName);
                    appInfoJson.put("versionCode", packageInfo.versionCode);
                    appInfoJson.put("isSystemApp", true);

                    // 保存图标文件
                    String iconPath = saveAppIconToFile(appInfo, pm, 64, "png", context);
                    appInfoJson.put("iconPath", iconPath);
                    appInfoJson.put("iconUrl", "file://" + iconPath);

                    appList.add(appInfoJson);
                }
            }

            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("msg", "success");
            result.put("data", appList);
            // Only the listed count is reported, with none of the per-kind counters that
            // getInstalledApps returns.
            result.put("count", appList.size());

            callback.invoke(result);

        } catch (Exception e) {
            JSONObject error = new JSONObject();
            // Any failure, including a null context, replies with code -2 and discards the apps
            // gathered so far.
            error.put("code", -2);
            error.put("msg", "获取系统应用失败: " + e.getMessage());
            callback.invoke(error);
        }
    }


}
