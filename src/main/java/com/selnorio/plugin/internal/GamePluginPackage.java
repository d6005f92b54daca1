/*
 * Pairs a loaded plug-in's package info with the class loader that reads classes from its apk, as
 * GamePluginManager.loadApk builds them.
 */
package com.selnorio.plugin.internal;

import android.content.pm.PackageInfo;

public class GamePluginPackage {
    public final PackageInfo packageInfo;
    public final ClassLoader classLoader;

    public GamePluginPackage(PackageInfo packageInfo, ClassLoader classLoader) {
        this.packageInfo = packageInfo;
        this.classLoader = classLoader;
    }
}
