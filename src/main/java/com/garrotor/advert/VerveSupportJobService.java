/*
 * JobScheduler entry point that runs a JobTask for each job id of zero or more and reports the end
 * through a callback. onStartJob returns true so the job stays active until JobFinishCallback
 * calls jobFinished without asking to reschedule. A negative id returns false, and no work starts.
 */
package com.garrotor.advert;

import android.app.job.JobParameters;
import android.app.job.JobService;

import androidx.annotation.RequiresApi;

import java.lang.ref.WeakReference;

@RequiresApi(21)
public final class VerveSupportJobService extends JobService {
    private JobTask task;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (jobParameters.getJobId() > -1) {
            task = new JobTask(getApplicationContext(), new JobFinishCallback(this, jobParameters));
            task.run(jobParameters.getJobId());
            return true;
        }
        return false;
    }

    private void clearTask() {
        task = null;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule a job it stops early.
        return false;
    }

    private static class JobFinishCallback implements ResponseCallback.ResultCallback {
        /**
         * Held weakly so a pending task does not keep the service alive; once the service is
         * collected, completion is not reported.
         */
        private final WeakReference<VerveSupportJobService> serviceRef;
        private final JobParameters params;

        JobFinishCallback(VerveSupportJobService service, JobParameters params) {
            serviceRef = new WeakReference<>(service);
            this.params = params;
        }

        private VerveSupportJobService getService() {
            return serviceRef.get();
        }

        @Override
        public void onComplete(boolean success) {
            final VerveSupportJobService service = getService();
            if (service != null) {
                service.clearTask();
                service.jobFinished(params, false);
            }
        }
    }
}
