/*
 * Declares what the SDK raises toward the game: login, logout and purchase results, closed
 * screens, sharing, phone number and rating outcomes, plus one query the SDK asks the game.
 */
package com.selrifen.v5;

import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;

/**
 * What the SDK reports back to the game. The Unity bridge implements it with UnityReceiver.
 */
public interface GMOSDKCallback {

    void onPaymentSuccess(GMOPaymentResult info, String paymentState);

    void onPaymentFailed(String ErrorMsg, String packageID);

    void onUserLoginSuccess(GMOUserLoginResult info);

    void onUserLogout(String result);

    /**
     * Asked before a purchase starts; the answer is passed back unchanged with each
     * onPaymentSuccess for that purchase.
     */
    String getPaymentState(String packageID);

    void onClosePaymentView();

    void onCloseLoginView();

    void onOpenFanpage();

    void onShareFacebookSuccess(GMOUserLoginResult info);

    void onShareFacebookFail(GMOUserLoginResult info);

    void onOpenGroup();

    void onUpdatePhonenumber(String result);

    void onGetPhonenumber(String result);

    void onRatingSuccess();

    void onAccountLinkSuccess();
}
