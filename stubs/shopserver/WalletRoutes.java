/* Shop server replacement (see ShopServer): routes for the wallet, commissions, transfers and downline members. */
package shopserver;

import org.json.JSONObject;

class WalletRoutes {
	WalletRoutes(final ShopServer s) {
	}
}
