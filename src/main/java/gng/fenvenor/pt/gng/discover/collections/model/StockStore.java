package gng.fenvenor.pt.gng.discover.collections.model;

/**
 * A store holding stock of an article. A coordinate of 0 means the position is unknown; the
 * distance is set on the device, in metres, once the user's location is known.
 */
public class StockStore {

    private String name;
    private String location;
    private double latitude;
    private double longitude;
    /**
     * Stays 0 until setDistance is called. The fragment sets it and sorts stores by it only when a
     * user location is known.
     */
    private double distance;

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
