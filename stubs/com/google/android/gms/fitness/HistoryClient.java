// Stand-in for Google Fit (play-services-fitness): the history side of the Fit service, giving
// today's step total that the recording counted.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class HistoryClient {
    HistoryClient() {
    }

    /** One data point holding today's total, or none when nothing was counted today. */
    public Task<DataSet> readDailyTotal(DataType dataType) {
        // Other types read as empty here; Fit totals them too.
        int steps = dataType == DataType.TYPE_STEP_COUNT_DELTA ? RecordingClient.todaySteps() : 0;
        List<DataPoint> dataPoints = new ArrayList<>();
        if (steps > 0) {
            dataPoints.add(new DataPoint(Field.FIELD_STEPS, steps));
        }
        return Tasks.forResult(new DataSet(dataType, dataPoints));
    }
}
