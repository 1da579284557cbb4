/*
 * Stores a context, a worker and a UI executor, and three providers given at construction, and
 * returns them through the k_2 and j_2 accessor methods. A listener set through a(i_2) is read by
 * b(). If one is set, b() posts work to the UI executor that builds a BillingClient with pending
 * purchases enabled and starts its connection. The connection result goes to a
 * BillingStateHandler, which receives the listener, both executors, the client, this connector and
 * a BillingWrapper around the same client.
 */
package billing;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.BillingClient;
import com.yandex.metrica.impl.ob.i_2;
import com.yandex.metrica.impl.ob.j_2;
import com.yandex.metrica.impl.ob.k_2;
import com.yandex.metrica.impl.ob.l_2;
import com.yandex.metrica.impl.ob.m_2;
import com.yandex.metrica.impl.ob.o_2;

import java.util.concurrent.Executor;

import app.util.task.SafeRunnable;

public class BillingConnector implements k_2, j_2 {

    @NonNull
    private final Context contextHolder;
    @NonNull
    private final Executor uiExecutor;
    @NonNull
    private final Executor workerExecutor;
    @NonNull
    private final l_2 configProvider;
    @NonNull
    private final o_2 historyProvider;
    @NonNull
    private final m_2 utilsProvider;
    @Nullable
    private i_2 updateListener;

    public BillingConnector(@NonNull final Context context, @NonNull final Executor workerExecutor, @NonNull final Executor uiExecutor, @NonNull final l_2 configProvider, @NonNull final o_2 historyProvider, @NonNull final m_2 utilsProvider) {
        this.contextHolder = context;
        this.uiExecutor = uiExecutor;
        this.workerExecutor = workerExecutor;
        this.configProvider = configProvider;
        this.historyProvider = historyProvider;
        this.utilsProvider = utilsProvider;
    }

    @Override
    @NonNull
    public Executor c() {
        return uiExecutor;
    }

    @Override
    @NonNull
    public l_2 e() {
        return configProvider;
    }

    @Override
    @NonNull
    public o_2 f() {
        return historyProvider;
    }

    @Override
    @NonNull
    public m_2 d() {
        return utilsProvider;
    }

    @Override
    @NonNull
    public Executor a() {
        return workerExecutor;
    }

    @Override
    public synchronized void a(@Nullable final i_2 listener) {
        updateListener = listener;
    }

    @WorkerThread
    @Override
    public void b() throws Throwable {
        // The field is read once into a local so the null check and the runnable use the same
        // listener, even if a(...) replaces it in the meantime.
        final i_2 listener = updateListener;
        if (listener != null) {
            // The client is built and connected on the UI executor, not on the worker thread that
            // calls b().
            uiExecutor.execute(new SafeRunnable() {
                @Override
                public void runTask() {
                    final BillingClient billingClient = BillingClient.newBuilder(contextHolder).setListener(new PurchaseListener()).enablePendingPurchases().build();
                    // BillingConnector.this fills the handler's j_2 parameter. The handler and the
                    // wrapper share this one client.
                    billingClient.startConnection(new BillingStateHandler(listener, workerExecutor, uiExecutor, billingClient, BillingConnector.this, new BillingWrapper(billingClient)));
                }
            });
        }
    }
}
