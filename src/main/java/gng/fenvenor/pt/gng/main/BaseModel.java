package gng.fenvenor.pt.gng.main;

/**
 * Envelope of every API response: the payload sits under the JSON "data" key.
 */
public class BaseModel<T> {

    /**
     * Filled only by deserialization, since there is no setter or constructor.
     */
    private T data;

    public T getData() {
        return data;
    }
}
