/* Shop server replacement (see ShopServer): routes for the catalogue: home page, categories, channel pages, product lists, product detail and specifications, and the latest app version. */
package shopserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CatalogRoutes {
	/** The host the app's absolute image URLs name (the stand-in HTTP code sends them to this server). */
	static final String HOST = "http://www.shop.example";
	private final JSONObject data;

	CatalogRoutes(final ShopServer s) {
		data = s.store.data;
		s.route("site/Appversion", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) {
				return ShopServer.strings(data.optJSONObject("version"));
			}
		});
		s.route("site/Ads_lunbo", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) {
				JSONArray out = new JSONArray();
				JSONArray paths = data.optJSONObject("home").optJSONArray("carousel");
				for (int i = 0; i < paths.length(); i++) out.put(ShopServer.obj("imgUrl", HOST + paths.optString(i), "merchantId", "0", "url", ""));
				return out;
			}
		});
		s.route("site/Position", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) {
				JSONArray out = new JSONArray();
				JSONArray ids = data.optJSONObject("home").optJSONArray("sections");
				for (int i = 0; i < ids.length(); i++) {
					JSONObject p = Store.find(list("promotions"), "id", ids.optString(i));
					out.put(ShopServer.obj("sort_name", p.optString("name"), "data", new JSONArray(summaries(promotion(p.optString("id")), true))));
				}
				return out;
			}
		});
		s.route("site/Category_alls", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject out = new JSONObject();
				for (String key : new String[] { "all", "124", "129", "2", "138" }) {
					List<JSONObject> tiles = new ArrayList<JSONObject>();
					for (JSONObject c : list("categories")) {
						String parent = c.optString("parentId");
						if (key.equals("all") ? !parent.equals("0") : parent.equals(key))
							tiles.add(ShopServer.obj("id", c.optString("id"), "name", c.optString("name"), "image", c.optString("image")));
					}
					out.put(key, Store.page(tiles, q.getInt("page", 1), rows(q)));
				}
				return out;
			}
		});
		for (final String name : new String[] { "catecsc", "Sprouduct", "Mall", "Nfood" }) {
			s.route("site/" + name, new ShopServer.Route() {
				public Object handle(ShopServer.Req q) throws Exception {
					return channel(data.optJSONObject("channels").optJSONObject(name));
				}
			});
		}
		s.route("site/product_brand", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) {
				return searchList(inCategory(list("products"), q.get("brandid")), q);
			}
		});
		s.route("site/Search_product", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) {
				String key = q.get("keyword").toLowerCase();
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject p : list("products")) {
					if (p.optString("title").toLowerCase().contains(key) || p.optString("description").toLowerCase().contains(key)) found.add(p);
				}
				return searchList(q.get("cid").length() == 0 ? found : inCategory(found, q.get("cid")), q);
			}
		});
		s.route("site/Mpotion", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) {
				List<JSONObject> found = promotion(q.get("pid"));
				return searchList(q.get("cateid").length() == 0 ? found : inCategory(found, q.get("cateid")), q);
			}
		});
		s.route("site/Product_info", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject p = product(q.get("product_id"));
				JSONArray imgs = new JSONArray();
				JSONArray paths = p.optJSONArray("imglist");
				for (int i = 0; i < paths.length(); i++) imgs.put(HOST + paths.optString(i));
				return ShopServer.obj("data", ShopServer.obj("content", p.optString("content"), "imglist", imgs));
			}
		});
		s.route("site/AppGetspecifications", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				List<JSONObject> groups = Store.list(product(q.get("product_id")).optJSONArray("specs"));
				if (groups.isEmpty()) throw new ShopServer.Refused("该商品没有规格");
				JSONArray out = new JSONArray();
				for (JSONObject g : groups) {
					JSONArray children = new JSONArray();
					for (JSONObject v : Store.list(g.optJSONArray("values")))
						children.put(ShopServer.obj("id", v.optString("id"), "text", v.optString("name"), "parentId", g.optString("id")));
					out.put(ShopServer.obj("node", ShopServer.obj("id", g.optString("id"), "text", g.optString("name")), "childrens", children));
				}
				return out;
			}
		});
		s.route("site/Usable_sp", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				// A value stays selectable when an in-stock combination holds it and every value chosen in the other groups.
				JSONObject p = product(q.get("prod_id"));
				List<String> chosen = ids(q.get("sp"));
				JSONArray out = new JSONArray();
				for (JSONObject g : Store.list(p.optJSONArray("specs"))) {
					List<String> own = new ArrayList<String>();
					for (JSONObject v : Store.list(g.optJSONArray("values"))) own.add(v.optString("id"));
					for (String v : own) {
						for (JSONObject c : Store.list(p.optJSONArray("combos"))) {
							List<String> sp = ids(c.optString("sp"));
							boolean fits = c.optInt("total") > 0 && sp.contains(v);
							for (String x : chosen) fits &= own.contains(x) || sp.contains(x);
							if (fits) {
								out.put(v);
								break;
							}
						}
					}
				}
				return out;
			}
		});
		s.route("site/Check_sp", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject c = combo(product(q.get("prod_id")), q.get("sp"));
				if (c == null) throw new ShopServer.Refused("该规格组合暂不销售");
				String image = c.optString("image");
				return new JSONArray().put(ShopServer.obj("total", c.optInt("total"), "price", c.optString("price"), "image",
						image.substring(image.lastIndexOf('/') + 1)));
			}
		});
		s.route("site/product", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				return ShopServer.obj("data", summary(product(q.get("product_id")), false));
			}
		});
	}

	private List<JSONObject> list(String key) {
		return Store.list(data.optJSONArray(key));
	}

	private JSONObject product(String id) throws ShopServer.Refused {
		JSONObject p = Store.find(list("products"), "id", id);
		if (p == null) throw new ShopServer.Refused("商品不存在");
		return p;
	}

	/** The products of promotion pid, in the promotion's order (none for an unknown pid). */
	private List<JSONObject> promotion(String pid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONObject promo = Store.find(list("promotions"), "id", pid);
		JSONArray ids = promo == null ? new JSONArray() : promo.optJSONArray("products");
		for (int i = 0; i < ids.length(); i++) out.add(Store.find(list("products"), "id", ids.optString(i)));
		return out;
	}

	/** The products whose category is cat or a child of cat. */
	private List<JSONObject> inCategory(List<JSONObject> products, String cat) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : products) {
			JSONObject c = Store.find(list("categories"), "id", p.optString("category"));
			if (c != null && (c.optString("id").equals(cat) || c.optString("parentId").equals(cat))) out.add(p);
		}
		return out;
	}

	/**
	 * A channel page: ids copied, "promotion:<id>[:<slots>]" and "category:<id>[:<slots>]" become product lists of at most as
	 * many items as the section has slots, cater the subcategories of cid (at most the six tiles a category area has).
	 */
	private JSONObject channel(JSONObject spec) throws Exception {
		JSONObject out = new JSONObject();
		for (Iterator<String> it = spec.keys(); it.hasNext();) {
			String key = it.next();
			String[] v = spec.optString(key).split(":");
			if (v.length == 1) out.put(key, v[0]);
			else {
				List<JSONObject> items = summaries(v[0].equals("promotion") ? promotion(v[1]) : inCategory(list("products"), v[1]), false);
				out.put(key, v.length > 2 ? Store.page(items, 1, Integer.parseInt(v[2])) : new JSONArray(items));
			}
		}
		List<JSONObject> cater = new ArrayList<JSONObject>();
		for (JSONObject c : Store.where(list("categories"), "parentId", spec.optString("cid")))
			cater.add(ShopServer.obj("id", c.optString("id"), "name", c.optString("name"), "image", "/upload/product/" + c.optString("image"),
					"parentId", c.optString("parentId"), "stitle", c.optString("name")));
		out.put("cater", Store.page(cater, 1, 6));
		return out;
	}

	/** Product summaries; images absolute (http://) or root-relative paths. */
	private static List<JSONObject> summaries(List<JSONObject> products, boolean absolute) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : products) out.add(summary(p, absolute));
		return out;
	}

	static JSONObject summary(JSONObject p, boolean absolute) {
		return ShopServer.obj("id", p.optString("id"), "shop_id", p.optString("shop_id"), "shop_name", p.optString("shop_name"), "title",
				p.optString("title"), "description", p.optString("description"), "image", (absolute ? HOST : "") + p.optString("image"),
				"price", p.optString("price"), "cost", p.optString("cost"), "total", p.optInt("total"), "buycount", p.optInt("buycount"));
	}

	/** The product-list reply: sorted by order (2 sales, 3 price, otherwise as listed), one page, and the page count. */
	private static JSONObject searchList(List<JSONObject> products, ShopServer.Req q) {
		List<JSONObject> sorted = summaries(products, true);
		final String order = q.get("order");
		if (order.equals("2") || order.equals("3")) {
			Collections.sort(sorted, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return order.equals("2") ? b.optInt("buycount") - a.optInt("buycount") : Store.money(a.optString("price")).compareTo(Store.money(b.optString("price")));
				}
			});
		}
		int rows = rows(q);
		return ShopServer.obj("total_page", (sorted.size() + rows - 1) / rows, "data", Store.page(sorted, q.getInt("page", 1), rows));
	}

	private static int rows(ShopServer.Req q) {
		return Math.max(1, q.getInt("rows", 10));
	}

	/** The product's combination made of exactly the value ids in sp (any order, empty ids ignored), or null when it is not sold. */
	static JSONObject combo(JSONObject product, String sp) {
		List<String> chosen = ids(sp);
		for (JSONObject c : Store.list(product.optJSONArray("combos"))) {
			List<String> ids = ids(c.optString("sp"));
			if (ids.size() == chosen.size() && ids.containsAll(chosen)) return c;
		}
		return null;
	}

	/** The value ids of a spec string such as ",11,21,". */
	private static List<String> ids(String sp) {
		List<String> out = new ArrayList<String>(Arrays.asList(sp.split(",")));
		out.removeAll(Collections.singleton(""));
		return out;
	}
}
