/*
 * Lets a host activity supply the WebService that NotificationsController uses as a
 * NewsWebService.
 */
package gng.fenvenor.pt.gng.news.notifications;

import gng.fenvenor.pt.gng.main.WebService;
import gng.fenvenor.pt.gng.news.NewsWebService;

public interface NotificationServiceProvider {

    WebService<NewsWebService> getNotificationService();

}
