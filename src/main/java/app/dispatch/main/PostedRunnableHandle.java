/*
 * Cancels a posted runnable, since dispose() removes it from the callbacks queued on its handler.
 */
package app.dispatch.main;

import android.os.Handler;

import kotlinx.coroutines.DisposableHandle;

public final class PostedRunnableHandle implements DisposableHandle {
    public final Handler handler;


    public final Runnable runnable;


    public PostedRunnableHandle(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    public final void dispose() {
        handler.removeCallbacks(runnable);
    }
}
