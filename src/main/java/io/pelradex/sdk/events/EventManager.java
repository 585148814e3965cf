package io.pelradex.sdk.events;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.network.NetworkJob;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Hands events to NetworkJob, keeps the events stored while offline (lists numbered from 1, each
 * in storage) and the recently sent and recently purchased events.
 */
public class EventManager {

    private static volatile EventManager mInstance;
    private final static Object lock = new Object();

    /**
     * A stored list holds at most this many events; the next event starts a new list.
     */
    private static final int PERSISTENCE_LIST_LIMIT = 50;

    private Context context;
    private Gson gson;
    private StorageUtil storageUtil;
    /**
     * Loaded from storage on first use; index 0 is stored under "persistenceEventsList1".
     */
    private ArrayList<ArrayList<Event>> persistenceEventsLists;
    private RecentEvents recentSentEvents = new RecentEvents();
    private RecentEvents recentIAPEvents = new RecentEvents();

    /**
     * The last events of one kind, oldest first.
     */
    public static class RecentEvents {
        private static final int LIMIT = 50;

        public ArrayList<Event> list = new ArrayList<>();

        /**
         * Keeps the newest LIMIT events: the 51st add drops the oldest.
         */
        public synchronized void add(Event event) {
            list.add(event);
            if (list.size() > LIMIT) {
                list.remove(0);
            }
        }
    }

    private EventManager(Context context) {
        this.context = context;
        this.gson = PelradexSDK.getInstance(context).getGson();
        this.storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
    }

    /**
     * Double-checked locking on a volatile field; only the first caller's context is kept.
     */
    public static EventManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null)
                    mInstance = new EventManager(context);
            }
        }
        return mInstance;
    }

    public void trackEvent(Event event, EventActionListener eventActionListener) {
        new NetworkJob().addJob(context, event, eventActionListener);
    }

    /**
     * Stores the event to be sent by PersistJob instead of sending it now.
     */
    public void trackEventQueued(Event event, EventActionListener eventActionListener) {
        event.setQueued(true);
        addToPersistenceEventDataList(event);

        // PersistJob is scheduled only when this event is the only one in the last list; adding to
        // a list that already holds events schedules nothing.
        if (getPersistenceEventsList(getPersistenceListSize()).size() < 2) {
            NetworkJob.PersistJob.scheduleJob();
        }
    }

    /**
     * An event named by the game with the given data; an "iapPurchased" with a "skuId" goes
     * through the purchase processing, which sends it once the store details are added.
     */
    public void trackSpecialEvent(String eventType, JSONObject eventData, EventActionListener eventActionListener) {
        Event event = new Event(context);
        event.setName(eventType);
        // The game's data replaces all custom data; eventData must not be null.
        event.customData = JsonParser.parseString(eventData.toString()).getAsJsonObject();

        // An "iapPurchased" without "skuId" is tracked as a plain event.
        if (eventType.equals("iapPurchased") && eventData.has("skuId")) {
            PelradexSDK.getInstance(context).processIAPPurchaseEvent(event, eventData.optString("skuId"));
            return;
        }

        PelradexSDK.getInstance(context).trackEvent(event, eventActionListener);
    }

    public void processResponseEvent(ResponseEvent responseEvent, String message) {
        LoggingUtil.d("Processing response: " + message);
        responseEvent.processData(context);
    }

    public RecentEvents getRecentSentEvents() {
        return recentSentEvents;
    }

    public RecentEvents getRecentIAPEvents() {
        return recentIAPEvents;
    }

    private synchronized ArrayList<ArrayList<Event>> getPersistenceEventsLists() {
        if (persistenceEventsLists == null) {
            persistenceEventsLists = new ArrayList<>();
            Type listType = new TypeToken<ArrayList<Event>>() {
            }.getType();

            // The count defaults to 1, so a fresh install reads one empty list from the "[]"
            // default.
            int size = Integer.parseInt(storageUtil.getString("persistenceListSize", "1"));
            for (int i = 1; i <= size; i++) {
                ArrayList<Event> list = gson.fromJson(storageUtil.getString("persistenceEventsList" + i, "[]"), listType);
                persistenceEventsLists.add(list);
            }
        }
        return persistenceEventsLists;
    }

    public int getPersistenceListSize() {
        return getPersistenceEventsLists().size();
    }

    /**
     * @param index 1 for the first list
     */
    public ArrayList<Event> getPersistenceEventsList(int index) {
        // Indexes start at 1; 0, or an index above the count, throws IndexOutOfBoundsException.
        return getPersistenceEventsLists().get(index - 1);
    }

    public void savePersistenceEventsList(ArrayList<Event> list, int index) {
        storageUtil.putString("persistenceEventsList" + index, gson.toJson(list));
    }

    /**
     * The list is emptied in memory and in storage but stays counted among the lists.
     */
    public void clearPersistenceEventDataList(ArrayList<Event> list, int index) {
        list.clear();
        savePersistenceEventsList(list, index);
    }

    /**
     * Adds the event to the last list; once every list has been sent, storing starts again with
     * one list.
     */
    public synchronized void addToPersistenceEventDataList(Event event) {
        // Shares the instance lock with getPersistenceEventsLists, so loading and adding do not
        // interleave.
        ArrayList<ArrayList<Event>> lists = getPersistenceEventsLists();

        boolean allEmpty = true;
        for (ArrayList<Event> list : lists) {
            allEmpty = allEmpty && list.isEmpty();
        }
        if (allEmpty) {
            // Keeps only the first list. Entries stored for later lists stay in storage but are no
            // longer read, since the count written below drops them.
            lists.subList(1, lists.size()).clear();
        }

        // With 50 events in list 1, the next event opens list 2, is saved as
        // "persistenceEventsList2", and the count becomes "2".
        if (lists.get(lists.size() - 1).size() >= PERSISTENCE_LIST_LIMIT) {
            lists.add(new ArrayList<Event>());
        }

        ArrayList<Event> lastList = lists.get(lists.size() - 1);
        lastList.add(event);
        savePersistenceEventsList(lastList, lists.size());
        // The count is rewritten on every add so a reload reads exactly these lists, including
        // after the reset above.
        storageUtil.putString("persistenceListSize", String.valueOf(lists.size()));
    }
}
