package gng.fenvenor.pt.gng.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that keeps a second pager in step with it: while this one scrolls, the other is
 * scrolled to the same page position, and once this one settles the other shows the same page.
 * Two SyncViewPagers set on each other follow whichever of them the user drags.
 */
public class SyncViewPager extends ViewPager {

    /**
     * Following is one-way unless the other pager is a SyncViewPager set back on this one.
     */
    private ViewPager mSyncedPager;

    /**
     * Set while this pager is being moved by the pager it follows, so it does not move that
     * pager back.
     */
    private boolean mFollowing = false;

    public SyncViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Once this pager settles, the other jumps without animation to the same item,
                // unless it already shows it.
                if (state == SCROLL_STATE_IDLE && !mFollowing && mSyncedPager != null
                        && mSyncedPager.getCurrentItem() != getCurrentItem()) {
                    setFollowing(true);
                    try {
                        mSyncedPager.setCurrentItem(getCurrentItem(), false);
                    } finally {
                        setFollowing(false);
                    }
                }
            }
        });
    }

    /**
     * The pager that follows this one.
     */
    public void setViewPager(ViewPager viewPager) {
        mSyncedPager = viewPager;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (mFollowing || mSyncedPager == null) {
            return;
        }
        // This is one page of scroll in the other pager. At 1080 px wide, no padding and margin 20
        // it is 1100, so position 2 at offset 0.5 scrolls it to 2750.
        int pageWidth = mSyncedPager.getWidth() - mSyncedPager.getPaddingLeft() - mSyncedPager.getPaddingRight()
                + mSyncedPager.getPageMargin();
        // The flag is set on the other pager, so its own onPageScrolled does not scroll this one
        // back. finally clears the flag even when scrollTo throws.
        setFollowing(true);
        try {
            mSyncedPager.scrollTo((int) ((position + offset) * pageWidth), mSyncedPager.getScrollY());
        } finally {
            setFollowing(false);
        }
    }

    private void setFollowing(boolean following) {
        // A plain ViewPager never scrolls this one, so it needs no flag.
        if (mSyncedPager instanceof SyncViewPager) {
            ((SyncViewPager) mSyncedPager).mFollowing = following;
        }
    }
}
