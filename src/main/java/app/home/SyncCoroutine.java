/*
 * Two-argument suspend block for a HomeFragment. When run in a scope, it launches loadShelvesSuspend
 * and observeBannerSuspend in it. invoke builds a fresh copy through create, which stores the
 * scope, and then runs that copy.
 */
package app.home;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.CoroutineStart;

public final class SyncCoroutine extends SuspendLambda
        implements Function2<Object, Object, Object> {
    public Object scope;

    public SyncCoroutine(HomeFragment fragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SyncCoroutine coroutine = (SyncCoroutine) create((CoroutineScope) obj, (Continuation<?>) obj2);
        Unit unit = Unit.INSTANCE;
        // The return value is dropped, and invoke always returns Unit.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SyncCoroutine anonymousClass = new SyncCoroutine(fragment, continuation);
        anonymousClass.scope = obj;
        return anonymousClass;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        ResultKt.throwOnFailure(obj);
        // Both calls get the same scope and arguments, and invokeSuspend returns Unit right after
        // them without suspending.
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (s, cont) -> LoadShelvesSuspendKt.loadShelvesSuspend(fragment, cont));
        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (s, cont) -> ObserveBannerSuspendKt.observeBannerSuspend(fragment, cont));
        return Unit.INSTANCE;
    }

    public final HomeFragment fragment;
}
