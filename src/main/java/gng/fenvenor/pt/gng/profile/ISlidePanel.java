/*
 * Declares the two calls a component offers to show or hide its panel.
 */
package gng.fenvenor.pt.gng.profile;

public interface ISlidePanel {

    void showPanel();
    void hidePanel();

}
