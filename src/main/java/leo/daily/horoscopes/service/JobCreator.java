/*
 * Returns a new UpdateWidgetOnceJob for any tag, so every scheduled job updates the widget.
 */
package leo.daily.horoscopes.service;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;

public class JobCreator implements com.evernote.android.job.JobCreator {
    @Override
    public Job create(@NonNull String tag) {
        return new UpdateWidgetOnceJob();
    }
}
