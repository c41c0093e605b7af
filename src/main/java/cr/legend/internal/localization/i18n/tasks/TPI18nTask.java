/*
 * Abstract task contract that TPI18nTaskModel implements. Callers register success, failure and
 * complete listeners through setters that return the task for chaining. They read the outcome
 * through isSuccessful, getResult or getException. The Class overload of getResult rethrows a
 * stored exception of that type unwrapped.
 */
package cr.legend.internal.localization.i18n.tasks;

import cr.legend.internal.localization.i18n.interfaces.TPI18nOnCompleteListener;
import cr.legend.internal.localization.i18n.interfaces.TPI18nOnFailureListener;
import cr.legend.internal.localization.i18n.interfaces.TPI18nOnSuccessListener;

/**
 * @param <TResult> the type of result provided by this task
 * @hide
 */
public abstract class TPI18nTask<TResult> {
    public abstract boolean isSuccessful();
    public abstract TResult getResult();
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws Throwable;
    public abstract Exception getException();

    public abstract TPI18nTask<TResult> setOnSuccessListener(TPI18nOnSuccessListener<? super TResult> listener);

    public abstract TPI18nTask<TResult> setOnFailureListener(TPI18nOnFailureListener listener);

    public abstract TPI18nTask<TResult> setOnCompleteListener(TPI18nOnCompleteListener<TResult> listener);
}
