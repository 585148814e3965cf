/*
 * Parses a game data answer into PelradexGameData in the constructor and hands its maps, shop and
 * packages to PelradexGameDataManager when processed.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;

/**
 * Game data answer in the shape of defaultGameData.json (currencies, items, bundles, shop) plus
 * the IAP "packages".
 */
public class GameDataResponseEvent extends ResponseEvent {

	private PelradexGameData gameData;
	/**
	 * Defaults to an empty array, so an answer without "packages" still passes an array on.
	 */
	private JSONArray packages = new JSONArray();

	GameDataResponseEvent(ResponseEvent resp) {
		// Any parsing failure is printed and swallowed; the name, type, action and data below are
		// still copied, so the event is still built.
		try {
			this.gameData = new Gson().fromJson(resp.responseData.toString(), PelradexGameData.class);
			this.gameData.Build();

			if (resp.responseData.has("packages")) {
				this.packages = resp.responseData.getJSONArray("packages");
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
		LoggingUtil.d("Processing data for GameDataResponseEvent");

		// A null gameData, for example when fromJson threw, means the answer is skipped without
		// notifying anyone.
		if (gameData != null) {
			PelradexGameDataManager.getInstance(context).processGameData(gameData.getCurrenciesMap(), gameData.getItemsMap(), gameData.getBundlesMap(), gameData.getShop(), packages);
		}
	}

}
