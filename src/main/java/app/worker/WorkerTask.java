package app.worker;

import androidx.annotation.WorkerThread;

/**
 * Runs a Task2 and hands back its result; meant for worker-thread callers.
 */
@WorkerThread
public interface WorkerTask {
    <T> T callOnWorker(Task2<T> task);

    interface Task2<T> {
        T execute();
    }
}
