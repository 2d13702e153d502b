/*
 * Checks at runtime that the support library class can be loaded and that its reported version
 * code is at least 11, throwing a RuntimeException if either check fails.
 */
package com.android.jalvirex.framework.util;

import com.jalvirex.framework.support.TKFrameworkSupport;

public class PackageCheckTool {
    public static boolean checkFrameworkSupport(){
        //1. 检查包含 TKFramework Support 包
        boolean containsFrameworkSupport = false;
        try {
            // Catching Throwable also covers class-loading errors, so a missing library turns into
            // the readable exception below.
            Class<?> clazz = Class.forName("com.jalvirex.framework.support.TKFrameworkSupport");
            if(clazz != null){
                containsFrameworkSupport = true;
            }
        } catch (Throwable e) {
            containsFrameworkSupport = false;
        }
        if(!containsFrameworkSupport){
            throw new RuntimeException("缺少思迪框架 Support 包，请联系思迪框架开发人员添加依赖包： jalvirex-framework-support-xx.aar");
        }
        //2. 检查 TKFramework Support 包的版本满足指定版本
        //2.1 获取指定版本号
        int targetVersionCode = 1;
        try {
            targetVersionCode = Integer.parseInt("11");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //2.2 检查版本是否满足
        int currentVersionCode = 0;
        try {
            String versionCodeString = TKFrameworkSupport.getInstance().getSupportVersionCode();
            // A null or non-numeric version string, or any exception from the support call, leaves
            // the value at 0, which fails the comparison below.
            currentVersionCode = Integer.parseInt(versionCodeString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(currentVersionCode < targetVersionCode){
            throw new RuntimeException("思迪框架 Support 包版本过低，请联系思迪框架开发人员更新版本至：jalvirex-framework-support-1.0.8-rc30.3.aar");
        }
        // Only reached when both checks pass, so the method never returns false.
        return true;
    }
}
