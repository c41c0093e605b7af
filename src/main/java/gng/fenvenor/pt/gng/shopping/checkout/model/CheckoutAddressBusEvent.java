package gng.fenvenor.pt.gng.shopping.checkout.model;

import gng.fenvenor.pt.gng.settings.address.model.AddressModel;

/**
 * Bus event for the checkout screen. Code 0 carries the chosen delivery address.
 */
public class CheckoutAddressBusEvent {

    /**
     * Code tells subscribers how to read value; value is passed as given and may be null.
     */
    private int code;
    private AddressModel value;

    public CheckoutAddressBusEvent(int code, AddressModel value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public AddressModel getValue() {
        return value;
    }
}
