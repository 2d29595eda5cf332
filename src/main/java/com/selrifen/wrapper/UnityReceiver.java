/*
 * Receives SDK events and forwards each one to Unity with UnitySendMessage, using a fixed
 * GameObject name, a method name per event and a string payload. Payloads are JSON built by the
 * helpers below, raw strings from the SDK, or an empty string. getPaymentState is the only call
 * whose data flows from the wrapper to the SDK, and it answers from UnityHandler's singleton.
 */
package com.selrifen.wrapper;

import com.selrifen.v5.GMOSDKCallback;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.unity3d.player.UnityPlayer;

public class UnityReceiver implements GMOSDKCallback {

    /**
     * UnitySendMessage delivers to a GameObject by this name, so the Unity scene needs an object
     * with exactly this name. It also needs script methods named like OnPaymentSuccess.
     */
    private static final String UnityGMOSDKReceiver = "SelriFenReceiver";

    @Override
    public void onPaymentSuccess(GMOPaymentResult info, String paymentState) {
        UnityPlayer.UnitySendMessage(UnityGMOSDKReceiver, "OnPaymentSuccess", TransactionResultToJson(info, paymentState));
    }

    @Override
    public void onPaymentFailed(String ErrorMsg, String packageID) {
        UnityPlayer.UnitySendMessage(UnityGMOSDKReceiver, "OnPaymentFailed", PaymentFailedToJson(ErrorMsg, packageID));
    }

    @Override
    public void onUserLoginSuccess(GMOUserLoginResult info) {
        UnityPlayer.UnitySendMessage(UnityGMOSDKReceiver, "OnLoginSuccess", GMOSessionToJson(info));
    }

    @Override
    public void onUserLogout(String result) {
        UnityPlayer.UnitySendMessage(UnityGMOSDKReceiver, "OnLogoutSuccess", result);
    }

    /**
     * packageID is ignored, so every product gets the same stored state, or null if Unity never
     * called SendStateToWrapper.
     */
    @Override
    public String getPaymentState(String packageID) {
        return UnityHandler.getInstance().wrapperPaymentState;
    }

    @Override
    public void onClosePaymentView() {
        UnityPlayer.UnitySendMessage(UnityGMOSDKReceiver, "OnClosePaymentView", "");
    }

    @Override
    public void onCloseLoginView() {
        UnityPlayer.UnitySendMessage(UnityGMOSDKReceiver, "OnCloseLoginView", "");
    }

    /**
     * Empty bodies, here and in onOpenGroup and onRatingSuccess, send nothing to Unity for these
     * events.
     */
    @Override
    public void onOpenFanpage() {

    }

    @Override
    public void onShareFacebookSuccess(GMOUserLoginResult info) {
        UnityPlayer.UnitySendMessage(UnityGMOSDKReceiver, "OnShareFacebookSuccess", GMOSessionToJson(info));
    }

    @Override
    public void onShareFacebookFail(GMOUserLoginResult info) {
        UnityPlayer.UnitySendMessage(UnityGMOSDKReceiver, "OnShareFacebookFail", GMOSessionToJson(info));
    }

    @Override
    public void onOpenGroup() {

    }

    @Override
    public void onUpdatePhonenumber(String result) {
        UnityPlayer.UnitySendMessage(UnityGMOSDKReceiver, "OnUpdatePhonenumber", result);
    }

    @Override
    public void onGetPhonenumber(String result) {
        UnityPlayer.UnitySendMessage(UnityGMOSDKReceiver, "OnGetPhonenumber", result);
    }

    @Override
    public void onRatingSuccess() {

    }

    @Override
    public void onAccountLinkSuccess() {
        UnityPlayer.UnitySendMessage(UnityGMOSDKReceiver, "OnAccountLinkSuccess", "");
    }

    private String GMOSessionToJson(GMOUserLoginResult info) {

        String mJson = "{\"userId\":\"" + info.getUserId() + "\",";
        mJson += "\"verifyToken\":\"" + info.getVerifyToken() + "\",";
        mJson += "\"accessToken\":\"" + info.getAccessToken() + "\",";
        mJson += "\"userName\":\"" + info.getUserName() + "\",";
        mJson += "\"loginType\":\"" + info.getLoginType() + "\",";
        mJson += "\"email\":\"" + info.getEmail() + "\"";
        mJson = mJson + "}";

        return mJson;
    }

    /**
     * Every value, purchaseTime and purchaseState included, is written as a JSON string, so Unity
     * has to parse them from text. The state argument is the one the SDK passes with the success
     * event.
     */
    String TransactionResultToJson(GMOPaymentResult info, String state) {

        String mJson = "{\"packageName\":\"" + info.getPackageName() + "\",";
        mJson += "\"productId\":\"" + info.getProductId() + "\",";
        mJson += "\"purchaseTime\":\"" + info.getPurchaseTime() + "\",";
        mJson += "\"purchaseState\":\"" + info.getPurchaseState() + "\",";
        mJson += "\"paymentState\":\"" + state + "\"";
        mJson = mJson + "}";

        return mJson;
    }

    /**
     * Produces {"errorMessage":"...","packageID":"..."}, with the SDK's message inserted
     * unescaped.
     */
    String PaymentFailedToJson(String msgError, String packageID) {
        String mJson = "{\"errorMessage\":\"" + msgError + "\",";
        mJson += "\"packageID\":\"" + packageID + "\"";
        mJson = mJson + "}";

        return mJson;
    }
}
