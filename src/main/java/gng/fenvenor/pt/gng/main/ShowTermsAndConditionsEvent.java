/*
 * Event object that stores the terms-and-conditions message given to its constructor.
 */
package gng.fenvenor.pt.gng.main;

public class ShowTermsAndConditionsEvent {
    private String message;

    public ShowTermsAndConditionsEvent(String message) {
        this.message = message;
    }

}
