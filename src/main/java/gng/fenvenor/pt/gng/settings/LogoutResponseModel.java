package gng.fenvenor.pt.gng.settings;

/**
 * Reply to the logout call. Only its success is looked at, so it holds no fields.
 */
public class LogoutResponseModel {
}
