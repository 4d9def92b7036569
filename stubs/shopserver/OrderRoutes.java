/* Shop server replacement (see ShopServer): routes for the cart, checkout, orders and the balance/voucher payment. */
package shopserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Cart line keys: id, uid, product_id, psp (",a,b," or "" without specs), number, express_id (chosen courier or "").
 * Order keys: place_order (the client's place_order_time), uid, paytype, process ("1" pending payment, "2" paid,
 * "3" shipped, "4" received), created, exp_time, procince_name, city_name, district_name, address_street,
 * address_username, address_phonenum, totalprice = sum(price x number + firstprice), lines: [{ product_id, psp,
 * product_specification, product_name, image (path), product_price, totalproduct (number), shop_id, shop_name,
 * express_id, express_name, firstprice }].
 */
class OrderRoutes {
	OrderRoutes(final ShopServer s) {
		final Store st = s.store;

		s.route("site/Addcart", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject m = st.member(q.get("uid"));
				JSONObject p = product(st, q.get("pid"));
				String psp = normalise(q.get("psp"));
				int count = q.getInt("count", 0);
				if (count < 1) throw new ShopServer.Refused("购买数量不正确");
				if (count > stock(p, psp)) throw new ShopServer.Refused("库存不足");
				String id = st.nextId();
				st.cartLines.add(ShopServer.obj("id", id, "uid", m.optString("id"), "product_id", p.optString("id"), "psp", psp,
						"number", count, "express_id", ""));
				q.msg = "已加入购物车";
				return ShopServer.obj("cartid", id);
			}
		});
		s.route("site/Mycart", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONArray out = new JSONArray();
				for (JSONObject c : Store.where(st.cartLines, "uid", st.member(q.get("uid")).optString("id"))) out.put(cartRow(st, c, true));
				return out;
			}
		});
		s.route("site/cart_update", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject c = cartLine(st, q.get("cart_id"));
				int n = q.getInt("product_number", 0);
				if (n < 1) throw new ShopServer.Refused("购买数量不正确");
				if (n > stock(product(st, c.optString("product_id")), c.optString("psp"))) throw new ShopServer.Refused("库存不足");
				c.put("number", String.valueOf(n));
				q.msg = "";
				return null;
			}
		});
		s.route("site/Cart_delete", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				st.cartLines.remove(cartLine(st, q.get("cart_id")));
				q.msg = "删除成功";
				return null;
			}
		});
		s.route("site/Check_cart", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				String uid = st.member(q.get("uid")).optString("id");
				JSONArray out = new JSONArray();
				JSONObject c = Store.find(st.cartLines, "id", q.get("cartid"));
				if (c != null && c.optString("uid").equals(uid)) out.put(cartRow(st, c, false));
				return out;
			}
		});
		s.route("site/Update_Cart_Exp", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				List<JSONObject> lines = ownLines(st, q);
				String[] exps = q.get("express_id").split(",");
				if (exps.length != lines.size()) throw new ShopServer.Refused("请为每件商品选择配送方式");
				for (int i = 0; i < exps.length; i++) {
					JSONArray allowed = product(st, lines.get(i).optString("product_id")).optJSONArray("express");
					if (!allowed.toString().contains("\"" + exps[i].trim() + "\"")) throw new ShopServer.Refused("配送方式不可用");
				}
				for (int i = 0; i < exps.length; i++) lines.get(i).put("express_id", exps[i].trim());
				q.msg = "";
				return null;
			}
		});
		s.route("site/closed_for_cart", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				List<JSONObject> lines = ownLines(st, q);
				String uid = lines.get(0).optString("uid");
				JSONObject a = Store.find(st.addresses, "id", q.get("member_address_id"));
				if (a == null || !a.optString("uid").equals(uid)) throw new ShopServer.Refused("请选择收货地址");
				String key = q.need("place_order_time");
				if (Store.find(st.orders, "place_order", key) != null) throw new ShopServer.Refused("订单号重复");
				JSONArray orderLines = new JSONArray();
				BigDecimal total = BigDecimal.ZERO;
				List<String> names = new ArrayList<String>();
				for (JSONObject c : lines) {
					JSONObject p = product(st, c.optString("product_id"));
					JSONObject row = cartRow(st, c, false);
					String expId = c.optString("express_id");
					if (expId.length() == 0) expId = p.optJSONArray("express").optString(0);
					JSONObject exp = Store.find(Store.list(st.data.optJSONArray("couriers")), "id", expId);
					BigDecimal line = Store.money(row.optString("product_price")).multiply(new BigDecimal(c.optString("number")))
							.add(Store.money(exp.optString("firstprice")));
					total = total.add(line);
					names.add(p.optString("title"));
					orderLines.put(ShopServer.obj("product_id", p.optString("id"), "psp", c.optString("psp"), "product_specification",
							specNames(p, c.optString("psp")), "product_name", p.optString("title"), "image", imagePath(p, c.optString("psp")),
							"product_price", row.optString("product_price"), "totalproduct", c.optString("number"), "shop_id",
							p.optString("shop_id"), "shop_name", p.optString("shop_name"), "express_id", expId, "express_name",
							exp.optString("name"), "firstprice", exp.optString("firstprice")));
				}
				st.orders.add(ShopServer.obj("place_order", key, "uid", uid, "paytype", q.get("paytype"), "process", "1", "created", now(),
						"exp_time", q.get("exp_time"), "procince_name", a.optString("provinceName"), "city_name", a.optString("cityName"),
						"district_name", a.optString("countyName"), "address_street", a.optString("street"), "address_username",
						a.optString("userName"), "address_phonenum", a.optString("phoneNum"), "totalprice", total.setScale(2).toPlainString(),
						"lines", orderLines));
				st.cartLines.removeAll(lines);
				q.msg = "下单成功";
				return ShopServer.obj("product_name", join(names));
			}
		});
		s.route("site/Balancepay", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject m = st.member(q.get("uid"));
				WalletRoutes.checkPaypass(m, q, 2);
				String paytype = q.get("paytype");
				String field = paytype.equals("4") ? "amount" : paytype.equals("6") ? "vip_yhj" : null;
				if (field == null) throw new ShopServer.Refused("支付方式不正确");
				JSONObject o = pending(st, q.get("place_order"));
				if (!o.optString("uid").equals(m.optString("id"))) throw new ShopServer.Refused("订单不存在");
				BigDecimal total = Store.money(o.optString("totalprice")), funds = Store.money(m.optString(field));
				if (funds.compareTo(total) < 0) throw new ShopServer.Refused(paytype.equals("4") ? "余额不足" : "消费券不足");
				m.put(field, funds.subtract(total).toPlainString());
				o.put("paytype", paytype).put("process", "2");
				WalletRoutes.record(st, m, paytype.equals("4") ? "余额支付" : "消费券支付", "订单" + o.optString("place_order"), paytype, "2", total);
				q.msg = "支付成功";
				return null;
			}
		});
		s.route("site/order_list_test", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				String type = q.get("type");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject o : Store.where(st.orders, "uid", st.member(q.get("uid")).optString("id"))) {
					if (type.length() > 0 && !o.optString("process").equals(type)) continue;
					JSONArray lines = o.optJSONArray("lines");
					JSONObject first = lines.optJSONObject(0);
					List<String> names = new ArrayList<String>();
					int num = 0;
					for (int i = 0; i < lines.length(); i++) {
						names.add(lines.optJSONObject(i).optString("product_name"));
						num += lines.optJSONObject(i).optInt("totalproduct");
					}
					JSONObject row = ShopServer.strings(o);
					row.remove("lines");
					row.remove("uid");
					row.put("image", CatalogRoutes.HOST + first.optString("image")).put("shop_name", first.optString("shop_name"))
							.put("product_name", join(names)).put("num", String.valueOf(num));
					rows.add(0, row);
				}
				return ShopServer.obj("data", Store.page(rows, q.getInt("page", 1), Math.max(1, q.getInt("rows", 10))));
			}
		});
		s.route("site/Order_prodinfo", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONArray out = new JSONArray();
				JSONArray lines = own(st, q).optJSONArray("lines");
				for (int i = 0; i < lines.length(); i++) {
					JSONObject l = lines.optJSONObject(i);
					out.put(ShopServer.obj("product_id", l.optString("product_id"), "image", CatalogRoutes.HOST + l.optString("image"),
							"product_name", l.optString("product_name"), "product_price", l.optString("product_price"), "totalproduct",
							l.optString("totalproduct"), "product_specification", l.optString("product_specification"), "shop_id",
							l.optString("shop_id"), "shop_name", l.optString("shop_name")));
				}
				return ShopServer.obj("data", out);
			}
		});
		s.route("site/Tocomf", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject o = own(st, q);
				if (!o.optString("process").equals("3")) throw new ShopServer.Refused("订单尚未发货");
				o.put("process", "4");
				q.msg = "确认收货成功";
				return null;
			}
		});
		s.route("site/order_del", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject o = own(st, q);
				if (!o.optString("process").equals("1")) throw new ShopServer.Refused("只能删除未付款的订单");
				st.orders.remove(o);
				q.msg = "删除成功";
				return null;
			}
		});
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String join(List<String> items) {
		StringBuilder b = new StringBuilder();
		for (String x : items) b.append(b.length() > 0 ? "," : "").append(x);
		return b.toString();
	}

	static JSONObject product(Store st, String id) throws ShopServer.Refused {
		JSONObject p = Store.find(Store.list(st.data.optJSONArray("products")), "id", id);
		if (p == null) throw new ShopServer.Refused("商品不存在");
		return p;
	}

	/** ",a,b," for the value ids in psp (stray commas dropped), "" when it names none. */
	static String normalise(String psp) {
		List<String> ids = new ArrayList<String>(Arrays.asList(psp.split(",")));
		ids.removeAll(Arrays.asList(""));
		return ids.isEmpty() ? "" : "," + join(ids) + ",";
	}

	/** The stock of the combination psp names (refused when it is not sold), or of the product when psp names none. */
	static int stock(JSONObject p, String psp) throws ShopServer.Refused {
		return chosen(p, psp).optInt("total");
	}

	/** The record that holds price, stock and image: the combination psp names, or the product itself. */
	static JSONObject chosen(JSONObject p, String psp) throws ShopServer.Refused {
		if (psp.length() == 0) return p;
		JSONObject c = CatalogRoutes.combo(p, psp);
		if (c == null) throw new ShopServer.Refused("该规格组合暂不销售");
		return c;
	}

	static String imagePath(JSONObject p, String psp) throws ShopServer.Refused {
		String image = chosen(p, psp).optString("image");
		return image.length() > 0 ? image : p.optString("image");
	}

	/** The names of the spec values psp holds, in the product's group order, joined by commas. */
	static String specNames(JSONObject p, String psp) {
		List<String> names = new ArrayList<String>();
		for (JSONObject g : Store.list(p.optJSONArray("specs"))) {
			for (JSONObject v : Store.list(g.optJSONArray("values"))) {
				if (psp.contains("," + v.optString("id") + ",")) names.add(v.optString("name"));
			}
		}
		return join(names);
	}

	/** A cart line as Mycart (with the stock "total") and Check_cart show it, with the product's couriers. */
	static JSONObject cartRow(Store st, JSONObject c, boolean withTotal) throws Exception {
		JSONObject p = product(st, c.optString("product_id"));
		String psp = c.optString("psp");
		JSONArray express = new JSONArray();
		JSONArray ids = p.optJSONArray("express");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject e = Store.find(Store.list(st.data.optJSONArray("couriers")), "id", ids.optString(i));
			if (e != null) express.put(ShopServer.strings(e));
		}
		JSONObject row = ShopServer.obj("cart_id", c.optString("id"), "product_id", p.optString("id"), "image",
				CatalogRoutes.HOST + imagePath(p, psp), "product_name", p.optString("title"), "product_price",
				chosen(p, psp).optString("price"), "product_number", c.optString("number"), "shop_name", p.optString("shop_name"),
				"shop_id", p.optString("shop_id"), "express", express);
		if (withTotal) row.put("total", String.valueOf(stock(p, psp)));
		return row;
	}

	static JSONObject cartLine(Store st, String id) throws ShopServer.Refused {
		JSONObject c = Store.find(st.cartLines, "id", id);
		if (c == null) throw new ShopServer.Refused("购物车中没有该商品");
		return c;
	}

	/** The member's cart lines that cart_id lists ("id1,id2", each once); refused when empty or one is not theirs. */
	static List<JSONObject> ownLines(Store st, ShopServer.Req q) throws ShopServer.Refused {
		String uid = st.member(q.get("uid")).optString("id");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (String id : new LinkedHashSet<String>(Arrays.asList(q.get("cart_id").split(",")))) {
			if (id.trim().length() == 0) continue;
			JSONObject c = cartLine(st, id.trim());
			if (!c.optString("uid").equals(uid)) throw new ShopServer.Refused("购物车中没有该商品");
			out.add(c);
		}
		if (out.isEmpty()) throw new ShopServer.Refused("请选择商品");
		return out;
	}

	static JSONObject pending(Store st, String placeOrder) throws ShopServer.Refused {
		JSONObject o = Store.find(st.orders, "place_order", placeOrder);
		if (o == null || !o.optString("process").equals("1")) throw new ShopServer.Refused("订单不存在或已支付");
		return o;
	}

	/** The order place_order of member uid; refused otherwise. */
	static JSONObject own(Store st, ShopServer.Req q) throws ShopServer.Refused {
		String uid = st.member(q.get("uid")).optString("id");
		JSONObject o = Store.find(st.orders, "place_order", q.get("place_order"));
		if (o == null || !o.optString("uid").equals(uid)) throw new ShopServer.Refused("订单不存在");
		return o;
	}
}
