package gng.fenvenor.pt.gng.main;

/**
 * Implemented by screens that show a cart badge.
 */
public interface CartSizeListener {

    /**
     * Updates the number in the cart button based on the cart size
     * @param cartSize the current cart size
     */
    void updateCartSizeValue(int cartSize);

}
