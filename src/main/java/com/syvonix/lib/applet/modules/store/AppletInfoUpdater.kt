/*
 * Copies the fields of a fetched FinApplet into a FinAppInfo, then opens FinAppletTypeInfoActivity
 * with that info. The app id is held in a Ref.ObjectRef, so the value stored here is visible to
 * anything else holding the same ref.
 */
package com.syvonix.lib.applet.modules.store

import android.content.Context
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.core.ext.orDefault
import com.syvonix.lib.applet.db.entity.FinApplet
import kotlin.jvm.internal.Ref

class AppletInfoUpdater(private val appIdRef: Ref.ObjectRef<String>, private val info: FinAppInfo, private val codeId: String, private val context: Context) : Function1<FinApplet, Unit> {
    override fun invoke(finApplet: FinApplet) {
        // The ref is written first so that appId below takes the value chosen here.
        appIdRef.element = orDefault(finApplet.id, appIdRef.element)
        info.apply {
            appId = appIdRef.element
            // Inside apply, codeId names the FinAppInfo property, so the fallback must be
            // qualified to reach this class's own field.
            this.codeId = orDefault(finApplet.codeId, this@AppletInfoUpdater.codeId)
            userId = finApplet.developer
            developerStatus = finApplet.developerStatus
            appAvatar = finApplet.icon
            appDescription = finApplet.description
            appTitle = finApplet.name
            appThumbnail = finApplet.thumbnail
            appVersion = finApplet.version
            appVersionDescription = finApplet.versionDescription
            sequence = finApplet.sequence
            isGrayVersion = finApplet.inGrayRelease
            groupId = finApplet.groupId
            groupName = finApplet.groupName
            // this. targets FinAppInfo's own info property rather than the class field of the same
            // name.
            this.info = finApplet.info
            frameworkVersion = finApplet.frameworkVersion
            url = finApplet.url
            createdBy = finApplet.createdBy
            createdTime = finApplet.createdTime
            md5 = finApplet.fileMd5
            packages = finApplet.packages
            wechatLoginInfo = finApplet.wechatLoginInfo
        }
        FinAppletTypeInfoActivity.launch(
            context,
            info
        )
    }
}
