package com.solvevex.android.visualizer.Promotion;

import com.solvevex.android.visualizer.VisualizerApp;

import java.util.Date;

/**
 * Redeems the promotion access code read from a QR deep link. The vendor's redeem service decides
 * whether the link's query is a valid code and until when the promotion runs.
 */
public class PromotionAccessCodeKit {

    public boolean isValidRedeemResult(String urlQuery) {
        return RedeemService.redeem(urlQuery) != null;
    }

    /**
     * Stores the end date the service gave and turns the promotion on while it lies ahead.
     */
    public void handleRedeemResult(String urlQuery) {
        Date endDate = RedeemService.redeem(urlQuery);
        if (endDate == null) {
            return;
        }
        VisualizerApp.set_Promotion_EndDate(endDate);
        VisualizerApp.checkPromotionDate();
    }
}
