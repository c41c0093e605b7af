/*
 * Exposes the activity's web service wrapper to the controller.
 */
package gng.fenvenor.pt.gng.login.gdpr;

import gng.fenvenor.pt.gng.main.WebService;

public interface GDPRActivityInterface {
    WebService getService();
}
