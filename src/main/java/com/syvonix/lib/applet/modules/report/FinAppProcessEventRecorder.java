package com.syvonix.lib.applet.modules.report;

import android.app.Activity;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppProcessClient;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.db.entity.ReportEvent;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.display.UrlUtils;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 进程模式，上报事件交由主进程统一处理
 */
public final class FinAppProcessEventRecorder implements IEventRecorder {
    static {
        new FinAppProcessEventRecorder.Companion(null);
    }

    @Override
    public void recordAppletStartEvent(@NotNull final String appletId, @NotNull final String appletVersion, final int appletSequence, final boolean isGrayVersion, @NotNull final String frameworkVersion, @NotNull final String organId, @NotNull final String apiUrl, final long launchDuration, @NotNull final String desc, final long timestamp, @NotNull final String startType, @NotNull final String path) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        Intrinsics.checkParameterIsNotNull(startType, "startType");
        Intrinsics.checkParameterIsNotNull(path, "path");
        final Activity act = FinAppProcessClient.INSTANCE.getAppletProcessActivity();
        final FinAppHomeActivity host = (FinAppHomeActivity)(act instanceof FinAppHomeActivity ? act : null);
        if (host != null) {
            final FinAppInfo mFinAppInfo = host.getMFinAppInfo();
            if (!Intrinsics.areEqual(mFinAppInfo.getAppType(), "release")) {
                return;
            }

            host.invokeAidlServerApi("recordAppletStartEvent", new Function1<IFinAppAidlServer, Void>()
           {
              @Nullable
              @Override
              public Void invoke(@NotNull IFinAppAidlServer receiver) {
                 Intrinsics.checkParameterIsNotNull(receiver, "$receiver");

                   try {
                     IFinAppAidlServer server = receiver;
                     String resolvedAppletId = UrlUtils.getOrDefaultWith(appletId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appId = mFinAppInfo.getAppId();
                          Intrinsics.checkExpressionValueIsNotNull(appId, "appInfo.appId");
                          return appId;
                       }
                    });
                     String resolvedAppletVersion = UrlUtils.getOrDefaultWith(appletVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appVersion = mFinAppInfo.getAppVersion();
                          Intrinsics.checkExpressionValueIsNotNull(appVersion, "appInfo.appVersion");
                          return appVersion;
                       }
                    });
                     int resolvedSequence = appletSequence < 0 ? mFinAppInfo.getSequence() : appletSequence;
                     boolean grayVersion = mFinAppInfo.isGrayVersion();
                     String resolvedFrameworkVersion = UrlUtils.getOrDefaultWith(frameworkVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String version = mFinAppInfo.getFrameworkVersion();
                          Intrinsics.checkExpressionValueIsNotNull(version, "appInfo.frameworkVersion");
                          return version;
                       }
                    });
                     String resolvedOrganId = UrlUtils.getOrDefaultWith(organId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String groupId = mFinAppInfo.getGroupId();
                          Intrinsics.checkExpressionValueIsNotNull(groupId, "appInfo.groupId");
                          return groupId;
                       }
                    });
                     String resolvedApiUrl = UrlUtils.getOrDefaultWith(apiUrl, new Function1<String, String>()
                    {
                       @NotNull
                       @Override
                       public final String invoke(@Nullable String it) {
                          FinStoreConfig storeConfig = mFinAppInfo.getFinStoreConfig();
                          String apiServer = storeConfig != null ? storeConfig.getApiServer() : null;
                          String result = apiServer;
                          if (apiServer == null) {
                             result = "";
                          }

                          return result;
                       }
                    });
                     server.recordAppletStartEvent(resolvedAppletId, resolvedAppletVersion, resolvedSequence, grayVersion, resolvedFrameworkVersion, resolvedOrganId, resolvedApiUrl, launchDuration, desc, timestamp, startType, path);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                 return (Void)null;
              }
           });
        }
    }

    @Override
    public void recordPageShowEvent(@NotNull final String appletId, @NotNull final String appletVersion, final int appletSequence, final boolean isGrayVersion, @NotNull final String frameworkVersion, @NotNull final String organId, @NotNull final String apiUrl, @NotNull final String pageId, @NotNull final String pagePath, final long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(pageId, "pageId");
        Intrinsics.checkParameterIsNotNull(pagePath, "pagePath");
        final Activity act = FinAppProcessClient.INSTANCE.getAppletProcessActivity();
        final FinAppHomeActivity host = (FinAppHomeActivity)(act instanceof FinAppHomeActivity ? act : null);
        if (host != null) {
            final FinAppInfo mFinAppInfo = host.getMFinAppInfo();
            if (!Intrinsics.areEqual(mFinAppInfo.getAppType(), "release")) {
                return;
            }

            host.invokeAidlServerApi("recordPageShowEvent", new Function1<IFinAppAidlServer, Void>()
           {
              @Nullable
              @Override
              public Void invoke(@NotNull IFinAppAidlServer receiver) {
                 Intrinsics.checkParameterIsNotNull(receiver, "$receiver");

                   try {
                     IFinAppAidlServer server = receiver;
                     String resolvedAppletId = UrlUtils.getOrDefaultWith(appletId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appId = mFinAppInfo.getAppId();
                          Intrinsics.checkExpressionValueIsNotNull(appId, "appInfo.appId");
                          return appId;
                       }
                    });
                     String resolvedAppletVersion = UrlUtils.getOrDefaultWith(appletVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appVersion = mFinAppInfo.getAppVersion();
                          Intrinsics.checkExpressionValueIsNotNull(appVersion, "appInfo.appVersion");
                          return appVersion;
                       }
                    });
                     int resolvedSequence = appletSequence < 0 ? mFinAppInfo.getSequence() : appletSequence;
                     boolean grayVersion = mFinAppInfo.isGrayVersion();
                     String resolvedFrameworkVersion = UrlUtils.getOrDefaultWith(frameworkVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String version = mFinAppInfo.getFrameworkVersion();
                          Intrinsics.checkExpressionValueIsNotNull(version, "appInfo.frameworkVersion");
                          return version;
                       }
                    });
                     String resolvedOrganId = UrlUtils.getOrDefaultWith(organId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String groupId = mFinAppInfo.getGroupId();
                          Intrinsics.checkExpressionValueIsNotNull(groupId, "appInfo.groupId");
                          return groupId;
                       }
                    });
                     String resolvedApiUrl = UrlUtils.getOrDefaultWith(apiUrl, new Function1<String, String>()
                    {
                       @NotNull
                       @Override
                       public final String invoke(@Nullable String it) {
                          FinStoreConfig storeConfig = mFinAppInfo.getFinStoreConfig();
                          String apiServer = storeConfig != null ? storeConfig.getApiServer() : null;
                          String result = apiServer;
                          if (apiServer == null) {
                             result = "";
                          }

                          return result;
                       }
                    });
                     server.recordPageShowEvent(resolvedAppletId, resolvedAppletVersion, resolvedSequence, grayVersion, resolvedFrameworkVersion, resolvedOrganId, resolvedApiUrl, pageId, pagePath, timestamp);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                 return (Void)null;
              }
           });
        }
    }

    @Override
    public void recordPageHideEvent(@NotNull final String appletId, @NotNull final String appletVersion, final int appletSequence, final boolean isGrayVersion, @NotNull final String frameworkVersion, @NotNull final String organId, @NotNull final String apiUrl, @NotNull final String pageId, @NotNull final String pagePath, final long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(pageId, "pageId");
        Intrinsics.checkParameterIsNotNull(pagePath, "pagePath");
        final Activity act = FinAppProcessClient.INSTANCE.getAppletProcessActivity();
        final FinAppHomeActivity host = (FinAppHomeActivity)(act instanceof FinAppHomeActivity ? act : null);
        if (host != null) {
            final FinAppInfo mFinAppInfo = host.getMFinAppInfo();
            if (!Intrinsics.areEqual(mFinAppInfo.getAppType(), "release")) {
                return;
            }

            host.invokeAidlServerApi("recordPageHideEvent", new Function1<IFinAppAidlServer, Void>()
           {
              @Nullable
              @Override
              public Void invoke(@NotNull IFinAppAidlServer receiver) {
                 Intrinsics.checkParameterIsNotNull(receiver, "$receiver");

                   try {
                     IFinAppAidlServer server = receiver;
                     String resolvedAppletId = UrlUtils.getOrDefaultWith(appletId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appId = mFinAppInfo.getAppId();
                          Intrinsics.checkExpressionValueIsNotNull(appId, "appInfo.appId");
                          return appId;
                       }
                    });
                     String resolvedAppletVersion = UrlUtils.getOrDefaultWith(appletVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appVersion = mFinAppInfo.getAppVersion();
                          Intrinsics.checkExpressionValueIsNotNull(appVersion, "appInfo.appVersion");
                          return appVersion;
                       }
                    });
                     int resolvedSequence = appletSequence < 0 ? mFinAppInfo.getSequence() : appletSequence;
                     boolean grayVersion = mFinAppInfo.isGrayVersion();
                     String resolvedFrameworkVersion = UrlUtils.getOrDefaultWith(frameworkVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String version = mFinAppInfo.getFrameworkVersion();
                          Intrinsics.checkExpressionValueIsNotNull(version, "appInfo.frameworkVersion");
                          return version;
                       }
                    });
                     String resolvedOrganId = UrlUtils.getOrDefaultWith(organId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String groupId = mFinAppInfo.getGroupId();
                          Intrinsics.checkExpressionValueIsNotNull(groupId, "appInfo.groupId");
                          return groupId;
                       }
                    });
                     String resolvedApiUrl = UrlUtils.getOrDefaultWith(apiUrl, new Function1<String, String>()
                    {
                       @NotNull
                       @Override
                       public final String invoke(@Nullable String it) {
                          FinStoreConfig storeConfig = mFinAppInfo.getFinStoreConfig();
                          String apiServer = storeConfig != null ? storeConfig.getApiServer() : null;
                          String result = apiServer;
                          if (apiServer == null) {
                             result = "";
                          }

                          return result;
                       }
                    });
                     server.recordPageHideEvent(resolvedAppletId, resolvedAppletVersion, resolvedSequence, grayVersion, resolvedFrameworkVersion, resolvedOrganId, resolvedApiUrl, pageId, pagePath, timestamp);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                 return (Void)null;
              }
           });
        }
    }

    @Override
    public void recordAppletStartFailEvent(@NotNull final String appletId, @NotNull final String appletVersion, final int appletSequence, final boolean isGrayVersion, @NotNull final String frameworkVersion, @NotNull final String organId, @NotNull final String apiUrl, @NotNull final String desc, final long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        final Activity act = FinAppProcessClient.INSTANCE.getAppletProcessActivity();
        final FinAppHomeActivity host = (FinAppHomeActivity)(act instanceof FinAppHomeActivity ? act : null);
        if (host != null) {
            final FinAppInfo mFinAppInfo = host.getMFinAppInfo();
            if (!Intrinsics.areEqual(mFinAppInfo.getAppType(), "release")) {
                return;
            }

            host.invokeAidlServerApi("recordAppletStartFailEvent", new Function1<IFinAppAidlServer, Void>()
           {
              @Nullable
              @Override
              public Void invoke(@NotNull IFinAppAidlServer receiver) {
                 Intrinsics.checkParameterIsNotNull(receiver, "$receiver");

                   try {
                     IFinAppAidlServer server = receiver;
                     String resolvedAppletId = UrlUtils.getOrDefaultWith(appletId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appId = mFinAppInfo.getAppId();
                          Intrinsics.checkExpressionValueIsNotNull(appId, "appInfo.appId");
                          return appId;
                       }
                    });
                     String resolvedAppletVersion = UrlUtils.getOrDefaultWith(appletVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appVersion = mFinAppInfo.getAppVersion();
                          Intrinsics.checkExpressionValueIsNotNull(appVersion, "appInfo.appVersion");
                          return appVersion;
                       }
                    });
                     int resolvedSequence = appletSequence < 0 ? mFinAppInfo.getSequence() : appletSequence;
                     boolean grayVersion = mFinAppInfo.isGrayVersion();
                     String resolvedFrameworkVersion = UrlUtils.getOrDefaultWith(frameworkVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String version = mFinAppInfo.getFrameworkVersion();
                          Intrinsics.checkExpressionValueIsNotNull(version, "appInfo.frameworkVersion");
                          return version;
                       }
                    });
                     String resolvedOrganId = UrlUtils.getOrDefaultWith(organId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String groupId = mFinAppInfo.getGroupId();
                          Intrinsics.checkExpressionValueIsNotNull(groupId, "appInfo.groupId");
                          return groupId;
                       }
                    });
                     String resolvedApiUrl = UrlUtils.getOrDefaultWith(apiUrl, new Function1<String, String>()
                    {
                       @NotNull
                       @Override
                       public final String invoke(@Nullable String it) {
                          FinStoreConfig storeConfig = mFinAppInfo.getFinStoreConfig();
                          String apiServer = storeConfig != null ? storeConfig.getApiServer() : null;
                          String result = apiServer;
                          if (apiServer == null) {
                             result = "";
                          }

                          return result;
                       }
                    });
                     server.recordAppletStartFailEvent(resolvedAppletId, resolvedAppletVersion, resolvedSequence, grayVersion, resolvedFrameworkVersion, resolvedOrganId, resolvedApiUrl, desc, timestamp);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                 return (Void)null;
              }
           });
        }
    }

    @Override
    public void recordSandboxCrashEvent(@NotNull final String appletId, @NotNull final String appletVersion, final int appletSequence, final boolean isGrayVersion, @NotNull final String frameworkVersion, @NotNull final String organId, @NotNull final String apiUrl, @NotNull final String desc, final long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        final Activity act = FinAppProcessClient.INSTANCE.getAppletProcessActivity();
        final FinAppHomeActivity host = (FinAppHomeActivity)(act instanceof FinAppHomeActivity ? act : null);
        if (host != null) {
            final FinAppInfo mFinAppInfo = host.getMFinAppInfo();
            if (!Intrinsics.areEqual(mFinAppInfo.getAppType(), "release")) {
                return;
            }

            host.invokeAidlServerApi("recordSandboxCrashEvent", new Function1<IFinAppAidlServer, Void>()
           {
              @Nullable
              @Override
              public Void invoke(@NotNull IFinAppAidlServer receiver) {
                 Intrinsics.checkParameterIsNotNull(receiver, "$receiver");

                   try {
                     IFinAppAidlServer server = receiver;
                     String resolvedAppletId = UrlUtils.getOrDefaultWith(appletId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appId = mFinAppInfo.getAppId();
                          Intrinsics.checkExpressionValueIsNotNull(appId, "appInfo.appId");
                          return appId;
                       }
                    });
                     String resolvedAppletVersion = UrlUtils.getOrDefaultWith(appletVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appVersion = mFinAppInfo.getAppVersion();
                          Intrinsics.checkExpressionValueIsNotNull(appVersion, "appInfo.appVersion");
                          return appVersion;
                       }
                    });
                     int resolvedSequence = appletSequence < 0 ? mFinAppInfo.getSequence() : appletSequence;
                     boolean grayVersion = mFinAppInfo.isGrayVersion();
                     String resolvedFrameworkVersion = UrlUtils.getOrDefaultWith(frameworkVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String version = mFinAppInfo.getFrameworkVersion();
                          Intrinsics.checkExpressionValueIsNotNull(version, "appInfo.frameworkVersion");
                          return version;
                       }
                    });
                     String resolvedOrganId = UrlUtils.getOrDefaultWith(organId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String groupId = mFinAppInfo.getGroupId();
                          Intrinsics.checkExpressionValueIsNotNull(groupId, "appInfo.groupId");
                          return groupId;
                       }
                    });
                     String resolvedApiUrl = UrlUtils.getOrDefaultWith(apiUrl, new Function1<String, String>()
                    {
                       @NotNull
                       @Override
                       public final String invoke(@Nullable String it) {
                          FinStoreConfig storeConfig = mFinAppInfo.getFinStoreConfig();
                          String apiServer = storeConfig != null ? storeConfig.getApiServer() : null;
                          String result = apiServer;
                          if (apiServer == null) {
                             result = "";
                          }

                          return result;
                       }
                    });
                     server.recordSandboxCrashEvent(resolvedAppletId, resolvedAppletVersion, resolvedSequence, grayVersion, resolvedFrameworkVersion, resolvedOrganId, resolvedApiUrl, desc, timestamp);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                 return (Void)null;
              }
           });
        }
    }

    @Override
    public void recordAppletCloseEvent(@NotNull final String appletId, @NotNull final String appletVersion, final int appletSequence, final boolean isGrayVersion, @NotNull final String frameworkVersion, @NotNull final String organId, @NotNull final String apiUrl, final long timestamp, final long openTime, final long closeTime, @NotNull final String path) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(path, "path");
        final Activity act = FinAppProcessClient.INSTANCE.getAppletProcessActivity();
        final FinAppHomeActivity host = (FinAppHomeActivity)(act instanceof FinAppHomeActivity ? act : null);
        if (host != null) {
            final FinAppInfo mFinAppInfo = host.getMFinAppInfo();
            if (!Intrinsics.areEqual(mFinAppInfo.getAppType(), "release")) {
                return;
            }

            host.invokeAidlServerApi("recordAppletCloseEvent", new Function1<IFinAppAidlServer, Void>()
           {
              @Nullable
              @Override
              public Void invoke(@NotNull IFinAppAidlServer receiver) {
                 Intrinsics.checkParameterIsNotNull(receiver, "$receiver");

                   try {
                     IFinAppAidlServer server = receiver;
                     String resolvedAppletId = UrlUtils.getOrDefaultWith(appletId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appId = mFinAppInfo.getAppId();
                          Intrinsics.checkExpressionValueIsNotNull(appId, "appInfo.appId");
                          return appId;
                       }
                    });
                     String resolvedAppletVersion = UrlUtils.getOrDefaultWith(appletVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appVersion = mFinAppInfo.getAppVersion();
                          Intrinsics.checkExpressionValueIsNotNull(appVersion, "appInfo.appVersion");
                          return appVersion;
                       }
                    });
                     int resolvedSequence = appletSequence < 0 ? mFinAppInfo.getSequence() : appletSequence;
                     boolean grayVersion = mFinAppInfo.isGrayVersion();
                     String resolvedFrameworkVersion = UrlUtils.getOrDefaultWith(frameworkVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String version = mFinAppInfo.getFrameworkVersion();
                          Intrinsics.checkExpressionValueIsNotNull(version, "appInfo.frameworkVersion");
                          return version;
                       }
                    });
                     String resolvedOrganId = UrlUtils.getOrDefaultWith(organId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String groupId = mFinAppInfo.getGroupId();
                          Intrinsics.checkExpressionValueIsNotNull(groupId, "appInfo.groupId");
                          return groupId;
                       }
                    });
                     String resolvedApiUrl = UrlUtils.getOrDefaultWith(apiUrl, new Function1<String, String>()
                    {
                       @NotNull
                       @Override
                       public final String invoke(@Nullable String it) {
                          FinStoreConfig storeConfig = mFinAppInfo.getFinStoreConfig();
                          String apiServer = storeConfig != null ? storeConfig.getApiServer() : null;
                          String result = apiServer;
                          if (apiServer == null) {
                             result = "";
                          }

                          return result;
                       }
                    });
                     server.recordAppletCloseEvent(resolvedAppletId, resolvedAppletVersion, resolvedSequence, grayVersion, resolvedFrameworkVersion, resolvedOrganId, resolvedApiUrl, timestamp, openTime, closeTime, path);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                 return (Void)null;
              }
           });
        }
    }

    @Override
    public void recordAccessExceptionEvent(@NotNull final String appletId, @NotNull final String appletVersion, final int appletSequence, final boolean isGrayVersion, @NotNull final String frameworkVersion, @NotNull final String organId, @NotNull final String apiUrl, @NotNull final String url, @NotNull final String desc, final long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        final Activity act = FinAppProcessClient.INSTANCE.getAppletProcessActivity();
        final FinAppHomeActivity host = (FinAppHomeActivity)(act instanceof FinAppHomeActivity ? act : null);
        if (host != null) {
            final FinAppInfo mFinAppInfo = host.getMFinAppInfo();
            if (!Intrinsics.areEqual(mFinAppInfo.getAppType(), "release")) {
                return;
            }

            host.invokeAidlServerApi("recordAccessExceptionEvent", new Function1<IFinAppAidlServer, Void>()
           {
              @Nullable
              @Override
              public Void invoke(@NotNull IFinAppAidlServer receiver) {
                 Intrinsics.checkParameterIsNotNull(receiver, "$receiver");

                   try {
                     IFinAppAidlServer server = receiver;
                     String resolvedAppletId = UrlUtils.getOrDefaultWith(appletId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appId = mFinAppInfo.getAppId();
                          Intrinsics.checkExpressionValueIsNotNull(appId, "appInfo.appId");
                          return appId;
                       }
                    });
                     String resolvedAppletVersion = UrlUtils.getOrDefaultWith(appletVersion, new Function1<String, String>()
                    {
                       @NotNull
                       @Override
                       public String invoke(@Nullable String it) {
                          String appVersion = mFinAppInfo.getAppVersion();
                          return appVersion != null ? appVersion : "";
                       }
                    });
                     int resolvedSequence = appletSequence < 0 ? mFinAppInfo.getSequence() : appletSequence;
                     boolean grayVersion = mFinAppInfo.isGrayVersion();
                     String resolvedFrameworkVersion = UrlUtils.getOrDefaultWith(frameworkVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String version = mFinAppInfo.getFrameworkVersion();
                          Intrinsics.checkExpressionValueIsNotNull(version, "appInfo.frameworkVersion");
                          return version;
                       }
                    });
                     String resolvedOrganId = UrlUtils.getOrDefaultWith(organId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String groupId = mFinAppInfo.getGroupId();
                          Intrinsics.checkExpressionValueIsNotNull(groupId, "appInfo.groupId");
                          return groupId;
                       }
                    });
                     String resolvedApiUrl = UrlUtils.getOrDefaultWith(apiUrl, new Function1<String, String>()
                    {
                       @NotNull
                       @Override
                       public final String invoke(@Nullable String it) {
                          FinStoreConfig storeConfig = mFinAppInfo.getFinStoreConfig();
                          String apiServer = storeConfig != null ? storeConfig.getApiServer() : null;
                          String result = apiServer;
                          if (apiServer == null) {
                             result = "";
                          }

                          return result;
                       }
                    });
                     server.recordAccessExceptionEvent(resolvedAppletId, resolvedAppletVersion, resolvedSequence, grayVersion, resolvedFrameworkVersion, resolvedOrganId, resolvedApiUrl, url, desc, timestamp);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                 return (Void)null;
              }
           });
        }
    }

    @Override
    public void recordApmMonitorEvent(@NotNull final String appletId, @NotNull final String appletVersion, final int appletSequence, final boolean isGrayVersion, @NotNull final String frameworkVersion, @NotNull final String organId, @NotNull final String apiUrl, @NotNull final String eventType, @NotNull final String eventName, final long timestamp, @NotNull final String payload) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(frameworkVersion, "frameworkVersion");
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        Intrinsics.checkParameterIsNotNull(payload, "payload");
        final Activity act = FinAppProcessClient.INSTANCE.getAppletProcessActivity();
        final FinAppHomeActivity host = (FinAppHomeActivity)(act instanceof FinAppHomeActivity ? act : null);
        if (host != null) {
            final FinAppInfo mFinAppInfo = host.getMFinAppInfo();
            if (!Intrinsics.areEqual(mFinAppInfo.getAppType(), "release")) {
                return;
            }

            host.invokeAidlServerApi("recordApmMonitorEvent", new Function1<IFinAppAidlServer, Void>()
           {
              @Nullable
              @Override
              public Void invoke(@NotNull IFinAppAidlServer receiver) {
                 Intrinsics.checkParameterIsNotNull(receiver, "$receiver");

                   try {
                     IFinAppAidlServer server = receiver;
                     String resolvedAppletId = UrlUtils.getOrDefaultWith(appletId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appId = mFinAppInfo.getAppId();
                          Intrinsics.checkExpressionValueIsNotNull(appId, "appInfo.appId");
                          return appId;
                       }
                    });
                     String resolvedAppletVersion = UrlUtils.getOrDefaultWith(appletVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String appVersion = mFinAppInfo.getAppVersion();
                          Intrinsics.checkExpressionValueIsNotNull(appVersion, "appInfo.appVersion");
                          return appVersion;
                       }
                    });
                     int resolvedSequence = appletSequence < 0 ? mFinAppInfo.getSequence() : appletSequence;
                     boolean grayVersion = mFinAppInfo.isGrayVersion();
                     String resolvedFrameworkVersion = UrlUtils.getOrDefaultWith(frameworkVersion, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String version = mFinAppInfo.getFrameworkVersion();
                          Intrinsics.checkExpressionValueIsNotNull(version, "appInfo.frameworkVersion");
                          return version;
                       }
                    });
                     String resolvedOrganId = UrlUtils.getOrDefaultWith(organId, new Function1<String, String>()
                    {
                       @Override
                       public String invoke(@Nullable String it) {
                          String groupId = mFinAppInfo.getGroupId();
                          Intrinsics.checkExpressionValueIsNotNull(groupId, "appInfo.groupId");
                          return groupId;
                       }
                    });
                     String resolvedApiUrl = UrlUtils.getOrDefaultWith(apiUrl, new Function1<String, String>()
                    {
                       @NotNull
                       @Override
                       public final String invoke(@Nullable String it) {
                          FinStoreConfig storeConfig = mFinAppInfo.getFinStoreConfig();
                          String apiServer = storeConfig != null ? storeConfig.getApiServer() : null;
                          String result = apiServer;
                          if (apiServer == null) {
                             result = "";
                          }

                          return result;
                       }
                    });
                     server.recordApmMonitorEvent(resolvedAppletId, resolvedAppletVersion, resolvedSequence, grayVersion, resolvedFrameworkVersion, resolvedOrganId, resolvedApiUrl, eventType, eventName, timestamp, payload);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                 return (Void)null;
              }
           });
        }
    }

    @Nullable
    @Override
    public List<ReportEvent> loadStoreEvents(@NotNull String apiServer, int limit) {
        Intrinsics.checkParameterIsNotNull(apiServer, "apiServer");
        return null;
    }

    @Override
    public <T extends IEventRecorder.ICallback> void addCallback(@NotNull T callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
    }

    @Override
    public void delete(@NotNull String apiServer, @NotNull List<? extends ReportEvent> events) {
        Intrinsics.checkParameterIsNotNull(apiServer, "apiServer");
        Intrinsics.checkParameterIsNotNull(events, "events");
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
