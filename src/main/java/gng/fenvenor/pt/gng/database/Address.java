package gng.fenvenor.pt.gng.database;

/**
 * A delivery address kept on the device by DeliveryController, which gives each one an id and
 * keeps the primary one at the head of its list. Only the id and the primary flag are read, so the
 * other details given are not kept.
 */
public class Address {

    private int id;
    private boolean isPrimary;

    public Address(int id, String firstName, String lastName, String street, String city, String region,
                   String postcode, String country, String phone, String email, boolean isPrimary) {
        this.id = id;
        this.isPrimary = isPrimary;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    /**
     * Setting one address as primary does not clear the flag on the others. The holder of the list
     * has to do that.
     */
    public void setIsPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }
}
