/*
 * Holds one brand medium decoded from the DiscoverWebService responses. It has read-only id, name,
 * media, feature and share values. The only field with a setter is alreadyInAsymmetricGrid, which
 * starts false and can be changed after the object is built.
 */
package gng.fenvenor.pt.gng.discover.media.model;

import gng.fenvenor.pt.gng.database.Media;
import gng.fenvenor.pt.gng.database.Share;

public class Medium {
    private int id;
    private String name;

    private Media media;
    private int feature;
    private Share share;
    private boolean alreadyInAsymmetricGrid = false;

    public boolean isAlreadyInAsymmetricGrid() {
        return alreadyInAsymmetricGrid;
    }

    public void setAlreadyInAsymmetricGrid(boolean alreadyInAsymmetricGrid) {
        this.alreadyInAsymmetricGrid = alreadyInAsymmetricGrid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Media getMedia() {
        return media;
    }

    public int getFeature() {
        return feature;
    }

    public Share getShare() {
        return share;
    }

}
