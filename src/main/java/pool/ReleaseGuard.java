/*
 * Records whether a pooled object is currently released. create picks the guard type,
 * FactoryPools.ResettingPool calls setReleased(false) on acquire and setReleased(true) on release,
 * and throwIfReleased then throws IllegalStateException for an object that is still in the pool.
 */
package pool;

import androidx.annotation.NonNull;

/**
 * Allows checking for state.
 */
public abstract class ReleaseGuard {
    public static final boolean DEBUG = false;

    @NonNull
    public static ReleaseGuard create() {
        // DEBUG is a final false constant, so create always returns a FlagGuard here.
        if (DEBUG) return new StackTraceGuard();
        return new FlagGuard();
    }

    public abstract void throwIfReleased();

    public abstract void setReleased(boolean released);

    public static class StackTraceGuard extends ReleaseGuard {
        /**
         * volatile, so a release made on one thread is seen by throwIfReleased on another.
         */
        public volatile RuntimeException releaseTrace;

        @Override
        public void setReleased(boolean released) {
            if (released) {
                // The exception is built at release time to capture that call's stack, then
                // attached as the cause of the later IllegalStateException.
                releaseTrace = new RuntimeException("Released");
            } else {
                releaseTrace = null;
            }
        }

        @Override
        public void throwIfReleased() {
            if (releaseTrace != null) {
                throw new IllegalStateException("Already released", releaseTrace);
            }
        }
    }

    public static class FlagGuard extends ReleaseGuard {
        /**
         * volatile for the same cross-thread visibility as releaseTrace, but it keeps no trace of
         * where the release happened.
         */
        public volatile boolean released;

        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }

        @Override
        public void throwIfReleased() {
            if (this.released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
