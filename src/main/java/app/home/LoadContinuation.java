/*
 * Resumption object handed to AppUtils.fetchContent. Each resume records the result, marks state and
 * calls fetchContent again with itself.
 */
package app.home;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.cytavex.tv.data.backend.ShowcaseTap;

import model.TapTarget;

import app.core.AppUtils;

import java.util.List;

public final class LoadContinuation extends ContinuationImpl {
    public String tapKey;

    public ShowcaseTap tap;

    public TapTarget target;

    public List items;

    public Object result;

    public int state;

    public LoadContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the sign bit and keeps the low bits, so state 2 becomes 0x80000002.
        this.state |= Integer.MIN_VALUE;
        return AppUtils.fetchContent(null,
                null, null, this);
    }
}
