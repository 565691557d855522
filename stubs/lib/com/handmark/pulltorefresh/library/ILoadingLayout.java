/*
 * Stand-in for ILoadingLayout of the Android-PullToRefresh library
 * (com.handmark.pulltorefresh.library), which no package registry serves.
 */
package com.handmark.pulltorefresh.library;

/**
 * The refresh indicator's texts, as reached through PullToRefreshBase.getLoadingLayoutProxy().
 */
public interface ILoadingLayout {

	/** Sets the second line of the indicator, e.g. the time of the last refresh. */
	void setLastUpdatedLabel(CharSequence label);
}
