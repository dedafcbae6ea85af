package app.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that wrap a pool so that an empty pool falls back to a factory and returned objects are
 * reset first.
 */
public final class Pools {

    /**
     * Poolable objects get no reset step here; only their pooled flag is toggled by ResettingPool.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T extends Poolable> Pool<T> wrapPool(Pool<T> pool, Factory<T> factory) {
        return createResettingPool(pool, factory, Pools.<T>noOpResetter());
    }

    @SuppressWarnings("rawtypes")
    public static <T> Pool<T> createResettingPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new ResettingPool<>(pool, factory, resetter);
    }

    /**
     * One shared instance serves every T, because reset never reads or changes its argument.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) NO_OP;
    }

    /**
     * The size is passed to SynchronizedPool as given; objects still come from the factory whenever the pool
     * yields null.
     */
    public static <T extends Poolable> Pool<T> createFixedPool(final int size, Factory<T> factory) {
        Pool<T> pool = new SynchronizedPool<T>(size);
        return wrapPool(pool, factory);
    }

    public static <T> Pool<List<T>> createDefaultListPool() {
        // Default capacity of 20 lists.
        int defaultPoolSize = 20;
        return createListPool(defaultPoolSize);
    }

    public static <T> Pool<List<T>> createListPool(int size) {
        return createResettingPool(new SynchronizedPool<List<T>>(size),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<T>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> object) {
                        // Lists are cleared before going back, so a list taken later starts empty.
                        object.clear();
                    }
                }
        );
    }

    public interface Poolable {
        PoolStateHolder getPoolStateHolder();
    }

    @SuppressWarnings("rawtypes")
    public static final Resetter<Object> NO_OP = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    @SuppressWarnings("rawtypes")
    public static final class ResettingPool<T> implements Pool<T> {
        public final Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public ResettingPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        // Takes an instance from the pool, creating a new one when the pool is empty.
        @Override
        public T acquire() {
            // A null from the wrapped pool means nothing was available, so the factory supplies a
            // new instance.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                // Checking the level first skips building the log string when verbose logging is
                // off.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolStateHolder().setPooled(false);
            }
            return result;
        }

        // Resets the instance and hands it back to the pool.
        @Override
        public boolean release(T instance) {
            // The flag is set and the reset runs before the wrapped pool sees the instance. Both
            // happen even if pool.release then returns false.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getPoolStateHolder().setPooled(true);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    public interface Factory<T> {
        T create();
    }

    /**
     * An interface for resetting instances of an object before they are returned to a pool.
     *
     * @param <T> The type of object being reset.
     */
    public interface Resetter<T> {
        void reset(T object);
    }
}
