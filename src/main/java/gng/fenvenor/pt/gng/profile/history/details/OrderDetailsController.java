/*
 * Fetches the full details of one purchase from the profile web service and builds download URIs
 * for its documents. Both methods first read the stored "session_v2" login from settings and stop
 * when there is no session or user: getPurchase reports failure to the view, and
 * getDocumentDownloadUri returns null. getPurchase is asynchronous, so its result reaches the
 * OrderDetailsView callbacks later, after the call has returned.
 */
package gng.fenvenor.pt.gng.profile.history.details;

import android.net.Uri;

import gng.fenvenor.pt.gng.database.PurchaseModel;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.profile.ProfileActivity;
import gng.fenvenor.pt.gng.profile.ProfileWebService;
import gng.fenvenor.pt.gng.utils.Utils;

import java.lang.ref.WeakReference;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

public class OrderDetailsController {

    /**
     * Supplies both the context for reading settings and the web service that every request goes
     * through.
     */
    private ProfileActivity mActivity;
    private OrderDetailsView mOrderUI;

    public OrderDetailsController(ProfileActivity activity, OrderDetailsView caller) {
        mActivity = new WeakReference<>(activity).get();
        mOrderUI = caller;
    }

    public void getPurchase(PurchaseModel mPurchase) {
        // A missing session or a session without a user counts as a failure, so the view leaves
        // its loading state instead of waiting for a callback that would never come.
        LoginResponseModel lm = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (lm == null || lm.getUser() == null) {
            mOrderUI.onPurchaseFailure();
            return;
        }
        final ProfileWebService mService = (ProfileWebService) mActivity.getService().getService();
        // The purchase is looked up by its reference together with its sale type id, and the
        // stored access token authorises the request.
        mService.getPurchase(mPurchase.getRef(), mPurchase.getSaleType().getId(), "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), "model_color,brand,info,cover", lm.getAccess_token())
                .enqueue(new GNGCallback<BaseModel<PurchaseModel>>() {

                    @Override
                    public void onSuccess(BaseModel<PurchaseModel> object) {
                        mOrderUI.onPurchaseReceived(object.getData());
                    }

                    @Override
                    public void onFailure(GNGResponseError response) {
                        mOrderUI.onPurchaseFailure();
                    }
                });
    }

    /**
     * Returns null when there is no session, and the caller passes that null straight on to the
     * download manager.
     */
    public Uri getDocumentDownloadUri(String ref) {
        LoginResponseModel lm = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (lm == null || lm.getUser() == null) {
            return null;
        }
        final ProfileWebService mService = (ProfileWebService) mActivity.getService().getService();
        // The call is only built, never executed: its request URL is read and handed back so that
        // a separate downloader can fetch the document.
        String str = mService.getPurchaseDocument(ref, "gng.fenvenor.pt.gng", Utils.getLanguage(), lm.getAccess_token()).request().url().uri().toString();
        return Uri.parse(str);
    }

}
