package gng.fenvenor.pt.gng.shopping.checkout.model;

/**
 * Bus event for the checkout screen. Code 0 carries the delivery mode ("0" home, "1" store) and
 * code 1 the promo code.
 */
public class CheckoutBusEvent {

    private int code;
    /**
     * Value is a string for both codes, so the delivery mode arrives as "0" or "1", not as an int.
     */
    private String value;

    public CheckoutBusEvent(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
