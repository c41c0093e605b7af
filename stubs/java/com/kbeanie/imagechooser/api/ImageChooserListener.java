// Stand-in for the image chooser's listener, because the kbeanie image chooser library is not
// served by any registry. Both calls come on a background thread.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
