/*
 * Cancels a posted runnable, since dispose() removes k from the callbacks queued on the handler j.
 */
package c3;

import android.os.Handler;

import kotlinx.coroutines.DisposableHandle;

public final class c_2 implements DisposableHandle {
    public final Handler j;


    public final Runnable k;


    public c_2(Handler parent, Runnable runnable) {
        this.j = parent;
        this.k = runnable;
    }

    @Override
    public final void dispose() {
        j.removeCallbacks(k);
    }
}
