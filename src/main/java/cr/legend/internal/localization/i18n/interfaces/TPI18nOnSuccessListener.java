package cr.legend.internal.localization.i18n.interfaces;

/**
 * @param <TResult> the type of result provided to the listener
 * @hide
 */
public interface TPI18nOnSuccessListener<TResult> {

    /**
     * @param result the result of the completed task
     */
    void onSuccess(TResult result);
}
