package io.pelradex.sdk.events;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An event sent to the Pelradex backend: a name, its custom data and the time it was created.
 * Queued events are stored with Gson, so an event keeps no reference to the context.
 */
public class Event {

	private String name;
	/**
	 * Public so trackSpecialEvent can replace it whole.
	 */
	public JsonObject customData = new JsonObject();
	/**
	 * Creation time in milliseconds; together with the name and the queued flag it tells two
	 * stored events apart.
	 */
	private long timestamp = System.currentTimeMillis();
	/**
	 * Set by trackEventQueued before the event is stored.
	 */
	private boolean queued;

	public Event() {
	}

	public Event(Context context) {
	}

	public void addCustomData(String key, String value) {
		customData.addProperty(key, value);
	}

	/**
	 * addProperty replaces any value already under the same key.
	 */
	public void addCustomData(String key, int value) {
		customData.addProperty(key, value);
	}

	public void addCustomData(String key, boolean value) {
		customData.addProperty(key, value);
	}

	public void addCustomData(String key, JSONArray value) {
		// The org.json value is carried over as its text, because Gson builds its own tree.
		customData.add(key, JsonParser.parseString(value.toString()));
	}

	/**
	 * Adds a JSON object to the custom data under the given key.
	 */
	public void addData(String key, JSONObject object) {
		customData.add(key, JsonParser.parseString(object.toString()));
	}

	/**
	 * Returns null when the key is absent or null; objects and arrays are returned as JSON text.
	 */
	public String getCustomDataAsString(String key) {
		JsonElement element = customData.get(key);
		if (element == null || element.isJsonNull()) {
			return null;
		}
		// A number 5 gives "5" and a string gives its value without quotes; {"a":1} gives its JSON
		// text.
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	public String getName() {return name;}
	public long getTimestamp() {return timestamp;}

	/**
	 * Called when the event could not be sent (offline it has then been stored for a later try); a
	 * plain event needs nothing more done.
	 */
	public void handleNetworkError(Context context) {
	}

	public boolean isQueued() {return queued;}

	public void setName(String value) {name = value;}
	public void setQueued(boolean value) {queued = value;}

	@Override
	public String toString() {
		return "name=" + name + "; "
				+ "timestamp=" + timestamp + "; "
				+ "queued=" + queued + "; "
				+ "customData=" + customData.toString();
	}
}
