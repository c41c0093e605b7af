/*
 * Builds the download address for a purchase document without sending any request, using the
 * stored session's access token. It returns null when no session or no user is stored.
 */
package gng.fenvenor.pt.gng.profile.history.documents;

import android.net.Uri;

import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.utils.Utils;

import okhttp3.Request;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

import retrofit2.Call;

public class DocumentsController {

    public Uri getDocumentDownloadUri(DocumentsFragment fragment, String uid) {
        Uri uri = null;
        LoginResponseModel responseModel = TPSettingsUtils.getObjectFromSettings(fragment.getContext(), "session_v2", LoginResponseModel.class);
        if (responseModel != null && responseModel.getUser() != null) {
            Call<?> call = fragment.getService().getService().getPurchaseDocument(uid, "gng.fenvenor.pt.gng", Utils.getLanguage(), responseModel.getAccess_token());
            // Retrofit builds the request from the call without executing it, so only its URL is
            // taken and handed to the download manager.
            Request request = call.request();
            uri = Uri.parse(request.url().uri().toString());
        }
        return uri;
    }
}
