/*
 * Parses a user data response into wallet, inventory, mission data, game state, per-device
 * versions and metadata, then routes them by action to UserDataManager. All parsing happens in one
 * try, so the first malformed section stops it: fields set before it keep their values, later ones
 * keep their defaults, and name, type and action are still copied afterward. processData passes a
 * different subset of these fields to each UserDataManager call, so a new action has to choose
 * which parsed parts it needs.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.models.userdata.UserDataMeta;
import io.pelradex.sdk.models.userdata.UserDataVersion;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDataResponseEvent extends ResponseEvent {

	/**
	 * The parsed objects stay null unless their key is present, and externalChange stays false;
	 * userDataVersions instead starts as an empty list, so handlers get an empty list when
	 * "deviceVersions" is absent.
	 */
	private Wallet walletObject = null;
	private Inventory inventoryObject = null;
	private MissionData missionDataObject = null;
	private String gameStateData = null;
	private boolean externalChange;
	private ArrayList<UserDataVersion> userDataVersions = new ArrayList<>();
	private UserDataMeta userDataMeta = null;

	UserDataResponseEvent(ResponseEvent resp) {
		try {
			Gson gson = new Gson();

			if(resp.responseData != null) {

				if(resp.responseData.has("playerData")) {
					JSONObject responseObject = resp.responseData.getJSONObject("playerData");
					JSONArray jsonArray = null;
					JSONObject jsonObject = null;

					if(responseObject.has("wallet")) {
						jsonObject = responseObject.getJSONObject("wallet");

						// The Wallet is created before its contents are read, so a wallet that
						// fails partway is still passed on with whatever was set.
						this.walletObject = new Wallet();

						if(jsonObject.has("currencies")) {
							jsonArray = jsonObject.getJSONArray("currencies");
							ConcurrentHashMap<Integer, PlayerCurrency> currenciesMap = new ConcurrentHashMap<>();
							// Each currency needs integer "id", "currentBalance" and "delta";
							// entries are keyed by id, so a repeated id keeps the last entry.
							for(int i = 0; i < jsonArray.length(); i++) {
								JSONObject pcJsonObject = jsonArray.getJSONObject(i);
								PlayerCurrency auxPlayerCurrency = new PlayerCurrency();
								auxPlayerCurrency.setId(pcJsonObject.getInt("id"));
								auxPlayerCurrency.setCurrentBalance(pcJsonObject.getInt("currentBalance"));
								auxPlayerCurrency.setDelta(pcJsonObject.getInt("delta"));
								currenciesMap.put(auxPlayerCurrency.getId(), auxPlayerCurrency);
							}

							walletObject.setCurrenciesMap(currenciesMap);
						}

						if(jsonObject.has("offset")) {
							walletObject.setOffset(jsonObject.getLong("offset"));
						}

						if(jsonObject.has("logic")) {
							walletObject.setLogic(jsonObject.getString("logic"));
						}
					}

					if(responseObject.has("inventory")) {
						jsonObject = responseObject.getJSONObject("inventory");

						this.inventoryObject = new Inventory();

						if(jsonObject.has("items")) {
							jsonArray = jsonObject.getJSONArray("items");
							ConcurrentHashMap<Integer, PlayerItem> itemsMap = new ConcurrentHashMap<>();
							// Each item needs integer "id", "amount" and "delta"; a repeated id
							// keeps the last entry.
							for(int i = 0; i < jsonArray.length(); i++) {
								JSONObject itemJsonObject = jsonArray.getJSONObject(i);
								PlayerItem auxPlayerItem = new PlayerItem();
								auxPlayerItem.setId(itemJsonObject.getInt("id"));
								auxPlayerItem.setAmount(itemJsonObject.getInt("amount"));
								auxPlayerItem.setDelta(itemJsonObject.getInt("delta"));
								itemsMap.put(auxPlayerItem.getId(), auxPlayerItem);
							}
							inventoryObject.setItemsMap(itemsMap);
						}

						if(jsonObject.has("uniqueItems")) {
							jsonArray = jsonObject.getJSONArray("uniqueItems");
							ConcurrentHashMap<String, UniquePlayerItem> uniqueItemsMap = new ConcurrentHashMap<>();
							for(int i = 0; i < jsonArray.length(); i++) {

								// Gson maps each unique item, then "uniqueProperties" is parsed
								// again into a Gson JsonObject and set on it. ConcurrentHashMap
								// rejects null keys, so an item whose unique id is null throws and
								// ends parsing.
								UniquePlayerItem uniquePlayerItem = gson.fromJson(
										jsonArray.getJSONObject(i).toString(),
										UniquePlayerItem.class);
								JsonParser jsonParser = new JsonParser();
								if(jsonArray.getJSONObject(i).has("uniqueProperties")) {
									uniquePlayerItem.setUniqueProperties((JsonObject)jsonParser.parse(
											jsonArray.getJSONObject(i).getJSONObject("uniqueProperties").toString()));
								}
								uniqueItemsMap.put(uniquePlayerItem.getUniqueId(), uniquePlayerItem);
							}
							inventoryObject.setUniqueItemsMap(uniqueItemsMap);
						}

						if(jsonObject.has("offset")) {
							inventoryObject.setOffset(jsonObject.getLong("offset"));
						}

						if(jsonObject.has("logic")) {
							inventoryObject.setLogic(jsonObject.getString("logic"));
						}
					}

				}

				if(resp.responseData.has("gameState")) {
					this.gameStateData = resp.responseData.getJSONObject("gameState").toString();
				}

				if(resp.responseData.has("missionData")) {
					// An empty "missionData" object leaves missionDataObject null rather than an
					// empty MissionData.
					if (resp.responseData.getJSONObject("missionData").length() == 0) {
						this.missionDataObject = null;
					} else {
						this.missionDataObject = gson.fromJson(
								resp.responseData.getJSONObject("missionData").toString(),
								MissionData.class);
						// Set the progress object of each mission progress entry
						JsonParser parser = new JsonParser();
						// Assumes the i-th element of getMissionProgress matches the i-th JSON
						// entry; a non-empty missionData without a "missionProgress" array, or an
						// entry without a "progress" object, throws here.
						for (int i = 0; i < resp.responseData.getJSONObject("missionData")
								.getJSONArray("missionProgress").length(); i ++) {
							JsonObject progressJsonObject = (JsonObject) parser.parse(
									resp.responseData.getJSONObject("missionData")
											.getJSONArray("missionProgress").getJSONObject(i)
											.getJSONObject("progress").toString());
							this.missionDataObject.getMissionProgress().get(i)
									.setProgress(progressJsonObject);
						}
					}
				}

				if(resp.responseData.has("externalChange")) {
					this.externalChange = resp.responseData.getBoolean("externalChange");
				}

				if (resp.responseData.has("deviceVersions")) {
					JSONObject deviceVersionsJSONObject = resp.responseData.getJSONObject("deviceVersions");
					// names() returns null for an empty object, hence the length check; each key
					// becomes a device id and its integer value that device's version, so {"d1":
					// 3} adds one entry with version 3.
					if (deviceVersionsJSONObject.length() > 0) {
						for (int i = 0; i < deviceVersionsJSONObject.names().length(); i++) {
							UserDataVersion deviceVersion = new UserDataVersion();
							deviceVersion.setDeviceId(deviceVersionsJSONObject.names().getString(i));
							deviceVersion.setVersion(
									deviceVersionsJSONObject.getInt(deviceVersionsJSONObject.names().getString(i)));
							this.userDataVersions.add(deviceVersion);
						}
					}
				}

				if (resp.responseData.has("metaData")) {
					JSONObject metaDataJSONObject = resp.responseData.getJSONObject("metaData");
					this.userDataMeta = new UserDataMeta();

					if (metaDataJSONObject.has("serverTime")) {
						// serverTime has its own try, so a non-numeric value leaves it at its
						// default and the later metadata keys are still read; the other keys are
						// not guarded, and a bad one ends the whole parse.
						try {
							this.userDataMeta.serverTime = metaDataJSONObject.getLong("serverTime");
						} catch (Exception ignored) {}
					}

					if (metaDataJSONObject.has("clientTime")) {
						this.userDataMeta.clientTime = metaDataJSONObject.getLong("clientTime");
					}

					if (metaDataJSONObject.has("timezoneOffset")) {
						this.userDataMeta.timezoneOffset = metaDataJSONObject.getInt("timezoneOffset");
					}

					if (metaDataJSONObject.has("deviceModel")) {
						this.userDataMeta.deviceModel = metaDataJSONObject.getString("deviceModel");
					}

					if (metaDataJSONObject.has("appVersion")) {
						this.userDataMeta.appVersion = metaDataJSONObject.getString("appVersion");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for UserDataResponseEvent");

		// Action matching ignores case and surrounding spaces; actions not listed do nothing.
		switch (this.getAction().toLowerCase(Locale.ROOT).trim()) {
			case "request":
				UserDataManager.getInstance(context).processRequestUserData(walletObject, inventoryObject, missionDataObject, externalChange, gameStateData, userDataVersions, userDataMeta);
				break;
			case "mergeconflict":
				// Receives the same data as "request" except externalChange.
				UserDataManager.getInstance(context).processMergeConflict(walletObject, inventoryObject, missionDataObject, gameStateData, userDataVersions, userDataMeta);
				break;
			case "merge":
				// A merge passes only the device versions.
				UserDataManager.getInstance(context).processMergeUserData(userDataVersions);
				break;
			case "lockerror":
				// The lock and sync error actions carry no parsed data.
				UserDataManager.getInstance(context).processLockError();
				break;
			case "syncerror":
				UserDataManager.getInstance(context).processSyncError();
				break;
		}
	}

}
