package gng.fenvenor.pt.gng.settings.profile;

import gng.fenvenor.pt.gng.database.UserModel;

/**
 * Reply to the tax information edit, a PUT on users/me, which answers with the user as the other
 * users/me edits do.
 */
public class EditProfileResponseModel extends UserModel {
}
