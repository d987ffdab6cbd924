/*
 * Per-route connection limit for the pool that ExchangeUtil builds: every route gets at most 8
 * connections, whatever its host or scheme.
 */
package ixrotix.util;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

class ExchangeConnPerRoute implements ConnPerRoute {
	final ExchangeUtil exchangeUtil;

	ExchangeConnPerRoute(ExchangeUtil exchangeUtil) {
		this.exchangeUtil = exchangeUtil;
	}

	@Override
	public int getMaxForRoute(HttpRoute route) {
		return 8;
	}
}
