/*
 * A task whose outcome is pushed in from outside through setResult or setException, after which it
 * is complete and can be read. Listeners must be registered before the outcome is set, because
 * both setters call them at once and none are replayed later. A result is successful only if it is
 * a TPI18nResult with status code 1. Any other result still completes the task and fires the
 * complete listener.
 */
package cr.legend.internal.localization.i18n.models;

import cr.legend.internal.localization.i18n.interfaces.TPI18nOnCompleteListener;
import cr.legend.internal.localization.i18n.interfaces.TPI18nOnFailureListener;
import cr.legend.internal.localization.i18n.interfaces.TPI18nOnSuccessListener;
import cr.legend.internal.localization.i18n.tasks.TPI18nTask;
import cr.legend.internal.localization.i18n.utils.TPI18nUtils;

public class TPI18nTaskModel<TResult> extends TPI18nTask<TResult> {

    /**
     * Monitor that isSuccessful, both getResult variants and getException synchronize on.
     */
    private final Object ref = new Object();

    private boolean isComplete = false;
    private TResult result;
    private Exception exception;

    private TPI18nOnSuccessListener<? super TResult> successListener;
    private TPI18nOnFailureListener failureListener;
    private TPI18nOnCompleteListener<TResult> completeListener;

    public void setResult(TResult result){
        this.result = result;
        this.isComplete = true;
        // A result that is not a TPI18nResult skips the success listener but still reaches the
        // complete listener below.
        if (this.result instanceof TPI18nResult){
            TPI18nStatus status = ((TPI18nResult) this.result).getStatus();
            // status code 1 means success
            if (status != null && status.getStatusCode() == 1){
                this.successListener.onSuccess(this.result);
            }
        }
        this.completeListener.onComplete(this);
    }

    public void setException(Exception exception){
        this.exception = exception;
        this.isComplete = true;
        // The failure listener runs before the complete listener, so getException already returns
        // this exception inside onComplete.
        this.failureListener.onFailure(this.exception);
        this.completeListener.onComplete(this);
    }

    @Override
    public boolean isSuccessful() {
        boolean isSuccess = false;

        synchronized (ref){
            if (result instanceof TPI18nResult){
                TPI18nStatus status = ((TPI18nResult) result).getStatus();
                if (status!= null && status.getStatusCode() == 1){
                    isSuccess = true;
                }
            }

            // Both completion and a status code of 1 are needed. A task finished only by
            // setException has a null result and reports false.
            return (this.isComplete && isSuccess);
        }
    }

    @Override
    public TResult getResult() {

        synchronized (ref){
            validateTask();
            // A stored exception takes priority over any result and is rethrown wrapped in a
            // RuntimeException.
            if (this.exception != null){
                throw new RuntimeException(this.exception);
            }
            return this.result;
        }
    }

    @Override
    public <X extends Throwable> TResult getResult(Class<X> aClass) throws Throwable {

        synchronized (ref){
            validateTask();
            // Rethrows the stored exception unwrapped when it is an instance of aClass. A null
            // exception fails isInstance and falls through to return the result.
            if (aClass.isInstance(this.exception)) {
                throw aClass.cast(this.exception);
            }
            if (this.exception != null){
                throw new RuntimeException(this.exception);
            }

            return this.result;
        }
    }

    @Override
    public Exception getException() {
        Exception e;
        synchronized (ref){
            e = this.exception;
        }
        return  e;
    }

    @Override
    public TPI18nTask<TResult> setOnSuccessListener(TPI18nOnSuccessListener<? super TResult> successListener) {
        this.successListener = successListener;
        return this;
    }

    @Override
    public TPI18nTask<TResult> setOnFailureListener(TPI18nOnFailureListener tpi18nOnFailureListener) {
        this.failureListener = tpi18nOnFailureListener;
        return this;
    }

    @Override
    public TPI18nTask<TResult> setOnCompleteListener(TPI18nOnCompleteListener<TResult> completeListener) {
        this.completeListener = completeListener;
        return this;
    }

    /**
     * Passes the completion flag to TPI18nUtils.assertTrue, so a read before setResult or
     * setException hits its failure path.
     */
    private void validateTask(){
        TPI18nUtils.assertTrue(this.isComplete, "TPI18nTask is not yet complete");
    }
}
