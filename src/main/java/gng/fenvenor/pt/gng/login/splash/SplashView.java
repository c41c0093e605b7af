/*
 * Callbacks through which the status check reports its result or a failure.
 */
package gng.fenvenor.pt.gng.login.splash;

public interface SplashView {
    void onAPIStatusReceived(boolean isResult);
    void onAPIStatusFailure();
}
