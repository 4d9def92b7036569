/* Shop server replacement (see ShopServer): routes for members: login, registration, SMS codes (the SMS gateway stand-in prints each code it sends), passwords and identity verification. */
package shopserver;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/*
 * Member record keys: id, mobile, password, username, paypass, paypasstype, real_name_check, vip, recommend (the
 * referrer's member id or ""), amount, vip_yhj, options; identity record: idcard, real_name, sex, positive, reverse.
 * real_name_check: "3" = nothing submitted yet, "0" under review, "1" passed, "2" failed.
 */
class AccountRoutes {
	static final String NO_ID_RECORD = "3";

	AccountRoutes(final ShopServer s) {
		final Store st = s.store;
		final List<JSONObject> members = st.members;
		final Random random = new Random();

		s.route("member/login", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				String mobile = q.need("mobile"), password = q.need("password");
				JSONObject m = Store.find(members, "mobile", mobile);
				if (m == null || !m.optString("password").equals(password)) throw new ShopServer.Refused("手机号或密码错误");
				q.msg = "登录成功";
				return ShopServer.obj("id", m.optString("id"), "username", m.optString("username"), "mobile", m.optString("mobile"),
						"vip", m.optString("vip"), "real_name_check", m.optString("real_name_check"), "paypasstype", m.optString("paypasstype"));
			}
		});
		s.route("site/Msgsend", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				String mobile = q.need("mobile");
				String code = String.valueOf(100000 + random.nextInt(900000));
				st.smsCodes.put(mobile, code);
				// Unlike a real SMS gateway, which would send the code to the phone as a text
				// message, this server only prints it to standard output, so whoever runs it must
				// read the code there.
				System.out.println("[SMS] " + mobile + ": " + code);
				q.msg = "验证码已发送";
				return null;
			}
		});
		s.route("member/Reg", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				String mobile = q.need("mobile");
				String password = newPassword(q, "password", "password2");
				useCode(st, mobile, q.need("code"));
				if (Store.find(members, "mobile", mobile) != null) throw new ShopServer.Refused("该手机号已注册");
				String recommend = q.get("recommend");
				JSONObject referrer = Store.find(members, "mobile", recommend);
				if (referrer == null) referrer = Store.find(members, "id", recommend);
				if (recommend.length() > 0 && referrer == null) throw new ShopServer.Refused("推荐码无效");
				String username = q.get("username");
				members.add(ShopServer.obj("id", st.nextId(), "mobile", mobile, "password", password,
						"username", username.length() > 0 ? username : mobile, "paypass", "", "paypasstype", "0",
						"real_name_check", NO_ID_RECORD, "vip", "0", "recommend", referrer == null ? "" : referrer.optString("id"),
						"amount", "0.00", "vip_yhj", "0.00", "options", "0"));
				st.smsCodes.remove(mobile);
				q.msg = "注册成功";
				return null;
			}
		});
		s.route("member/Lostpass", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				String mobile = q.need("username");
				String password = newPassword(q, "password", "password_r");
				JSONObject m = Store.find(members, "mobile", mobile);
				if (m == null) throw new ShopServer.Refused("该手机号未注册");
				useCode(st, mobile, q.need("code"));
				m.put("password", password);
				st.smsCodes.remove(mobile);
				q.msg = "密码已重置";
				return null;
			}
		});
		s.route("site/Uppass", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject m = st.member(q.get("uid"));
				if (!m.optString("password").equals(q.need("password"))) throw new ShopServer.Refused("原密码错误");
				m.put("password", newPassword(q, "password_n", "password_r"));
				q.msg = "密码修改成功";
				return null;
			}
		});
		s.route("site/Paypass", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject m = st.member(q.get("uid"));
				String old = m.optString("paypass");
				if (old.length() > 0 && !old.equals(q.get("oldpayps"))) throw new ShopServer.Refused("原支付密码错误");
				setPaypass(m, newPassword(q, "payps", "checkpayps"));
				q.msg = "支付密码设置成功";
				return null;
			}
		});
		s.route("member/lostpaypass", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject m = st.member(q.get("uid"));
				String paypass = newPassword(q, "payps", "checkpayps");
				useCode(st, m.optString("mobile"), q.need("code"));
				setPaypass(m, paypass);
				st.smsCodes.remove(m.optString("mobile"));
				q.msg = "支付密码已重置";
				return null;
			}
		});
		s.route("site/AppIndentity", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				JSONObject m = st.member(q.get("uid"));
				if (q.get("idcard").length() == 0 && q.files.isEmpty()) {
					return ShopServer.obj("idcard", m.optString("idcard"), "username", m.optString("real_name"),
							"sex", m.optString("sex", "0"), "positive", m.optString("positive"), "reverse", m.optString("reverse"),
							"real_name_check", m.optString("real_name_check"));
				}
				String idcard = q.need("idcard");
				if (idcard.length() < 18) throw new ShopServer.Refused("身份证格式不正确");
				String name = q.need("username");
				String sex = q.get("sex").equals("1") ? "1" : "0";
				if (!q.files.containsKey("positive") || !q.files.containsKey("reverse")) throw new ShopServer.Refused("请上传身份证正反面照片");
				// The uploaded photo files are never stored; the server only checks that both were
				// sent and records URLs built from the member id and a fresh id.
				String photo = "http://www.shop.example/upload/idcard/" + m.optString("id") + "_" + st.nextId();
				m.put("idcard", idcard).put("real_name", name).put("sex", sex).put("positive", photo + "_positive.jpg")
						.put("reverse", photo + "_reverse.jpg").put("real_name_check", "0");
				q.msg = "提交成功，等待审核";
				return null;
			}
		});
		s.route("site/Indtype", new ShopServer.Route() {
			public Object handle(ShopServer.Req q) throws Exception {
				return ShopServer.obj("real_name_check", st.member(q.get("uid")).optString("real_name_check"));
			}
		});
	}

	/** The new password from two fields that must both be given and equal. */
	static String newPassword(ShopServer.Req q, String field, String again) throws ShopServer.Refused {
		String p = q.need(field);
		if (!p.equals(q.need(again))) throw new ShopServer.Refused("两次输入的密码不一致");
		return p;
	}

	/** Refuses unless code is the last one sent to mobile. */
	static void useCode(Store st, String mobile, String code) throws ShopServer.Refused {
		if (!code.equals(st.smsCodes.get(mobile))) throw new ShopServer.Refused("验证码错误");
	}

	static void setPaypass(JSONObject m, String paypass) throws Exception {
		m.put("paypass", paypass).put("paypasstype", "1");
	}
}
