package io.github.obriza.materialfilepicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows either this list or a separate empty view, never both, depending on whether the adapter
 * has items.
 */
public class EmptyRecyclerView extends RecyclerView {
  View emptyView;

  final AdapterDataObserver observer = new AdapterDataObserver() {
    @Override public void onChanged() {
      super.onChanged();
      updateEmptyView();
    }
  };

  public EmptyRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The observer moves from the old adapter to the new one, so changes to a replaced adapter no
   * longer toggle visibility here; the new adapter's items set it at once.
   */
  @Override
  public void setAdapter(Adapter adapter) {
    final Adapter oldAdapter = getAdapter();
    if (oldAdapter != null) {
      oldAdapter.unregisterAdapterDataObserver(observer);
    }
    super.setAdapter(adapter);
    if (adapter != null) {
      adapter.registerAdapterDataObserver(observer);
    }
    updateEmptyView();
  }

  public void setEmptyView(View view) {
    emptyView = view;
    updateEmptyView();
  }

  // Shows the empty view instead of the list while the adapter has no items.
  void updateEmptyView() {
    // With no adapter the list itself is hidden; with no empty view it shows while it has items.
    if (emptyView != null && getAdapter() != null) {
      emptyView.setVisibility(getAdapter().getItemCount() > 0 ? GONE : VISIBLE);
      setVisibility(getAdapter().getItemCount() > 0 ? VISIBLE : GONE);
    } else {
      setVisibility(getAdapter() != null && getAdapter().getItemCount() > 0 ? VISIBLE : GONE);
    }
  }
}
