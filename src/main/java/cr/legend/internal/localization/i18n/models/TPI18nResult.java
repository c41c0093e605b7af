/*
 * Wraps a TPI18nStatus; TPI18nTaskModel counts a result as successful only when its status code is
 * 1.
 */
package cr.legend.internal.localization.i18n.models;

/**
 * @hide
 */
public class TPI18nResult {
    private TPI18nStatus status;

    public TPI18nResult(TPI18nStatus status) {
        this.status = status;
    }

    public TPI18nStatus getStatus() {
        return status;
    }
}
