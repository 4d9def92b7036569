/*
 * The shop server replacement's state, held in memory: the seed from shop-data.json (catalogue, regions, banks,
 * commission rates, latest app version, members) and the records the routes create.
 */
package shopserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
	public final JSONObject data;
	/** Member records: id, mobile, password, username, paypass, paypasstype, real_name_check, vip, recommend, amount, vip_yhj, options. */
	public final List<JSONObject> members;
	/** The last SMS code sent to each mobile. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final List<JSONObject> addresses = new ArrayList<JSONObject>();
	public final List<JSONObject> cards = new ArrayList<JSONObject>();
	public final List<JSONObject> cartLines = new ArrayList<JSONObject>();
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	public final List<JSONObject> walletRecords = new ArrayList<JSONObject>();
	private int lastId = 1000;

	Store(JSONObject seed) {
		data = seed;
		members = list(seed.optJSONArray("members"));
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	/** The member that uid names; refused when there is none (not logged in). */
	public JSONObject member(String uid) throws ShopServer.Refused {
		JSONObject m = find(members, "id", uid);
		if (m == null) throw new ShopServer.Refused("请先登录");
		return m;
	}

	/** The first record whose key equals value, or null. */
	public static JSONObject find(List<JSONObject> records, String key, String value) {
		for (JSONObject o : records) {
			if (o.optString(key).equals(value)) return o;
		}
		return null;
	}

	/** The records whose key equals value. */
	public static List<JSONObject> where(List<JSONObject> records, String key, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : records) {
			if (o.optString(key).equals(value)) out.add(o);
		}
		return out;
	}

	public static List<JSONObject> list(JSONArray a) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
		return out;
	}

	/** Page (1-based) of rows items each, as a JSON array; a page past the end is empty. */
	public static JSONArray page(List<JSONObject> items, int page, int rows) {
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, (page - 1) * rows); i < items.size() && i < page * rows; i++) out.put(items.get(i));
		return out;
	}

	public static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
		} catch (RuntimeException e) {
			return BigDecimal.ZERO.setScale(2);
		}
	}
}
