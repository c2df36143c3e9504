/*
 * Declares what a pull-to-refresh container exposes around a wrapped view of type T: reading and
 * setting its Mode, entering and leaving the refreshing state, labels and loading drawables,
 * scroll behaviour and listeners for pull and refresh events. The same T types both the wrapped
 * view returned by getRefreshableView and every listener, so callbacks are typed to the wrapped
 * view.
 */
package com.Prisalin.pull;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

public interface IPullToRefresh<T extends View> {

    public PullToRefreshBase.Mode getCurrentMode();

    public boolean getFilterTouchEvents();

    public PullToRefreshBase.Mode getMode();

    public T getRefreshableView();

    public boolean getShowViewWhileRefreshing();

    public boolean isDisableScrollingWhileRefreshing();

    public boolean isPullToRefreshEnabled();

    public boolean isPullToRefreshOverScrollEnabled();

    public boolean isRefreshing();

    public void onRefreshComplete();

    public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing);

    public void setFilterTouchEvents(boolean filterEvents);

    public void setLastUpdatedLabel(CharSequence label);

    public void setLoadingDrawable(Drawable drawable);

    /**
     * Each setter that has a Mode argument has a matching form without one; the same pairing
     * recurs for the pull, refreshing and release labels.
     */
    public void setLoadingDrawable(Drawable drawable, PullToRefreshBase.Mode mode);

    public void setMode(PullToRefreshBase.Mode mode);

    public void setOnPullEventListener(PullToRefreshBase.OnPullEventListener<T> listener);

    /**
     * Two overloads take different listener interfaces, OnRefreshListener and OnRefreshListener2,
     * both typed by T.
     */
    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<T> listener);

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<T> listener);

    public void setPullLabel(CharSequence pullLabel);

    public void setPullLabel(CharSequence pullLabel, PullToRefreshBase.Mode mode);

    public void setPullToRefreshOverScrollEnabled(boolean enabled);

    public void setRefreshing();

    /**
     * The flag form exists alongside the no-argument setRefreshing above.
     */
    public void setRefreshing(boolean doScroll);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel, PullToRefreshBase.Mode mode);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setReleaseLabel(CharSequence releaseLabel, PullToRefreshBase.Mode mode);

    public void setScrollAnimationInterpolator(Interpolator interpolator);

    public void setShowViewWhileRefreshing(boolean showView);
    
}
