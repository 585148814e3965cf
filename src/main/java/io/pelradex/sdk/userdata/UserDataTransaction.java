/*
 * Builds an ordered list of wallet and inventory steps, checks the whole list against the stored
 * user data, then applies each step through the SDK and merges what each returns into one
 * UpdatedUserData. Callers get a TransactionSequence from Builder(), chain the add, subtract,
 * update and openGacha methods, optionally set a callback, and finish with submit. submit runs
 * validateTransactions first, which simulates balances and item amounts step by step, and applies
 * nothing if any step fails. After a successful run it sends the full user data as a player data
 * update event and hands the merged changes, wallet and inventory to the callback.
 */
package io.pelradex.sdk.userdata;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UserDataTransaction {

    // Transaction model
    public static class Transaction {

        /**
         * Either SourceWallet or SourceInventory; it picks the branch that both validation and
         * submit take for this step.
         */
        public String source;
        public String operation;
        /**
         * Only read for inventory steps; wallet steps are always handled as currency, whatever
         * this holds.
         */
        public String type;
        /**
         * Currency id, item id or gacha id; unique-item steps store 0 here and are identified
         * through uniquePlayerItem instead.
         */
        public int entityId;
        /**
         * Neither validation nor submit reads this for unique-item steps, so the 1, -1 and 0
         * stored by those builders have no effect there.
         */
        public int amount;
        /**
         * Set only by the unique-item builders; validation rejects a unique-item step whose item
         * is null.
         */
        public UniquePlayerItem uniquePlayerItem;

        public Transaction(String source, String operation, String type, int entityId, int amount, UniquePlayerItem uniquePlayerItem) {
            this.source = source;
            this.operation = operation;
            this.type = type;
            this.entityId = entityId;
            this.amount = amount;
            this.uniquePlayerItem = uniquePlayerItem;
        }
    }

    // Atomic Transactions
    public static class TransactionSequence {

        // Source
        public static final String SourceWallet = "Wallet";
        public static final String SourceInventory = "Inventory";

        // Operation
        public static final String OperationAdd = "Add";
        public static final String OperationSubtract = "Subtract";
        public static final String OperationUpdate = "Update";

        // Type
        public static final String TypeCurrency = "Currency";
        public static final String TypeItem = "Item";
        public static final String TypeUniqueItem = "UniqueItem";
        public static final String TypeGacha = "Gacha";

        /**
         * Kept in insertion order, and both validation and submit walk it in that order, so order
         * decides the outcome: with a stored balance of 3, subtractCurrency(1, 5) then
         * addCurrency(1, 10) fails at -2, while the reverse order passes through 13 and then 8.
         */
        private ArrayList<Transaction> transactions = new ArrayList<>();
        /**
         * When left null, submit falls back to the SDK-wide callbacks from PelradexSDK.
         */
        private UserDataCallbacks callback;

        /**
         * Returns the same sequence so calls can be chained; a later call replaces an earlier
         * callback.
         */
        public TransactionSequence addCustomCallback(UserDataCallbacks callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call appends its own step; repeated calls for the same currency are not merged, so
         * two addCurrency(1, 5) calls become two separate SDK calls.
         */
        public TransactionSequence addCurrency(int currencyId, int currencyAmount) {
            transactions.add(new Transaction(SourceWallet, OperationAdd, TypeCurrency, currencyId, currencyAmount, null));
            return this;
        }

        public TransactionSequence addItem(int itemId, int itemAmount) {
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeItem, itemId, itemAmount, null));
            return this;
        }

        public TransactionSequence addUniqueItem(UniquePlayerItem uniquePlayerItem) {
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeUniqueItem, 0, 1, uniquePlayerItem));
            return this;
        }

        /**
         * Each openGacha step uses up one held copy of the gacha item during validation.
         */
        public TransactionSequence openGacha(int gachaId) {
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeGacha, gachaId, 1, null));
            return this;
        }

        public TransactionSequence removeUniqueItem(UniquePlayerItem uniquePlayerItem) {
            transactions.add(new Transaction(SourceInventory, OperationSubtract, TypeUniqueItem, 0, -1, uniquePlayerItem));
            return this;
        }

        public TransactionSequence updateUniqueItem(UniquePlayerItem uniquePlayerItem) {
            transactions.add(new Transaction(SourceInventory, OperationUpdate, TypeUniqueItem, 0, 0, uniquePlayerItem));
            return this;
        }

        /**
         * Validation subtracts amount from the simulated balance, so a negative amount here raises
         * the balance instead.
         */
        public TransactionSequence subtractCurrency(int currencyId, int currencyAmount) {
            transactions.add(new Transaction(SourceWallet, OperationSubtract, TypeCurrency, currencyId, currencyAmount, null));
            return this;
        }

        public TransactionSequence subtractItem(int itemId, int itemAmount) {
            transactions.add(new Transaction(SourceInventory, OperationSubtract, TypeItem, itemId, itemAmount, null));
            return this;
        }

        // Adds all the updatedUserData together, overwriting data that is already in the previous updateUserDataAccumulated
        private void updateTransactionData(UpdatedUserData updateUserDataAccumulated, UpdatedUserData userDataTransaction) {

            // Currencies

            ArrayList<PlayerCurrency> addPlayerCurrencies = new ArrayList<PlayerCurrency>();

            // Add or update current history playerCurrencies

            for (PlayerCurrency currencyTransaction : userDataTransaction.currencies) {

                // Flag when currency must be created in Play Data

                boolean currencyNotExist = true;

                // Loop through local player currencies

                for (PlayerCurrency updatedCurrency : updateUserDataAccumulated.currencies) {

                    // Found the currency, then update the value of it
                    if (currencyTransaction.getId() == updatedCurrency.getId()) {
                        // The balance is overwritten with the latest step's value while deltas add
                        // up: steps returning balance 15 with delta +5, then balance 12 with delta
                        // -3, leave balance 12 and delta +2.
                        updatedCurrency.setCurrentBalance(currencyTransaction.getCurrentBalance());
                        updatedCurrency.setDelta(updatedCurrency.getDelta() + currencyTransaction.getDelta());
                        currencyNotExist = false;
                        break;
                    }
                }

                // Append current Player Currency
                if (currencyNotExist) {
                    // New currencies are collected apart and appended after the loop, so entries
                    // from the same step are never matched against each other, only against
                    // earlier steps.
                    addPlayerCurrencies.add(currencyTransaction);
                }

            }

            // Appended only here, after every currency of this step has been compared with the
            // earlier accumulated list.
            updateUserDataAccumulated.currencies.addAll(addPlayerCurrencies);

            // Items
            ArrayList<PlayerItem> addPlayerItems = new ArrayList<PlayerItem>();

            // Add or update current history playerItems

            for (PlayerItem playerItemTransaction : userDataTransaction.items) {

                // Flag when item must be created in Play Data

                boolean playerItemNotExist = true;

                // Loop through local player items

                for (PlayerItem updatedPlayerItem : updateUserDataAccumulated.items) {

                    // Found the item, then update the value of it
                    if (playerItemTransaction.getId() == updatedPlayerItem.getId()) {
                        // As with currencies, the amount takes the latest step's value and deltas
                        // are summed across steps.
                        updatedPlayerItem.setAmount(playerItemTransaction.getAmount());
                        updatedPlayerItem.setDelta(updatedPlayerItem.getDelta() + playerItemTransaction.getDelta());
                        playerItemNotExist = false;
                        break;
                    }
                }

                // Append current Player Item
                if (playerItemNotExist) {
                    addPlayerItems.add(playerItemTransaction);
                }

            }

            // Items first seen in this step are appended after the comparison loop, as with
            // currencies.
            updateUserDataAccumulated.items.addAll(addPlayerItems);

            // Unique items
            updateUserDataAccumulated.uniqueItems.addAll(userDataTransaction.uniqueItems);

            // Only one gacha result is kept, so with several openGacha calls in a sequence the
            // last one overwrites the earlier id and position; other steps leave gachaId 0.
            if (userDataTransaction.gachaId != 0) {
                updateUserDataAccumulated.gachaId = userDataTransaction.gachaId;
                updateUserDataAccumulated.gachaPosition = userDataTransaction.gachaPosition;
            }
        }

        // Checks that every transaction in the sequence can be applied
        private boolean validateTransactions(Context context, ArrayList<Transaction> transactions) {
            LoggingUtil.d("Validating transactions");
            // Without stored user data nothing can be checked, so submit reports an error before
            // any step runs.
            UserData userData = UserDataManager.getInstance(context).getUserData();
            if (userData == null) {
                return false;
            }

            // Balances and amounts as the steps checked so far leave them, since the steps run in
            // order: each step is checked against the earlier steps' result.
            HashMap<Integer, Integer> balances = new HashMap<>();
            HashMap<Integer, Integer> amounts = new HashMap<>();

            for (Transaction transaction : transactions) {

                switch (transaction.source) {
                    // Wallet validation
                    case SourceWallet:
                        // The currency must already exist in player data; a currency missing there
                        // fails even for an add.
                        PlayerCurrency playerCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(transaction.entityId);

                        if (playerCurrency == null) {
                            return false;
                        }

                        // The first step for a currency starts from the stored balance, and later
                        // steps start from the simulated one.
                        int balance = balances.containsKey(transaction.entityId) ? balances.get(transaction.entityId) : playerCurrency.getCurrentBalance();
                        // Any operation other than Subtract is counted as an add.
                        balances.put(transaction.entityId, transaction.operation.equals(OperationSubtract) ? balance - transaction.amount : balance + transaction.amount);
                        // A balance of exactly 0 still passes; only a negative one fails.
                        if (balances.get(transaction.entityId) < 0) {
                            return false;
                        }
                        break;

                    // Inventory validation
                    case SourceInventory:
                        switch (transaction.type) {
                            case TypeUniqueItem:
                                if (transaction.uniquePlayerItem == null) {
                                    return false;
                                }

                                switch (transaction.operation) {
                                    case OperationSubtract:
                                    case OperationUpdate:
                                        // Subtract and update need the unique id to already be in
                                        // the stored inventory, while add needs it absent. The
                                        // check uses stored data only, so adding and then removing
                                        // the same new unique id in one sequence fails at the
                                        // remove step.
                                        if (!userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId())) {
                                            return false;
                                        }
                                        break;
                                    case OperationAdd:
                                        if (userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId())) {
                                            return false;
                                        }
                                        break;
                                }
                                break;
                            case TypeItem:
                                // The item must exist in game data; the player holding it is not
                                // required.
                                Item item = PelradexGameDataManager.getInstance(context).getItem(transaction.entityId);

                                if (item == null) {
                                    return false;
                                }

                                PlayerItem playerItem = userData.getInventory().getItemsMap().get(item.getId());

                                // A missing player item counts as none held.
                                int amount = amounts.containsKey(item.getId()) ? amounts.get(item.getId()) : playerItem != null ? playerItem.getAmount() : 0;
                                // Holding 2 and subtracting 3 gives -1, which fails; holding none
                                // and adding 4 gives 4.
                                amounts.put(item.getId(), transaction.operation.equals(OperationSubtract) ? amount - transaction.amount : amount + transaction.amount);
                                if (amounts.get(item.getId()) < 0) {
                                    return false;
                                }
                                break;

                            case TypeGacha:
                                // Both a held player item and a gacha definition must exist under
                                // the same id.
                                PlayerItem gachaItem = userData.getInventory().getItemsMap().get(transaction.entityId);
                                Item gacha = PelradexGameDataManager.getInstance(context).getGacha(transaction.entityId);

                                if (gachaItem == null || gacha == null) {
                                    return false;
                                }

                                // This shares the amounts map with plain items, so an earlier
                                // subtractItem on the gacha id lowers what is seen here. Holding 1
                                // and calling openGacha twice gives 0 on the second step, which
                                // fails.
                                int held = amounts.containsKey(transaction.entityId) ? amounts.get(transaction.entityId) : gachaItem.getAmount();
                                // The definition must be a gacha, at least one copy must be left,
                                // and the held item's content must not be empty.
                                if (!(gacha.isGacha() && held >= 1 && !gachaItem.getContent().isEmpty())) {
                                    return false;
                                }
                                amounts.put(transaction.entityId, held - 1);
                                break;
                        }
                        break;
                }
            }

            // Steps whose source or type matches no case above are passed without any check.
            LoggingUtil.d("Transactions valid");
            return true;
        }

        /**
         * With an empty sequence, validation passes and the loop does nothing, so the event is
         * still sent and the callback gets an empty merged result.
         */
        public void submit(Context context, String timeStamp, String signature, String platformEventId, String transactionId) {

            UserDataCallbacks callbacks = callback != null ? callback : PelradexSDK.getInstance(context).getUserDataCallbacks();

            // Verify that all elements in the atomic transaction can be applied
            if (!validateTransactions(context, transactions)) {
                // Validation failure stops here, before any SDK call changes data.
                callbacks.userDataError(ErrorCodes.TransactionOperation);
                return;
            }

            // Models that will contain all the changes in the atomic transaction
            UpdatedUserData updateUserDataAccumulated = new UpdatedUserData();

            // Distribute transactions to correct methods
            for (Transaction transaction : transactions) {

                // Transaction returning model
                UpdatedUserData userDataTransaction = null;

                // Every step is applied through a PelradexSDK call with the same timestamp,
                // signature and event ids, passing true and a trailing null.
                switch (transaction.source) {
                    // Wallet distribution
                    case SourceWallet:
                        switch (transaction.operation) {
                            // Wallet steps switch only on operation; the builders create only Add
                            // and Subtract steps for the wallet.
                            case OperationAdd:
                                userDataTransaction = PelradexSDK.getInstance(context).addCurrencyToWallet(transaction.entityId, transaction.amount, timeStamp, signature, platformEventId, transactionId, true, null);
                                break;
                            case OperationSubtract:
                                userDataTransaction = PelradexSDK.getInstance(context).subtractCurrencyFromWallet(transaction.entityId, transaction.amount, timeStamp, signature, platformEventId, transactionId, true, null);
                                break;
                        }
                        break;

                    // Inventory distribution
                    case SourceInventory:
                        switch (transaction.type) {
                            case TypeUniqueItem:
                                switch (transaction.operation) {
                                    case OperationAdd:
                                        userDataTransaction = PelradexSDK.getInstance(context).addUniqueItemToInventory(transaction.uniquePlayerItem, timeStamp, signature, platformEventId, transactionId, true, null);
                                        break;
                                    case OperationSubtract:
                                        userDataTransaction = PelradexSDK.getInstance(context).removeUniqueItemFromInventory(transaction.uniquePlayerItem, timeStamp, signature, platformEventId, transactionId, true, null);
                                        break;
                                    case OperationUpdate:
                                        userDataTransaction = PelradexSDK.getInstance(context).updateUniqueItemFromInventory(transaction.uniquePlayerItem, timeStamp, signature, platformEventId, transactionId, true, null);
                                        break;
                                }
                                break;
                            case TypeItem:
                                // Plain items support only add and subtract, matching the two
                                // builders that create TypeItem steps.
                                if (transaction.operation.equals(OperationAdd)) {
                                    userDataTransaction = PelradexSDK.getInstance(context).addItemToInventory(transaction.entityId, transaction.amount, timeStamp, signature, platformEventId, transactionId, true, null);
                                } else if (transaction.operation.equals(OperationSubtract)) {
                                    userDataTransaction = PelradexSDK.getInstance(context).subtractItemFromInventory(transaction.entityId, transaction.amount, timeStamp, signature, platformEventId, transactionId, true, null);
                                }
                                break;
                            case TypeGacha:
                                // Unlike the other calls, the gacha call passes null where the
                                // others pass transactionId.
                                userDataTransaction = PelradexSDK.getInstance(context).openGacha(transaction.entityId, timeStamp, signature, platformEventId, null, true, null);
                                break;
                        }
                        break;
                }

                // If any transaction is null, ends the loop because something went wrong
                if (userDataTransaction == null) {
                    // The first null result ends submit with an error; steps before it have
                    // already been run through the SDK by then.
                    callbacks.userDataError(ErrorCodes.TransactionOperation);
                    return;
                }

                // Update the transaction model with latest userDataTransaction
                updateTransactionData(updateUserDataAccumulated, userDataTransaction);
            }

            // Set once on the merged result, after all steps have been folded in.
            updateUserDataAccumulated.transactionId = transactionId;

            // Send the full UserData as a player data update event
            UserData userData = UserDataManager.getInstance(context).getUserData();
            if (userData == null) {
                callbacks.userDataError(ErrorCodes.TransactionOperation);
                return;
            }
            // Sends the full user data, not just the merged changes, as the update event.
            PlayerDataSending.sendUpdatePlayerDataEvent(context, PelradexSDK.getInstance(context).getGson(), userData, null, timeStamp, signature, platformEventId, transactionId, null, null);

            // Also send updates to developer source
            callbacks.playerDataUpdated(timeStamp, updateUserDataAccumulated, PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
        }
    }

    /**
     * Each call returns a new sequence with its own empty step list and no callback.
     */
    public static TransactionSequence Builder() {
        return new TransactionSequence();
    }
}
