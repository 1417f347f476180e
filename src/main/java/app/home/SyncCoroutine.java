/*
 * Two-argument suspend block for a HomeFragment. When run in a scope, it hands LoadShelvesSuspend
 * and ObserveBannerSuspend to y_2.m. invoke builds a fresh copy through create, which stores the
 * scope, and then runs that copy.
 */
package app.home;

import J2.h_2;

import H2.d_2;

import b3.w_2;

import b3.y_2;

import R2.p_2;

import D2.k_2;

import I2.a_2;

import t3.l_2;

public final class SyncCoroutine extends h_2
        implements p_2 {
    public Object scope;

    public SyncCoroutine(HomeFragment viewModel, d_2 continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SyncCoroutine coroutine = (SyncCoroutine) create((w_2) obj, (d_2) obj2);
        k_2 unit = k_2.a;
        // The return value is dropped, and invoke always returns k_2.a.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        SyncCoroutine anonymousClass = new SyncCoroutine(viewModel, continuation);
        anonymousClass.scope = obj;
        return anonymousClass;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        w_2 coroutineScope = (w_2) scope;
        a_2 suspendState = a_2.COROUTINE_SUSPENDED;
        l_2.T(obj);
        // Both calls get the same scope and arguments, and invokeSuspend returns k_2.a right after
        // them without suspending.
        y_2.m(coroutineScope, null, new LoadShelvesSuspend(viewModel, null), 3);
        y_2.m(coroutineScope, null, new ObserveBannerSuspend(viewModel, null), 3);
        return k_2.a;
    }

    public final HomeFragment viewModel;
}
