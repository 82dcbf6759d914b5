/**
 * Stand-in for Facebook's Graph request: no network. executeAsync answers on the main looper from the user held by
 * the request's access token (else the current one): "me" gives {id, name, picture {data {url}}}, a path under the
 * user's id gives {data {url}} of the picture; no token, no picture or another path gives an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject jsonObject, GraphResponse response);
    }

    private static final String ME = "me";

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        Callback wrapper = callback == null ? null : response -> callback.onCompleted(response.getJsonObject(), response);
        return new GraphRequest(accessToken, ME, null, HttpMethod.GET, wrapper);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** The Graph API version set on this request; none is set, so null (the SDK default applies). */
    public String getVersion() {
        return null;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = answer();
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        AccessToken token = accessToken != null ? accessToken : AccessToken.getCurrentAccessToken();
        if (token == null) {
            return error("No access token: nobody is signed in");
        }
        String path = graphPath == null ? "" : graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (path.equals(ME)) {
                JSONObject user = new JSONObject();
                user.put("id", token.userId);
                user.put("name", token.userName);
                if (token.pictureUrl != null) {
                    user.put("picture", picture(token.pictureUrl));
                }
                return new GraphResponse(user, null);
            }
            if (path.equals(token.userId) || path.startsWith(token.userId + "/")) {
                if (token.pictureUrl == null) {
                    return error("The user has no picture");
                }
                return new GraphResponse(picture(token.pictureUrl), null);
            }
        } catch (JSONException e) {
            return error(e.getMessage());
        }
        return error("Unknown path: " + graphPath);
    }

    private static JSONObject picture(String url) throws JSONException {
        return new JSONObject().put("data", new JSONObject().put("url", url));
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookRequestError(message));
    }
}
