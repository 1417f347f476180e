/*
 * Resumption object handed to AppUtils.loadData. Each resume records the result, marks state and
 * calls loadData again with itself.
 */
package app.home;

import H2.d_2;

import J2.c_2;

import com.cytavex.tv.data.backend.ShowcaseTap;

import model.TapTarget;

import util.AppUtils;

import java.util.List;

public final class LoadContinuation extends c_2 {
    public String tapKey;

    public ShowcaseTap tap;

    public TapTarget target;

    public List items;

    public Object result;

    public int state;

    public LoadContinuation(d_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the sign bit and keeps the low bits, so state 2 becomes 0x80000002.
        this.state |= Integer.MIN_VALUE;
        return AppUtils.loadData(null,
                null, null, this);
    }
}
