/*
 * Contract for supplying the Activity that hosts a plugin-run message.
 */
package com.android.thinkive.framework.message;

import android.app.Activity;

public interface IPluginContext {
	/**
	 * 获取插件化运行的Activity容器
	 * @param message
	 * @return
	 */
	Activity onPluginContext(AppMessage message);
}
