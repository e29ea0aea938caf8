/*
 * Wraps a DetailViewModel as a zero-argument Kotlin function. Invoke calls callTarget, which casts
 * the bound receiver and runs unmute, then returns Unit.
 */
package me.river.nightbell.ui.detail;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

import me.river.nightbell.ui.DetailViewModel;

final class UnmuteReference extends FunctionReferenceImpl implements Function0 {
    UnmuteReference(Object obj) {
        // Obj must be a DetailViewModel, or the cast in callTarget throws.
        super(0, obj, DetailViewModel.class, "unmute", "unmute()V", 0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        callTarget();
        return Unit.INSTANCE;
    }

    public final void callTarget() {
        ((DetailViewModel) this.receiver).unmute();
    }
}
