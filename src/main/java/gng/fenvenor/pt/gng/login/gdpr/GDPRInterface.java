/*
 * Lets the fragment tell its host activity that the terms were accepted.
 */
package gng.fenvenor.pt.gng.login.gdpr;

public interface GDPRInterface {
    void termsAcceptedSuccessfully();
}
