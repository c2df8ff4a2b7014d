/*
 * Handles clicks on a history row's delete icon: it removes the entry whose id is in the clicked
 * view's tag. The adapter's cursor is then refreshed at once when animations are off or the
 * animation cannot start, and otherwise by CollapseEndListener after the row's 120 ms collapse.
 */
package calc.display;

import android.view.View;
import android.view.animation.Animation;

class RowClickListener implements View.OnClickListener {
    /**
     * Package-private so CollapseEndListener can reach the adapter and store when the animation
     * finishes.
     */
    final HistoryAdapter adapter;
    final HistoryStore historyStore;
    final View row;

    RowClickListener(HistoryAdapter adapter, HistoryStore historyStore, View row) {
        this.adapter = adapter;
        this.historyStore = historyStore;
        this.row = row;
    }

    @Override
    public void onClick(View view) {
        historyStore.deleteEntry(Integer.valueOf(view.getTag().toString()));
        if(HistoryAdapter.getAnimationsEnabled(adapter) == 0){
            adapter.changeCursor(historyStore.getAllEntries());
        }else {
            try {
                Animation collapseAnimation = new CollapseAnimation(this, row.getHeight());
                collapseAnimation.setAnimationListener(new CollapseEndListener(this));
                collapseAnimation.setDuration(120L);
                row.startAnimation(collapseAnimation);
            } catch (Exception ex) {
                adapter.changeCursor(historyStore.getAllEntries());
                ex.printStackTrace();
            }
        }
    }
}
