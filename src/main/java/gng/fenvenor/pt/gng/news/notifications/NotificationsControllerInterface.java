/*
 * Adds to the base controller callbacks a setContent method that receives the notifications from a
 * successful response.
 */
package gng.fenvenor.pt.gng.news.notifications;

import gng.fenvenor.pt.gng.database.Notification;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;

import java.util.List;

public interface NotificationsControllerInterface extends BaseControllerInterface {

    void setContent(List<Notification> data);
}
