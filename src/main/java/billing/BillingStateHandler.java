/*
 * Receives the connection callbacks for a BillingClient built in BillingConnector.b(). It keeps
 * everything that connection needs: the i_2 listener, the worker and UI executors, the client, a
 * j_2 source and a BillingWrapper around the same client.
 */
package billing;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.yandex.metrica.impl.ob.i_2;
import com.yandex.metrica.impl.ob.j_2;

import java.util.concurrent.Executor;

class BillingStateHandler implements BillingClientStateListener {

    @NonNull
    private final i_2 listener;
    @NonNull
    private final Executor workerExecutor;
    @NonNull
    private final Executor uiExecutor;
    @NonNull
    private final BillingClient billingClient;
    /**
     * Typed j_2 despite its name; BillingConnector passes itself here.
     */
    @NonNull
    private final j_2 historyProvider;
    @NonNull
    private final BillingWrapper billingWrapper;

    /**
     * Package-private and marked for tests so they can inject their own client, executors and
     * wrapper. It only stores its arguments.
     */
    @VisibleForTesting
    BillingStateHandler(@NonNull final i_2 listener, @NonNull final Executor workerExecutor, @NonNull final Executor uiExecutor, @NonNull final BillingClient billingClient, @NonNull final j_2 historyProvider, @NonNull final BillingWrapper billingWrapper) {
        this.listener = listener;
        this.workerExecutor = workerExecutor;
        this.uiExecutor = uiExecutor;
        this.billingClient = billingClient;
        this.historyProvider = historyProvider;
        this.billingWrapper = billingWrapper;
    }



}
