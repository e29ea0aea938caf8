/*
 * Adapts a bound DetailViewModel into a zero-argument Kotlin function. Invoke runs callTarget,
 * which casts the stored receiver and calls checkNow, then returns Unit.
 */
package me.river.nightbell.ui.detail;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

import me.river.nightbell.ui.DetailViewModel;

final class CheckNowReference extends FunctionReferenceImpl implements Function0 {
    CheckNowReference(Object obj) {
        super(0, obj, DetailViewModel.class, "checkNow", "checkNow()V", 0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        // Unit is returned because Function0 must yield a value, though checkNow returns nothing.
        callTarget();
        return Unit.INSTANCE;
    }

    public final void callTarget() {
        ((DetailViewModel) this.receiver).checkNow();
    }
}
