package me.river.nightbell.ui.detail;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

import me.river.nightbell.ui.DetailViewModel;

final class DetailScreenKt$DetailScreen$4$1$4$1$4$1 extends FunctionReferenceImpl implements Function0 {
    DetailScreenKt$DetailScreen$4$1$4$1$4$1(Object obj) {
        // Arity 0 reference bound to obj. Invoking it casts obj to DetailViewModel and calls
        // unmute, returning Unit.
        super(0, obj, DetailViewModel.class, "unmute", "unmute()V", 0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        invoke2();
        return Unit.INSTANCE;
    }

    public final void invoke2() {
        ((DetailViewModel) this.receiver).unmute();
    }
}
