package gng.fenvenor.pt.gng.discover.lookbooks.model;

/**
 * A lookbook of a brand. getBrandLookBooks and getLookBooksByBrandGender read the same endpoint,
 * so this is the LookBook that the gender variant decodes.
 */
public class LookBookModel extends LookBook {
}
