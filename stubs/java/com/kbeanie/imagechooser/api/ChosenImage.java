// Stand-in for the image chooser's result, because the kbeanie image chooser library is not served
// by any registry. It names the copy of the chosen image in the app's files.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private final String mFilePathOriginal;
    private final String mExtension;

    public ChosenImage(String filePathOriginal, String extension) {
        mFilePathOriginal = filePathOriginal;
        mExtension = extension;
    }

    public String getFilePathOriginal() {
        return mFilePathOriginal;
    }

    /** The file's extension without the dot, e.g. "jpg"; empty when unknown. */
    public String getExtension() {
        return mExtension;
    }
}
