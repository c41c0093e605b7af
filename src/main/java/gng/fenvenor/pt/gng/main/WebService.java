package gng.fenvenor.pt.gng.main;

/**
 * Holds the Retrofit service an activity created, so its fragments and controllers reach it
 * through ActivityInterface.getService().
 */
public class WebService<T> {

    /**
     * Set once in the constructor, and there is no setter.
     */
    private T service;

    public WebService(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
