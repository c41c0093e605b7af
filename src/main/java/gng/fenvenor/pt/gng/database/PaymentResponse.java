/*
 * A payment result holding an id, a boolean status and a reference, exposed through getters only.
 */
package gng.fenvenor.pt.gng.database;

public class PaymentResponse {

    private String id;
    private boolean status;
    private String ref;

    public String getId() {
        return id;
    }

    public boolean getStatus() {
        return status;
    }

    public String getRef() {
        return ref;
    }
}
