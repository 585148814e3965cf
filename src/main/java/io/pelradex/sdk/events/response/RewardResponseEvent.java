/*
 * Handles reward responses: the constructor reads the collectible and reward lists plus the claim
 * outcome out of responseData, and processData sends them by action to daily bonus or reward
 * handling. "collect" uses only the collectibles, "claim" uses the rewards with success,
 * rewardType and error, and "error" reports a daily bonus server error.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class RewardResponseEvent extends ResponseEvent {

	private String error;
	private String rewardType;
	private boolean success;
	private ArrayList<Reward> collectibles;
	private ArrayList<Reward> rewards;

	/**
	 * "collectibles" and "reward" each fill their own list. A malformed entry leaves its list null
	 * (and "success" unread), so processData reports the error.
	 */
	RewardResponseEvent(ResponseEvent resp) {
		try {
			// All reads share one try in this order, so a failure in an earlier key also leaves
			// the later ones, including rewardType and error, unset; an absent "success" stays
			// false.
			if (resp.responseData.has("collectibles")) {
				this.collectibles = parseRewards(resp.responseData.getJSONArray("collectibles"));
			}
			if (resp.responseData.has("reward")) {
				this.rewards = parseRewards(resp.responseData.getJSONArray("reward"));
			}

			if (resp.responseData.has("success")) {
				this.success = resp.responseData.getBoolean("success");
			}

			if (resp.responseData.has("rewardType")) {
				this.rewardType = resp.responseData.getString("rewardType");
			}

			if (resp.responseData.has("error")) {
				this.error = resp.responseData.getString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Name, type and action are copied after the try, so they are set even when parsing
		// failed; ids, message, segments and serviceData are not copied.
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	private ArrayList<Reward> parseRewards(JSONArray rewardsList) throws JSONException {
		ArrayList<Reward> list = new ArrayList<>();
		for (int i = 0; i < rewardsList.length(); i++) {
			Reward reward = new Reward();
			// A string "id" goes to externalId and an Integer one to id; any other value type,
			// such as a Long or a Double, sets neither. A missing "id", "type" or "amount" throws
			// and discards the whole list.
			if (rewardsList.getJSONObject(i).get("id") instanceof String) {
				reward.externalId = rewardsList.getJSONObject(i).getString("id");
			} else if (rewardsList.getJSONObject(i).get("id") instanceof Integer) {
				reward.id =  rewardsList.getJSONObject(i).getInt("id");
			}
			reward.type = rewardsList.getJSONObject(i).getString("type");
			reward.amount =  rewardsList.getJSONObject(i).getInt("amount");
			list.add(reward);
		}
		return list;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for RewardResponseEvent");

		// Action matching ignores case and surrounding spaces; actions not listed do nothing.
		switch (this.getAction().toLowerCase(Locale.ROOT).trim()) {
			case "collect":
				// collectibles is null here when the response had no readable "collectibles"
				// array.
				DailyBonusManager.getInstance(context).processRewardResponse(this.collectibles);
				break;
			case "claim":
				RewardManager.processReward(context, this.rewards, this.success, this.rewardType, this.error);
				break;
			case "error":
				PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusServerError);
				break;
			default:

				break;
		}
	}

}
