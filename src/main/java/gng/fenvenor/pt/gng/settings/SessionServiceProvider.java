/*
 * Lets a host expose its login web service to the code that needs it.
 */
package gng.fenvenor.pt.gng.settings;

import gng.fenvenor.pt.gng.main.WebService;

public interface SessionServiceProvider {
    WebService getSessionService();
}
