/*
 * Callbacks driven by BrandMediaController: it takes showLoading, showData and processError from
 * BaseControllerInterface, and adds methods for a media list, a further page and one medium's
 * details.
 */
package gng.fenvenor.pt.gng.discover.media.controller;

import gng.fenvenor.pt.gng.discover.media.model.Medium;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;

import java.util.List;

public interface BrandMediaControllerInterface extends BaseControllerInterface {

    public void setMediasInformation(List<Medium> pMedias);

    public void addNextMediasInformation(List<Medium> pMedias);

    public void setRefreshEnable(boolean pEnabled);

    public void setMediumDetails(Medium pMedium);

}
