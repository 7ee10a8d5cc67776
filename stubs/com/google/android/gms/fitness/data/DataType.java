// Stand-in for Google Fit (play-services-fitness): the kinds of fitness data, each with the OAuth
// scope that reads it.
package com.google.android.gms.fitness.data;

/**
 * Each type here holds only a name and a read scope, with no fields, unlike the real class, whose
 * types list their fields.
 */
public final class DataType {
    private static final String ACTIVITY_READ = "https://www.googleapis.com/auth/fitness.activity.read";
    private static final String LOCATION_READ = "https://www.googleapis.com/auth/fitness.location.read";

    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", ACTIVITY_READ);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta.aggregate", ACTIVITY_READ);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", ACTIVITY_READ);
    public static final DataType AGGREGATE_CALORIES_EXPENDED = new DataType("com.google.calories.expended.aggregate", ACTIVITY_READ);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", LOCATION_READ);
    public static final DataType AGGREGATE_DISTANCE_DELTA = new DataType("com.google.distance.delta.aggregate", LOCATION_READ);

    private final String name;
    private final String readScope;

    private DataType(String name, String readScope) {
        this.name = name;
        this.readScope = readScope;
    }

    public String getReadScope() {
        return readScope;
    }

    @Override
    public String toString() {
        return name;
    }
}
