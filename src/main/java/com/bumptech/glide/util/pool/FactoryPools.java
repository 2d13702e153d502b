package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a simple mechanism for re-using arbitrary objects via a {@link Pools.Pool}.
 */
public final class FactoryPools {
  private static final String TAG = "FactoryPools";
  private static final int DEFAULT_POOL_SIZE = 20;

  /**
   * A single stateless no-op resetter is shared by every pool that needs no reset. The raw type
   * lets it be cast to any element type.
   */
  @SuppressWarnings("rawtypes")
  private static final Resetter EMPTY_RESETTER = new Resetter() {
    @Override
    public void reset(@NonNull Object object) {
      // Do nothing.
    }
  };

  private FactoryPools() {}

  /**
   * Returns a {@link androidx.core.util.Pools.Pool} configured with the given max size and factory.
   *
   * <p>The {@link StateVerifier} of each object is marked as recycled when the object is put back
   * in the pool and as not recycled when it is taken out.
   *
   * @param size The maximum size of the Pool.
   * @param factory The factory to allocate and initialize new instances of the given class.
   * @param <T> The type of the object to pool.
   * @return A new {@link androidx.core.util.Pools.Pool}.
   */
  @NonNull
  public static <T extends Poolable> Pools.Pool<T> simple(int size, @NonNull Factory<T> factory) {
    // SimplePool is not thread-safe, so this pool must stay on one thread. threadSafe uses a
    // synchronized pool instead.
    return build(new androidx.core.util.Pools.SimplePool<T>(size), factory);
  }

  /**
   * Returns a new synchronized {@link androidx.core.util.Pools.Pool}.
   *
   * <p>The {@link StateVerifier} of each object is marked as recycled when the object is put back
   * in the pool and as not recycled when it is taken out.
   *
   * @param size The maximum size of the Pool.
   * @param factory The factory to allocate and initialize new instances of the given class.
   * @param <T> The type of the object to pool.
   * @return A new {@link Pools.Pool}.
   */
  @NonNull
  public static <T extends Poolable> Pools.Pool<T> threadSafe(int size, @NonNull Factory<T> factory) {
    return build(new androidx.core.util.Pools.SynchronizedPool<T>(size), factory);
  }

  /**
   * Returns a new {@link Pools.Pool} with the given max size that can hold {@link List}s. The lists
   * will be cleared before being added to the pool.
   *
   * @param <T> The type of the list.
   */
  @NonNull
  public static <T> Pools.Pool<List<T>> threadSafeList(int size) {
    // Always synchronized. Lists are cleared on release, so a reused list never carries entries
    // from its previous user. New lists start empty.
    return build(
        new androidx.core.util.Pools.SynchronizedPool<List<T>>(size),
        new Factory<List<T>>() {
          @SuppressWarnings("unchecked")
          @NonNull
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(@NonNull List<T> object) {
            object.clear();
          }
        });
  }

  /**
   * Returns a new {@link Pools.Pool} that can hold {@link List}s, with a default max size of 20. The
   * lists will be cleared before being added to the pool.
   *
   * @param <T> The type of the list.
   */
  @NonNull
  public static <T> Pools.Pool<List<T>> threadSafeList() {
    // Default capacity is DEFAULT_POOL_SIZE, which is 20 lists.
    return threadSafeList(DEFAULT_POOL_SIZE);
  }

  @NonNull
  private static <T extends Poolable> Pools.Pool<T> build(
      @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
    // Pools of Poolable objects need no reset beyond the recycled flag, so they get the no-op
    // resetter.
    return build(pool, factory, FactoryPools.<T>emptyResetter());
  }

  @NonNull
  private static <T> Pools.Pool<T> build(
      @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory,
      @NonNull Resetter<T> resetter) {
    return new FactoryPools.FactoryPool<>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  private static <T> Resetter<T> emptyResetter() {
    return (Resetter<T>) EMPTY_RESETTER;
  }

  /**
   * A factory used to allocate and initialize new instances of a class.
   *
   * @param <T> The type of object that instances will be a subclass of.
   */
  public interface Factory<T> {
    T create();
  }

  /**
   * A callback used to reset an object when it is entering the pool so that the instance can be
   * reused.
   *
   * @param <T> The type of object that instances will be a subclass of.
   */
  public interface Resetter<T> {
    void reset(@NonNull T object);
  }

  /** An object whose {@link StateVerifier} records whether it is currently in the pool. */
  public interface Poolable {
    /** Returns the {@link StateVerifier} for this object. */
    @NonNull
    StateVerifier getVerifier();
  }

  /**
   * A pool backed by the given pool that creates new objects with a factory when the backing pool
   * is empty and resets objects before they are released.
   * @param <T> The pooled object type.
   */
  private static final class FactoryPool<T> implements Pools.Pool<T> {
    private final Pools.Pool<T> pool;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

    FactoryPool(
        @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory,
        @NonNull Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      // An empty backing pool falls through to the factory, so acquire returns null only if create
      // does.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable(FactoryPools.TAG, Log.VERBOSE)) {
          Log.v(FactoryPools.TAG, "Created new " + result.getClass());
        }
      }
      // The flag is cleared on every acquire, including for freshly created objects, so every
      // object handed out is marked not recycled.
      if (result instanceof Poolable) {
        ((Poolable) result).getVerifier().setRecycled(false /*isRecycled*/);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // The flag is set and the resetter runs before the backing pool decides. If that pool is
      // full, release returns false and the instance is dropped.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getVerifier().setRecycled(true /*isRecycled*/);
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }
}
