package com.Prisalin.internal;

import android.view.View;

/**
 * Simple interface which allows us to wrap the user's call to
 * {@link android.widget.AdapterView#setEmptyView(android.view.View)} and gain a reference to the View.
 */
public interface EmptyViewMethodAccessor {
	
	/**
	 * Allows us to call the standard {@link android.widget.AdapterView#setEmptyView(android.view.View)}.
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * setEmptyViewInternal() calls through to this method. Allows us to gain a reference to the View being used
	 * as the Empty View.
	 */
	public void setEmptyView(View emptyView);
}
