/*
 * Callbacks through which BrandLookBooksController delivers each request's result to a screen, one
 * setter per request type plus addNextLooksInformation for appended pages; loading, data and error
 * state calls come from BaseControllerInterface.
 */
package gng.fenvenor.pt.gng.discover.lookbooks.controller;

import gng.fenvenor.pt.gng.discover.lookbooks.model.Look;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBook;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookGenderModel;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookModel;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;

import java.util.List;

public interface BrandLookBooksControllerInterface extends BaseControllerInterface {

    void setRefreshEnable(boolean enable);

    void setContent(List<LookBookModel> content);

    void setGenders(List<LookBookGenderModel> genderList);

    void setLooksInformation(List<Look> looks);

    void setLookDetails(Look look);

    void setLookBooksByBrandGender(List<LookBook> lookBooks);

    void addNextLooksInformation(List<Look> looks);
}
