/*
 * Scans bar and QR codes with a ZXingScannerView that is created in code and added to the layout's
 * container. The camera runs only between onResume and onPause. Each decoded code arrives in
 * handleResult, which shows the format and text in a dialog. Dismissing the dialog resumes the
 * preview so the next code can be read.
 */
package gng.fenvenor.pt.gng.scanner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.zxing.Result;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.utils.Utils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans bar and QR codes with the camera and shows what was read; closing the message scans again.
 * Started by the drawer once the camera permission is granted.
 */
public class ScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_scanner);

        mNavigationDrawerFragment.setSelectedMenuItem(4);
        showActionBar();
        setActionBarTitle(getString(R.string.scanner_title));

        // Built here rather than inflated, because the shared layout provides only an empty
        // container frame.
        mScannerView = new ZXingScannerView(this);
        ((FrameLayout) findViewById(R.id.scanner_container)).addView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set before the camera starts on each resume, so results from this session
        // come back to this activity.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause releases the camera while the screen is hidden, and onResume starts it
        // again.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        // The code's format is the dialog title and its decoded text is the message.
        Utils.customDialogGNG(this, result.getBarcodeFormat().toString(), result.getText(), getString(R.string.ok),
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // After delivering a result the scanner view stops handing out new ones,
                        // so scanning goes on only once this resume call is made.
                        mScannerView.resumeCameraPreview(ScannerActivity.this);
                    }
                });
    }
}
