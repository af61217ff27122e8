/*
 * Bridges the app's Dart side to the Facebook SDK for login, logout, token refresh, Graph API
 * reads, game requests and link, photo and video sharing. A single lazily built instance, which
 * needs setActivity called first, registers callbacks for the game request dialog, the share
 * dialog and the login manager on one shared CallbackManager. Dart commands arrive through
 * handleDartCall, and every outcome is sent back as a JSON object through sendCallback, which tags
 * it with a "route" of "facebook". A successful login does not report at once: it chains into a
 * "/me" Graph request, and the login callback is sent only when that request returns.
 */
package in.mellavo.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import in.mellavo.GameSpecific;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper {
    /**
     * Values for the "type" key of outgoing JSON, so the Dart side can tell which operation a
     * callback answers. TYPE_LOGIN and TYPE_LOGOUT are also the action names matched in
     * handleDartCall.
     */
    public final static String TYPE_LOGIN = "login";
    public final static String TYPE_LOGOUT = "logout";
    public final static String TYPE_API = "api";
    public final static String TYPE_LINK_SHARE = "linkShare";
    public final static String TYPE_APP_REQUEST = "appRequest";
    /**
     * The shared instance created by get(). The static entry points fill it on first use, so they
     * all rely on an activity having been set.
     */
    static FacebookWrapper fbWrapperObj = null;
    static final String PUBLISH_ACTIONS = "publish_actions";
    static final String TAG = "wordsearchtrip/FB";
    /**
     * Sent as the request id in game request cancel and error callbacks, where no real id exists.
     */
    public final static int FBERROR = -2;
    public final static String KEY_TO = "to";
    public final static String KEY_ERROR = "error";
    public final static String KEY_POST_ID = "postId";
    public final static String KEY_REQ_ID = "request";
    public final static String SUCCESS = "success";
    public final static String TYPE = "type";
    public final static String ACCESS_TOKEN = "accessToken";
    public final static String GRANTED_PERMISSIONS = "permissions";
    /**
     * Ids passed to onApi as apiId. The id is echoed in the response, picks the per-request
     * handling, and names the saved file: REQ_FRIENDS (1) is stored as "friendsData1.json".
     */
    private final static int REQ_FRIENDS = 1;
    private final static int REQ_INVITABLE_FRIENDS = 2;
    private final static int REQ_ALL_OPEN = 3;
    private final static int REQ_DELETE_OPEN = 4;
    private final static int REQ_PHOTO_UPLOAD = 5;
    private final static int REQ_LEVELUP_COGS = 6;
    private final static int REQ_SPINNER_COGS = 7;
    private final static int USER_INFO = 8;
    public final static String API_ID = "apiId";
    /**
     * Shared by every static method. It is passed to the SDK and dialogs and used to post Graph
     * responses back to the UI thread.
     */
    private static Activity activity = null;
    /**
     * Set by the login success callback and read by sendLoginCallBack for the token and the newly
     * granted permissions. It stays null until the first successful login.
     */
    private static LoginResult loginResult = null;
    /**
     * The login manager and both dialogs register on this one manager, so their callbacks can only
     * fire once activity results reach it; getCallbackManager exposes it for that.
     */
    private static CallbackManager callbackManager;
    /**
     * Name of the receiving function handed to GameSpecific.sendCallBack with each JSON payload.
     */
    private static final String CALLBACK_FUNCTION = "fbWrapperObj.jsbCallBack";
    public GameRequestDialog grd;
    public LoginManager loginManager;
    private ShareDialog shareDialog;

    public static void setActivity(Activity act) {
        activity = act;
    }

    public GameRequestDialog getGrd() {
        return grd;
    }

    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Private so the only path to an instance is get(), which guarantees the SDK is initialised
     * exactly once per instance.
     */
    private FacebookWrapper() {
        initFbSDK();
    }

    /**
     * Returns null and logs an error when no activity has been set. Callers that then use the
     * result without a check will fail, so setActivity must come before any other call.
     */
    public static FacebookWrapper get() {
        if (activity == null) {
            Log.e("wordsearchtrip", "Please set activity b4 init");
            return null;
        }
        if (fbWrapperObj == null) {
            fbWrapperObj = new FacebookWrapper();
        }
        return fbWrapperObj;
    }

    /**
     * Method to init FB sdk and to callback methods to resume facebook activities.
     */

    public void initFbSDK() {
        // Every SDK and dialog setup step is inside one try. An exception here is only logged, and
        // any fields not yet assigned stay null.
        try {
            Log.i("wordsearchtrip", "Setting activity in FB sdk:" + activity);
            // Stores the already-held activity again, so this line does not change state.
            setActivity(activity);
            FacebookSdk.sdkInitialize(activity);
            /*
             * Callback Manager
			 */
            callbackManager = CallbackManager.Factory.create();

            //---------Game Request Dialog
            grd = new GameRequestDialog(activity);
            // Game request results: success reports the request id and recipients, and cancel or
            // error reports FBERROR as the id with a LOGIN_RESULT code.
            grd.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    JSONObject jObj = new JSONObject();
                    String recipientIds;
                    boolean noRecipients = false;
                    try {

                        // A null request id ends the handler with nothing sent to Dart.
                        String id = result.getRequestId();
                        if (id == null) {
                            return;
                        }
                        Log.i("wordsearchtrip/GRD", "" + result.getRequestRecipients());
                        Log.i("wordsearchtrip/GRD", "" + id);
                        jObj.put(TYPE, TYPE_APP_REQUEST);
                        jObj.put(KEY_REQ_ID, id);
                        jObj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());
                        List<String> recipients = result.getRequestRecipients();
                        StringBuilder sb = new StringBuilder();
                        // Joins recipient ids with a trailing comma, then trims the last
                        // character: ["11","22"] becomes "11,22,", then "11,22".
                        for (String to : recipients) {
                            sb.append(to);
                            sb.append(",");
                        }
                        recipientIds = sb.toString();
                        int len = recipientIds.length();
                        // An empty recipient list leaves the string at length 0, so no "to" key is
                        // written and the user sees a prompt instead of a callback.
                        if (len > 0) {
                            recipientIds = recipientIds.substring(0, len - 1);
                            jObj.put(KEY_TO, recipientIds);
                            Analytics.invite("request", "any", recipients.size());
                        } else {
                            noRecipients = true;
                        }

                    } catch (JSONException e) {
                        Analytics.logException(e);
                    }
                    // The callback goes out only when at least one recipient was selected, even if
                    // a JSONException left the object partly filled.
                    if (noRecipients) {
                        PSUtil.showMessage("You have not selected any friends. Please select a friend to continue.");
                    } else {
                        sendCallback(jObj);
                    }
                }

                @Override
                public void onCancel() {
                    Log.e("wordsearchtrip", "error cancel");
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_APP_REQUEST);
                        jObj.put(KEY_REQ_ID, FBERROR);
                        jObj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());
                    } catch (JSONException e) {
                        Analytics.logException(e);
                    }
                    sendCallback(jObj);
                }

                @Override
                public void onError(FacebookException error) {
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_APP_REQUEST);
                        jObj.put(KEY_REQ_ID, FBERROR);
                        jObj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
                        jObj.put(KEY_ERROR, error.getLocalizedMessage());
                    } catch (JSONException e) {
                        Analytics.logException(e);
                    }
                    sendCallback(jObj);
                }

            });

            //---------Share Dialog
            shareDialog = new ShareDialog(activity);
            // Share results for every share method in this class, since all of them show this one
            // dialog. Each is reported under TYPE_LINK_SHARE whatever the content was.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {

                    Log.d(TAG, "share link success");
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_LINK_SHARE);
                        jObj.put(KEY_POST_ID, result.getPostId());
                        jObj.put(SUCCESS, LOGIN_RESULT.SUCCESS.getValue());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    // The success toast is shown before the callback is sent, and appears even if
                    // building the JSON failed.
                    PSUtil.showMessage("Post Shared Successfully!");
                    sendCallback(jObj);
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "share link cancel");
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_LINK_SHARE);
                        jObj.put(SUCCESS, LOGIN_RESULT.CANCEL.getValue());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    sendCallback(jObj);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "share link error");
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(TYPE, TYPE_LINK_SHARE);
                        jObj.put(KEY_ERROR, error.getLocalizedMessage());
                        jObj.put(SUCCESS, LOGIN_RESULT.ERROR.getValue());
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    sendCallback(jObj);
                }
            });

            //---------Login Manager
            loginManager = LoginManager.getInstance();

            // A successful login is not reported here. The result is saved and a "/me" request is
            // started, and its reply produces the login callback.
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d(TAG, "login success");
                    FacebookWrapper.loginResult = loginResult;
                    getUserInformation();
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "login cancel");
                    // Cancel and error both go through sendLoginCallBack, which writes -1 for any
                    // non-success code, so Dart cannot tell them apart from SUCCESS alone.
                    sendLoginCallBack(LOGIN_RESULT.CANCEL, null);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "login error " + error.getMessage());
                    sendLoginCallBack(LOGIN_RESULT.ERROR, null);
                }
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Reads an optional "message", "to" (comma-separated ids) and "title" from the JSON string and
     * shows the game request dialog. A malformed string throws JSONException to the caller before
     * anything is shown.
     */
    public static void appRequests(String info) throws JSONException {
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }
        JSONObject obj = new JSONObject(info);
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        int len;
        String to_str;
        String[] strArr;
        Analytics.sendReport("Sending FB Game Requests");

        if (obj.has("message")) {
            builder.setMessage(obj.getString("message"));
        }
        if (obj.has("to")) {
            to_str = obj.getString("to");
            builder.setTo(to_str);
            // The split count is only logged. The dialog receives the raw comma-separated string.
            strArr = to_str.split(",");
            len = strArr.length;
            Log.d("wordsearchtrip", "to = " + len + "," + to_str);
        }
        if (obj.has("title")) {
            builder.setTitle(obj.getString("title"));
        }
        fbWrapperObj.grd.show(builder.build());
    }

    /**
     * Splits the comma list into permissions. If "publish_actions" appears anywhere in the raw
     * string, the whole list is requested as publish permissions, otherwise as read permissions,
     * so the two kinds are never mixed in one request.
     */
    public static void login(String commaPermissions) {
        Log.d(TAG, "login attempt");
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }
        Analytics.sendReport("Attempting FB Login");
        String[] permissionList = commaPermissions.split(",");
        if (commaPermissions.contains(PUBLISH_ACTIONS)) {
            fbWrapperObj.loginManager.logInWithPublishPermissions(activity, Arrays.asList(permissionList));
        } else {
            fbWrapperObj.loginManager.logInWithReadPermissions(activity, Arrays.asList(permissionList));
        }
    }

    /**
     * Builds the login payload. The SUCCESS key gets 0 only when the code is SUCCESS and a login
     * result is held, and -1 in every other case.
     */
    public static void sendLoginCallBack(LOGIN_RESULT code, JSONObject data) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put(TYPE, TYPE_LOGIN);
            Analytics.sendReport("FBLogin Call back" + code);

            if (code == LOGIN_RESULT.SUCCESS && loginResult != null) {
                jobj.put(SUCCESS, 0);
                jobj.put(ACCESS_TOKEN, loginResult.getAccessToken().getToken());
                // Recently granted permissions are joined the same way as recipients:
                // {"email","public_profile"} becomes "email,public_profile", in the set's
                // iteration order.
                Set<String> grantedPermissions = loginResult.getRecentlyGrantedPermissions();
                String permissions = "";
                for (String perm : grantedPermissions) {
                    permissions += perm + ",";
                }
                if (permissions.length() > 0)
                    permissions = permissions.substring(0, permissions.length() - 1);
                jobj.put(GRANTED_PERMISSIONS, permissions);

                // Only id, name, gender, email and token_for_business are copied from the "/me"
                // reply, each just when present.
                if (data != null) {
                    if (data.has("id"))
                        jobj.put("id", data.get("id"));
                    if (data.has("name"))
                        jobj.put("name", data.get("name"));
                    if (data.has("gender"))
                        jobj.put("gender", data.get("gender"));
                    if (data.has("email"))
                        jobj.put("email", data.get("email"));
                    if (data.has("token_for_business"))
                        jobj.put("token_for_business", data.get("token_for_business"));

                }
            } else {
                jobj.put(SUCCESS, -1);
            }
        } catch (JSONException e) {
            Analytics.logException(e);
        }
        sendCallback(jobj);
    }

    /**
     * Returns the current token only when it exists and has not expired. An expired token triggers
     * an asynchronous refresh whose result is only logged, so this call still returns the initial
     * empty value, and a later call may see the refreshed token.
     */
    public static String getAccessToken() {
        String a_token = "";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (isFacebookLoggedIn()) {
            if (!accessToken.isExpired()) {
                a_token = accessToken.getToken();
            } else {
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        Log.d("wordsearchtrip", "access token refreshed");
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        Log.d("wordsearchtrip", "access token failed to refresh");
                    }
                });
            }
        }
        Log.d(TAG, "returning access token");
        return a_token;
    }

    /**
     * Treats any non-null current token as logged in, expired or not. Errors are logged and count
     * as logged out.
     */
    public static boolean isFacebookLoggedIn() {
        boolean loggedIn = false;
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            loggedIn = accessToken != null;
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return loggedIn;
    }

    /**
     * Requests up to 200 friends with 200x200 pictures under REQ_FRIENDS. The reply goes to
     * Friends and is then saved to a file.
     */
    public static void getPlayingFriends() {
        JSONObject params = new JSONObject();
        try {
            params.put("fields", "name,picture.width(200).height(200)");
            params.put("limit", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onApi("/me/friends", "GET", params.toString(), REQ_FRIENDS);
    }

    /**
     * Requests the fields that sendLoginCallBack copies. Its reply under USER_INFO completes the
     * login flow started by the login success callback.
     */
    public static void getUserInformation() {
        JSONObject params = new JSONObject();
        try {
            params.put("fields", "id,name,email,gender,token_for_business");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onApi("/me", "GET", params.toString(), USER_INFO);
    }

    public static void getInvitableFriends() {
        JSONObject params = new JSONObject();
        try {
            params.put("fields", "name,picture.width(200).height(200)");
            params.put("limit", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onApi("/me/invitable_friends", "GET", params.toString(), REQ_INVITABLE_FRIENDS);
    }

    /**
     * Runs a Graph request with the current token. params must be a JSON object string, and each
     * value is sent as a string parameter. The reply is handled on the UI thread by apiId.
     * USER_INFO replies become login callbacks, and all other replies are saved to
     * "friendsData<apiId>.json" with only that file name sent to Dart.
     */
    public static void onApi(String path, String httpMethod, final String params, final int apiId) {


        try {
            Analytics.sendReport("Getting FB Request " + path);
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            final String fileName = "friendsData" + apiId + ".json";
            HttpMethod mode = HttpMethod.GET;
            JSONObject jObj;
            // With no token the call returns without any callback, so a USER_INFO request made
            // this way never produces a login result.
            if (accessToken == null) {
                Log.i("wordsearchtrip", "DEBUG:: Not making api call as access token is null");
                return;
            }
            // A null or unrecognised method name leaves the request as GET, so "PUT" would be sent
            // as GET.
            if (httpMethod != null) {
                switch (httpMethod) {
                    case "GET":
                        mode = HttpMethod.GET;
                        break;
                    case "POST":
                        mode = HttpMethod.POST;
                        break;
                    case "DELETE":
                        mode = HttpMethod.DELETE;
                        break;
                    default:
                        break;
                }
            }

            // Prepare params
            Bundle paramsBundle = new Bundle();
            try {
                jObj = new JSONObject(params);
            } catch (JSONException e) {
                Log.e("wordsearchtrip", "Json exception while parsing in onApi:" + params);
                return;
            }
            // Values are read with getString, so a number such as 200 for "limit" is sent as
            // "200".
            for (Iterator i = jObj.keys(); i.hasNext(); ) {
                String key = (String) i.next();
                try {
                    paramsBundle.putString(key, jObj.getString(key));
                } catch (JSONException e) {
                    Analytics.logException(e);
                }
            }


            // Make API call
            if (!path.contains("/me")) {
            }

            new GraphRequest(accessToken, path, paramsBundle, mode, new GraphRequest.Callback() {
                @Override
                public void onCompleted(final GraphResponse response) {
                    // Posted to the activity's UI thread before handling, which makes the Friends
                    // updates and callbacks run there rather than on the SDK's callback thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject resp = response.getJSONObject();
                            // With no JSON body, only a USER_INFO request reports anything, as a
                            // login error. Other ids end silently.
                            if (resp == null) {
                                if (apiId == USER_INFO) {
                                    sendLoginCallBack(LOGIN_RESULT.ERROR, null);
                                }
                                return;
                            }

                            try {
                                // Marks the reply itself before it is saved, so the stored file
                                // also carries its type and apiId.
                                resp.put("type", "api");
                                resp.put("apiId", apiId);
                                switch (apiId) {
                                    case REQ_FRIENDS:
                                        Analytics.sendReport("FB Response - Playing Friends");
                                        Friends.updatePlayingFriends(resp);
                                        break;
                                    case REQ_INVITABLE_FRIENDS:
                                        Analytics.sendReport("FB Response - Invitable Friends");
                                        Friends.updateInvitableFriends(resp);
                                        break;
                                    case REQ_ALL_OPEN:
                                        Analytics.sendReport("FB Response - Open Requests");
                                        break;
                                    case REQ_DELETE_OPEN:
                                        Analytics.sendReport("FB Response - Delete Requests");
                                        break;
                                    // Returns instead of breaking, so user info is never written
                                    // to a file and never sent as a plain api callback.
                                    case USER_INFO:
                                        if (resp.has("error")) {
                                            sendLoginCallBack(LOGIN_RESULT.ERROR, null);
                                        } else {
                                            sendLoginCallBack(LOGIN_RESULT.SUCCESS, resp);
                                        }
                                        return;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                            // Reached for every id except USER_INFO, including ids with no case of
                            // their own.
                            JSONObject json = new JSONObject();
                            try {
                                GameSpecific.saveToLocalStorage(fileName, resp.toString());
                                json.put("type", "api");
                                json.put("data", fileName);
                                json.put("apiId", apiId);
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                            sendCallback(json);
                        }
                    });
                }
            }).executeAsync();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Logout sends no callback to Dart. Failures are only logged.
     */
    public static void logout() {
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }
        try {
            fbWrapperObj.loginManager.logOut();
        } catch (Exception e) {
            Log.e("wordsearchtrip", "Logging out had exception");
            e.printStackTrace();
            Analytics.logException(e);
        }
    }


    /**********************************************
     * Common functions
     *****************************************/

    public static String getUserID() {
        String userID = "";
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            userID = accessToken.getUserId();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return userID;
    }

    /**
     * Shows the share dialog for a URL only when the dialog can show link content. Otherwise
     * nothing is shown and no callback is sent.
     */
    public static void shareLink(String link) {
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .build();
            Analytics.sendReport("FB Share");
            fbWrapperObj.shareDialog.show(content);
        }
    }

    /**
     * Shares a photo and a video from fixed names in the app's files directory, so both files must
     * be written there before calling. Build or show failures are logged and the user gets a retry
     * message. Results arrive through the share dialog callback.
     */
    public static void shareVideo() {
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }
        try {
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(Uri.fromFile(new File(PSUtil.getFilesDirPath() + "/share_video.mp4")))
                    .build();


            // Create the Bitmap
            Bitmap photo = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/share_photo.png");
            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setBitmap(photo).build();

            ShareContent shareContent = new ShareMediaContent.Builder()
                    .addMedium(sharePhoto)
                    .addMedium(video)
                    .build();
            fbWrapperObj.shareDialog.show(shareContent);
        } catch (Exception ex) {
            Analytics.logException(ex);
            Log.i("wordsearchtrip", "Video sharing failed");
            PSUtil.showMessage("Unable to complete action. Please try again in some time.");
        }

    }

    /**
     * Shares the fixed "share_photo.png" from the files directory as single-item media content.
     * Failures are handled the same way as in shareVideo.
     */
    public static void sharePhotoOnFb() {
        if (fbWrapperObj == null) {
            fbWrapperObj = get();
        }
        try {
            // Create the Bitmap
            Bitmap photo = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/share_photo.png");
            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setBitmap(photo).build();

            ShareContent shareContent = new ShareMediaContent.Builder()
                    .addMedium(sharePhoto)
                    .build();
            fbWrapperObj.shareDialog.show(shareContent);
        } catch (Exception ex) {
            Analytics.logException(ex);
            Log.i("wordsearchtrip", "Video sharing failed");
            PSUtil.showMessage("Unable to complete action. Please try again in some time.");
        }
    }

    /**
     * Sends the current token and permissions to Dart, at once if the token is still valid or
     * after an async refresh if it has expired. A failed refresh sends an empty token with no
     * permissions. When no token exists at all, no callback is sent.
     */
    public static void refreshAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (isFacebookLoggedIn()) {
            if (!accessToken.isExpired()) {
                sendRefreshedAccessToken(accessToken.getToken(), accessToken.getPermissions());
            } else {
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        Log.d("wordsearchtrip", "access token refreshed");
                        sendRefreshedAccessToken(accessToken.getToken(), accessToken.getPermissions());
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        Log.d("wordsearchtrip", "access token failed to refresh");
                        sendRefreshedAccessToken("", null);
                    }
                });
            }
        }
    }

    /**
     * Joins the permissions with commas and trims the trailing one, and sends an empty list when
     * the set is null, as on a failed refresh.
     */
    public static void sendRefreshedAccessToken(String accessToken, Set<String> grantedPermissions) {
        String permissions = "";
        if (grantedPermissions != null) {
            for (String perm : grantedPermissions) {
                permissions += perm + ",";
            }
            if (permissions.length() > 0)
                permissions = permissions.substring(0, permissions.length() - 1);
        }
        JSONObject jObj = new JSONObject();
        try {

            jObj.put("type", "refreshToken");
            jObj.put("accessToken", accessToken);
            jObj.put("permissions", permissions);
        } catch (JSONException e) {
            Analytics.logException(e);
        }
        sendCallback(jObj);
    }

    /**
     * Every outgoing payload passes through here. The "route" tag is added before it is
     * serialised, and a failure to add it is ignored so the payload is still sent.
     */
    public static void sendCallback(JSONObject jObj) {
        try {
            jObj.put("route", "facebook");
        } catch (Exception ex) {
        }
        GameSpecific.sendCallBack(CALLBACK_FUNCTION, jObj.toString());
    }

    /**
     * Dispatches on the "a" argument, and the login case also reads permissions from "p". It
     * returns false only for unknown actions. For "isLoggedIn" the return value is the login state
     * itself, and the other known actions return true at once, with their results sent later
     * through sendCallback.
     */
    public static boolean handleDartCall(MethodCall call) {
        boolean status = true;

        String action = call.argument("a");
        Log.i("wordsearchtrip", "chat: handle Dart Call - action:" + action);
        switch (action) {
            case TYPE_LOGIN:
                String permissions = call.argument("p");
                login(permissions);
                break;
            case TYPE_LOGOUT:
                logout();
                break;
            case "isLoggedIn":
                status = isFacebookLoggedIn();
                break;
            case "refreshToken":
                refreshAccessToken();
                break;
            default:
                status = false;
        }
        return status;
    }

    /**
     * Codes written under the SUCCESS key by the game request and share callbacks (0, 1, 2). Login
     * payloads use 0 and -1 instead.
     */
    enum LOGIN_RESULT {
        SUCCESS(0),
        CANCEL(1),
        ERROR(2);

        private int value;

        private LOGIN_RESULT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
