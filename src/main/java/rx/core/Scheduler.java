package rx.core;

import app.rx.disposable.Disposable;
import exceptions.Exceptions;
import internaldisposables.EmptyDisposable;
import internaldisposables.SequentialDisposable;
import plugins.RxJavaPlugins;
import schedulers.NewThreadWorker;
import util.ExceptionHelper;

import java.util.concurrent.TimeUnit;

/**
 * A Scheduler is an object that schedules units of work.
 */
public abstract class Scheduler {

    /**
     * Read once at class load, so later property changes have no effect.
     */
    static final long clockDriftTolerance;
    static boolean useNanoTime;

    static {
        // Without this property, now() reads the wall clock in milliseconds, which can jump;
        // PeriodicTask's drift check handles such jumps.
        useNanoTime = Boolean.getBoolean("rx2.scheduler.use-nanotime");
        // The tolerance is given in minutes, default 15, and stored in nanoseconds: 15 minutes is
        // 900,000,000,000 ns.
        clockDriftTolerance = TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15));
    }

    static long now(TimeUnit unit) {
        if (!useNanoTime) {
            // From the millisecond clock, a NANOSECONDS reading is always a multiple of 1,000,000,
            // and coarser units truncate.
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }
        return unit.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    /**
     * Schedules the execution of the given task without delay.
     *
     * @param run the task to execute
     * @return the Disposable instance that let's one cancel this particular task
     */
    public Disposable scheduleDirect(Runnable run) {
        // A zero delay still goes through a fresh worker, like any scheduled task.
        return schedule(run, 0L, TimeUnit.NANOSECONDS);
    }

    /**
     * Schedules the execution of the given task with the given delay amount.
     *
     * @param run   the task to execute
     * @param delay the delay amount
     * @param unit  the unit of measure of the delay amount
     * @return the Disposable instance that let's one cancel this particular task
     */
    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
        // A new worker per call. The returned ScheduledRunnable disposes it after the task runs or
        // when the caller disposes, so the worker lives only as long as this one task.
        Worker2 w = createWorker();
        final Runnable decoratedRun = RxJavaPlugins.onSchedule(run);
        ScheduledRunnable scheduled = new ScheduledRunnable(decoratedRun, w);
        // The Disposable from scheduleActual is not kept; cancelling goes through the worker
        // instead.
        w.scheduleActual(scheduled, delay, unit);
        return scheduled;
    }

    /**
     * Schedules a periodic execution of the given task with the given initial delay and period.
     *
     * @param run           the task to execute
     * @param initialDelay  the initial delay before the first execution of the task
     * @param period        the period at which the task should be re-executed
     * @param unit          the unit of measure of the delay amount
     * @return the Disposable instance that let's one cancel this particular task
     */
    public Disposable schedulePeriodically(Runnable run, long initialDelay, long period, TimeUnit unit) {
        // This worker is dedicated to the periodic task. The returned periodicTask disposes it,
        // ending every future run.
        final Worker2 w = createWorker();

        final Runnable decoratedRun = RxJavaPlugins.onSchedule(run);
        CancellableRunnable periodicTask = new CancellableRunnable(decoratedRun, w);
        Disposable d = w.schedulePeriodically(periodicTask, initialDelay, period, unit);
        // An EmptyDisposable from the worker is returned unchanged rather than wrapped, so callers
        // can compare it by identity.
        if (d == EmptyDisposable.INSTANCE) {
            return d;
        }
        return periodicTask;
    }

    /**
     * Returns a Worker2 instance that can be used to schedule Runnables.
     *
     * @return an Worker2 instance to be used with this Scheduler
     */
    public abstract Worker2 createWorker();

    /**
     * Disposable worker, created by a Scheduler, that runs the scheduled tasks.
     */
    public abstract static class Worker2 implements Disposable {

        /**
         * Returns the current time of the Worker2, taken from the Scheduler's clock.
         *
         * @param unit the unit of measurement of the returned value
         * @return the current 'time' of the Worker2 instance
         */
        public long now(TimeUnit unit) {
            // Worker time follows the scheduler's clock choice, so the nano-time property applies
            // to periodic runs too.
            return Scheduler.now(unit);
        }

        /**
         * Schedules the execution of the given task with the given delay amount.
         *
         * @param run   the task to schedule
         * @param delay the time to delay the execution
         * @param unit  the unit of measure of the delay time
         * @return the Disposable instance that let's one dispose the particular task
         */
        public abstract Disposable scheduleActual(Runnable run, long delay, TimeUnit unit);

        /**
         * Schedules a periodic execution of the given task with the given initial delay and period.
         * <p>
         * Relies on {@link #now(TimeUnit)} and {@link #scheduleActual(Runnable, long, TimeUnit)} to
         * calculate the absolute schedule time for the following executions.
         *
         * @param run           the task to execute
         * @param initialDelay  the initial delay before the first execution of the task
         * @param period        the period at which the task should be re-executed
         * @param unit          the unit of measure of the delay amount
         * @return the Disposable instance that let's one cancel this particular task
         */
        public Disposable schedulePeriodically(Runnable run, long initialDelay, long period, TimeUnit unit) {

            // first holds the initial run. sd points at first until each run replaces it with the
            // next one, so disposing sd cancels whichever run is pending.
            final SequentialDisposable first = new SequentialDisposable();

            final SequentialDisposable sd = new SequentialDisposable(first);

            final Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

            long periodInNanoseconds = unit.toNanos(period);
            long firstNowNanoseconds = now(TimeUnit.NANOSECONDS);
            // Runs target absolute times so lateness does not accumulate. With start 0 and period
            // 100 ns, runs target 100, 200, 300 even if one is late.
            long firstStartInNanoseconds = firstNowNanoseconds + unit.toNanos(initialDelay);

            PeriodicTask task  = new PeriodicTask(firstStartInNanoseconds, decoratedRun, firstNowNanoseconds, sd, periodInNanoseconds);
            // The first run is scheduled by the relative delay; the absolute start is kept only
            // for later ticks.
            Disposable d = scheduleActual(task, initialDelay, unit);
            if (d == EmptyDisposable.INSTANCE) {
                return d;
            }

            // Filled after scheduleActual returns; the first run's handle stays reachable through
            // sd until a run replaces it.
            first.replace(d);

            return sd;
        }

        /**
         * Each run schedules the next one only after it finishes, so runs do not overlap and these
         * fields are touched by one run at a time.
         */
        final class PeriodicTask implements Runnable {

            final Runnable runnable;
            final SequentialDisposable sequentialTask;

            final long periodNanos;

            /**
             * count is the number of periods since startInNanoseconds. lastNowNanoseconds is the
             * previous run's clock reading, used to detect clock jumps.
             */
            long count;
            long lastNowNanoseconds;
            long startInNanoseconds;

            PeriodicTask(long firstStartInNanoseconds, Runnable decoratedRun, long firstNowNanoseconds, SequentialDisposable sd, long periodInNanoseconds) {
                runnable = decoratedRun;
                sequentialTask = sd;
                periodNanos = periodInNanoseconds;

                lastNowNanoseconds = firstNowNanoseconds;
                startInNanoseconds = firstStartInNanoseconds;
            }

            @Override
            public void run() {
                // If this throws, nothing is rescheduled and the chain ends.
                runnable.run();

                // Disposing during a run stops rescheduling.
                if (!sequentialTask.isDisposed()) {

                    long nextTick;

                    long nowNanoseconds = now(TimeUnit.NANOSECONDS);
                    // If the clock moved in a direction quite a bit, rebase the repetition period
                    if (nowNanoseconds + clockDriftTolerance < lastNowNanoseconds || nowNanoseconds >= lastNowNanoseconds + periodNanos + clockDriftTolerance) {
                        nextTick = nowNanoseconds + periodNanos;
                        /*
                         * Shift the start point back by the drift as if the whole thing
                         * started count periods ago.
                         */
                        startInNanoseconds = nextTick - ( periodNanos * (++count));
                    } else {
                        // Ticks sit at fixed offsets from the start. With start 1000 and period
                        // 100, the third rescheduled run targets 1300 however late earlier runs
                        // were.
                        nextTick = startInNanoseconds + (++count * periodNanos);
                    }
                    lastNowNanoseconds = nowNanoseconds;

                    // When runs fall behind, this delay is zero or negative and is passed on
                    // unclamped.
                    long delay = nextTick - nowNanoseconds;
                    // Replacing keeps sd pointing at the pending run, so disposing the returned
                    // handle cancels it.
                    sequentialTask.replace(scheduleActual(this, delay, TimeUnit.NANOSECONDS));
                }
            }
        }
    }

    /**
     * A one-shot wrapper that ties a task to a worker of its own.
     */
    static final class ScheduledRunnable implements Disposable, Runnable {

        final Runnable delegate;
        final Worker2 worker;
        Thread runner;

        ScheduledRunnable(Runnable delegate, Worker2 worker) {
            this.delegate = delegate;
            this.worker = worker;
        }

        @Override
        public void run() {
            // Records the executing thread so dispose() can tell disposal from inside the task
            // apart from an outside cancel.
            runner = Thread.currentThread();
            try {
                delegate.run();
            } finally {
                // The worker is disposed after the task even when the task throws, so a one-shot
                // worker ends with its task.
                dispose();
                // Cleared after disposal, so later dispose() calls, even from this thread, take
                // the worker.dispose() branch.
                runner = null;
            }
        }

        /**
         * Returns true if the worker has been disposed.
         * @return true if the worker has been disposed
         */
        @Override
        public boolean isDisposed() {
            // The disposed state belongs to the worker; the task keeps no flag of its own.
            return worker.isDisposed();
        }

        /**
         * Shuts the worker down when called from the running task on a NewThreadWorker, otherwise disposes the worker.
         */
        @Override
        public void dispose() {
            // On a NewThreadWorker, disposal from inside its own running task uses shutdown()
            // instead of dispose().
            if (runner == Thread.currentThread() && worker instanceof NewThreadWorker) {
                ((NewThreadWorker)worker).shutdown();
            } else {
                worker.dispose();
            }
        }
    }

    /**
     * Wrapper around a Runnable that is skipped once disposed; disposing it,
     * or a failure of the task, disposes the assigned worker.
     */
    static final class CancellableRunnable implements Disposable, Runnable {

        final Runnable delegate;
        final Worker2 worker;
        /**
         * Volatile, so a dispose from another thread is seen by the next run.
         */
        volatile boolean disposed;

        CancellableRunnable(Runnable delegate, Worker2 worker) {
            this.delegate = delegate;
            this.worker = worker;
        }

        @Override
        public void run() {
            // Once disposed, later runs do nothing, though a run already in progress still
            // finishes.
            if (!disposed) {
                try {
                    delegate.run();
                } catch (Throwable t) {
                    // Errors that Exceptions.throwIfFatal treats as fatal leave here, before the
                    // worker is disposed.
                    Exceptions.throwIfFatal(t);
                    worker.dispose();
                    // Any other failure disposes the worker, ending the schedule, then propagates;
                    // checked exceptions are wrapped.
                    throw ExceptionHelper.wrapOrThrow(t);
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void dispose() {
            // The flag is set before the worker is disposed, so a racing run that checks it skips
            // the task.
            disposed = true;
            worker.dispose();
        }
    }
}
