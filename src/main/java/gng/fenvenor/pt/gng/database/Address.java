package gng.fenvenor.pt.gng.database;

/**
 * A delivery address kept on the device by DeliveryController, which gives each one an id and
 * keeps the primary one at the head of its list.
 */
public class Address {

    private int id;
    private String firstName;
    private String lastName;
    private String street;
    private String city;
    private String region;
    private String postcode;
    private String country;
    private String phone;
    private String email;
    private boolean isPrimary;

    public Address(int id, String firstName, String lastName, String street, String city, String region,
                   String postcode, String country, String phone, String email, boolean isPrimary) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.street = street;
        this.city = city;
        this.region = region;
        this.postcode = postcode;
        this.country = country;
        this.phone = phone;
        this.email = email;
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

    public void setIsPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }
}
