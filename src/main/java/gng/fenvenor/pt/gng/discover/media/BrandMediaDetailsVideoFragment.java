/*
 * Full-screen video player for the address given under "urlVideo" in its arguments, with
 * "titleVideo" used as the title of the loading dialog. onAttach keeps the host as a BaseActivity
 * and makes its toolbar transparent, and onCreateView inflates the root. onActivityCreated then
 * reads the arguments and calls initView to hide the action bar and find the video and top-bar
 * views. It then calls setContent to attach the controls, load the video and show a progress
 * dialog that can't be cancelled. Only the prepared or error listener closes that dialog, and
 * onDetach clears the activity reference.
 */
package gng.fenvenor.pt.gng.discover.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.media.controller.BrandMediaController;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;

/**
 * Plays the video whose address and title come from the arguments.
 */
@Deprecated
public class BrandMediaDetailsVideoFragment extends BaseUIFragment {

    /**
     * Start offset in milliseconds passed to seekTo; it is fixed at 0, so playback always begins
     * at the start and begins right away.
     */
    private final int position = 0;
    private BaseActivity mActivity;
    private VideoView myVideoView;
    private MediaController mediaControls;
    private ImageView topBar;
    private ProgressDialog progressDialog;
    private FrameLayout mRootView;
    private BrandMediaController mController;
    private String videoTitle;
    private String videoUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = (FrameLayout) inflater.inflate(R.layout.fragment_brand_media_details_video, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get the video url and title
        Bundle args = getArguments();
        if (args != null) {
            videoUrl = args.getString("urlVideo");
            // A missing title becomes an empty string, but the URL stays null if its key or the
            // whole bundle is missing.
            videoTitle = args.getString("titleVideo", "");
        }

        // Let the orientation follow the sensor
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


        // initView must run before setContent, because setContent uses the video view and top bar
        // that initView looks up.
        initView();
        setContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (BaseActivity) activity;
        // This return is reached only when the framework passes a null activity; a host that isn't
        // a BaseActivity would already have failed the cast.
        if (mActivity == null) return;
        mActivity.setActionBarColor(getResources().getColor(android.R.color.transparent));
        mActivity.removeToolBarAnchor();
        mActivity.setActionBarMenuColor(getResources().getColor(android.R.color.white));
        mActivity.setActionBarBack(true);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }

    private void initView() {
        mActivity.removeToolBarAnchor();
        mActivity.setActionBarTitle("");
        mActivity.setActionBarColor(getResources().getColor(android.R.color.transparent));
        mActivity.setActionBarMenuColor(getResources().getColor(android.R.color.white));
        mActivity.hideActionBar();
        mActivity.setActionBarBack(true);

        myVideoView = (VideoView) mRootView.findViewById(R.id.mediaVideoView);
        topBar = (ImageView) mRootView.findViewById(R.id.mediaVideoTopBar);
    }

    private void setContent() {
        // The controller is created once and kept, so a later setContent call reuses it; it is
        // given the top bar view.
        if (mediaControls == null) {
            // create an object of media controller
            mediaControls = new BrandVideoMediaController(mActivity, topBar);
        }

        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setTitle(videoTitle);
        progressDialog.setMessage(getString(R.string.loading));
        // The dialog cannot be cancelled, so it only goes away when the video is prepared or fails.
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            // set the media controller in the VideoView
            myVideoView.setMediaController(mediaControls);

            // set the uri of the video to be played
            myVideoView.setVideoURI(Uri.parse(videoUrl));
            myVideoView.requestFocus();
        } catch (Exception e) {
            // Failures while attaching the controller or setting the URI are only logged, and
            // setup goes on with the listeners below.
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        // Focus is requested again outside the try block, so it still happens when the setup above
        // threw before its own request.
        myVideoView.requestFocus();
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();
                // With position at 0, the seek goes to the beginning and the start branch runs.
                myVideoView.seekTo(position);
                if (position == 0) {
                    myVideoView.start();
                } else {
                    myVideoView.pause();
                }
            }
        });
        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Close the progress bar when the video cannot be played
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressDialog.dismiss();
                // Returning false lets VideoView go on with its own error handling, which shows
                // its default error dialog and then notifies any completion listener.
                return false;
            }
        });
    }
}
