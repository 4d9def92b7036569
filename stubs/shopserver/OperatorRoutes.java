/* Shop server replacement (see ShopServer): routes for the shop's back office, which the app never calls: steps an operator (or a test) takes. */
package shopserver;

import java.math.BigDecimal;

import org.json.JSONObject;

class OperatorRoutes {
	OperatorRoutes(final ShopServer s) {
		// Passes ("1") or fails ("2") the identity record a member submitted through site/AppIndentity.
		s.route("admin/review_id", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject m = s.store.member(q.get("uid"));
				String result = q.need("result");
				if (!result.equals("1") && !result.equals("2")) throw new ShopServer.Refused("result 应为 1 或 2");
				if (m.optString("idcard").length() == 0) throw new ShopServer.Refused("该会员未提交身份信息");
				m.put("real_name_check", result);
				q.msg = result.equals("1") ? "审核通过" : "审核失败";
				return ShopServer.obj("real_name_check", result);
			}
		});
		// Ships a paid order (process 2 -> 3).
		s.route("admin/ship_order", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject o = Store.find(s.store.orders, "place_order", q.need("place_order"));
				if (o == null || !o.optString("process").equals("2")) throw new ShopServer.Refused("订单不存在或不是待发货");
				o.put("process", "3");
				q.msg = "已发货";
				return null;
			}
		});
		// Adds to a member's balance (amount) and vouchers (vouchers), each with a wallet record (income).
		s.route("admin/credit", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject m = s.store.member(q.get("uid"));
				BigDecimal amount = Store.money(q.get("amount")), vouchers = Store.money(q.get("vouchers"));
				if (amount.signum() < 0 || vouchers.signum() < 0 || amount.add(vouchers).signum() == 0) throw new ShopServer.Refused("金额不正确");
				if (amount.signum() > 0) {
					m.put("amount", Store.money(m.optString("amount")).add(amount).toPlainString());
					WalletRoutes.record(s.store, m, "余额充值", "后台充值", "credit", "1", amount);
				}
				if (vouchers.signum() > 0) {
					m.put("vip_yhj", Store.money(m.optString("vip_yhj")).add(vouchers).toPlainString());
					WalletRoutes.record(s.store, m, "消费券充值", "后台充值", "credit", "1", vouchers);
				}
				q.msg = "充值成功";
				return ShopServer.obj("amount", m.optString("amount"), "vip_yhj", m.optString("vip_yhj"));
			}
		});
		// The payment service's notice that a pending Alipay order (paytype 1 or 2) was paid (process 1 -> 2).
		s.route("admin/pay_notify", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject o = OrderRoutes.pending(s.store, q.need("place_order"));
				if (!o.optString("paytype").equals("1") && !o.optString("paytype").equals("2")) throw new ShopServer.Refused("该订单不是支付宝订单");
				o.put("process", "2");
				q.msg = "已付款";
				return null;
			}
		});
	}
}
