/*
 * Callbacks the profile screen exposes for loaded user data, refreshed counters, notifications and
 * newly created wishlists; ProfileFragment implements them on top of the base state methods.
 */
package gng.fenvenor.pt.gng.profile;

import gng.fenvenor.pt.gng.database.Notification;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;

import java.util.List;

public interface ProfileView extends BaseControllerInterface {
    void onUserReceived(UserModel user);

    void refreshCounters(UserModel user);

    void setNotifications(List<Notification> notifications);

    void wishlistCreated(Wishlist wishlist);
}
