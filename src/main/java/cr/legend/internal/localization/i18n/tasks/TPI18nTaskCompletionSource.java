package cr.legend.internal.localization.i18n.tasks;

import cr.legend.internal.localization.i18n.models.TPI18nTaskModel;

/**
 * @param <TResult> the type of result associated with the task
 * @hide
 */
public class TPI18nTaskCompletionSource<TResult> {

    /**
     * One task per source, so a new source is needed for each operation.
     */
    private final TPI18nTaskModel<TResult> task = new TPI18nTaskModel<>();

    public void setResult(TResult result){
        this.task.setResult(result);
    }

    public void setException(Exception e){
        this.task.setException(e);
    }

    public TPI18nTask<TResult> getTask(){
        return this.task;
    }
}
