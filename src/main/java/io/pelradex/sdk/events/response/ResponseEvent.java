/*
 * Turns a JSON response string into a typed event: Build reads the common keys into a base
 * ResponseEvent, then picks a subclass by the "type" value and hands it the base so it can read
 * its own fields out of responseData. Callers then call processData, which the base leaves empty
 * and each subclass overrides to route the data by action. Parsing has a side effect through
 * setIds, which passes the id entries to FeaturesUtil before the subclass is chosen. The remaining
 * methods turn an event back into JSON or plain text for logs and notifications.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;
import android.util.Log;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseEvent extends Event {
	/**
	 * Log tag, used when toJSONString fails.
	 */
	private static String TAG = ResponseEvent.class.getSimpleName();

	/**
	 * Starts as an empty object rather than null, so a response without "data" still gives
	 * subclasses an object they can query with has().
	 */
	public JSONObject responseData = new JSONObject();
	public JSONObject ids = new JSONObject();
	/**
	 * The string fields default to empty so the lower-casing switches here and in the subclasses
	 * still work when a key is absent from the response.
	 */
	private String action = "";
	private String type = "";
	private String message = "";
	private String segments = "";
	private String serviceData = "";

	/**
	 * Returns null only when value does not parse as a JSON object; a later failure, such as a
	 * missing "name" or a "data" that is not an object, returns the partly filled base event
	 * instead.
	 */
	public static ResponseEvent Build(String value) {
		ResponseEvent result = null;
		try {
			JSONObject jsonObject = new JSONObject(value);
			result = new ResponseEvent();
			result.setName(jsonObject.getString("name"));
			if (jsonObject.has("type")) {
				result.setType(jsonObject.getString("type"));
			}
			if (jsonObject.has("action")) {
				result.setAction(jsonObject.getString("action"));
			}
			if (jsonObject.has("message")) {
				result.setMessage(jsonObject.getString("message"));
			}
			if(jsonObject.has("data")) {
				result.responseData = jsonObject.getJSONObject("data");
			}
			if (jsonObject.has("ids")) {
				result.setIds(jsonObject.getJSONObject("ids"));
			}
			if (jsonObject.has("segments")) {
				result.setSegments(jsonObject.getString("segments"));
			}
			if (jsonObject.has("serviceData")) {
				result.setServiceData(jsonObject.getString("serviceData"));
			}

			// Matching ignores case and surrounding spaces, so " GameState " selects
			// GameStateResponseEvent; an unknown or missing type falls through and returns the
			// base event, whose processData does nothing.
			switch (result.getType().toLowerCase(Locale.ROOT).trim()) {
				case "sdk":
					return new InitializeSDKResponseEvent(result);
				case "advertisement":
					return new AdvertisementResponseEvent(result);
				case "overlay":
					return new OverlayResponseEvent(result);
				case "gameconfig":
					return new ConfigResponseEvent(result);
				case "gamestate":
					return new GameStateResponseEvent(result);
				case "missiondata":
					return new MissionDataResponseEvent(result);
				case "gamedata":
					return new GameDataResponseEvent(result);
				case "missions":
					return new MissionResponseEvent(result);
				case "promotions":
					return new PromotionsResponseEvent(result);
				case "iap":
					return new IAPResponseEvent(result);
				case "reward":
					return new RewardResponseEvent(result);
				case "playerdata":
					return new PlayerDataResponseEvent(result);
				case "localization":
					return new LocalizationResponseEvent(result);
				case "userdata":
					return new UserDataResponseEvent(result);
				case "assetbundles":
					return new AssetBundlesResponseEvent(result);
				case "serverdata":
					return new ServerDataResponseEvent(result);
				case "authentication":
					return new SocialLoginResponseEvent(result);
				case "notification":
					return new NotificationResponseEvent(result);
				case "moreapps":
					return new MoreAppsResponseEvent(result);
			}
		} catch (Exception error) {
			LoggingUtil.e("Error building response event: " + error.getMessage() + "\nFrom response value: " + (value == null || value.isEmpty() ? "Null" : value));
		}

		return result;
	}

	/**
	 * Stores object under key in responseData, replacing any earlier value there; a JSONException
	 * is printed and the data is dropped.
	 */
	@Override
	public void addData(String key, JSONObject object) {
		try {
			responseData.put(key, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAction() {return action;}
	public JSONObject getIds() {return ids;}
	public String getMessage() {return message;}
	public String getSegments() {return segments;}
	public String getServiceData() {return serviceData;}
	public String getType() {return type;}

	/**
	 * No-op for types Build does not map; the subclasses override it with their own routing.
	 */
	public void processData(Context context) {
	}

	public void setAction(String value) {action = value;}
	public void setIds(JSONObject value) {
		ids = value;

		// JSONObject.names() returns null for an empty object, so this early return keeps the loop
		// below from dereferencing it.
		if(ids.length() == 0) return;

		// Each key and its numeric value go to FeaturesUtil.setFeatureVersionId; the first value
		// getLong cannot read stops the loop, and entries before it stay applied.
		try {
			for (int i = 0; i < ids.names().length(); i++) {
				FeaturesUtil.setFeatureVersionId(ids.names().getString(i), ids.getLong(ids.names().getString(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void setMessage(String value) {message = value;}
	public void setSegments(String value) {segments = value;}
	public void setServiceData(String value) {serviceData = value;}
	public void setType(String value) {type = value;}

	/**
	 * Writes only name, action, type and data; ids, message, segments and serviceData are left
	 * out. prettyPrint indents one space per level, and any failure logs and returns an empty
	 * string.
	 */
	public String toJSONString(boolean prettyPrint) {
		String result = "";

		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("name", getName());
			rootObject.put("action", getAction());
			rootObject.put("type", getType());
			rootObject.put("data", responseData);

			result = prettyPrint ?
					rootObject.toString(1) :
					rootObject.toString();
		} catch (Exception ex) {
			Log.e(TAG, "cannot parse response event to json " + ex.getMessage());
		}

		return result;
	}

	@Override
	public String toString() {
		return "name=" + this.getName() + "; "
				+ "action=" + this.getAction() + "; "
				+ "type=" + this.getType() + "; "
				+ "ids=" + this.getIds() + "; "
				+ "segments=" + this.getSegments() + "; "
				+ "serviceData=" + this.getServiceData() + "; "
				+ "data" + "=" + responseData.toString();
	}

	/**
	 * The data part carries only responseData's "eventData" entry, or an empty object when there
	 * is none; the JSONException branch returns an empty string.
	 */
	public String toStringNotification() {

		try {
			// Builds a json string that looks like this:
			//   {name:<name>, action:<action>, type:<type>, data:{eventData:<eventData>}}
			return "{\"name\":\"" + this.getName() + '"' + ","
					+ '"' + "action" + '"' + ":" + '"' + this.getAction() + '"' + ","
					+ '"' + "type" + '"' + ":" + '"' + this.getType() + '"' + ","
					+ '"' + "data" + '"' + ":" + (this.responseData.has("eventData")
								? "{\"eventData\":" + this.responseData.get("eventData").toString() + "}"
								: "{}")
					+   "}";
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
}
