/* Shop server replacement (see ShopServer): routes for regions, shipping addresses, banks and bank cards. */
package shopserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Address record keys (those member/getaddress_for_uid returns, plus uid): id, uid, provinceId, provinceName, cityId,
 * cityName, district_id, countyName, street, postalcode (always "": the app sends an empty zip), userName, phoneNum.
 * Card record keys: id, uid, mobile, bank_name, opening_bank, prov_name, city_name, card_number, card_name, remark.
 */
class AddressRoutes {
	AddressRoutes(final ShopServer s) {
		final Store st = s.store;
		final List<JSONObject> provinces = Store.list(st.data.optJSONArray("regions"));

		s.route("site/province_list", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) {
				return idNames(provinces);
			}
		});
		s.route("site/city_list", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				return idNames(cities(region(provinces, "id", q.need("province_id"))));
			}
		});
		s.route("site/district_list", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				String cityId = q.need("city_id");
				for (JSONObject p : provinces) {
					JSONObject c = Store.find(cities(p), "id", cityId);
					if (c != null) return idNames(Store.list(c.optJSONArray("districts")));
				}
				throw new ShopServer.Refused("城市不存在");
			}
		});
		s.route("member/getaddress_for_uid", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONArray out = new JSONArray();
				for (JSONObject a : Store.where(st.addresses, "uid", st.member(q.get("uid")).optString("id"))) {
					JSONObject o = ShopServer.strings(a);
					o.remove("uid");
					out.put(o);
				}
				return out;
			}
		});
		s.route("member/AddAddress_for_uid", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject a = ShopServer.obj("id", st.nextId(), "uid", st.member(q.get("uid")).optString("id"));
				st.addresses.add(fillAddress(provinces, a, q));
				q.msg = "添加成功";
				return null;
			}
		});
		s.route("member/UpdateAddress_for_uid", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				fillAddress(provinces, own(st, st.addresses, q, "地址不存在"), q);
				q.msg = "修改成功";
				return null;
			}
		});
		s.route("member/DeleteAddress_for_uid", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				st.addresses.remove(own(st, st.addresses, q, "地址不存在"));
				q.msg = "删除成功";
				return null;
			}
		});
		s.route("site/Bank", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) {
				return st.data.optJSONArray("banks");
			}
		});
		s.route("site/Prov_name", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) {
				JSONArray out = new JSONArray();
				for (JSONObject p : provinces) out.put(ShopServer.obj("prov_name", p.optString("name")));
				return out;
			}
		});
		s.route("site/Setcity", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				String prov = q.need("prov_name");
				JSONArray out = new JSONArray();
				for (JSONObject c : cities(region(provinces, "name", prov))) {
					out.put(ShopServer.obj("bank_id", "", "bank_name", "", "prov_name", prov, "city_name", c.optString("name"), "city_bank_code", ""));
				}
				return out;
			}
		});
		s.route("site/Add_bank", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject m = st.member(q.get("uid"));
				String bank = q.need("bank_name"), prov = q.need("prov_name"), city = q.need("city_name"), number = q.need("card_number");
				JSONArray banks = st.data.optJSONArray("banks");
				int i = 0;
				while (i < banks.length() && !banks.optString(i).equals(bank)) i++;
				if (i == banks.length()) throw new ShopServer.Refused("银行不存在");
				if (Store.find(cities(region(provinces, "name", prov)), "name", city) == null) throw new ShopServer.Refused("城市不存在");
				if (!number.matches("[0-9]{19}")) throw new ShopServer.Refused("请填写完整19位银行卡号");
				st.cards.add(ShopServer.obj("id", st.nextId(), "uid", m.optString("id"), "mobile", q.need("mobile"), "bank_name", bank,
						"opening_bank", q.need("opening_bank"), "prov_name", prov, "city_name", city, "card_number", number,
						"card_name", q.need("card_name"), "remark", q.get("remark")));
				q.msg = "添加成功";
				return null;
			}
		});
		s.route("site/Bankcard", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) {
				// Always status 0: an unknown uid has no cards.
				JSONArray out = new JSONArray();
				for (JSONObject c : Store.where(st.cards, "uid", q.get("uid"))) {
					out.put(ShopServer.obj("id", c.optString("id"), "bank_name", c.optString("bank_name"), "card_number", c.optString("card_number"),
							"card_name", c.optString("card_name"), "mobile", c.optString("mobile"), "state", "1", "num_id", out.length() + 1));
				}
				q.msg = "";
				return out;
			}
		});
		s.route("site/del_bank", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				st.cards.remove(own(st, st.cards, q, "银行卡不存在"));
				q.msg = "删除成功";
				return null;
			}
		});
	}

	static JSONArray idNames(List<JSONObject> items) {
		JSONArray out = new JSONArray();
		for (JSONObject o : items) out.put(ShopServer.obj("id", o.optString("id"), "name", o.optString("name")));
		return out;
	}

	/** The province whose key equals value; refused when there is none. */
	static JSONObject region(List<JSONObject> provinces, String key, String value) throws ShopServer.Refused {
		JSONObject p = Store.find(provinces, key, value);
		if (p == null) throw new ShopServer.Refused("省份不存在");
		return p;
	}

	static List<JSONObject> cities(JSONObject province) {
		return Store.list(province == null ? null : province.optJSONArray("cities"));
	}

	/** The record named by id that belongs to member uid; refused otherwise. */
	static JSONObject own(Store st, List<JSONObject> records, ShopServer.Req q, String missing) throws ShopServer.Refused {
		String uid = st.member(q.get("uid")).optString("id");
		JSONObject o = Store.find(records, "id", q.need("id"));
		if (o == null || !o.optString("uid").equals(uid)) throw new ShopServer.Refused(missing);
		return o;
	}

	/** Sets the address fields from the request once the province, city and district are checked to belong together. */
	static JSONObject fillAddress(List<JSONObject> provinces, JSONObject a, ShopServer.Req q) throws Exception {
		String street = q.need("street"), userName = q.need("userName"), phoneNum = q.need("phoneNum");
		JSONObject p = region(provinces, "id", q.need("province_id"));
		JSONObject c = Store.find(cities(p), "id", q.need("city_id"));
		if (c == null) throw new ShopServer.Refused("请重新选择城市");
		JSONObject d = Store.find(Store.list(c.optJSONArray("districts")), "id", q.need("district_id"));
		if (d == null) throw new ShopServer.Refused("请重新选择区域");
		return a.put("provinceId", p.optString("id")).put("provinceName", p.optString("name")).put("cityId", c.optString("id"))
				.put("cityName", c.optString("name")).put("district_id", d.optString("id")).put("countyName", d.optString("name"))
				.put("street", street).put("postalcode", "").put("userName", userName).put("phoneNum", phoneNum);
	}
}
