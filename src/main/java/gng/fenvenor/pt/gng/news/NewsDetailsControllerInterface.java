/*
 * Receives the single news item fetched by NewsDetailsController.
 */
package gng.fenvenor.pt.gng.news;

import gng.fenvenor.pt.gng.main.BaseControllerInterface;

public interface NewsDetailsControllerInterface extends BaseControllerInterface {

    void setNews(NewsModel news);

}
