/*
 * Process-wide registry of plug-in apks, each loaded through its own class loader. getInstance
 * builds the one instance on its first call and keeps only the application context, so a passed
 * Activity is not held; later calls ignore their argument. loadApk reads the archive's package
 * info, builds a DexClassLoader whose parent is the app's loader, and files the result under the
 * package name that getPackage looks up.
 */
package com.selnorio.plugin.internal;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

public class GamePluginManager {

    private static GamePluginManager instance;

    private final Context context;
    private final Map<String, GamePluginPackage> packages = new HashMap<String, GamePluginPackage>();

    private GamePluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GamePluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new GamePluginManager(context);
        }
        return instance;
    }

    /**
     * 加载插件apk，按包名保存
     * @return 插件包，文件不是apk时返回null
     */
    public GamePluginPackage loadApk(String apkPath) {
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (packageInfo == null) {
            return null;
        }
        // Optimised dex output goes to the app's private "dex" directory.
        String dexPath = context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
        ClassLoader classLoader = new DexClassLoader(apkPath, dexPath, null, context.getClassLoader());
        GamePluginPackage pkg = new GamePluginPackage(packageInfo, classLoader);
        // Loading an apk with the same package name again replaces the earlier entry.
        packages.put(packageInfo.packageName, pkg);
        return pkg;
    }

    public GamePluginPackage getPackage(String packageName) {
        return packages.get(packageName);
    }
}
