/*
 * Runs scheduled support jobs on a background thread of its own. Each start is checked on the main
 * thread: the intent must exist, carry an action and name one of the allowed classes in its "sign"
 * extra, or the start ends at once. Accepted intents are queued to a handler thread, where the
 * action is mapped to a job id through ServiceScheduler and a ServiceJobTask is started with a
 * FinishCallback. Every path ends in reportAndStop, which finishes the IntentDispatcher request
 * and stops that start id.
 */
package com.garrotor.advert;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.IntRange;

import com.garrotor.advert.internal.IntentDispatcher;

import java.util.ArrayList;
import java.util.Random;

public class VerveSupportIntentService extends Service {
    /**
     * Holds the latest job so it stays referenced while it runs; each new job replaces it.
     */
    private ServiceJobTask task;
    private volatile Looper looper;
    private volatile MessageHandler handler;
    /**
     * Canonical class names accepted in the "sign" extra; filled in onCreate before any start
     * arrives.
     */
    private final ArrayList<String> allowedClasses = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        allowedClasses.add(ServiceScheduler.class.getCanonicalName());
        allowedClasses.add(VerveSupportReceiver.class.getCanonicalName());
        allowedClasses.add(AdView.class.getCanonicalName());
        allowedClasses.add(VerveAdSDK.class.getCanonicalName());
        allowedClasses.add(IntentDispatcher.class.getCanonicalName());

        final HandlerThread thread = new HandlerThread("VSIS[" + Math.abs(new Random().nextInt()) + "]");
        thread.start();
        // getLooper waits until the thread's loop is ready, so the handler can be built right
        // away.
        looper = thread.getLooper();
        handler = new MessageHandler(looper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Read before the checks so that every rejected start can still finish its dispatcher
        // request.
        final int requestId = IntentDispatcher.getRequestId(intent);
        if (intent == null) {
            // Status codes: 1 null intent, 2 no action, 3 unknown sender, 6 task failed to
            // start, 7 unknown job, 0 done.
            reportAndStop(0, startId, requestId, 1);
            return;
        }
        if (intent.getAction() == null) {
            reportAndStop(0, startId, requestId, 2);
            return;
        }

        final String sign = intent.getStringExtra("sign");
        // A missing sign extra comes back as null, which the list does not hold, so that start is
        // rejected.
        if (!allowedClasses.contains(sign)) {
            reportAndStop(0, startId, requestId, 3);
            return;
        }

        // startId travels in arg1, requestId in arg2 and the intent in obj, as handleIntent
        // expects.
        final Message message = handler.obtainMessage();
        message.arg1 = startId;
        message.arg2 = requestId;
        message.obj = intent;
        handler.sendMessage(message);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // Not sticky: after the process is killed, the system does not restart the service unless
        // new intents are pending.
        return START_NOT_STICKY;
    }

    private void reportAndStop(int jobId, int startId, int requestId, @IntRange(from = 0, to = 7) int status) {
        IntentDispatcher.getInstance().finishRequest(requestId);
        // stopSelf(startId) stops the service only if no later start has arrived since.
        stopSelf(startId);
    }

    @Override
    public void onDestroy() {
        // Ends the handler thread once the starts still queued are handled.
        looper.quitSafely();
    }

    private void handleIntent(Message message) {
        final Intent intent = (Intent)message.obj;
        int startId = message.arg1;
        int requestId = message.arg2;
        if (intent == null) {
            reportAndStop(0, startId, requestId, 1);
            return;
        }
        if (intent.getAction() == null) {
            reportAndStop(0, startId, requestId, 2);
            return;
        }

        int jobId = -1;
        try {
            // An action that makes ServiceScheduler throw is treated like one it maps to -1, and
            // ends with status 7.
            jobId = ServiceScheduler.getJobId(intent.getAction());
        } catch (Exception e) {
        }

        if (jobId == -1) {
            reportAndStop(jobId, startId, requestId, 7);
            return;
        }

        task = new ServiceJobTask(getApplicationContext(), new FinishCallback(this, jobId, startId, requestId), jobId);
        // A task that fails to start is dropped and reported with status 6; otherwise
        // FinishCallback ends the start later.
        if (!task.start()) {
            clearTask();
            reportAndStop(jobId, startId, requestId, 6);
        }
    }

    private void clearTask() {
        task = null;
    }

    private final class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message message) {
            handleIntent (message);
        }
    }

    /**
     * Reports completion with status 0 whatever success is, and forgets the service afterwards so
     * a second call does nothing.
     */
    private static class FinishCallback implements ResponseCallback.ResultCallback {
        private VerveSupportIntentService service;
        private int jobId;
        private int startId;
        private int requestId;

        FinishCallback(VerveSupportIntentService service, int jobId, int startId, int requestId) {
            this.service = service;
            this.jobId = jobId;
            this.startId = startId;
            this.requestId = requestId;
        }

        @Override
        public void onComplete(boolean success) {
            if (service != null) {
                service.reportAndStop(jobId, startId, requestId, 0);
                service = null;
            }
        }
    }
}
