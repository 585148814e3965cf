/*
 * Maps a job tag to a new job instance: the persistence job's tag gives a NetworkJob.PersistJob,
 * and "pelradexNotifications" gives a notification job.
 */
package io.pelradex.sdk.network;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import io.pelradex.sdk.pushnotifications.NotificationManager;

public class NetworkJobCreator implements JobCreator
{
    @Override
    public Job create(String tag)
    {
        switch (tag)
        {
            case NetworkJob.PersistJob.TAG:
                return new NetworkJob.PersistJob();

            case "pelradexNotifications":
                return new NotificationManager.NotificationJob();

            default:
                // Any other tag yields null.
                return null;
        }
    }
}
