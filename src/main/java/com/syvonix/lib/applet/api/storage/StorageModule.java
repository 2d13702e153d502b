package com.syvonix.lib.applet.api.storage;

import android.content.Context;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.SyncApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONObject;

@Metadata(bv = {1, 0, 3}, d1 = "\0D\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0011\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\n\u0018\0 \"2\u00020\u0001:\u0001\"B\u0015\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\u0013\u0010\r\u001a\b\u0012\u0004\u0012\u00020\u000f0\u000eH\u0016\u00a2\u0006\u0002\u0010\u0010J\u0018\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u000f2\u0006\u0010\u0014\u001a\u00020\u0015H\u0002J\u0012\u0010\u0016\u001a\u0004\u0018\u00010\u000f2\u0006\u0010\u0013\u001a\u00020\u000fH\u0002J \u0010\u0017\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u000f2\u0006\u0010\u0018\u001a\u00020\u00192\u0006\u0010\u0014\u001a\u00020\u0015H\u0002J\u0018\u0010\u001a\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u000f2\u0006\u0010\u0014\u001a\u00020\u0015H\u0002J\u0010\u0010\u001b\u001a\u00020\u000f2\u0006\u0010\u0013\u001a\u00020\u000fH\u0002J\u001a\u0010\u001c\u001a\u0004\u0018\u00010\u000f2\u0006\u0010\u0013\u001a\u00020\u000f2\u0006\u0010\u0018\u001a\u00020\u0019H\u0002J\u001b\u0010\u001d\u001a\u0004\u0018\u00010\u000f2\u0006\u0010\u0013\u001a\u00020\u000f2\u0006\u0010\u0018\u001a\u00020\u0019H\u0096\u0002J!\u0010\u001d\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u000f2\u0006\u0010\u0018\u001a\u00020\u00192\u0006\u0010\u0014\u001a\u00020\u0015H\u0096\u0002J \u0010\u001e\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u000f2\u0006\u0010\u0018\u001a\u00020\u00192\u0006\u0010\u0014\u001a\u00020\u0015H\u0002J\u001a\u0010\u001f\u001a\u0004\u0018\u00010\u000f2\u0006\u0010\u0013\u001a\u00020\u000f2\u0006\u0010\u0018\u001a\u00020\u0019H\u0002J \u0010 \u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u000f2\u0006\u0010\u0018\u001a\u00020\u00192\u0006\u0010\u0014\u001a\u00020\u0015H\u0002J\u001a\u0010!\u001a\u0004\u0018\u00010\u000f2\u0006\u0010\u0013\u001a\u00020\u000f2\u0006\u0010\u0018\u001a\u00020\u0019H\u0002R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\u001b\u0010\u0007\u001a\u00020\b8BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u000b\u0010\f\u001a\u0004\b\t\u0010\n\u00a8\u0006#", d2 = {"Lcom/syvonix/lib/applet/api/storage/StorageModule;", "Lcom/syvonix/lib/applet/api/SyncApi;", "context", "Landroid/content/Context;", "apiListener", "Lcom/syvonix/lib/applet/api/ApiListener;", "(Landroid/content/Context;Lcom/syvonix/lib/applet/api/ApiListener;)V", "storageModuleHandler", "Lcom/syvonix/lib/applet/api/storage/StorageModuleHandler;", "getStorageModuleHandler", "()Lcom/syvonix/lib/applet/api/storage/StorageModuleHandler;", "storageModuleHandler$delegate", "Lkotlin/Lazy;", "apis", "", "", "()[Ljava/lang/String;", "clearStorage", "", "event", "callback", "Lcom/syvonix/lib/applet/interfaces/ICallback;", "clearStorageSync", "getStorage", "param", "Lorg/json/JSONObject;", "getStorageInfo", "getStorageInfoSync", "getStorageSync", "invoke", "removeStorage", "removeStorageSync", "setStorage", "setStorageSync", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class StorageModule
  extends SyncApi
{
  // Property reference for the lazily delegated storageModuleHandler
  static final KProperty[] propertyRefs = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StorageModule.class), "storageModuleHandler", "getStorageModuleHandler()Lcom/syvonix/lib/applet/api/storage/StorageModuleHandler;"))};
  private final ApiListener apiListener;
  private final Lazy storageModuleHandler$delegate;
  
  static
  {
    new Companion(null);
  }
  
  public StorageModule(@NotNull final Context context, @NotNull ApiListener apiListener)
  {
    super(context);
    this.apiListener = apiListener;
    // Creates the handler on first access
    final class HandlerInitializer
      extends Lambda<StorageModuleHandler>
      implements Function0<StorageModuleHandler>
    {
      HandlerInitializer()
      {
        super(0);
      }
      
      @Override
      @NotNull
      public final StorageModuleHandler invoke()
      {
        return new StorageModuleHandler(context, StorageModule.this, StorageModule.this.apiListener);
      }
    }
    this.storageModuleHandler$delegate = LazyKt.lazy(new HandlerInitializer());
  }
  
  private final void clearStorage(String event, ICallback callback)
  {
    getStorageModuleHandler().clearStorage(event, callback);
  }
  
  private final String clearStorageSync(String event)
  {
    return getStorageModuleHandler().clearStorageSync(event);
  }
  
  private final void getStorage(String event, JSONObject param, ICallback callback)
  {
    getStorageModuleHandler().getStorage(event, param, callback);
  }
  
  private final void getStorageInfo(String event, ICallback callback)
  {
    getStorageModuleHandler().getStorageInfo(event, callback);
  }
  
  private final String getStorageInfoSync(String event)
  {
    return getStorageModuleHandler().getStorageInfoSync(event);
  }
  
  private final String getStorageSync(String event, JSONObject param)
  {
    return getStorageModuleHandler().getStorageSync(event, param);
  }
  
  private final StorageModuleHandler getStorageModuleHandler()
  {
    Lazy delegate = this.storageModuleHandler$delegate;
    KProperty property = propertyRefs[0];
    return (StorageModuleHandler)delegate.getValue();
  }
  
  private final void removeStorage(String event, JSONObject param, ICallback callback)
  {
    getStorageModuleHandler().removeStorage(event, param, callback);
  }
  
  private final String removeStorageSync(String event, JSONObject param)
  {
    return getStorageModuleHandler().removeStorageSync(event, param);
  }
  
  private final void setStorage(String event, JSONObject param, ICallback callback)
  {
    getStorageModuleHandler().setStorage(event, param, callback);
  }
  
  private final String setStorageSync(String event, JSONObject param)
  {
    return getStorageModuleHandler().setStorageSync(event, param);
  }
  
  @Override
  @NotNull
  public String[] apis()
  {
    return new String[]{"setStorage","setStorageSync","getStorage","getStorageSync","getStorageInfo","getStorageInfoSync","removeStorage","removeStorageSync","clearStorage","clearStorageSync"};
  }
  
  @Override
  @Nullable
  public String invoke(@NotNull String event, @NotNull JSONObject param)
  {
    switch (event)
    {
    case "getStorageInfoSync":
      return getStorageInfoSync(event);
    case "getStorageSync":
      return getStorageSync(event, param);
    case "setStorageSync":
      return setStorageSync(event, param);
    case "clearStorageSync":
      return clearStorageSync(event);
    case "removeStorageSync":
      return removeStorageSync(event, param);
    default:
      break;
    }
    return null;
  }
  
  @Override
  public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback)
  {
    switch (event)
    {
    case "clearStorage":
      clearStorage(event, callback);
      break;
    case "getStorageInfo":
      getStorageInfo(event, callback);
      break;
    case "getStorage":
      getStorage(event, param, callback);
      break;
    case "removeStorage":
      removeStorage(event, param, callback);
      break;
    case "setStorage":
      setStorage(event, param, callback);
      break;
    default:
      break;
    }
  }
  
  public static final class Companion
  {
    private Companion() {}
    
    public Companion(DefaultConstructorMarker marker)
    {
      this();
    }
  }
}
