/*
 * Asks the server for its status once and reports the outcome to a SplashView. getAPIStatus builds
 * the query from a fixed bundle id, the screen scale and the current language, then enqueues the
 * request. The callback forwards either the boolean result or a failure.
 */
package gng.fenvenor.pt.gng.login.splash;

import android.content.Context;

import gng.fenvenor.pt.gng.database.SimpleResponse;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.main.WebService;
import gng.fenvenor.pt.gng.utils.Utils;

import pt.fenvenor.utilsminimal.TPToolsUtils;

/**
 *  Checks the API status for the splash screen
 **/
public class SplashController {
    private Context mContext;
    private WebService<SplashService> mService;
    private SplashView mView;

    public SplashController(Context context, WebService<SplashService> service, SplashView view) {
        this.mContext = context;
        this.mService = service;
        this.mView = view;
    }

    /**
     * The request runs asynchronously, so the caller learns the outcome only through one of the
     * view's two callbacks and never from a return value.
     */
    public void getAPIStatus() {
        String package_ = "gng.thingpink.pt.gng";
        String scale = TPToolsUtils.getScale(mContext);
        String language = Utils.getLanguage();
        mService.getService().status(package_, scale, language).enqueue(new GNGCallback<BaseModel<SimpleResponse>>() {
            // Handle success response
            @Override
            public void onSuccess(BaseModel<SimpleResponse> baseModel) {
                // Send message with the API status
                mView.onAPIStatusReceived(baseModel.getData().isResult());
            }

            // Handle error response
            @Override
            public void onFailure(GNGResponseError error) {
               mView.onAPIStatusFailure();
            }
        });
    }
}
