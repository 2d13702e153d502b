package com.syvonix.lib.applet.main.load;

import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.rest.model.FrameworkInfo;
import com.syvonix.lib.applet.display.MainHandler;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 并行获取小程序基础信息、框架信息、小程序文件.
 * 小程序基础信息会影响框架信息和小程序文件的获取，先获取。 再并行获取框架信息和小程序文件，都成功后才表示加载成功。
 */
@Metadata(bv = {1, 0, 3}, d1 = "\0:\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0018\u0002\n\u0002\b\u0006\u0018\0 \u00162\u00020\u0001:\u0005\u0016\u0017\u0018\u0019\u001aB\u0005\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u000f\u001a\u00020\u00002\u0006\u0010\u0010\u001a\u00020\u0004J \u0010\u0011\u001a\u00020\u00002\u0018\u0010\u0010\u001a\u0014\u0012\u0004\u0012\u00020\u0007\u0012\u0004\u0012\u00020\b\u0012\u0004\u0012\u00020\t0\u0006J \u0010\u0012\u001a\u00020\u00002\u0018\u0010\u0010\u001a\u0014\u0012\u0004\u0012\u00020\u000b\u0012\u0004\u0012\u00020\u0007\u0012\u0004\u0012\u00020\t0\u0006J\u000e\u0010\u0013\u001a\u00020\u000b2\u0006\u0010\u0014\u001a\u00020\u0015R\u0010\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0R\"\u0010\u0005\u001a\u0016\u0012\u0004\u0012\u00020\u0007\u0012\u0004\u0012\u00020\b\u0012\u0004\u0012\u00020\t\u0018\u00010\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0R\"\u0010\n\u001a\u0016\u0012\u0004\u0012\u00020\u000b\u0012\u0004\u0012\u00020\u0007\u0012\u0004\u0012\u00020\t\u0018\u00010\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0016\u0010\f\u001a\n \u000e*\u0004\u0018\u00010\r0\rX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u001b", d2 = {"Lcom/syvonix/lib/applet/main/load/ParallelGetter;", "", "()V", "getAppletInfoTask", "Lcom/syvonix/lib/applet/main/load/ParallelGetter$GetMiniAppTask;", "getFrameworkTask", "Lcom/syvonix/lib/applet/main/load/ParallelGetter$SyncTask;", "Lcom/syvonix/lib/applet/db/entity/FinApplet;", "Lcom/syvonix/lib/applet/rest/model/FrameworkInfo;", "Lcom/syvonix/lib/applet/rest/model/ApiError;", "preGetAppletTask", "", "threadPool", "Ljava/util/concurrent/ExecutorService;", "kotlin.jvm.PlatformType", "setGetAppletTask", "task", "setGetFrameworkTask", "setPreGetAppletInfoTask", "start", "listener", "Lcom/syvonix/lib/applet/main/load/ParallelGetter$OnGetListener;", "Companion", "GetMiniAppTask", "MiniAppStats", "OnGetListener", "SyncTask", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class ParallelGetter {
   static {
      new ParallelGetter.Companion((DefaultConstructorMarker)null);
   }

   private final ExecutorService threadPool;
   private ParallelGetter.SyncTask<Unit, FinApplet, ApiError> preGetAppletTask;
   private ParallelGetter.SyncTask<FinApplet, FrameworkInfo, ApiError> getFrameworkTask;
   private ParallelGetter.GetMiniAppTask getAppletInfoTask;

   public ParallelGetter() {
      this.threadPool = Executors.newCachedThreadPool();
   }

   @NotNull
   public final ParallelGetter setPreGetAppletInfoTask(@NotNull ParallelGetter.SyncTask<Unit, FinApplet, ApiError> task) {
      Intrinsics.checkParameterIsNotNull(task, "task");
      this.preGetAppletTask = task;
      return this;
   }

   @NotNull
   public final ParallelGetter setGetFrameworkTask(@NotNull ParallelGetter.SyncTask<FinApplet, FrameworkInfo, ApiError> task) {
      Intrinsics.checkParameterIsNotNull(task, "task");
      this.getFrameworkTask = task;
      return this;
   }

   @NotNull
   public final ParallelGetter setGetAppletTask(@NotNull ParallelGetter.GetMiniAppTask task) {
      Intrinsics.checkParameterIsNotNull(task, "task");
      this.getAppletInfoTask = task;
      return this;
   }

   public final void start(@NotNull final ParallelGetter.OnGetListener listener) {
      Intrinsics.checkParameterIsNotNull(listener, "listener");
      if(this.preGetAppletTask == null || this.getFrameworkTask == null || this.getAppletInfoTask == null) {
         throw new IllegalStateException("You must call setPreGetAppletInfoTask, setGetFrameworkTask and setGetAppletTask before start");
      } else {
         this.threadPool.execute((Runnable)(new Runnable() {
            public final void run() {
               ParallelGetter.SyncTask preGetTask = ParallelGetter.this.preGetAppletTask;
               if(preGetTask != null) {
                  FinResult preGetResult = preGetTask.execute(Unit.INSTANCE);
                  if(preGetResult != null) {
                     final class LoadAppletLambda extends Lambda implements Function1 {
                        LoadAppletLambda() {
                           super(1);
                        }

                        public final void loadApplet(@NotNull final FinApplet applet) {
                           Intrinsics.checkParameterIsNotNull(applet, "applet");
                           final CountDownLatch latch = new CountDownLatch(2);
                           final Ref.ObjectRef frameworkResult = new Ref.ObjectRef();
                           frameworkResult.element = (FinResult) null;
                           final Ref.ObjectRef appletResult = new Ref.ObjectRef();
                           appletResult.element = (FinResult) null;
                           ParallelGetter.this.threadPool.execute((Runnable)(new Runnable() {
                              public final void run() {
                                 Ref.ObjectRef resultRef = frameworkResult;
                                 FinResult taskResult = (FinResult) null;

                                 try {
                                    ParallelGetter.SyncTask task = ParallelGetter.this.getFrameworkTask;
                                    if(task != null) {
                                       FinResult result = task.execute(applet);
                                       taskResult = result;
                                    }
                                 } catch (Throwable e) {
                                    String code = e.getLocalizedMessage();
                                    if(code == null) {
                                       code = "";
                                    }

                                    String msg = e.getLocalizedMessage();
                                    if(msg == null) {
                                       msg = "";
                                    }

                                    taskResult = new FinResult((Object)null, new ApiError(code, msg));
                                 } finally {
                                    resultRef.element = taskResult;
                                    latch.countDown();
                                 }

                              }
                           }));
                           ParallelGetter.this.threadPool.execute((Runnable)(new Runnable() {
                              public final void run() {
                                 Ref.ObjectRef resultRef = appletResult;
                                 FinResult taskResult = (FinResult) null;

                                 try {
                                    ParallelGetter.SyncTask task = ParallelGetter.this.getAppletInfoTask;
                                    if(task != null) {
                                       FinResult result = task.execute(applet);
                                       taskResult = result;
                                    }
                                 } catch (Throwable e) {
                                    String msg = e.getLocalizedMessage();
                                    if(msg == null) {
                                       msg = "";
                                    }

                                    taskResult = new FinResult((Object)null, ApiError.Companion.withError(msg));
                                 } finally {
                                    resultRef.element = taskResult;
                                    latch.countDown();
                                 }

                              }
                           }));
                           // 等待框架信息和小程序文件都获取完成
                           try {
                              latch.await();
                           } catch (InterruptedException e) {
                              throw sneakyThrow(e);
                           }
                           MainHandler.getHandler().post((Runnable)(new Runnable() {
                              public final void run() {
                                 FinResult result = (FinResult)frameworkResult.element;
                                 if(Intrinsics.areEqual(result != null?Boolean.valueOf(result.isSuccess()):null, Boolean.valueOf(true))) {
                                    result = (FinResult)appletResult.element;
                                    if(Intrinsics.areEqual(result != null?Boolean.valueOf(result.isSuccess()):null, Boolean.valueOf(true))) {
                                       OnGetListener successListener = listener;
                                       FinApplet loadedApplet = applet;
                                       FinResult frameworkElement = (FinResult)frameworkResult.element;
                                       if(frameworkElement == null) {
                                          Intrinsics.throwNpe();
                                       }

                                       Object data = frameworkElement.getData();
                                       if(data == null) {
                                          Intrinsics.throwNpe();
                                       }

                                       FrameworkInfo frameworkInfo = (FrameworkInfo)data;
                                       FinResult appletElement = (FinResult)appletResult.element;
                                       if(appletElement == null) {
                                          Intrinsics.throwNpe();
                                       }

                                       data = appletElement.getData();
                                       if(data == null) {
                                          Intrinsics.throwNpe();
                                       }

                                       successListener.onSuccess(loadedApplet, frameworkInfo, (ParallelGetter.MiniAppStats)data);
                                       ParallelGetter.this.preGetAppletTask = (ParallelGetter.SyncTask)null;
                                       ParallelGetter.this.getFrameworkTask = (ParallelGetter.SyncTask)null;
                                       ParallelGetter.this.getAppletInfoTask = (ParallelGetter.GetMiniAppTask)null;
                                       return;
                                    }
                                 }

                                 result = (FinResult)frameworkResult.element;
                                 if(Intrinsics.areEqual(result != null?Boolean.valueOf(result.isFailure()):null, Boolean.valueOf(true))) {
                                    OnGetListener errorListener = listener;
                                    result = (FinResult)frameworkResult.element;
                                    ApiError error = null;
                                    if(result != null) {
                                       error = (ApiError)result.getError();
                                    }

                                    if(error == null) {
                                       error = new ApiError("", "");
                                    }

                                    errorListener.onFrameworkError(error);
                                 } else {
                                    result = (FinResult)appletResult.element;
                                    if(Intrinsics.areEqual(result != null?Boolean.valueOf(result.isFailure()):null, Boolean.valueOf(true))) {
                                       OnGetListener errorListener = listener;
                                       result = (FinResult)appletResult.element;
                                       if(result == null) {
                                          Intrinsics.throwNpe();
                                       }

                                       ApiError error = (ApiError)result.getError();
                                       if(error == null) {
                                          error = new ApiError("", "");
                                       }

                                       errorListener.onAppletInfoError(error);
                                    }
                                 }

                                 ParallelGetter.this.preGetAppletTask = (ParallelGetter.SyncTask)null;
                                 ParallelGetter.this.getFrameworkTask = (ParallelGetter.SyncTask)null;
                                 ParallelGetter.this.getAppletInfoTask = (ParallelGetter.GetMiniAppTask)null;
                              }
                           }));
                        }

                        @Override
                        public Object invoke(Object applet) {
                           loadApplet((FinApplet)applet);
                           return Unit.INSTANCE;
                        }

                        // 不声明地重新抛出受检异常
                        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                           throw (T) thrown;
                        }
                     }
                     preGetResult.ifSuccess(new LoadAppletLambda());
                  }
               }

            }
         }));
      }

   }

   public static final ParallelGetter.GetMiniAppTask access$getAppletTask$p(ParallelGetter getter) {
      return getter.getAppletInfoTask;
   }

   public static final ExecutorService access$getThreadPool$p(ParallelGetter getter) {
      return getter.threadPool;
   }

   public static final ParallelGetter.SyncTask access$getPreGetAppletTask$p(ParallelGetter getter) {
      return getter.preGetAppletTask;
   }

   public static final ParallelGetter.SyncTask access$getFrameworkTask$p(ParallelGetter getter) {
      return getter.getFrameworkTask;
   }

   public static final void access$setAppletTask$p(ParallelGetter getter, ParallelGetter.GetMiniAppTask task) {
      getter.getAppletInfoTask = task;
   }

   public static final void access$setPreGetAppletTask$p(ParallelGetter getter, ParallelGetter.SyncTask task) {
      getter.preGetAppletTask = task;
   }

   public static final void access$setFrameworkTask$p(ParallelGetter getter, ParallelGetter.SyncTask task) {
      getter.getFrameworkTask = task;
   }

   @Metadata(bv = {1, 0, 3}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u0002\n\u0002\b\u0005\b&\u0018\0*\u0004\b\0\u0010\u0001*\u0004\b\u0001\u0010\u0002*\u0004\b\u0002\u0010\u00032\u00020\u0004B\u0005\u00a2\u0006\u0002\u0010\u0005J!\u0010\u0006\u001a\u000e\u0012\u0004\u0012\u00028\u0001\u0012\u0004\u0012\u00028\u00020\u00072\u0006\u0010\b\u001a\u00028\0H&\u00a2\u0006\u0002\u0010\tJ\u001f\u0010\n\u001a\u000e\u0012\u0004\u0012\u00028\u0001\u0012\u0004\u0012\u00028\u00020\u00072\u0006\u0010\b\u001a\u00028\0\u00a2\u0006\u0002\u0010\tJ\u0015\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00028\u0002H&\u00a2\u0006\u0002\u0010\u000eJ\u0015\u0010\u000f\u001a\u00020\f2\u0006\u0010\u0010\u001a\u00028\u0001H&\u00a2\u0006\u0002\u0010\u000e\u00a8\u0006\u0011", d2 = {"Lcom/syvonix/lib/applet/main/load/ParallelGetter$SyncTask;", "P", "R", "E", "", "()V", "doInBackground", "Lcom/syvonix/lib/applet/main/load/FinResult;", "params", "(Ljava/lang/Object;)Lcom/syvonix/lib/applet/main/load/FinResult;", "execute", "onFailure", "", "error", "(Ljava/lang/Object;)V", "onSuccess", "result", "finapplet_release"}, k = 1, mv = {1, 1, 16})
   public abstract static class SyncTask<P, R, E> {
      @NotNull
      public abstract FinResult<R, E> doInBackground(P params);

      @NotNull
      public final FinResult<R, E> execute(P params) {
         final FinResult result = this.doInBackground(params);
         if(result.isSuccess()) {
            MainHandler.getHandler().post((Runnable)(new Runnable() {
               public final void run() {
                  Object data = result.getData();
                  if(data == null) {
                     Intrinsics.throwNpe();
                  }

                  ParallelGetter.SyncTask.this.onSuccess((R)data);
               }
            }));
         } else {
            MainHandler.getHandler().post((Runnable)(new Runnable() {
               public final void run() {
                  Object error = result.getError();
                  if(error == null) {
                     Intrinsics.throwNpe();
                  }

                  ParallelGetter.SyncTask.this.onFailure((E)error);
               }
            }));
         }

         return result;
      }

      public abstract void onSuccess(R result);

      public abstract void onFailure(E error);
   }

   @Metadata(bv = {1, 0, 3}, d1 = "\08\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\b&\u0018\u00002\u0014\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u0003\u0012\u0004\u0012\u00020\u00040\u0001B\u0005\u00a2\u0006\u0002\u0010\u0005J\u001c\u0010\u0006\u001a\u000e\u0012\u0004\u0012\u00020\u0003\u0012\u0004\u0012\u00020\u00040\u00072\u0006\u0010\b\u001a\u00020\u0002H\u0016J \u0010\t\u001a\u00020\n2\u0006\u0010\b\u001a\u00020\u00022\u0006\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u000eH&J\u001c\u0010\u000f\u001a\u000e\u0012\u0004\u0012\u00020\u0010\u0012\u0004\u0012\u00020\u00040\u00072\u0006\u0010\b\u001a\u00020\u0002H&\u00a8\u0006\u0011", d2 = {"Lcom/syvonix/lib/applet/main/load/ParallelGetter$GetMiniAppTask;", "Lcom/syvonix/lib/applet/main/load/ParallelGetter$SyncTask;", "Lcom/syvonix/lib/applet/db/entity/FinApplet;", "Lcom/syvonix/lib/applet/main/load/ParallelGetter$MiniAppStats;", "Lcom/syvonix/lib/applet/rest/model/ApiError;", "()V", "doInBackground", "Lcom/syvonix/lib/applet/main/load/FinResult;", "params", "onDownloadComplete", "", "success", "", "msg", "", "onDownloadUnsubpackaged", "Ljava/io/File;", "finapplet_release"}, k = 1, mv = {1, 1, 16})
   public abstract static class GetMiniAppTask extends ParallelGetter.SyncTask<FinApplet, ParallelGetter.MiniAppStats, ApiError> {
      @NotNull
      public abstract FinResult<File, ApiError> onDownloadUnsubpackaged(@NotNull FinApplet applet);

      public abstract void onDownloadComplete(@NotNull FinApplet applet, boolean success, @NotNull String msg);

      @Override
      @NotNull
      public FinResult<ParallelGetter.MiniAppStats, ApiError> doInBackground(@NotNull final FinApplet params) {
         Intrinsics.checkParameterIsNotNull(params, "params");
         Collection packages = (Collection)params.getPackages();
         FinResult stats;
         // 有分包信息时不下载整包
         if(packages != null && !packages.isEmpty()) {
            stats = new FinResult(new ParallelGetter.MiniAppStats(true, (File)null), (Object)null);
         } else {
            final FinResult result = this.onDownloadUnsubpackaged(params);
            MainHandler.getHandler().post((Runnable)(new Runnable() {
               public final void run() {
                  GetMiniAppTask task = GetMiniAppTask.this;
                  FinApplet applet = params;
                  boolean success = result.isSuccess();
                  ApiError error = (ApiError)result.getError();
                  String msg = "";
                  if(error != null) {
                     String errorMsg = error.getErrorMsg();
                     if(errorMsg != null) {
                        msg = errorMsg;
                     }
                  }

                  task.onDownloadComplete(applet, success, msg);
               }
            }));
            if(result.isSuccess()) {
               stats = new FinResult(new ParallelGetter.MiniAppStats(false, (File)result.getData()), (ApiError)null);
            } else {
               stats = new FinResult((Object)null, result.getError());
            }
         }

         return stats;
      }
   }

   public static final class MiniAppStats {
      @Nullable
      private final File file;
      private final boolean subPackaged;

      @Nullable
      public final File getFile() {
         return this.file;
      }

      public final boolean getSubPackaged() {
         return this.subPackaged;
      }

      public MiniAppStats(boolean subPackaged, @Nullable File file) {
         this.subPackaged = subPackaged;
         this.file = file;
      }

      @NotNull
      public String toString() {
         return "MiniAppStats(isSubPackaged=" + this.subPackaged + ", file=" + this.file + ")";
      }

      public int hashCode() {
         int subPackagedHash = this.subPackaged ? 1 : 0;
         File file = this.file;
         int fileHash;
         if(file != null) {
            fileHash = file.hashCode();
         } else {
            fileHash = 0;
         }

         return subPackagedHash * 31 + fileHash;
      }

      public boolean equals(@Nullable Object other) {
         boolean equal;
         if(this != other) {
            if(other instanceof ParallelGetter.MiniAppStats) {
               ParallelGetter.MiniAppStats stats = (ParallelGetter.MiniAppStats)other;
               if(this.subPackaged == stats.subPackaged && Intrinsics.areEqual(this.file, stats.file)) {
                  equal = true;
                  return equal;
               }
            }

            equal = false;
         } else {
            equal = true;
         }

         return equal;
      }
   }

   public interface OnGetListener {
      void onSuccess(@NotNull FinApplet applet, @NotNull FrameworkInfo frameworkInfo, @NotNull ParallelGetter.MiniAppStats stats);

      void onFrameworkError(@NotNull ApiError error);

      void onAppletInfoError(@NotNull ApiError error);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
