package gng.fenvenor.pt.gng.discover.brands;

import gng.fenvenor.pt.gng.main.BaseControllerInterface;

import java.util.List;

/**
 * Callbacks the brands controller uses to drive its screen.
 */
public interface BrandsControllerInterface extends BaseControllerInterface {


    /**
     * Sets refresh enable.
     *
     * @param enable the enable
     */
    public void setRefreshEnable(boolean enable);

    /**
     * Sets content.
     *
     * @param result the result
     */
    public void setContent(List<BrandModel> result);
}
