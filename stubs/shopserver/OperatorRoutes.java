/* Shop server replacement (see ShopServer): routes for the shop's back office, which the app never calls: steps an operator (or a test) takes. */
package shopserver;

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
	}
}
