/*
 * Runs runTask and discards any Throwable it throws, so run itself never throws.
 */
package app.util.task;

public abstract class SafeRunnable implements Runnable {
    @Override
    public void run() {
        try {
            runTask();
        } catch (Throwable ex) {
            //Ignore silently
        }

    }

    public abstract void runTask() throws Throwable;
}
