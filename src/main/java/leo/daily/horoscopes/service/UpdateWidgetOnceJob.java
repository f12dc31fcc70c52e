/*
 * Runs a one-off widget refresh through the job library, asking the library to run it again later
 * when the update returns false or throws IOException.
 */
package leo.daily.horoscopes.service;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.io.IOException;

import leo.daily.horoscopes.utils.WidgetUpdater;

public class UpdateWidgetOnceJob extends Job {

    public static final String TAG = "UPDATE_WIGET_ONCE";

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {

        try {
            boolean result = WidgetUpdater.update(getContext());

            if (!result) {
                return Result.RESCHEDULE;
            }
        } catch (IOException e) {
            return Result.RESCHEDULE;
        }

        return Result.SUCCESS;
    }

    /**
     * Schedules an immediate one-off run under TAG; JobCreator ignores the tag and builds this job
     * anyway.
     */
    public static void startOnce() {
        new JobRequest.Builder(UpdateWidgetOnceJob.TAG)
                .startNow()
                .build()
                .schedule();
    }
}
