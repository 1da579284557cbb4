package rx.core;

import functions.Action;
import helpers.Functions;
import helpers.ObjectHelper;
import operators.CompletableFromAction;
import plugins.RxJavaPlugins;

import java.util.concurrent.Future;

/**
 * Represents a deferred computation without any value but only indication for completion or exception.
 */
public abstract class Completable {

    /**
     * Returns a completable that runs the given action.
     *
     * @param run the action to run, not null
     * @return the new Completable instance
     */
    public static Completable fromRunnable(Action run) {
        // A null argument fails here at assembly time, not later at subscription.
        ObjectHelper.requireNonNull(run, "run is null");
        // onAssembly lets a registered plugin hook wrap or replace the new instance.
        return RxJavaPlugins.onAssembly(new CompletableFromAction(run));
    }

    /**
     * Returns a Completable that completes when the specified Future completes.
     *
     * @param future the Future to respond to, not null
     * @return the new Completable instance
     */
    public static Completable fromFuture(Future<?> future) {
        ObjectHelper.requireNonNull(future, "future is null");
        // The future becomes an action run on subscription, so completion follows that action,
        // which may wait for the future to finish.
        return fromRunnable(Functions.futureAction(future));
    }
}
