package gng.fenvenor.pt.gng.login.login;

import gng.fenvenor.pt.gng.database.SimpleMessage;

/**
 * Reply to a password recovery or a wishlist rename: the same single message as SimpleMessage.
 */
public class RecoverResponseModel extends SimpleMessage {
}
