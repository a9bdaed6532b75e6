package app.purchase.finalize;

import com.obridex.androidservice.iap.FinalizePurchaseWorker;

import f1.e_2;
import f1.n_2;
import f1.r_2;

import java.util.Collections;

public final class FinalizePurchaseScheduler implements s8.a_2 {
    public final r_2 workManager;

    public FinalizePurchaseScheduler(r_2 workManager) {
        this.workManager = workManager;
    }

    public final void enqueueWorker() {
        da.a_2.a.j("Starting FinalizePurchaseWorker");
        n_2 workRequest = (n_2) new n_2.a_2(FinalizePurchaseWorker.class).a();
        // Every call uses the unique name GOOGLE_IAP_FINALIZE with KEEP. Repeated calls therefore
        // share one name, and the logged id is that of the request built here.
        this.workManager.c("GOOGLE_IAP_FINALIZE", e_2.KEEP, Collections.singletonList(workRequest));
        da.a_2.a.c("Enqueued FinalizePurchaseWorker with id=%s", workRequest.a);
    }

    @Override
    public final Object d() {
        enqueueWorker();
        return h8.g_2.a;
    }
}
