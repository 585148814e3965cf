/*
 * Exercises the SDK's game data, user data, transaction, reward and authentication handling inside
 * the running app. Backend answers are fed straight in through ResponseEvent, and results are read
 * from the wallet, the inventory, the game data manager and the logs tagged UnityPlayer. Tests
 * that need the server's state call initialise, which waits until game data has been announced and
 * currency 1 reads 250. The answer helper splices its data in as raw JSON, and Recorder keeps what
 * a transaction reports to its own callback, in call order.
 */
package io.pelradex.sdk;

import static com.zalnelia.games.smileyworld.match.AppHost.await;
import static com.zalnelia.games.smileyworld.match.AppHost.awaitLatest;
import static com.zalnelia.games.smileyworld.match.AppHost.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnelia.games.smileyworld.match.AppHost;
import com.zalnelia.games.smileyworld.match.MainActivity;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.OnUserDataListener;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.UserDataTransaction;
import io.pelradex.sdk.utils.error.ErrorCodes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Game data, user data, transactions, rewards and social login through the SDK's own API, with the backend stand-in.
 * The game-data, user-data, reward and daily-bonus results reach the UnityPlayer stand-in, which logs them.
 */
@RunWith(RobolectricTestRunner.class)
public class PelradexGameUserDataTest {

    private MainActivity activity;
    private PelradexSDK sdk;
    private PelradexGameDataManager gameData;

    /**
     * Records what a transaction reports to its own callback.
     */
    static class Recorder implements OnUserDataListener {
        /**
         * Holds ErrorCodes for failures and UpdatedUserData for successes, so assertions cast each
         * entry by its position.
         */
        final List<Object> results = new ArrayList<>();

        @Override
        public void UserDataError(ErrorCodes errorCode) {
            results.add(errorCode);
        }

        @Override
        public void PlayerDataUpdated(String reason, UpdatedUserData updatedData, Wallet wallet, Inventory inventory) {
            results.add(updatedData);
        }
    }

    @Before
    public void startApp() throws Exception {
        AppHost.startBackend();
        activity = AppHost.startApp().get();
        sdk = PelradexSDK.getInstance(activity);
        gameData = PelradexGameDataManager.getInstance(activity);
    }

    /**
     * Initialises and waits until the backend's game data and user data are in.
     */
    private void initialise() throws Exception {
        sdk.init(activity, new InitializationOptions.Builder().build());
        // Game data and user data arrive separately, so both are awaited; 250 is the balance of
        // currency 1 that the backend data gives the player.
        await(() -> unity("PelradexGameDataAvailable") != null && sdk.getWallet().getCurrenciesMap().get(1).getCurrentBalance() == 250);
    }

