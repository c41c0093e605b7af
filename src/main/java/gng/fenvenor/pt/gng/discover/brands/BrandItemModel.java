/*
 * Immutable data for one brand row: a title, a picture URL, a background colour string that the
 * adapter parses, and the section type that decides where a tap leads.
 */
package gng.fenvenor.pt.gng.discover.brands;

public class BrandItemModel {
    private String title;
    private String picture;
    private String pictureBackground;
    private BrandItemType type;

    public BrandItemModel(String title, String picture, String pictureBackground, BrandItemType type) {
        this.title = title;
        this.picture = picture;
        this.pictureBackground = pictureBackground;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getPictureBackground() {
        return pictureBackground;
    }

    public BrandItemType getType() {
        return type;
    }
}
