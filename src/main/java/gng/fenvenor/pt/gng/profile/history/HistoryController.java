/*
 * Fetches the signed-in user's purchase history one page at a time and reports the result to a
 * `HistoryView`. The caller passes an offset. The controller reads the access token from the
 * stored "session_v2" session, asks the service for 10 purchases from that offset, and turns the
 * reply into one of three view callbacks.
 */
package gng.fenvenor.pt.gng.profile.history;

import android.content.Context;

import gng.fenvenor.pt.gng.database.PurchaseModel;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.main.WebService;
import gng.fenvenor.pt.gng.profile.ProfileWebService;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

public class HistoryController {

    private Context mContext;
    private WebService<ProfileWebService> mService;
    private HistoryView mView;

    public HistoryController(Context context, WebService<ProfileWebService> service, HistoryView view) {
        mContext = context;
        mService = service;
        mView = view;
    }

    /**
     * `begin` is the number of orders already shown; for example, 0 asks for the first ten and 10
     * asks for the next ten.
     */
    public void loadOrders(final int begin) {
        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mContext, "session_v2", LoginResponseModel.class);
        // A session without a user counts as logged out, and the view gets `ERROR_LOGIN` without
        // any request being made.
        if (session != null && session.getUser() != null) {

            String scale = TPToolsUtils.getScale(mContext);
            String lang = Utils.getLanguage();

            mService.getService().getPurchases(
                    "gng.fenvenor.pt.gng",
                    scale,
                    lang,
                    session.getAccess_token(),
                    10,
                    begin).enqueue(new GNGCallback<BaseModel<List<PurchaseModel>>>() {

                @Override
                public void onSuccess(BaseModel<List<PurchaseModel>> result) {
                    List<PurchaseModel> orders = result.getData();
                    // A null or empty page is reported through `onNoPurchases` rather than as a
                    // received list, so the view never gets an empty list from here.
                    if (orders == null || orders.isEmpty()) {
                        mView.onNoPurchases();
                        return;
                    }
                    // Only offset 0 asks the view to replace its list; any later offset appends.
                    mView.onReceivedPurchases(orders, begin == 0);
                }

                @Override
                public void onFailure(GNGResponseError error) {
                    mView.onPurchasesFailure(error.getMappedError());
                }
            });
        } else {
            mView.onPurchasesFailure(BaseControllerInterface.ERROR.ERROR_LOGIN);
        }
    }

}
