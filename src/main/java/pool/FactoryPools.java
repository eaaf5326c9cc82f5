package pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;
import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Static methods for creating {@link androidx.core.util.Pools.Pool Pool}s using
 * {@link ObjectFactory}s.
 */
public final class FactoryPools {
    /**
     * Default capacity, the one createListPool() gives its pool.
     */
    public static final int MAX_POOL_SIZE = 20;
    public static final String LOG_TAG = "FactoryPools";

    /** A factory for creating new objects. */
    public interface ObjectFactory<T> {
        /** Returns a new instance of a class extending type T. */
        T create();
    }

    /**
     * Interface for use with {@link FactoryPools} to ensure that objects are properly reset before
     * being returned to the pool.
     */
    public interface Resetter<T> {
        /** Objects will be reset before being added to the pool. Objects retrieved from the pool are not reset. */
        void reset(@NonNull T object);
    }

    /** Implemented by objects whose release state is tracked while they are pooled. */
    public interface Poolable {
        /** Returns the guard that records whether this object is currently released to a pool. */
        @NonNull
        ReleaseGuard getPoolState();
    }

    /**
     * One shared stateless instance. noOpResetter() casts it to any element type, which works
     * because reset never touches its argument.
     */
    public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
            // no-op
        }
    };

    /**
     * Returns a new {@link androidx.core.util.Pools.Pool Pool} for {@link Poolable} objects that
     * uses the given {@link ObjectFactory} to create new instances.
     *
     * @see #createPool(androidx.core.util.Pools.Pool, ObjectFactory, Resetter)
     */
    @NonNull
    public static <T extends Poolable> Pool<T> createPool(@NonNull Pool<T> pool, @NonNull ObjectFactory<T> factory) {
        return createPool(pool, factory, FactoryPools.<T>noOpResetter());
    }

    /**
     * Returns a new {@link Pool} that uses the given {@link ObjectFactory} to create new instances and
     * the given {@link Resetter} to reset objects before they are placed in the pool.
     */
    @NonNull
    public static <T> Pool<T> createPool(@NonNull Pool<T> pool, @NonNull ObjectFactory<T> factory, @NonNull Resetter<T> resetter) {
        return new ResettingPool<>(pool, factory, resetter);
    }

    @NonNull
    public static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    /**
     * Returns a non-thread safe pool of the given maxSize that uses the given {@link ObjectFactory} to create new
     * instances.
     */
    @NonNull
    public static <T extends Poolable> Pool<T> createSimplePool(int maxSize, @NonNull ObjectFactory<T> factory) {
        // SimplePool has no locking, so this pool must be used from one thread only.
        return createPool(new SimplePool<T>(maxSize), factory);
    }

    /**
     * Returns a thread safe pool of the given maxSize that uses the given {@link ObjectFactory} to create new
     * instances.
     */
    @NonNull
    public static <T extends Poolable> Pool<T> createSynchronizedPool(int maxSize, @NonNull ObjectFactory<T> factory) {
        return createPool(new SynchronizedPool<T>(maxSize), factory);
    }

    @NonNull
    public static <T> Pool<List<T>> createListPool() {
        return createListPool(MAX_POOL_SIZE);
    }

    @NonNull
    public static <T> Pool<List<T>> createListPool(int maxSize) {
        // Lists are cleared on release, so an acquired list is always empty. The pool keeps at
        // most maxSize lists; a release beyond that is refused and the list is left to the
        // collector.
        return createPool(new SynchronizedPool<List<T>>(
                maxSize), new ObjectFactory<List<T>>() {
            @Override
            public @NonNull List<T> create() {
                return new ArrayList<T>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(@NonNull List<T> object) {
                object.clear();
            }
        });
    }

    /**
     * Wraps a Pool so that acquire never returns null: an empty pool falls back to the factory.
     * Poolable objects have their release flag cleared on acquire and set on release.
     */
    public static final class ResettingPool<T> implements Pool<T> {
        public final Pool<T> pool;
        public final ObjectFactory<T> factory;
        public final Resetter<T> resetter;

        public ResettingPool(@NonNull Pool<T> pool, @NonNull ObjectFactory<T> factory, @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T toReturn = pool.acquire();
            if (toReturn == null) {
                toReturn = factory.create();
                if (Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
                    // The message is built but never written out.
                    new StringBuilder().append("Created new ").append(toReturn.getClass());
                }
            }
            // This runs for pooled and newly created objects alike, so a fresh object also starts
            // out unreleased.
            if (toReturn instanceof Poolable) {
                ((Poolable) toReturn).getPoolState().setReleased(false);
            }
            return toReturn;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // The flag is set before the reset and before the pool can refuse the instance, so an
            // object dropped by a full pool still reads as released.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getPoolState().setReleased(true);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }
}
