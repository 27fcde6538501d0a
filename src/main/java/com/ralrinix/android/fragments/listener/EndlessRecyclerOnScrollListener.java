package com.ralrinix.android.fragments.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener for paged lists. The list starts on page 1; each time the last visible row
 * comes within visibleThreshold rows of the end, and the rows asked for last time have arrived,
 * onLoadMore is called with the next page number (2, 3, ...).
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many rows may still lie below the last visible one when the next page is asked for.
     */
    private static final int visibleThreshold = 5;
    /**
     * Row count seen when the last page was asked for.
     */
    private int previousTotal = 0;
    /**
     * True while waiting for the rows of the page asked for last.
     */
    private boolean loading = true;
    private int currentPage = 1;
    private LinearLayoutManager linearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = linearLayoutManager.getItemCount();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

        // A list that shrank was cleared and is being reloaded from page 1 (e.g. by a retry), so
        // counting starts over and waits for that page's rows.
        if (totalItemCount < previousTotal) {
            previousTotal = 0;
            currentPage = 1;
            loading = true;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // For example, 20 rows with rows 12 to 16 on screen: 20 - 5 <= 12 + 5, so page 2 is
        // asked for.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    /**
     * Called with the number of the next page to load; the first call gets 2.
     */
    public abstract void onLoadMore(int currentPage);
}
