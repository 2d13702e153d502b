/*
 * Builds a chain of value operators (fixed items and mapping functions) and runs it when a
 * consumer subscribes, optionally on a pooled worker thread, the UI thread, or both. Operators
 * added before observeOn_mainThread go to a subscribe list; those added after it go to an observe
 * list. subscribe chooses the thread arrangement from two flags and runs each list through
 * exeResult over one shared current value, then hands the result to the consumer. A Runnable given
 * to asynFlowable runs first instead, receives this instance, and resumes the chain by calling
 * asynSubmit. Errors go to the consumer on the UI thread and set a flag that stops later phases.
 */
package com.jalvirex.framework.support.flowable;

import android.annotation.SuppressLint;

import com.android.thinkive.framework.JalvirexInitializer;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class TKFlowable<R> {

    /**
     * Marker for queued operators; exeResult tells the two kinds apart with instanceof.
     */
    private interface BaseOperator {

    }

    /**
     * Operator that replaces the current value with a fixed item, discarding whatever earlier
     * steps produced.
     */
    private static class Just implements BaseOperator {

        private Object mItem;

        private Just(Object item) {
            this.mItem = item;
        }

        private Object just() {
            return mItem;
        }
    }

    private static class FlatMap implements BaseOperator {

        private TKFunction mFunction;

        private FlatMap(TKFunction function) {
            this.mFunction = function;
        }

        /**
         * Receives the current value, which is null for a first step with nothing before it.
         */
        public Object flatMap(Object item) {
            return mFunction.apply(item);
        }
    }

    /**
     * Holds flatMap steps added while the Runnable's window is open; asynSubmit puts them ahead of
     * the subscribe list.
     */
    private ArrayList<BaseOperator> mRunOperatorList = new ArrayList<>();

    /**
     * Operators run by exeSubResult, either on the calling thread or on a pool worker.
     */
    private ArrayList<BaseOperator> mOperatorSubList = new ArrayList<>();

    /**
     * Operators run by exeObResult; they run on the UI thread only when observeOn_mainThread was
     * called.
     */
    private ArrayList<BaseOperator> mOperatorObList = new ArrayList<>();

    /**
     * Static, so all flowables share one fixed pool of 10 threads.
     */
    private static final ThreadPoolExecutor mPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(10, new ThreadFactory() {
        private final AtomicInteger mThreadId = new AtomicInteger(1);

        private static final String THREAD_NAME_STEM = "tkFlowable_newThread_%d";

        @Override
        @SuppressLint("DefaultLocale")
        public Thread newThread(java.lang.Runnable r) {
            Thread t = new Thread(r);
            // For example, the first thread created is named "pool-tkFlowable_newThread_1", and
            // the counter rises by one for each new thread.
            t.setName("pool-"+String.format(THREAD_NAME_STEM, mThreadId.getAndIncrement()));
            return t;
        }
    });

    /**
     * Current value passed through both lists; because it is a field, the observe phase starts
     * from what the subscribe phase left.
     */
    private Object mDatas;

    /**
     * Set through onError; when it is non-null, subscribe reports it and runs no operators.
     */
    private Throwable mThrowable;

    private TKConsumer mConsumer;

    private Runnable mRunnable;

    private boolean hasSubscribeOn;

    private boolean hasObserveOn;

    /**
     * True from the moment subscribe starts the Runnable until asynSubmit finishes; while it is
     * set, flatMap routes new steps to mRunOperatorList.
     */
    private boolean isExeRunnable = false;

    /**
     * Set on any reported error; no method here clears it, so later phases and asynSubmit calls
     * stop.
     */
    private boolean isHasError = false;

    public TKFlowable() {
        mRunOperatorList.clear();
        mOperatorSubList.clear();
        mOperatorObList.clear();
        hasSubscribeOn = false;
        hasObserveOn = false;
        isExeRunnable = false;
    }

    private TKFlowable addRunnable(Runnable runnable) {
        mRunnable = runnable;
        isExeRunnable = false;
        return this;
    }

    /**
     * 异步Runnable执行回调
     * @param runnable
     * @return
     */
    public static TKFlowable asynFlowable(Runnable runnable) {
        return new TKFlowable().addRunnable(runnable);
    }

    /**
     * Starts a chain whose first step yields item.
     */
    public static <R> TKFlowable<R> just(Object item) {
        return new TKFlowable<>().just1(item);
    }

    public static <R> TKFlowable<R> create(Object item) {
        return just(item);
    }

    public static TKFlowable error(Throwable throwable) {
        // The throwable is queued as an ordinary Just item, not stored in mThrowable. It reaches
        // consumer.error only if a later step throws while it is the current value; otherwise
        // accept receives it.
        return just(throwable);
    }

    /**
     * The list it lands in depends on whether observeOn_mainThread has been called yet; the static
     * factories call this on a fresh instance, so there it always goes to the subscribe list.
     */
    private TKFlowable just1(Object item) {
        Just just = new Just(item);
        if (hasObserveOn) {
            mOperatorObList.add(just);
        } else {
            mOperatorSubList.add(just);
        }
        return TKFlowable.this;
    }

    /**
     * Meant to be called once the Runnable's work is done. It needs an earlier subscribe so that
     * mConsumer is set; if mConsumer is null, subscribe returns at once.
     */
    public void asynSubmit() {
        if (isHasError) {
            isExeRunnable = false;
            return;
        }
        if (isExeRunnable) {
            // Inserting at index 0 makes steps added during the Runnable run first; for example,
            // sub [A] and run [B] become [B, A].
            mOperatorSubList.addAll(0, mRunOperatorList);
        }
        subscribe(mConsumer);
        // Cleared only after subscribe, so that subscribe still sees true and skips re-running the
        // Runnable.
        isExeRunnable = false;
    }

    /**
     * Routing order is: the Runnable window first, then the observe list once observeOn is set,
     * and otherwise the subscribe list.
     */
    public TKFlowable flatMap(TKFunction function) {
        FlatMap flatMap = new FlatMap(function);
        if (isExeRunnable) {
            mRunOperatorList.add(flatMap);
        } else if (hasObserveOn) {
            mOperatorObList.add(flatMap);
        } else {
            mOperatorSubList.add(flatMap);
        }
        return TKFlowable.this;
    }

    /**
     * Only sets a flag, so unlike observeOn its position in the chain does not matter; the thread
     * switch happens in subscribe.
     */
    public TKFlowable subscribeOn_newThread() {
        hasSubscribeOn = true;
        return TKFlowable.this;
    }

    /**
     * Every just, flatMap or onNext after this call goes to the observe list, so call order
     * decides where the chain splits.
     */
    public TKFlowable observeOn_mainThread() {
        hasObserveOn = true;
        return TKFlowable.this;
    }

    public TKFlowable onError(Throwable throwable) {
        mThrowable = throwable;
        return TKFlowable.this;
    }

    /**
     * Replaces the current value with obj; because it goes through flatMap, it follows the same
     * routing, including the Runnable window.
     */
    public TKFlowable onNext(Object obj) {
        return flatMap(new TKFunction() {
            @Override
            public Object apply(Object o) {
                return obj;
            }
        });
    }

    /**
     * The checks run in this order: a stored error, then a pending Runnable, then one of four
     * thread arrangements.
     */
    public void subscribe(TKConsumer consumer) {
        mConsumer = consumer;
        if (consumer == null) {
            return;
        }

        if (mThrowable != null) {
            JalvirexInitializer.getInstance().runOnUiThread(new java.lang.Runnable() {
                @Override
                public void run() {
                    mConsumer.error(mThrowable);
                }
            });
            isHasError = true;
            return;
        }

        // On the first subscribe with a Runnable, it only runs the Runnable, synchronously on the
        // caller's thread; the operators wait for asynSubmit.
        if (!isExeRunnable && mRunnable != null) {
            isExeRunnable = true;
            mRunnable.run(this);
            return;
        }

        // With neither flag set, everything runs on the caller's thread and the observe list is
        // empty; a null result means no accept.
        if (!hasSubscribeOn && !hasObserveOn) {
            Object result = exeSubResult();
            if (isHasError || result == null) {
                return;
            }
            consumer.accept(result);
        } else if (!hasSubscribeOn) {
            // observeOn only: the subscribe list runs on the caller's thread, then the observe
            // list and accept are posted to the UI thread.
            exeSubResult();
            if (isHasError) {
                return;
            }
            JalvirexInitializer.getInstance().runOnUiThread(new java.lang.Runnable() {
                @Override
                public void run() {
                    Object obResult = exeObResult();
                    if (isHasError || obResult == null) {
                        return;
                    }
                    consumer.accept(obResult);
                }
            });
        } else if (!hasObserveOn) {
            // subscribeOn only: everything runs on a pool worker; the observe list is empty, so
            // exeObResult just returns mDatas.
            mPoolExecutor.execute(new java.lang.Runnable() {
                @Override
                public void run() {
                    exeSubResult();
                    if (isHasError) {
                        return;
                    }
                    Object obResult = exeObResult();
                    if (isHasError || obResult == null) {
                        return;
                    }
                    consumer.accept(obResult);
                }
            });
        } else {
            // With both flags set, the subscribe list runs on a pool worker and the observe list
            // runs on the UI thread; in this branch accept is called even when the result is null.
            mPoolExecutor.execute(new java.lang.Runnable() {
                @Override
                public void run() {
                    exeSubResult();
                    if (isHasError) {
                        return;
                    }
                    JalvirexInitializer.getInstance().runOnUiThread(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            Object obResult = exeObResult();
                            if (isHasError) {
                                return;
                            }
                            consumer.accept(obResult);
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs the list in order over mDatas and returns the last value. When a step yields a
     * TKFlowable, only that flowable's subscribe list runs inline, with this consumer; its flags
     * and Runnable are ignored.
     */
    private Object exeResult(ArrayList<BaseOperator> arrayList) {
        try {
            for (BaseOperator operator : arrayList) {
                if (operator instanceof Just) {
                    mDatas = ((Just) operator).just();
                } else if (operator instanceof FlatMap) {
                    mDatas = ((FlatMap) operator).flatMap(mDatas);
                }
                if (mDatas != null && mDatas instanceof TKFlowable) {
                    TKFlowable nested = (TKFlowable) mDatas;
                    nested.mConsumer = mConsumer;
                    mDatas = nested.exeSubResult();
                    // A nested error sets this flowable's flag and stops the loop, so the
                    // remaining steps are skipped.
                    if (nested.isHasError) {
                        isHasError = true;
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            // The error is reported only when a consumer is set; without one the flag stays false
            // and the partial mDatas is returned.
            if (mConsumer != null) {
                JalvirexInitializer.getInstance().runOnUiThread(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        // When the current value is itself a Throwable, for example one queued by
                        // error(), it is reported in place of the exception that was caught.
                        if (mDatas instanceof Throwable) {
                            mConsumer.error((Throwable) mDatas);
                        } else {
                            mConsumer.error(throwable);
                        }
                    }
                });
                isHasError = true;
            }
        }
        // Returned even after an error; callers check isHasError before using it.
        return mDatas;
    }

    private Object exeSubResult() {
        return exeResult(mOperatorSubList);
    }

    private Object exeObResult() {
        return exeResult(mOperatorObList);
    }
}
