/*
 * Stand-in for handmark's Android-PullToRefresh library (com.handmark.pulltorefresh.library, not served by any
 * registry): the label of the loading row shown while a list refreshes. Only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
