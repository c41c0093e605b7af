package gng.fenvenor.pt.gng.discover.media;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

/**
 * Playback controls for the media video screen; the screen's top bar shows and hides together with
 * them.
 */
public class BrandVideoMediaController extends MediaController {

    private ImageView mTopBar;

    public BrandVideoMediaController(Context context, ImageView topBar) {
        super(context);
        this.mTopBar = topBar;
    }

    /**
     * super.show schedules a call to hide() when the timeout ends, and that call reaches the
     * override below, so the top bar disappears together with the controls.
     */
    @Override
    public void show(int timeout) {
        super.show(timeout);
        if (mTopBar != null) {
            mTopBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (mTopBar != null) {
            mTopBar.setVisibility(View.GONE);
        }
    }
}
