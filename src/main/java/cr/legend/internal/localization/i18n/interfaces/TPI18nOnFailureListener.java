/*
 * Callback that TPI18nTaskModel.setException calls with the exception, before the complete
 * listener.
 */
package cr.legend.internal.localization.i18n.interfaces;

/**
 * @hide
 */
public interface TPI18nOnFailureListener {

    void onFailure(Exception e);

}
