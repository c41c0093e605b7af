/*
 * Sections a brand row can open; EXTERNAL_LINK leads to a website.
 */
package gng.fenvenor.pt.gng.discover.brands;

public enum BrandItemType {
    SALES,
    COLLECTION,
    LOOK_BOOK,
    STORE,
    MEDIA,
    EXTERNAL_LINK,
}
