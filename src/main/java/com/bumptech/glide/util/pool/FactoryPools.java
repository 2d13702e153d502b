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
  private static final String a = "FactoryPools";
  private static final int b = 20;

  /**
   * A single stateless no-op resetter is shared by every pool that needs no reset. The raw type
   * lets it be cast to any element type.
   */
  @SuppressWarnings("rawtypes")
  private static final g_2 c = new g_2() {
    @Override
    public void a(@NonNull Object object) {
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
  public static <T extends f_2> Pools.Pool<T> a(int size, @NonNull d_2<T> factory) {
    // SimplePool is not thread-safe, so this pool must stay on one thread. b uses a synchronized
    // pool instead.
    return a(new androidx.core.util.Pools.SimplePool<T>(size), factory);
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
  public static <T extends f_2> Pools.Pool<T> b(int size, @NonNull d_2<T> factory) {
    return a(new androidx.core.util.Pools.SynchronizedPool<T>(size), factory);
  }

  /**
   * Returns a new {@link Pools.Pool} with the given max size that can hold {@link List}s. The lists
   * will be cleared before being added to the pool.
   *
   * @param <T> The type of the list.
   */
  @NonNull
  public static <T> Pools.Pool<List<T>> a(int size) {
    // Always synchronized. Lists are cleared on release, so a reused list never carries entries
    // from its previous user. New lists start empty.
    return a(
        new androidx.core.util.Pools.SynchronizedPool<List<T>>(size),
        new d_2<List<T>>() {
          @SuppressWarnings("unchecked")
          @NonNull
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new g_2<List<T>>() {
          @Override
          public void a(@NonNull List<T> object) {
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
  public static <T> Pools.Pool<List<T>> b() {
    // Default capacity is b, which is 20 lists.
    return a(b);
  }

  @NonNull
  private static <T extends f_2> Pools.Pool<T> a(
      @NonNull Pools.Pool<T> pool, @NonNull d_2<T> factory) {
    // Pools of f_2 objects need no reset beyond the recycled flag, so they get the no-op resetter.
    return a(pool, factory, FactoryPools.<T>a());
  }

  @NonNull
  private static <T> Pools.Pool<T> a(
      @NonNull Pools.Pool<T> pool, @NonNull d_2<T> factory,
      @NonNull g_2<T> resetter) {
    return new FactoryPools.e_2<>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  private static <T> g_2<T> a() {
    return (g_2<T>) c;
  }

  /**
   * A factory used to allocate and initialize new instances of a class.
   *
   * @param <T> The type of object that instances will be a subclass of.
   */
  public interface d_2<T> {
    T create();
  }

  /**
   * A callback used to reset an object when it is entering the pool so that the instance can be
   * reused.
   *
   * @param <T> The type of object that instances will be a subclass of.
   */
  public interface g_2<T> {
    void a(@NonNull T object);
  }

  /** An object whose {@link StateVerifier} records whether it is currently in the pool. */
  public interface f_2 {
    /** Returns the {@link StateVerifier} for this object. */
    @NonNull
    StateVerifier a();
  }

  /**
   * A pool backed by the given pool that creates new objects with a factory when the backing pool
   * is empty and resets objects before they are released.
   * @param <T> The pooled object type.
   */
  private static final class e_2<T> implements Pools.Pool<T> {
    private final Pools.Pool<T> c;
    private final d_2<T> a;
    private final g_2<T> b;

    e_2(
        @NonNull Pools.Pool<T> pool, @NonNull d_2<T> factory,
        @NonNull g_2<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public T acquire() {
      // An empty backing pool falls through to the factory, so acquire returns null only if create
      // does.
      T result = c.acquire();
      if (result == null) {
        result = a.create();
        if (Log.isLoggable(FactoryPools.a, Log.VERBOSE)) {
          Log.v(FactoryPools.a, "Created new " + result.getClass());
        }
      }
      // The flag is cleared on every acquire, including for freshly created objects, so every
      // object handed out is marked not recycled.
      if (result instanceof f_2) {
        ((f_2) result).a().setRecycled(false /*isRecycled*/);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // The flag is set and the resetter runs before the backing pool decides. If that pool is
      // full, release returns false and the instance is dropped.
      if (instance instanceof f_2) {
        ((f_2) instance).a().setRecycled(true /*isRecycled*/);
      }
      b.a(instance);
      return c.release(instance);
    }
  }
}
