package me.river.nightbell.ui.detail;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

import me.river.nightbell.ui.DetailViewModel;

final class AcknowledgeUrgentReference extends FunctionReferenceImpl implements Function0 {
    AcknowledgeUrgentReference(Object obj) {
        // Arity 0 reference bound to obj. Obj must be a DetailViewModel, or callTarget throws
        // ClassCastException.
        super(0, obj, DetailViewModel.class, "acknowledgeUrgent", "acknowledgeUrgent()V", 0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        callTarget();
        // Function0<Unit> must return an object, so the void call is followed by Unit.INSTANCE.
        return Unit.INSTANCE;
    }

    public final void callTarget() {
        ((DetailViewModel) this.receiver).acknowledgeUrgent();
    }
}
