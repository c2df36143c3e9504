/*
 * Puts an ExpandableListView, built as InternalExpandableListView, under PullToRefreshBase.
 * PullToRefreshBase asks isReadyForPull whether a downward drag should pull the header or scroll
 * the list. setAdapter and setOnChildClickListener pass straight through to that inner list. An
 * empty view set on the inner list is first added to this container beside the list, then handed
 * to ExpandableListView as usual.
 */
package com.Prisalin.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.Prisalin.internal.EmptyViewMethodAccessor;

/**
 * An ExpandableListView under a pull-to-refresh header (Circuito's list, layout lista_circuitos).
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context) {
		return new InternalExpandableListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		// The list is ready only at its very top: it has no rows, or the first row is showing and
		// its top edge is not above the top padding. A drag that starts mid-scroll scrolls the
		// list instead.
		ExpandableListView list = getRefreshableView();
		View first = list.getChildAt(0);
		// A null first child (rows counted but none laid out yet) counts as being at the top.
		return list.getCount() == 0 || (list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop()));
	}

	public void setAdapter(ExpandableListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
		getRefreshableView().setOnChildClickListener(listener);
	}

	/** The list's empty view goes beside the list in this container, where a pull still reaches the header. */
	class InternalExpandableListView extends ExpandableListView implements EmptyViewMethodAccessor {

		InternalExpandableListView(Context context) {
			super(context);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// A view that already has a parent stays where it is. Only a detached one is added,
			// with height 0 and weight 1, so it shares the container's height with the list.
			if (emptyView != null && emptyView.getParent() == null) {
				PullToRefreshExpandableListView.this.addView(emptyView,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
			}
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Goes straight to ExpandableListView, without the re-parenting that setEmptyView
			// does.
			super.setEmptyView(emptyView);
		}
	}
}
