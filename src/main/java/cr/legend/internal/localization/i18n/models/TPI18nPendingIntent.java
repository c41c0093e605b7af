package cr.legend.internal.localization.i18n.models;

/**
 * Work that is started now and reports its TResult later, and that can be cancelled meanwhile.
 *
 * @param <TResult> the type of result the work reports
 * @hide
 */
public abstract class TPI18nPendingIntent<TResult> {

    public abstract void cancel();

    /**
     * Work that reports after cancel() should check this before reporting its result.
     */
    public abstract boolean isCanceled();
}
