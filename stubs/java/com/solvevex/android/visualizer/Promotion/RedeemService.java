/*
 * Plain stand-in for the vendor's promotion redeem service, which is not reachable here. Like a
 * licence server that cannot be asked, it refuses every code: no end date is ever given.
 */
package com.solvevex.android.visualizer.Promotion;

import java.util.Date;

final class RedeemService {
    private RedeemService() {
    }

    /** The promotion's end date for a redeemed code, or null when the code is refused. */
    static Date redeem(String urlQuery) {
        return null;
    }
}
