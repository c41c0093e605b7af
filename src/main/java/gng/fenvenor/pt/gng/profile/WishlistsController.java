/*
 * Loads the signed-in user's wishlists from the profile web service and reports the result to a
 * WishlistsView. The session is read from stored settings first. If there is no session with a
 * user, the view gets a login error and no request is made. A successful response is split into an
 * empty case and a non-empty case, and a failure is passed on as a mapped error.
 */
package gng.fenvenor.pt.gng.profile;

import android.content.Context;

import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.main.WebService;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

public class WishlistsController {
	private Context mContext;
	private WishlistsView mView;
	private WebService<ProfileWebService> mService;

	public WishlistsController(Context pContext, WebService<ProfileWebService> pService, WishlistsView pView) {
		this.mContext = pContext;
		this.mService = pService;
		this.mView = pView;
	}
	
	public void loadWishlists() {
		LoginResponseModel login = TPSettingsUtils.getObjectFromSettings(mContext, "session_v2", LoginResponseModel.class);
	    if (login!=null && login.getUser()!=null) {
	    	// The request carries the package name, the screen scale, the language, the session's
	    	// access token and a comma-separated list of cover, description and share. enqueue
	    	// runs it asynchronously.
	    	mService.getService().getWishlists("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mContext), Utils.getLanguage(), login.getAccess_token(), "cover,description,share").enqueue(new GNGCallback<BaseModel<ArrayList<Wishlist>>>() {
	            @Override
	            public void onSuccess(BaseModel<ArrayList<Wishlist>> response) {
	                List<Wishlist> wishlists = response.getData();
	                // A null data field and an empty list both count as having no wishlists.
	                if (wishlists == null || wishlists.isEmpty()) {
	                    mView.onNoWishlists();
	                } else {
	                    mView.onReceivedWishlists(wishlists);
	                }
	            }

	            @Override
	            public void onFailure(GNGResponseError error) {
	                mView.onWishlistsFailure(error.getMappedError());
	            }
	        });
	    } else {
	        mView.onWishlistsFailure(BaseControllerInterface.ERROR.ERROR_LOGIN);
	    }
	}

}
