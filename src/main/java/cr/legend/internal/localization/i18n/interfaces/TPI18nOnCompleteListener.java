package cr.legend.internal.localization.i18n.interfaces;

import cr.legend.internal.localization.i18n.tasks.TPI18nTask;

/**
 * @param <T> the type of result provided by this task
 * @hide
 */
public interface TPI18nOnCompleteListener<T> {

    /**
     * Called after both a result and an exception, so it must not assume success.
     */
    void onComplete(TPI18nTask<T> task);

}
