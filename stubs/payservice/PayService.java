// Stand-in for the payment service (a billing service, not rebuilt here) behind
// com.jalvelor.tools.AlipayDemo. It always answers unpaid; only a test may replace gateway.
package payservice;

public class PayService {

	public interface Gateway {
		/** @return true when the order was paid */
		boolean pay(String subject, String body, String price, String outTradeNo);
	}

	public static Gateway gateway = new Gateway() {
		@Override
		public boolean pay(String subject, String body, String price, String outTradeNo) {
			return false;
		}
	};
}
