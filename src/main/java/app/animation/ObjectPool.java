package app.animation;

import java.util.ArrayList;

/**
 * Keeps released tasks for reuse, at most MAX_SIZE of them.
 */
public final class ObjectPool {
    private static final int MAX_SIZE = 16;
    private final ArrayList pool = new ArrayList();

    /**
     * A released task, or null when the pool is empty.
     */
    public final synchronized PooledRunnable acquire() {
        int size = this.pool.size();
        // Takes from the end, so the most recently released task is reused first.
        return size == 0 ? null : (PooledRunnable) this.pool.remove(size - 1);
    }

    public final synchronized void release(PooledRunnable task) {
        // Resets even when the task is not kept, so it never holds on to what it had.
        task.reset();
        // A task already pooled is not added twice, so acquire cannot hand one task out twice.
        if (this.pool.size() < MAX_SIZE && !this.pool.contains(task)) {
            this.pool.add(task);
        }
    }
}
