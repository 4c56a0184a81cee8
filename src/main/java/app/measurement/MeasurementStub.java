/*
 * Abstract Binder stub base for in-process IMeasurementService implementations, using zero flags.
 */
package app.measurement;

import binder.BinderStub;

public abstract class MeasurementStub extends BinderStub implements IMeasurementService {

    public static final int NO_FLAGS = 0;

    protected MeasurementStub() {
        super(NO_FLAGS);
    }
}
