package app.animation;

/**
 * A task that can be kept in an ObjectPool and reused; reset() drops what it held.
 */
public abstract class PooledRunnable implements Runnable {
    /**
     * ObjectPool.release calls this before pooling, even when the pool then drops the task.
     */
    public abstract void reset();
}
