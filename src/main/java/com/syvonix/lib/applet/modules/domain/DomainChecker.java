/*
 * Decides whether a URL may be used for a kind of traffic (business pages, download, request,
 * socket, upload) under the rules of an AppRuntimeDomain, and how an in-page navigation is
 * handled. Each public check method picks its category's domain list and passes it to checkDomain.
 * That method records the URL per category and then applies, in order, the temporary-package
 * bypass, the blank-URL rule, the shared blacklist, the whitelist wildcard, and a boundary-aware
 * match against the category list merged with the whitelist. The Companion turns a check result
 * into a bundled error-page URL.
 */
package com.syvonix.lib.applet.modules.domain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.rest.model.AppRuntimeDomain;
import com.syvonix.lib.applet.rest.model.Domain;
import com.syvonix.lib.applet.rest.model.ServiceDomain;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 域名校验类
 *  1.黑名单域名校验
 *  2.白名单与业务域名列表校验
 *  3.超链接跳转处理
 *
 * Domain name verification class
 */
public final class DomainChecker {

    /**
     * May be null; then every list is null, and any non-blank URL of a non-temporary package ends
     * as ILLEGAL_NOT_IN_DOMAIN_LIST.
     */
    private final AppRuntimeDomain appRuntimeDomain;
    private final boolean isTemp;
    /**
     * Holds the last URL checked per category key (business, download, request, socket or upload),
     * overwritten on every check, null URLs included; read through getCachedUrl.
     */
    private final Map<String, String> cachedUrls;

    public DomainChecker(@Nullable AppRuntimeDomain appRuntimeDomain, boolean isTemp) {
        this.appRuntimeDomain = appRuntimeDomain;
        this.isTemp = isTemp;
        this.cachedUrls = new LinkedHashMap<>();
    }

    @NotNull
    public final DomainCheckResult checkBusinessDomain(@Nullable String url) {
        // Only http and https URLs are checked; anything else, null included, is LEGAL at once and
        // is not recorded in cachedUrls.
        if (URLUtil.isNetworkUrl(url)) {
            final Domain business = appRuntimeDomain != null ? appRuntimeDomain.getBusiness() : null;
            return checkDomain("business", business != null
                    ? business.getDomains() : null, url);
        } else {
            return DomainCheckResult.LEGAL;
        }
    }

    @NotNull
    public final DomainCheckResult checkDownloadDomain(@Nullable String url) {
        final ServiceDomain service = appRuntimeDomain != null
                ? appRuntimeDomain.getService() : null;
        // Unlike the business check, the service checks pass every URL, null or non-network, on to
        // checkDomain.
        return checkDomain("download", service != null
                ? service.getDownload() : null, url);
    }

    @NotNull
    public final DomainCheckResult checkRequestDomain(@Nullable String url) {
        final ServiceDomain service = appRuntimeDomain != null
                ? appRuntimeDomain.getService() : null;
        return checkDomain("request", service != null
                ? service.getRequest() : null, url);
    }


    @NotNull
    public final DomainCheckResult checkSocketDomain(@Nullable String url) {
        final ServiceDomain service = appRuntimeDomain != null
                ? appRuntimeDomain.getService() : null;
        return checkDomain("socket", service != null
                ? service.getSocket() : null, url);
    }

    @NotNull
    public final DomainCheckResult checkUploadDomain(@Nullable String url) {
        final ServiceDomain service = appRuntimeDomain != null
                ? appRuntimeDomain.getService() : null;
        return checkDomain("upload", service != null
                ? service.getUpload() : null, url);
    }

    @Nullable
    public final String getCachedUrl(@NotNull String type) {
        // Returns null for a category that has not been checked yet.
        return cachedUrls.get(type);
    }

