/*
 * Holds the shared RxJava scheduler instances and the accessors that pass them through
 * RxJavaPlugins hooks. Each default scheduler is created in a static holder class and handed to an
 * RxJavaPlugins.init*Scheduler call through a Callable, so a registered init handler can
 * substitute its own before the result is stored in a field. computation() and single() then apply
 * the matching on*Scheduler hook on every call, so a hook set after class loading still takes
 * effect.
 */
package app.scheduling;

import rx.core.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.ExecutorScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Schedulers {

    /**
     * Fields are initialised once, in declaration order, when this class loads; each stores
     * whatever the init hook returns.
     */
    static final Scheduler singleScheduler =
            RxJavaPlugins.initSingleScheduler(new SingleSupplier());

    static final Scheduler computationScheduler =
            RxJavaPlugins.initComputationScheduler(new ComputationSupplier());

    static final Scheduler ioScheduler =
            RxJavaPlugins.initIoScheduler(new IoSupplier());

    /**
     * The trampoline instance is stored directly, without an init hook.
     */
    static final Scheduler trampolineScheduler =
            TrampolineScheduler.instance();

    static final Scheduler newThreadScheduler =
            RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());

    public static Scheduler computation() {
        return RxJavaPlugins.onComputationScheduler(computationScheduler);
    }

    /**
     * Builds a new scheduler on every call; it is not cached and passes through no plugin hook.
     */
    public static Scheduler fromExecutor(Executor executor) {
        return new ExecutorScheduler(executor, false);
    }

    public static Scheduler single() {
        return RxJavaPlugins.onSingleScheduler(singleScheduler);
    }

    /**
     * Each holder's INSTANCE is created when that holder is first touched, which happens inside
     * the matching supplier's call() during the init call.
     */
    static final class NewThreadHolder {
        static final Scheduler INSTANCE = new NewThreadScheduler();
    }

    static final class IoHolder {
        static final Scheduler INSTANCE = new IoScheduler();
    }

    static final class ComputationHolder {
        static final Scheduler INSTANCE = new ComputationScheduler();
    }

    static final class SingleHolder {
        static final Scheduler INSTANCE = new SingleScheduler();
    }

    /**
     * The suppliers defer creation to the holders, so the init hook receives a Callable rather
     * than a built scheduler.
     */
    static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.INSTANCE;
        }
    }

    static final class SingleSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.INSTANCE;
        }
    }

    static final class NewThreadSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.INSTANCE;
        }
    }

    static final class IoSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.INSTANCE;
        }
    }
}