    /**
     * The last message sent to Unity's method, or null.
     */
    private static String unity(String method) {
        String message = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Scans every log line, so the last matching call wins.
            if (item.msg.startsWith("PelradexSDK." + method + "(")) {
                // The prefix "PelradexSDK." is 12 characters, plus "(" makes 13, so the substring
                // starts right after the parenthesis and the last character, ")", is dropped:
                // "PelradexSDK.X(abc)" with method "X" gives "abc".
                message = item.msg.substring(method.length() + 13, item.msg.length() - 1);
            }
        }
        return message;
    }

    private void answer(String type, String action, String data) {
        // data is inserted unquoted, so it must already be valid JSON; the type and action choose
        // the handler.
        ResponseEvent.Build("{\"name\":\"answer\",\"type\":\"" + type + "\",\"action\":\"" + action + "\",\"data\":" + data + "}").processData(activity);
    }

    private int balance(int currencyId) {
        return sdk.getWallet().getCurrenciesMap().get(currencyId).getCurrentBalance();
    }

    private int amount(int itemId) {
        return sdk.getInventory().getItemsMap().get(itemId).getAmount();
    }

    @Test
    public void gameDataComesFromTheBundledFileUntilTheBackendsIsLoadedAndAnnounced() throws Exception {
        // Before initialise, only the bundled file is loaded: it holds item 101 but not 102.
        assertNull(gameData.getItem(102));
        assertEquals("Hammer", gameData.getItem(101).getName());

        initialise();
        assertTrue(unity("PelradexGameDataAvailable").contains("Color Bomb"));
        // The JSON the manager returns is exactly the message that was announced.
        assertEquals(unity("PelradexGameDataAvailable"), gameData.getGameDataJSON());
        assertEquals("Color Bomb", gameData.getItem(102).getName());
        assertEquals(3, gameData.getGacha(200).getContent().size());
        // getGacha gives null for item 101, which exists but is not a gacha.
        assertNull(gameData.getGacha(101));
        assertNotNull(gameData.getBundle(1002));
        assertEquals("Gems", gameData.getCurrency(2).getName());
        assertEquals(2, new JSONArray(gameData.getShop()).length());
    }

    @Test
    public void limitsAreSentToTheBackend() throws Exception {
        initialise();
        gameData.setCurrencyLimit(1, 500);
        gameData.setItemLimit(100, 5);
        // awaitLatest waits for the newest backend message of that name and returns it.
        assertEquals(500, awaitLatest("setCurrencyLimit").getJSONObject("data").getInt("limit"));
        assertEquals(100, awaitLatest("setItemLimit").getJSONObject("data").getInt("id"));
        // The new item limit also shows up at once in the local game data JSON.
        assertTrue(gameData.getGameDataJSON().contains("\"id\":100,\"name\":\"Extra Moves\",\"isGacha\":false,\"limit\":5"));
    }

    @Test
    public void userDataAnswersSetWalletAndInventoryOrReportTheirErrors() throws Exception {
        initialise();
        assertEquals(5, balance(2));
        assertEquals(2, amount(100));

        // A merge conflict replaces the wallet with the answer's: currency 1 becomes 999, currency
        // 2 disappears, and the inventory, which the answer leaves out, stays as it was.
        answer("userdata", "mergeconflict", "{\"playerData\":{\"wallet\":{\"currencies\":[{\"id\":1,\"currentBalance\":999,\"delta\":0}]}},\"deviceVersions\":{\"dev-2\":4}}");
        assertEquals(999, balance(1));
        assertNull(sdk.getWallet().getCurrenciesMap().get(2));
        assertEquals(2, amount(100));
        assertTrue(unity("PelradexPlayerDataUpdated").contains("\"reason\":\"externalChange\""));
        // The stored versions are replaced by the answer's deviceVersions, here dev-2 at version
        // 4.
        assertEquals(4, UserDataManager.getInstance(activity).getUserDataVersions().get(0).getVersion());

        answer("userdata", "merge", "{\"deviceVersions\":{\"dev-3\":5}}");
        assertEquals("dev-3", UserDataManager.getInstance(activity).getUserDataVersions().get(0).getDeviceId());

        // lockerror and syncerror reach the page as user data errors.
        answer("userdata", "lockerror", "{}");
        assertTrue(unity("PelradexUserDataError").contains("LockError"));
        answer("userdata", "syncerror", "{}");
        assertTrue(unity("PelradexUserDataError").contains("SyncError"));
    }

    @Test
    public void transactionAppliesAllStepsSendsThePlayerDataAndReportsTheSum() throws Exception {
        initialise();
        UniquePlayerItem sword = sdk.getGson().fromJson("{\"id\":101,\"uniqueId\":\"sword-1\"}", UniquePlayerItem.class);
        Recorder recorder = new Recorder();
        // Trace from 250 coins, 5 gems and 2 of item 100: coins 250+50-20=280 with delta 30, gems
        // 5-5=0, item 102 goes to 1, item 100 to 1, and the unique sword is added.
        UserDataTransaction.Builder().addCurrency(1, 50).subtractCurrency(1, 20).subtractCurrency(2, 5).addItem(102, 1).subtractItem(100, 1)
                .addUniqueItem(sword).addCustomCallback(new UserDataCallbacks(recorder)).submit(activity, "1700000000", null, null, "tx-1");

        assertEquals(280, balance(1));
        assertEquals(0, balance(2));
        assertEquals(1, amount(102));
        assertEquals(1, amount(100));
        assertNotNull(sdk.getInventory().getUniqueItemsMap().get("sword-1"));

        UpdatedUserData updated = (UpdatedUserData) recorder.results.get(0);
        assertEquals("tx-1", updated.transactionId);
        // The order of currencies in the update is not fixed, so the coin entry is picked by its
        // id.
        PlayerCurrency coins = updated.currencies.get(0).getId() == 1 ? updated.currencies.get(0) : updated.currencies.get(1);
        assertEquals(30, coins.getDelta());
        assertEquals(280, coins.getCurrentBalance());

        // The data sent to the backend carries the same transaction id and the new balance.
        JSONObject sent = awaitLatest("updatePlayerData").getJSONObject("data");
        assertEquals("tx-1", sent.getString("transactionId"));
        assertTrue(sent.getJSONObject("wallet").toString().contains("\"id\":1,\"currentBalance\":280"));
    }

    @Test
    public void openedGachaGivesOneOfItsContentsAndKeepsItsResultWithLaterSteps() throws Exception {
        initialise();
        // Gives the player one gacha 200 to open.
        UserDataTransaction.Builder().addItem(200, 1).submit(activity, null, null, null, null);
        Recorder recorder = new Recorder();
        UserDataTransaction.Builder().openGacha(200).addCurrency(2, 1).addCustomCallback(new UserDataCallbacks(recorder)).submit(activity, null, null, null, null);

        UpdatedUserData updated = (UpdatedUserData) recorder.results.get(0);
        assertEquals(200, updated.gachaId);
        assertEquals(0, amount(200));
        Reward content = gameData.getGacha(200).getContent().get(updated.gachaPosition);
        // 350 means coins rose by 100 from 250; for item 101 the expected count is 2, and any
        // other item should be at 1.
        int expected = content.id == 1 ? 350 : content.id == 101 ? 2 : 1;
        assertEquals(expected, content.id == 1 ? balance(1) : amount(content.id));
    }

    @Test
    public void gachaHeldFromTheBackendOpens() throws Exception {
        // First start: the player data comes before the backend's game data, which alone holds gacha 400.
        answer("userdata", "request", "{\"playerData\":{\"inventory\":{\"items\":[{\"id\":400,\"amount\":2,\"delta\":0}]}}}");
        answer("gamedata", "request", "{\"currencies\":[{\"id\":1,\"name\":\"Coins\"}],\"items\":[{\"id\":101,\"name\":\"Hammer\",\"isGacha\":false},"
                + "{\"id\":400,\"name\":\"Chest\",\"isGacha\":true,\"content\":[{\"id\":1,\"type\":\"CURRENCY\",\"amount\":100},{\"id\":101,\"type\":\"ITEM\",\"amount\":1}]}],"
                + "\"bundles\":[],\"shop\":[],\"packages\":[]}");
        Recorder recorder = new Recorder();
        UserDataTransaction.Builder().openGacha(400).addCustomCallback(new UserDataCallbacks(recorder)).submit(activity, null, null, null, null);
        assertEquals(400, ((UpdatedUserData) recorder.results.get(0)).gachaId);
        // Opening one of the two chests leaves 1.
        assertEquals(1, amount(400));
    }

    @Test
    public void transactionWithAnUnknownItemReportsItsErrorAndChangesNothing() throws Exception {
        initialise();
        Recorder recorder = new Recorder();
        // Item 999 is unknown, so the whole transaction fails, including the otherwise valid +50
        // coins.
        UserDataTransaction.Builder().addCurrency(1, 50).addItem(999, 1).addCustomCallback(new UserDataCallbacks(recorder)).submit(activity, null, null, null, null);

        assertEquals(ErrorCodes.TransactionOperation, recorder.results.get(0));
        assertEquals(1, recorder.results.size());
        assertEquals(250, balance(1));
        // received lists the messages of that name sent to the backend; none means a failed
        // transaction is never sent.
        assertTrue(received("updatePlayerData").isEmpty());
    }

    @Test
    public void transactionWhoseStepsFitOnlyEachAloneChangesNothing() throws Exception {
        initialise();
        UserDataTransaction.Builder().addItem(200, 1).submit(activity, null, null, null, null);
        Recorder recorder = new Recorder();
        // Each subtraction of 150 fits within 250 on its own, but together they need 300, so the
        // transaction fails.
        UserDataTransaction.Builder().subtractCurrency(1, 150).subtractCurrency(1, 150).addCustomCallback(new UserDataCallbacks(recorder)).submit(activity, null, null, null, null);
        // Item 102 is not held, so its subtraction fails and the +50 is not applied either.
        UserDataTransaction.Builder().addCurrency(1, 50).subtractItem(102, 1).addCustomCallback(new UserDataCallbacks(recorder)).submit(activity, null, null, null, null);
        assertEquals(250, balance(1));
        // Only one gacha 200 is held, so the second open fails and the first is undone.
        UserDataTransaction.Builder().openGacha(200).openGacha(200).addCustomCallback(new UserDataCallbacks(recorder)).submit(activity, null, null, null, null);

        assertEquals(List.of(ErrorCodes.TransactionOperation, ErrorCodes.TransactionOperation, ErrorCodes.TransactionOperation), recorder.results);
        assertEquals(1, amount(200));
    }

    @Test
    public void rewardsReachTheirCallbacks() throws Exception {
        answer("reward", "claim", "{\"reward\":[{\"id\":1,\"type\":\"CURRENCY\",\"amount\":10}],\"success\":true,\"rewardType\":\"deeplink\"}");
        assertEquals("[{\"id\":1,\"type\":\"CURRENCY\",\"amount\":10}]", unity("PelradexRewardClaimed"));

        // The daily bonus gets its collectibles, not the rewards of the same answer.
        answer("reward", "collect", "{\"collectibles\":[{\"id\":\"chest\",\"type\":\"ITEM\",\"amount\":2}],\"reward\":[{\"id\":1,\"type\":\"CURRENCY\",\"amount\":10}]}");
        // The collectible's string id moves to externalId, and the numeric id is left at 0.
        assertEquals("[{\"externalId\":\"chest\",\"id\":0,\"type\":\"ITEM\",\"amount\":2}]", unity("PelradexDailyBonusReward"));

        answer("reward", "error", "{}");
        assertTrue(unity("PelradexDailyBonusError").contains("DailyBonusServerError"));
    }

    @Test
    public void malformedRewardAnswersReportTheirErrors() throws Exception {
        // A reward without an amount and a collectible without an id are each reported as a server
        // error.
        answer("reward", "claim", "{\"reward\":[{\"id\":1,\"type\":\"CURRENCY\"}],\"success\":true}");
        assertTrue(unity("PelradexRewardError").contains("RewardServerError"));
        answer("reward", "collect", "{\"collectibles\":[{\"type\":\"ITEM\",\"amount\":2}]}");
        assertTrue(unity("PelradexDailyBonusError").contains("DailyBonusServerError"));
    }

    @Test
    public void socialLoginTokenIsKeptAndClearedOnLogout() throws Exception {
        answer("authentication", "login", "{\"token\":\"token-1\"}");
        // Clearing the singleton forces a new instance, so reading the token shows it was stored,
        // not just held in memory.
        ReflectionHelpers.setStaticField(PelradexSDK.class, "mInstance", null);
        assertEquals("token-1", PelradexSDK.getInstance(activity).getPelradexToken());

        // An authentication error leaves the stored token unchanged.
        answer("authentication", "error", "{\"message\":\"provider refused\"}");
        assertEquals("token-1", PelradexSDK.getInstance(activity).getPelradexToken());
        answer("authentication", "logout", "{}");
        assertNull(PelradexSDK.getInstance(activity).getPelradexToken());
        answer("authentication", "register", "{\"token\":\"token-2\"}");
        assertEquals("token-2", PelradexSDK.getInstance(activity).getPelradexToken());
    }

    @Test
    public void offlineGameStateKeepsOnlyTheFirstAndTheNewestQueued() throws Exception {
        initialise();
        AppHost.setOnline(activity, false);
        for (int i = 0; i < 4; i++) {
            Event state = new Event(activity);
            state.setName("updateGameState");
            // The first three events go through the queued path and the fourth through trackEvent,
            // all while offline.
            if (i < 3) {
                sdk.trackEventQueued(state, null);
            } else {
                sdk.trackEvent(state);
            }
            // The events are spaced a few milliseconds apart.
            Thread.sleep(5);
        }
        // Only two of the four state events are kept in the persisted list fetched with 1.
        assertEquals(2, EventManager.getInstance(activity).getPersistenceEventsList(1).size());
    }
}
