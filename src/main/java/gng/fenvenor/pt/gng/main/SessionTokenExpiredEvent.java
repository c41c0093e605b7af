/*
 * Event holding a flag for whether the session token expired, exposed through isExpired.
 */
package gng.fenvenor.pt.gng.main;

public class SessionTokenExpiredEvent {
    private boolean expired;

    public boolean isExpired() {
        return expired;
    }

    public SessionTokenExpiredEvent(String state, boolean expired) {
        this.expired = expired;
    }
}
