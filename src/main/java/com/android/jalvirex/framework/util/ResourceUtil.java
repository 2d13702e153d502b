/*
 * Looks up resource IDs and strings by name in the app's own package. It also supplies Resources
 * whose font scale is fixed at 1, so text does not follow the system font-size setting.
 */
package com.android.jalvirex.framework.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Description: 资源文件Util类
 */
public class ResourceUtil {
	
	/**
     * @param context        上下文
     * @param defType        如：string,drawable,layout等
     * @param resourcesName  资源名称
     * @return 获取指定的资源ID
     */
    public static int getResourceID(Context context, String defType, String resourcesName){
        int resourceID = 0 ;
        // getIdentifier returns 0 when nothing matches; callers treat 0 as missing, as getString
        // does.
        resourceID = context.getResources().getIdentifier(resourcesName, defType, context.getPackageName());
        return resourceID ;
    }

    /**
     * @param context        上下文
     * @param resourcesName  字符串资源名称
     * @return 指定名称的字符串，没有该资源时为空串
     */
    public static String getString(Context context, String resourcesName) {
        int id = getResourceID(context, "string", resourcesName);
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * @param context               上下文
     * @param xmlResourcesName      xml文件名
     * @return 获取Xml文件的id资源id
     */
    public static int getResourceXmlId(Context context, String xmlResourcesName){
        return ResourceUtil.getResourceID(context, "xml", xmlResourcesName);
    }

    /**
     * @param context           上下文
     * @param colorResourcesName 颜色资源名称
     * @return 获取指定的颜色ID
     */
    public static int getResourceColorId(Context context, String colorResourcesName){
        return ResourceUtil.getResourceID(context, "color", colorResourcesName);
    }

    //字体大小
    public static Resources getTkResources(Context context, Resources resource) {
        Resources res = null;
        // This configuration object is edited in place below.
        Configuration config = resource.getConfiguration();
        DisplayMetrics dm = resource.getDisplayMetrics();
        // 设置字体为正常大小,不随系统字体大小改变而改变
        if(config.fontScale != 1) {
            config.fontScale = 1;//设置正常字体大小的倍数
        } else {
            // When the scale is already 1, the passed Resources is returned unchanged.
            return resource;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17, a Context built from the edited configuration supplies the Resources
            // that are returned.
            Context c = context.createConfigurationContext(config);
            res = c.getResources();
            // Example: density 3.0 gives scaledDensity 3.0 × 1 = 3.0, so sp sizes equal dp sizes
            // in the original display metrics.
            dm.scaledDensity = dm.density * config.fontScale;
        } else {
            // On older versions, the passed Resources itself is updated and returned.
            resource.updateConfiguration(config, dm);
            res = resource;
        }
        return res;
    }
}
