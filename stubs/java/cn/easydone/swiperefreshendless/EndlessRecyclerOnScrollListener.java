/*
 * Stand-in for the cn.easydone.swiperefreshendless library (SwipeRefreshEndless), which no package registry
 * serves: a scroll listener that asks for the next page (onLoadMore) once the list is scrolled down to its last
 * item. It asks once per list length, and only while its layout manager is the one the list uses.
 */
package cn.easydone.swiperefreshendless;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager mLayoutManager;
    private int mCurrentPage = 1;
    private int mAskedAtCount = -1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = mLayoutManager.getItemCount();
        if (dy > 0 && recyclerView.getLayoutManager() == mLayoutManager && count != mAskedAtCount
                && mLayoutManager.findLastVisibleItemPosition() >= count - 1) {
            mAskedAtCount = count;
            onLoadMore(++mCurrentPage);
        }
    }

    public abstract void onLoadMore(int currentPage);
}
