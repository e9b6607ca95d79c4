package dssl.client.screens.legal;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import dssl.client.billing.models.LegalEntityInvoiceRequest;
import dssl.client.network.TrassirApi;
import dssl.client.restful.Cloud;
import dssl.client.screens.cloud.TrassirResponse;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The invoice request of a legal-entity account: an amount goes to the cloud, its answer comes back. */
public class LegalEntityBillingViewModel extends ViewModel {

    /** The cloud's answer to one request: the invoice was requested, or the error why not. */
    public static final class InvoiceAnswer {
        public final String amount;
        public final boolean requested;
        public final String error;

        InvoiceAnswer(String amount, boolean requested, String error) {
            this.amount = amount;
            this.requested = requested;
            this.error = error;
        }
    }

    private final Cloud cloud;
    private final MutableLiveData<InvoiceAnswer> answer = new MutableLiveData<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Inject
    public LegalEntityBillingViewModel(Cloud cloud) {
        this.cloud = cloud;
    }

    public LiveData<InvoiceAnswer> getAnswer() {
        return answer;
    }

    /** Asks for an invoice over the amount, which is sent as typed, a string: {"amount": "1500"}. */
    public void requestInvoice(String amount) {
        String host = cloud.primaryHome;
        String sid = cloud.getCurrentSid();
        executor.execute(() -> {
            try {
                TrassirResponse response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> TrassirApi.getCloudApi(host)
                                .requestLegalEntityInvoice(sid, new LegalEntityInvoiceRequest(amount), continuation));
                answer.postValue(new InvoiceAnswer(amount, response.getSuccess() == 1, response.getErrorCode()));
            } catch (Exception e) {
                answer.postValue(new InvoiceAnswer(amount, false, String.valueOf(e.getMessage())));
            }
        });
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
