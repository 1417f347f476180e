/*
 * Cancels a posted runnable, since b() removes k from the callbacks queued on its parent's l.
 */
package c3;

import b3.J_2;

import b3.u0_2;

public final class c_2 implements J_2 {
    public final e_2 j;


    public final u0_2 k;


    public c_2(e_2 parent, u0_2 runnable) {
        this.j = parent;
        this.k = runnable;
    }

    @Override
    public final void b() {
        j.l.removeCallbacks(k);
    }
}
