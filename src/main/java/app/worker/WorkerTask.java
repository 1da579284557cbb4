package app.worker;

import androidx.annotation.WorkerThread;

/**
 * Runs a Task and hands back its result; meant for worker-thread callers.
 */
@WorkerThread
public interface WorkerTask {
    <T> T callOnWorker(Task<T> task);

    interface Task<T> {
        T execute();
    }
}
