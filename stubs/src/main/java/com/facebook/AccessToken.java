/** Stand-in for Facebook's access token: the signed-in user (id, name, optional picture url); one of them is current. */
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    final String userId;
    final String userName;
    final String pictureUrl;

    public AccessToken(String userId, String userName, String pictureUrl) {
        this.userId = userId;
        this.userName = userName;
        this.pictureUrl = pictureUrl;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
