package io.pelradex.sdk.network;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.HeartbeatEvent;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NetworkJob {

    /**
     * Adds new Event to the queue in order to be sent
     *
     * @param context           current application context
     * @param event             the new Event being created
     * @param eventActionListener (optional) interface to act after event is sent
     */
    public void addJob(Context context, Event event, EventActionListener eventActionListener) {
        // Online and offline paths differ completely: online sends now and drains the queue,
        // offline stores the event for PersistJob.
        boolean internetAvailable = NetworkUtil.isInternetAvailable(context);
        if (internetAvailable) {
            try {
                NetworkApi networkApi = new NetworkApi(context, event, eventActionListener);
                // Sent on the computation scheduler and observed on the main thread, so the
                // observer's callbacks run on the UI thread.
                networkApi.sendEvent().subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(networkApi.dataSenderObserver);

            } catch (InternalError internalError) {
                internalError.printStackTrace();
            }

            // Flush persistence list if Internet is available
            for (int i = 0; i < EventManager.getInstance(context).getPersistenceListSize(); i++) {
                if (!EventManager.getInstance(context).getPersistenceEventsList(i + 1).isEmpty()) {

                    // Locks on the list object so that copying and clearing it happen as one step
                    // for code that also locks on it.
                    synchronized (EventManager.getInstance(context).getPersistenceEventsList(i + 1)) {

                        LoggingUtil.d("Flushing persistence event list!");

                        // Copy events from list to be sent
                        ArrayList<Event> sendEventList = new ArrayList<>(EventManager.getInstance(context).getPersistenceEventsList(i + 1));

                        // Clear persistence list : local data will be lost if something goes wrong while sending
                        EventManager.getInstance(context).clearPersistenceEventDataList(EventManager.getInstance(context).getPersistenceEventsList(i + 1), i + 1);

                        for (int j = 0; j < sendEventList.size(); j++) {
                            // Drained events get no listener; only the event passed to addJob
                            // reports back.
                            NetworkApi networkApi = new NetworkApi(context, sendEventList.get(j), null);
                            networkApi.sendEvent().subscribeOn(Schedulers.computation())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(networkApi.dataSenderObserver);
                        }
                    }
                }
            }
        } else if (!internetAvailable && !(event instanceof HeartbeatEvent)) {
            /* No internet connection: queue the event.
              Heartbeat calls are discarded.
             */

            //update state flag
            event.setQueued(true);

            // Set by a match in either the stored lists or the recently sent events; a duplicate
            // is neither stored nor scheduled.
            boolean duplicate = false;
            int updateGameStateCnt = 0;

            for (int i = 0; i < EventManager.getInstance(context).getPersistenceListSize(); i++) {
                ArrayList<Event> compareEventList = EventManager.getInstance(context).getPersistenceEventsList(i + 1);
                for (int j = 0; j < compareEventList.size(); j++) {
                    // Two events count as the same when timestamp, queued flag and name all match.
                    // The queued flag was set just above, so only queued events can match.
                    if (event.getTimestamp() == compareEventList.get(j).getTimestamp() && event.isQueued() == compareEventList.get(j).isQueued() && event.getName().equals(compareEventList.get(j).getName())) {
                        LoggingUtil.d("Duplicate Event detected before scheduling: " + event.toString());
                        duplicate = true;
                        break;
                    }
                    // Only the first queued game state is kept, later ones are removed
                    if (compareEventList.get(j).getName().equals("updateGameState") && event.getName().equals("updateGameState") == true) {
                        // The count runs across all lists, so the first stored "updateGameState"
                        // in any list is kept and each later one is dropped.
                        updateGameStateCnt++;
                        if (updateGameStateCnt > 1) {
                            compareEventList.remove(j--);
                        }
                    }
                }
                // In case I modified the list => persist again
                EventManager.getInstance(context).savePersistenceEventsList(compareEventList, i + 1);
            }

            // Duplicate Event Check in recently sent requests
            for (int i = 0; i < EventManager.getInstance(context).getRecentSentEvents().list.size(); i++) {
                if (event.getTimestamp() == EventManager.getInstance(context).getRecentSentEvents().list.get(i).getTimestamp() && event.isQueued() == EventManager.getInstance(context).getRecentSentEvents().list.get(i).isQueued() && event.getName().equals(EventManager.getInstance(context).getRecentSentEvents().list.get(i).getName())) {
                    LoggingUtil.d("Duplicate Event detected in recent events: " + event.toString());
                    duplicate = true;
                }
            }

            if (!duplicate) {
                EventManager.getInstance(context).addToPersistenceEventDataList(event);

                // The error handler runs only for events that were newly stored.
                event.handleNetworkError(context);

                //if persistence data list size is 1, start scheduling the job, for all sizes > 1 the job is already scheduled
                if (EventManager.getInstance(context).getPersistenceEventsList(EventManager.getInstance(context).getPersistenceListSize()).size() < 2) {
                    PersistJob.scheduleJob();
                }
            }
        }
    }

    /**
     * Runs when the device has a network connection and drains every persistence list, one list at
     * a time.
     */
    public static class PersistJob extends Job {

        /**
         * Must match the case in NetworkJobCreator, or the scheduled job is never created.
         */
        public static final String TAG = "pelradexEvents";

        private Integer size;

        /**
         * Schedule a one-off job. Execution window of job will be set on [10 secs, 10000 secs]
         */
        public static void scheduleJob() {
            try {

                // The window is in milliseconds: 10000 ms to 10000000 ms, i.e. 10 s to about 2.8
                // h. Because requirements are enforced, the job also waits for a network
                // connection.
                new JobRequest.Builder(PersistJob.TAG)
                        .setExecutionWindow(10000, 10000000)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setRequirementsEnforced(true)
                        .build()
                        .schedule();

            } catch (Exception e) {
                // A failed schedule is only logged, so the events stay stored until a later call
                // schedules a job.
                LoggingUtil.e("Job could not be scheduled.");
            }

        }

        /**
         * The work that will be performed by the PersistJob.
         * Basically, it will send all queued events from the persistence event queue.
         *
         * @param params the parameters for the {@link Job}, consisting of a persisted extras
         *               PersistableBundleCompat, a transient Bundle extras and a transient message Messenger
         * @return success once all queued lists were processed, failure on a runtime exception.
         */

        @Override
        public Result onRunJob(Params params) {
            try {

                // The number of lists is read once, so lists added while the job runs wait for a
                // later run.
                size = EventManager.getInstance(getContext()).getPersistenceListSize();
                for (int i = 0; i < size; i++) {
                    ArrayList<Event> persistenceEventsList = EventManager.getInstance(getContext()).getPersistenceEventsList(i + 1);

                    if (!persistenceEventsList.isEmpty()) {

                        // Copy first, then clear, so the sends use the snapshot. If a send
                        // fails, the stored copy of the event is already gone. Locked on the list
                        // as addJob's flush is, so only one of them takes and sends its events.
                        ArrayList<Event> sendEventList;
                        synchronized (persistenceEventsList) {
                            sendEventList = new ArrayList<>(persistenceEventsList);
                            EventManager.getInstance(getContext()).clearPersistenceEventDataList(persistenceEventsList, i + 1);
                        }

                        // One count per event. Each NetworkApi is handed the latch so this
                        // list can be waited on before the next one starts.
                        CountDownLatch latch = new CountDownLatch(sendEventList.size());
                        for (int j = 0; j < sendEventList.size(); j++) {
                            NetworkApi networkApi = new NetworkApi(getContext(), sendEventList.get(j), null);
                            networkApi.setCountDownLatch(latch);
                            networkApi.sendEvent().subscribeOn(Schedulers.computation())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(networkApi.dataSenderObserver);
                        }
                        try {
                            // Waits at most one minute per list. A timeout or an interrupt
                            // does not stop the job, and the next list is processed anyway.
                            latch.await(1, TimeUnit.MINUTES);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                return Result.SUCCESS;

            } catch (
                    RuntimeException runt) {
                // Only runtime exceptions give FAILURE; every other path reports SUCCESS.
                return Result.FAILURE;
            }

        }

    }

}
