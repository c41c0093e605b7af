package gng.fenvenor.pt.gng.discover.lookbooks.model;

import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.database.Share;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;

import java.util.List;

/**
 * A look from a lookbook, with its cover image, share data and the collection items it is made of.
 */
public class Look {

    /**
     * Unique identifier for this look
     */
    private int id;

    /**
     * Name of the look
     */
    private String name;

    /**
     * Cover image
     */
    private Cover cover;

    /**
     * Feature - check model for more information
     */
    private int feature;

    /**
     * Share information
     */
    private Share share;

    /**
     * Collection of models for this look
     */
    private List<CollectionItem> models;


    /**
     * Just an indicator to know if this look is already inside the asymmetric grid
     */
    private boolean alreadyInAsymmetricGrid = false;

    /**
     * The grid checks this flag so the same look is not added to it twice.
     */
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

    public Cover getCover() {
        return cover;
    }

    public int getFeature() {
        return feature;
    }

    public Share getShare() {
        return share;
    }

    public List<CollectionItem> getModels() {
        return models;
    }
}
