// Stand-in for Google Fit (play-services-fitness): one reading, holding a value for a field.
package com.google.android.gms.fitness.data;

public final class DataPoint {
    private final Field field;
    private final Value value;

    public DataPoint(Field field, int value) {
        this.field = field;
        this.value = new Value(value);
    }

    /** The value of field; null for a field this point does not hold. */
    public Value getValue(Field field) {
        return field == this.field ? value : null;
    }

    @Override
    public String toString() {
        return field + "=" + value;
    }
}
