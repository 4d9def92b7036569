/* Shop server replacement (see ShopServer): routes for the wallet, commissions, transfers and downline members. */
package shopserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Wallet record keys: id, uid, name, intro, type (the paytype "4"/"6" for payments, "vip"/"fenxiao" for commission
 * transfers, "credit" for operator top-ups), state ("1" income, "2" expense), money, created.
 * Commissions are not stored: they are computed from the paid orders (process >= 2) of the members 1..3 levels below
 * a member (recommend links), each order's totalprice x commissionRates.vip / .fenxiao [level - 1], rounded per order.
 * What was moved to the balance is kept on the member record as vip_transferred and fx_transferred.
 */
class WalletRoutes {
	WalletRoutes(final ShopServer s) {
		final Store st = s.store;

		s.route("site/Mymey", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject m = st.member(q.get("uid"));
				return new JSONArray().put(ShopServer.obj("amount", m.optString("amount"), "vip_yhj", m.optString("vip_yhj"), "options",
						m.optString("options")));
			}
		});
		s.route("site/Moneydatils", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject r : Store.where(st.walletRecords, "uid", st.member(q.get("uid")).optString("id"))) {
					JSONObject row = ShopServer.strings(r);
					row.remove("uid");
					rows.add(0, row);
				}
				return ShopServer.obj("data", Store.page(rows, q.getInt("page", 1), rows(q)));
			}
		});
		s.route("site/Memberyj", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject m = st.member(q.get("uid"));
				List<JSONObject> deals = deals(st, m);
				BigDecimal vip = sum(deals, "vip", null), fx = sum(deals, "fx", null), vipDone = done(m, "vip"), fxDone = done(m, "fenxiao");
				return ShopServer.obj("my_tol_vip_yj", vip, "hav_tran_vip_yj", vipDone, "lev_vip_yj", vip.subtract(vipDone), "my_tol_xf_yj", fx,
						"hav_tran_xf_yj", fxDone, "lev_xf_yj", fx.subtract(fxDone), "count", deals.size(), "sumpriice", sum(deals, "price", null));
			}
		});
		s.route("site/Vipdetails", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				// One row per chain level-1 member > level-2 member > level-3 member below the user.
				JSONObject m = st.member(q.get("uid"));
				List<JSONObject> deals = deals(st, m), rows = new ArrayList<JSONObject>();
				for (JSONObject a : below(st, Collections.singletonList(m))) {
					List<JSONObject> bs = below(st, Collections.singletonList(a));
					if (bs.isEmpty()) bs.add(null);
					for (JSONObject b : bs) {
						List<JSONObject> cs = b == null ? new ArrayList<JSONObject>() : below(st, Collections.singletonList(b));
						if (cs.isEmpty()) cs.add(null);
						for (JSONObject c : cs) {
							JSONObject row = ShopServer.obj("member_id", m.optString("id"), "user_name", m.optString("username"));
							JSONObject[] chain = { a, b, c };
							for (int i = 0; i < 3; i++) {
								String k = "lev" + (i + 1) + "_vip_";
								JSONObject x = chain[i];
								row.put(k + "mem_id", x == null ? "" : x.optString("id")).put(k + "mem_name", x == null ? "" : x.optString("username"))
										.put(k + "fx", x == null ? "" : sum(deals, "vip", x.optString("id")).toPlainString());
							}
							rows.add(row);
						}
					}
				}
				return Store.page(rows, q.getInt("page", 1), rows(q));
			}
		});
		s.route("site/Memberyjdetails", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject d : deals(st, st.member(q.get("uid")))) {
					rows.add(ShopServer.obj("order_time", d.optString("order_time"), "username", d.optString("username"), "level",
							d.optString("level"), "price", d.optString("price"), "fx", d.optString("fx")));
				}
				return ShopServer.obj("data", Store.page(rows, q.getInt("page", 1), rows(q)));
			}
		});
		transfer(s, "site/Transfer", "vip", "VIP佣金转入");
		transfer(s, "site/Distransfer", "fenxiao", "分销佣金转入");
		String[] routes = { "site/Memone", "site/Memtow", "site/Memthere" };
		for (int i = 0; i < 3; i++) {
			final int level = i + 1;
			s.route(routes[i], new ShopServer.Route() {
				public Object handle(ShopServer.Req q) throws Exception {
					JSONObject m = st.member(q.get("uid"));
					List<JSONObject> found = Collections.singletonList(m);
					for (int l = 0; l < level; l++) found = below(st, found);
					List<JSONObject> rows = new ArrayList<JSONObject>();
					int vips = 0;
					for (JSONObject x : found) {
						String n = "nex_" + level + "_";
						boolean vip = isVip(x);
						if (vip) vips++;
						JSONObject parent = Store.find(st.members, "id", x.optString("recommend"));
						rows.add(ShopServer.obj(n + "member_id", x.optString("id"), n + "username", x.optString("username"), n + "mobile",
								x.optString("mobile"), "lev_id", x.optString("vip"), n + "if_vip", vip ? "1" : "0", n + "if_vip_desc",
								vip ? "VIP" + x.optString("vip") : "普通会员", n + "reg_time", x.optString("reg_time"),
								level == 1 ? "member_id" : "parent_id", parent.optString("id"), level == 1 ? "username" : "parent_name",
								parent.optString("username")));
					}
					return ShopServer.obj("viptotal", vips, "noviptotal", found.size() - vips, "data",
							Store.page(rows, q.getInt("page", 1), rows(q)));
				}
			});
		}
	}

	/** A route moving commission of one kind ("vip" or "fenxiao") into the balance. */
	private static void transfer(ShopServer s, String route, final String kind, final String name) {
		final Store st = s.store;
		s.route(route, new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject m = st.member(q.get("uid"));
				checkPaypass(m, q, 1);
				BigDecimal money = Store.money(q.get("money"));
				if (money.signum() <= 0) throw new ShopServer.Refused("请输入正确的金额");
				BigDecimal done = done(m, kind);
				if (money.compareTo(sum(deals(st, m), kind.equals("vip") ? "vip" : "fx", null).subtract(done)) > 0)
					throw new ShopServer.Refused("可转入金额不足");
				m.put(kind.equals("vip") ? "vip_transferred" : "fx_transferred", done.add(money).toPlainString());
				m.put("amount", Store.money(m.optString("amount")).add(money).toPlainString());
				record(st, m, name, "转入余额", kind, "1", money);
				q.msg = "转入成功";
				return null;
			}
		});
	}

	/** Refuses (with the status given) unless paypass is the member's pay password; none set refuses too. */
	static void checkPaypass(JSONObject m, ShopServer.Req q, int status) throws ShopServer.Refused {
		String pass = m.optString("paypass");
		if (pass.length() == 0 || !pass.equals(q.get("paypass"))) throw new ShopServer.Refused(status, "支付密码错误");
	}

	/** Adds a wallet record (state "1" income, "2" expense) for member m. */
	static void record(Store st, JSONObject m, String name, String intro, String type, String state, BigDecimal money) {
		st.walletRecords.add(ShopServer.obj("id", st.nextId(), "uid", m.optString("id"), "name", name, "intro", intro, "type", type,
				"state", state, "money", money.setScale(2).toPlainString(), "created", OrderRoutes.now()));
	}

	static boolean isVip(JSONObject m) {
		String v = m.optString("vip");
		return v.length() > 0 && !v.equals("0");
	}

	private static int rows(ShopServer.Req q) {
		return Math.max(1, q.getInt("rows", 10));
	}

	/** The members whose referrer is one of parents. */
	static List<JSONObject> below(Store st, List<JSONObject> parents) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject x : st.members) {
			for (JSONObject p : parents) {
				if (x.optString("recommend").length() > 0 && x.optString("recommend").equals(p.optString("id"))) out.add(x);
			}
		}
		return out;
	}

	/** The paid orders of the members 1..3 levels below m, newest first (n = place in store.orders): order_time, username, member_id, level, price, vip, fx. */
	static List<JSONObject> deals(Store st, JSONObject m) {
		JSONObject rates = st.data.optJSONObject("commissionRates");
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<JSONObject> level = Collections.singletonList(m);
		for (int l = 1; l <= 3; l++) {
			level = below(st, level);
			for (JSONObject x : level) {
				for (JSONObject o : Store.where(st.orders, "uid", x.optString("id"))) {
					if (o.optInt("process") < 2) continue;
					BigDecimal price = Store.money(o.optString("totalprice"));
					out.add(ShopServer.obj("n", st.orders.indexOf(o), "order_time", o.optString("created"), "username", x.optString("username"), "member_id",
							x.optString("id"), "level", l, "price", price, "vip", share(price, rates.optJSONArray("vip"), l), "fx",
							share(price, rates.optJSONArray("fenxiao"), l)));
				}
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("n") - a.optInt("n");
			}
		});
		return out;
	}

	private static BigDecimal share(BigDecimal price, JSONArray rates, int level) {
		return Store.money(price.multiply(new BigDecimal(rates.optString(level - 1))).toPlainString());
	}

	/** The sum of a money key over the deals (only those of member memberId when not null). */
	static BigDecimal sum(List<JSONObject> deals, String key, String memberId) {
		BigDecimal total = BigDecimal.ZERO.setScale(2);
		for (JSONObject d : deals) {
			if (memberId == null || d.optString("member_id").equals(memberId)) total = total.add(Store.money(d.optString(key)));
		}
		return total;
	}

	/** What member m has moved into the balance from commission kind ("vip" or "fenxiao"). */
	static BigDecimal done(JSONObject m, String kind) {
		return Store.money(m.optString(kind.equals("vip") ? "vip_transferred" : "fx_transferred", "0"));
	}
}
