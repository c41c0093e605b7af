/*
 * Declares the loading, data and error display callbacks, and the ERROR kinds that processError
 * receives.
 */
package gng.fenvenor.pt.gng.main;

public interface BaseControllerInterface {

    enum ERROR {
        ERROR_DATA,
        ERROR_NETWORK,
        ERROR_LOGIN,
        ERROR_GENERIC // Unknown error
    }

    void showLoading();
    void showErrorData();
    void showErrorNetwork();
    void showErrorLogin();

    void showData();

    void processError(ERROR error);
}
