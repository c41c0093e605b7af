/*
 * Loads a signed-in user's vouchers and single voucher details from the web service and pushes the
 * results to a screen through MyGNGControllerInterface; opening the details screen goes through
 * ActivityInterface instead. Each request first reads the stored session under the settings key
 * "session_v2" and sends its access token, and without a session the screen is told to show the
 * login error. After the first success the voucher list is kept in a field, so later loadPager
 * calls reuse it unless a refresh is forced. Both requests call showLoading first and then end in
 * showData, setVoucherDetails, processError or showErrorLogin.
 */
package gng.fenvenor.pt.gng.mygng.controller;

import android.app.Activity;
import android.os.Bundle;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.database.UserVouchers;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.mygng.MyGNGWebService;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;
import gng.fenvenor.pt.gng.utils.Utils;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

public class MyGNGController {

    /**
     * Host activity, also used as context for settings and screen scale; the success callbacks
     * check it is present and not finishing before touching the screen.
     */
    private Activity mActivity;
    private MyGNGControllerInterface mCallback;
    private ActivityInterface mActivityCallback;

    /**
     * Result of the last successful loadPager request. It is null until then, so the first call
     * goes to the network.
     */
    private UserVouchers vouchers;

    public MyGNGController(Activity activity, ActivityInterface mActivityCallback, MyGNGControllerInterface callback) {
        this.mActivity = activity;
        this.mCallback = callback;
        this.mActivityCallback = mActivityCallback;
    }

    /**
     * When forceRequest is true the cached list is bypassed, and the flag is passed on unchanged
     * to setVouchers whether the list is fresh or cached.
     */
    public void loadPager(final boolean forceRequest) {
        mCallback.showLoading();

        if (vouchers == null || forceRequest) {
            final LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
            // The list request needs both a session and its user, because the user is handed to
            // setUser before the vouchers arrive.
            if (session != null && session.getUser() != null) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.setUser(session.getUser());
                }
                ((MyGNGWebService) mActivityCallback.getService().getService())
                        .getVouchers("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), session.getAccess_token(), "start,end,use_date,rules,cover,brand")
                        .enqueue(new GNGCallback<BaseModel<UserVouchers>>() {
                            @Override
                            public void onSuccess(BaseModel<UserVouchers> data) {
                                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                                    // The cache is updated only while the screen is alive, so a
                                    // response that arrives after the activity finishes is dropped
                                    // and the next call fetches again.
                                    vouchers = data.getData();
                                    mCallback.setVouchers(vouchers, forceRequest, null);
                                    mCallback.showData();
                                }
                            }

                            @Override
                            public void onFailure(GNGResponseError error) {
                                mCallback.processError(error.getMappedError());
                            }
                        });
            } else {
                mCallback.showErrorLogin();
            }
        } else {
            // Cache hit: no network request is made, and the stored list is handed over at once.
            mCallback.setVouchers(vouchers, forceRequest, null);
            mCallback.showData();
        }
    }

    /**
     * Passes the id under the "voucherId" key, the same key the details fragment reads its voucher
     * id from.
     */
    public void voucherClicked(String voucherId){
        Bundle args = new Bundle();
        args.putString("voucherId", voucherId);
        mActivityCallback.openFragment(Globals.FRAGMENT.FRAGMENT_VOUCHER_DETAILS.ordinal(), true, args);
    }

    /**
     * Fetches one voucher by id. Unlike loadPager, nothing is cached, and only the session's token
     * is needed, not its user.
     */
    public void getVoucher(String voucherId) {
        mCallback.showLoading();
        // As in loadPager, a missing session shows the login error instead of reading its token.
        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (session == null) {
            mCallback.showErrorLogin();
            return;
        }
        ((MyGNGWebService) mActivityCallback.getService().getService())
                .getVoucherById(voucherId, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), "start,end,use_date,rules,cover,brand", session.getAccess_token())
                .enqueue(new GNGCallback<BaseModel<VoucherModel>>() {
                    @Override
                    public void onSuccess(BaseModel<VoucherModel> data) {
                        if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                            mCallback.setVoucherDetails(data.getData());
                        }
                    }

                    @Override
                    public void onFailure(GNGResponseError error) {
                        mCallback.processError(error.getMappedError());
                    }
                });
    }

}
