/*
 * The controller's two outcome callbacks: terms accepted, or failure carrying the server error.
 */
package gng.fenvenor.pt.gng.login.gdpr;

import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.main.GNGResponseError;

public interface GDPRControllerInterface extends BaseControllerInterface {
    void onTermsAcceptedSuccessfully();

    void onTermsFailed(GNGResponseError error);
}
