package me.river.nightbell.ui.detail;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

import me.river.nightbell.ui.DetailViewModel;

final class DetailScreenKt$DetailScreen$4$1$4$1$1$1 extends FunctionReferenceImpl implements Function0 {
    DetailScreenKt$DetailScreen$4$1$4$1$1$1(Object obj) {
        // Arity 0 reference bound to obj, which must be a DetailViewModel. "()V" means checkNow
        // takes no arguments and returns nothing.
        super(0, obj, DetailViewModel.class, "checkNow", "checkNow()V", 0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        invoke2();
        return Unit.INSTANCE;
    }

    public final void invoke2() {
        ((DetailViewModel) this.receiver).checkNow();
    }
}
