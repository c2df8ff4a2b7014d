/*
 * Listens for the end of a history row's collapse animation; start and repeat events are ignored,
 * and on end the owning RowClickListener's adapter gets a fresh cursor of all stored entries.
 */
package calc.display;

import android.view.animation.Animation;

class CollapseEndListener implements Animation.AnimationListener{
    private final RowClickListener rowListener;

    CollapseEndListener(RowClickListener rowListener){
        this.rowListener = rowListener;
    }

    @Override
    public void onAnimationStart(Animation anim) {
        return;
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
        return;
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        rowListener.adapter.changeCursor(rowListener.historyStore.getAllEntries());
    }
}
