/*
 * Event object carrying a server maintenance message, read back through getMessage.
 */
package gng.fenvenor.pt.gng.main;

public class ServerUnderMaintenanceEvent {
    private String message;

    public ServerUnderMaintenanceEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
