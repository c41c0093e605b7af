package gng.fenvenor.pt.gng.login.login;

import gng.fenvenor.pt.gng.main.BaseControllerInterface;

/**
 * Callbacks to interact with the controller in the login fragment
 */
public interface LoginControllerInterface extends BaseControllerInterface {
    /**
     * Called with the server data after the recover password request succeeds.
     */
    void recoverSuccessResponse(RecoverResponseModel response);
}
