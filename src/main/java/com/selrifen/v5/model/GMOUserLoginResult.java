/*
 * Holds a user's id, tokens, name, login type and email as a value that cannot change after
 * construction. Util.createLoginResult builds it from the stored session, leaving absent fields as
 * empty strings, and the game receives it through onUserLoginSuccess.
 */
package com.selrifen.v5.model;

public class GMOUserLoginResult {

    private String userId;
    private String verifyToken;
    private String accessToken;
    private String userName;
    private String loginType;
    private String email;

    /**
     * verifyToken comes before accessToken; swapping these two string arguments still compiles but
     * mixes the tokens up.
     */
    public GMOUserLoginResult(String userId, String verifyToken, String accessToken, String userName, String loginType, String email) {
        this.userId = userId;
        this.verifyToken = verifyToken;
        this.accessToken = accessToken;
        this.userName = userName;
        this.loginType = loginType;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getEmail() {
        return email;
    }
}
