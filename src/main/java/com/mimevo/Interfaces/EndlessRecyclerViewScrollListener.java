package com.mimevo.Interfaces;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore once the last visible item comes within visibleThreshold of the item count, and
 * calls showArrowButton on every scroll event.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener
{
    private int visibleThreshold = 5;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    /**
     * Starts true so nothing is requested until the first batch of items arrives.
     */
    private boolean loading = true;
    /**
     * Pages count from 1, so the first onLoadMore receives page 2.
     */
    private int startingPageIndex = 1;
    RecyclerView.LayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager)
    {
        mLayoutManager = layoutManager;
        // One threshold per span; with 3 spans the threshold becomes 15 items.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager)
    {
        mLayoutManager = layoutManager;
    }

    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager)
    {
        mLayoutManager = layoutManager;
        // The number of items after which requests will be made to fetch more items
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    /**
     * Returns the largest per-span position; an empty array gives 0.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions)
    {
        int maxPosition = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++)
        {
            if (i == 0)
            {
                maxPosition = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > maxPosition)
            {
                maxPosition = lastVisibleItemPositions[i];
            }
        }
        return maxPosition;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = 0;
        int totalItemCount = mLayoutManager.getItemCount();
        // Staggered is tested first because it has one last position per span; passing null lets
        // it allocate that array.
        if (mLayoutManager instanceof StaggeredGridLayoutManager)
        {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (mLayoutManager instanceof GridLayoutManager)
        {
            lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager)
        {
            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }

        // A staggered grid is not a LinearLayoutManager, so it reports its first visible item per span
        int firstVisibleItem = mLayoutManager instanceof StaggeredGridLayoutManager
                ? ((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(null)[0]
                : ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();





        // If the total item count has dropped below the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount)
        {
            // A shrinking count means the list was replaced, so paging restarts; an empty list
            // also waits for new items before loading again.
            currentPage = startingPageIndex;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0)
            { this.loading = true; }
        }
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotalItemCount))
        {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        // threshold should reflect how many total columns there are too
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount)
        {
            // Incremented before the callback so onLoadMore gets the page being requested.
            currentPage++;
            // load more
            onLoadMore(currentPage, totalItemCount, view);
            // Blocks repeat requests until the item count grows again.
            loading = true;
        }

        // Runs whether or not a load was triggered.
        showArrowButton(firstVisibleItem);



    }

    // Call this method whenever performing new searches
    public void resetState()
    {
        // Loading stays true so the next scroll records the new count before any request.
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    /**
     * For a staggered grid this is the first visible item of the first span.
     */
    public abstract void showArrowButton(int firstVisibleItem);


}