    private DomainCheckResult checkDomain(String type, List<String> typeDomains, String url) {
        FinAppTrace.d("DomainChecker", "checkDomain : " + type + " " + typeDomains + " " + url);

        // Recorded before any early return, so rejected and temporary-package URLs are cached too.
        cachedUrls.put(type, url);

        // 临时包不做域名校验
        if (isTemp) {
            return DomainCheckResult.LEGAL;
        }

        // 若域名网址为空或空白，则判为不合法。
        if (url == null || StringsKt.isBlank(url)) {
            return DomainCheckResult.ILLEGAL_NOT_IN_DOMAIN_LIST;
        }

        Domain blacklist = appRuntimeDomain != null ? appRuntimeDomain.getBlacklist() : null;
        List<String> blacklistDomains = blacklist != null ? blacklist.getDomains() : null;

        // 判断在黑名单中是否有匹配的域名。如果存在，那么会判为不合法。
        // 对于所有模式下，都需要判断是否存在非法域名黑名单。
        String blacklistMatch = null;
        if (blacklistDomains != null) {
            for (String domain : blacklistDomains) {
                if (!StringsKt.isBlank(domain) && StringsKt.startsWith(url, domain, false)) {
                    blacklistMatch = domain;
                    break;
                }
            }
        }
        if (blacklistMatch != null) {
            FinAppTrace.d("DomainChecker", "url in blacklist");
            return DomainCheckResult.ILLEGAL_IN_BLACKLIST;
        }

        // 判断白名单中是否有匹配的域名。
        final Domain whitelist = appRuntimeDomain != null ? appRuntimeDomain.getWhitelist() : null;
        final List<String> whitelistDomains = whitelist != null ? whitelist.getDomains() : null;
        // 1、白名单为.*, 则所有业务域名都通过
        // 2、白名单是除 1 之外的其它合法域名列表, 则进一步判断
        if (whitelistDomains != null && whitelistDomains.contains(".*")) {
            FinAppTrace.d("DomainChecker", "url is legal");
            return DomainCheckResult.LEGAL;
        }
        // 合并当前类型的域名列表与白名单域名列表
        List<String> allowedDomains = CollectionsKt.plus((java.util.Collection<String>) (typeDomains != null ? typeDomains : CollectionsKt.<String>emptyList()), (Iterable<String>) (whitelistDomains != null ? whitelistDomains : CollectionsKt.<String>emptyList()));
        // 当前业务域名不在域名列表中
        if (allowedDomains == null || allowedDomains.isEmpty()) {
            FinAppTrace.d("DomainChecker", "url not in domain list");
            return DomainCheckResult.ILLEGAL_NOT_IN_DOMAIN_LIST;
        }

        // 当前业务域名不在合并后的域名列表中
        boolean match = false;
        for (String allowDomain : allowedDomains) {
            // Blank entries are skipped, which also keeps matchesAllowedDomain from being called
            // with an empty domain, where it would read before index zero.
            if (!StringsKt.isBlank(allowDomain) && matchesAllowedDomain(url, allowDomain)) {
                match = true;
                break;
            }
        }
        if (!match) {
            FinAppTrace.d("DomainChecker", "url not in domain list");
            return DomainCheckResult.ILLEGAL_NOT_IN_DOMAIN_LIST;
        }

        FinAppTrace.d("DomainChecker", "url is legal");
        return DomainCheckResult.LEGAL;
    }

    /**
     * 网址以域名开头，且域名之后紧跟端口、路径、查询或片段（或网址结束）
     */
    private static boolean matchesAllowedDomain(String url, String domain) {
        if (!url.startsWith(domain)) {
            return false;
        }
        int i = domain.length();
        if (i == url.length()) {
            return true;
        }
        char last = domain.charAt(i - 1);
        if (last == '/' || last == '?' || last == '#') {
            return true;
        }
        if (url.charAt(i) == ':') {
            i++;
        }
        // This also holds when the domain itself ends in a colon, so the port digits after it are
        // skipped the same way.
        if (url.charAt(i - 1) == ':') {
            while (i < url.length() && Character.isDigit(url.charAt(i))) {
                i++;
            }
        }
        if (i == url.length()) {
            return true;
        }
        char next = url.charAt(i);
        return next == '/' || next == '?' || next == '#';
    }

    /**
     * 根据传入的网址做超链接的跳转
     *
     * Do the hyperlink jump according to the incoming URL
     */
    public final boolean overrideUrlLoading(@NotNull Context context, @NotNull String url) {
        // 1.电话
        if (StringsKt.startsWith(url, "tel:", false)) {
            try {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing a
                // call; a launch failure is logged and the link still counts as handled.
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
                FinAppTrace.e("DomainChecker", "start intent with url : " + url + " failed, " + e.getLocalizedMessage());
            }
            return true;
        }

        // 2.miniapp
        final String routerScheme = context.getString(R.string.fin_applet_router_url_scheme);

        // 3.以 scheme 开头
        if (StringsKt.startsWith(url, routerScheme, false)
                || StringsKt.startsWith(url, "alipay", false)
                || StringsKt.startsWith(url, "weixin", false)
        ) {
            try {
                // Links starting with the router scheme from resources or either of the two fixed
                // app prefixes are opened with ACTION_VIEW; failures are logged and still return
                // true.
                Intent intent = new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                FinAppTrace.e("DomainChecker", "start intent with url : " + url + " failed, " + e.getLocalizedMessage());
            }
            return true;
        }

        // Returns false only for URLs starting with http, which covers https, or exactly
        // about:blank; every other scheme returns true without being opened.
        if (StringsKt.startsWith(url, "http", false)
                || "about:blank".equals(url)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 根据域名校验结果生成对应的错误页面的跳转地址
     */
    public static final class Companion {

        private Companion() {
        }

        @NotNull
        public final String getIllegalDomainUrl(@NotNull DomainCheckResult checkResult) {
            // Maps ILLEGAL_NOT_IN_DOMAIN_LIST to type=0, ILLEGAL_IN_BLACKLIST to type=1, and
            // anything else, LEGAL included, to type=2.
            return checkResult.isNotInDomainList()
                    ? "file:///android_asset/web/illegal_domain.html?type=0"
                    : (checkResult.isBlacklisted()
                    ? "file:///android_asset/web/illegal_domain.html?type=1"
                    : "file:///android_asset/web/illegal_domain.html?type=2");
        }

    }

    /**
     * Static holder through which callers reach getIllegalDomainUrl.
     */
    public static final Companion Companion = new Companion();
}
