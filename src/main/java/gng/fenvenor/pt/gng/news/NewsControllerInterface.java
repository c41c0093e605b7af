/*
 * Callbacks for NewsController: setNewsList replaces the list, while setNextNewsList adds a page,
 * with null meaning no more.
 */
package gng.fenvenor.pt.gng.news;

import gng.fenvenor.pt.gng.main.BaseControllerInterface;

import java.util.List;

public interface NewsControllerInterface extends BaseControllerInterface {

    void setNewsList(List<NewsModel> news);

    void setNextNewsList(List<NewsModel> news);

}
