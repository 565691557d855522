/*
 * Logs a user in as a background task and, on success, records the user in UserManager and saves
 * login settings through ConfigHelper. doInBackground checks the input, clears the stored API
 * token keys and posts the account id and password to the login URL. It takes a passport value
 * from the reply, fetches the user info with that passport and parses it into a User. Only a
 * parsed user sets mSuccess and triggers the saves. onPostExecute reports mSuccess, the user (null
 * on failure) and the error text to the listener unless a cancel path set mInterrupt.
 */
package cn.melrivio.fyc.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.buss.UserManager;
import cn.melrivio.fyc.exception.FycException;
import cn.melrivio.fyc.http.HttpToolkit;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.User;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Log;
import cn.melrivio.fyc.util.MD5;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, User> {
    private static final String TAG = "LoginTask";
    private Context mContext = null;
    /**
     * Kept apart from the returned User; it becomes true only once the user info has been parsed,
     * and it is the result flag given to the listener.
     */
    private boolean mSuccess = false;
    private String mError = "";
    private Dialog mProgressDlg = null;

    private String mUserId = "";
    private String mPassword = "";
    /**
     * When true, mPassword is sent and stored as given; otherwise it is MD5-hashed for both the
     * request and storage.
     */
    private boolean mUseRememberPsw = false;
    private boolean mRememberPassword = false;
    private boolean mAutoLogin = false;
    /**
     * When false, onPreExecute creates no dialog, so mProgressDlg stays null and
     * dismissProgressDlg does nothing.
     */
    private boolean mShowWaitingDlg = false;
    private boolean mInterrupt = false;

    private ILoginResultListener mLoginResultListener = null;

    public LoginTask(Context context, String userId, String password,
                     boolean userRememberPassword, boolean rememberPassword, boolean autoLogin,
                     boolean showWaitingDlg, ILoginResultListener listener) {
        this.mContext = context;
        this.mUserId = userId;
        this.mPassword = password;
        this.mUseRememberPsw = userRememberPassword;
        this.mRememberPassword = rememberPassword;
        this.mAutoLogin = autoLogin;
        this.mShowWaitingDlg = showWaitingDlg;
        this.mLoginResultListener = listener;
        mInterrupt = false;
        mProgressDlg = null;
    }

    @Override
    protected User doInBackground(Void... params) {
        mSuccess = false;
        mError = "";

        User loginUser = null;

        // Each early exit returns null with mError set, which onPostExecute passes on together
        // with mSuccess false.
        if (!Utils.CheckNetworkConnection(mContext)) {
            mError = mContext.getString(R.string.networkerror);
            return loginUser;
        }

        if (TextUtils.isEmpty(mUserId)) {
            mError = mContext.getString(R.string.user_name_is_empty);
            return loginUser;
        }

        if (TextUtils.isEmpty(mPassword)) {
            mError = mContext.getString(R.string.password_is_empty);
            return loginUser;
        }

        ConfigHelper ch = ConfigHelper.getInstance(mContext);
        // The stored API token and its time are removed before the login request, so they are gone
        // even if the login then fails.
        ch.removeKey(ConfigHelper.CONFIG_KEY_API_TOKEN);
        ch.removeKey(ConfigHelper.CONFIG_KEY_API_TOKEN_TIME);

        String loginUrl = RequestUrl.LOGIN;
        HttpToolkit httpToolkit = new HttpToolkit(mContext, loginUrl);
        List<NameValuePair> postParams = toNameValuePairForLogin();

        Log.i(TAG, "login request for account:" + mUserId);
        String loginResult = "";
        try {
            loginResult = httpToolkit.doPost(postParams);
        } catch (FycException e) {
            e.printStackTrace();
            mError = e.getMessage();
            if (TextUtils.isEmpty(mError)) {
                mError = mContext.getString(R.string.http_request_apitoken_failed);
            }
            return loginUser;
        }

        Log.i(TAG, "login result received");

        // Checked after each network call, so a reply that arrives after cancellation is ignored
        // and no settings are saved.
        if (mInterrupt) {
            return loginUser;
        } else {
            if (TextUtils.isEmpty(loginResult)) {
                mError = mContext.getString(R.string.login_fail);
                return loginUser;
            }
            if (loginResult.equals("timeout")) {
                mError = mContext.getString(R.string.http_timeout);
                return loginUser;
            }

            if (loginResult.equals("apitoken_invalidity")) {
                mError = mContext.getString(R.string.http_request_apitoken_failed);
                return loginUser;
            }

            String cookies = "";
            try {
                // The parsed login data serves as the passport: it is sent as the _api_passport
                // query value for the user info request and saved under CONFIG_KEY_PASSPORT on
                // success.
                cookies = HttpToolkit.ParseResponoseData(loginResult);
            } catch (FycException e) {
                e.printStackTrace();
                mError = e.getMessage();
                return loginUser;
            }

            if (TextUtils.isEmpty(cookies)) {
                mError = mContext.getString(R.string.login_fail);
                return loginUser;
            }

            String urlPassport = RequestUrl.GET_USER_INFO + "?_api_passport=" + cookies;
            HttpToolkit httpToolkitPassport = new HttpToolkit(mContext, urlPassport);
            loginResult = httpToolkitPassport.doGet();

            if (mInterrupt) {
                return loginUser;
            }

            String userInfo;
            try {
                userInfo = HttpToolkit.ParseResponoseData(loginResult);
            } catch (FycException e) {
                e.printStackTrace();
                mError = e.getMessage();
                return loginUser;
            }

            // 转成对象
            loginUser = paserToObject(userInfo);

            if (loginUser != null) {
                mSuccess = true;
                loginUser.setUserId(mUserId);
                if (!mUseRememberPsw) {
                    // Hashed the same way toNameValuePairForLogin hashes it, so the saved password
                    // equals the passwd value that was sent.
                    mPassword = MD5.getMD5(mPassword);
                }
                loginUser.setPassword(mPassword);
                loginUser.setRemPSW(mRememberPassword);
                loginUser.setAutoLgoin(mAutoLogin);
                UserManager.getInstance().addLoginUser(loginUser);
                ch.saveKey(ConfigHelper.CONFIG_KEY_PASSPORT, cookies);
                ch.saveBooleanKey(ConfigHelper.CONFIG_KEY_REMEMBER_PASSWORD, mRememberPassword);
                ch.saveKey(ConfigHelper.CONFIG_KEY_USER_ID, mUserId);
                ch.saveBooleanKey(ConfigHelper.CONFIG_KEY_AUTO_LOGIN, mAutoLogin);
                ch.saveKey(ConfigHelper.CONFIG_KEY_USER_REAL_NAME, loginUser.getRealName());
                ch.saveIntKey(ConfigHelper.CONFIG_KEY_USER_PROVINCE_ID, loginUser.getProvinceId());
                ch.saveIntKey(ConfigHelper.CONFIG_KEY_USER_CITY_ID, loginUser.getCityId());
                // The current time in milliseconds is stored as a string under LOG_OUT_TIME.
                ch.saveLogOutTime(ConfigHelper.LOG_OUT_TIME, String.valueOf(System.currentTimeMillis()));
                ch.saveKey(ConfigHelper.CONFIG_PHONE, loginUser.getUserPhone());
            }
        }
        return loginUser;
    }

    @Override
    protected void onPostExecute(User user) {
        dismissProgressDlg();

        if (!mInterrupt && mLoginResultListener != null) {
            mLoginResultListener.onResult(mSuccess, user, mError);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mShowWaitingDlg) {
            String content = mContext.getString(R.string.login_waiting);
            mProgressDlg = CustomProgressDialog.createLoadingDialog(mContext, content);
            // The user can cancel this dialog, which sets mInterrupt and cancels the task; the
            // listener is then never called.
            mProgressDlg.setCancelable(true);
            mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mInterrupt = true;
                    cancel(true);
                }
            });
            mProgressDlg.show();
        }
    }

    @Override
    protected void onCancelled() {
        mInterrupt = true;
        dismissProgressDlg();
        super.onCancelled();
    }

    /**
     * Cancel for the caller: it marks the task interrupted and closes any dialog before
     * cancelling, so no result is reported.
     */
    public void onCancel() {
        mInterrupt = true;
        dismissProgressDlg();
        cancel(true);
    }

    @Override
    protected void onCancelled(User result) {
        mInterrupt = true;
        dismissProgressDlg();
        super.onCancelled(result);
    }

    private void dismissProgressDlg() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
    }

    /**
     * Builds the login form from account_id and passwd, where passwd is the MD5 of mPassword
     * unless a remembered password is in use. It must run before doInBackground replaces mPassword
     * with its hash, or the hash would be hashed again.
     */
    private List<NameValuePair> toNameValuePairForLogin() {
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        requestParams.add(new BasicNameValuePair("account_id", mUserId));

        String password = mPassword;
        if (!mUseRememberPsw) {
            password = MD5.getMD5(mPassword);
        }
        requestParams.add(new BasicNameValuePair("passwd", password));

        return requestParams;
    }

    /**
     * Returns null for empty or unparsable text. It expects a user object with real_name and
     * mobile; if either is absent, the broad catch turns the exception into null. role_id defaults
     * to 0 through optInt, and province and city are set only when present.
     */
    private User paserToObject(String jsonResult) {

        if (TextUtils.isEmpty(jsonResult)) {
            return null;
        }

        User user = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonResult);
        } catch (JSONException e) {
            return user;
        }

        try {
            JSONObject jsonUser = jsonObject.optJSONObject("user");
            user = new User();
            String realName = jsonUser.getString("real_name");
            user.setRealName(realName);
            int roleId = jsonUser.optInt("role_id");
            user.setRoleId(roleId);
            user.setUserPhone(jsonUser.getString("mobile"));
            if (jsonUser.has("province")) {
                int pid = jsonUser.optInt("province");
                user.setProvinceId(pid);
            }
            if (jsonUser.has("city")){
                int cid = jsonUser.optInt("city");
                user.setCityId(cid);
            }
            // The check.all permission is stored under "detection", and an empty string is written
            // when it is absent, so a value from a previous login does not remain.
            JSONObject permission = jsonObject.optJSONObject("permisssions");
            if(permission != null && permission.has("check.all")){
                ConfigHelper.getInstance(mContext).saveDetection("detection", permission.getString("check.all"));
            }else {
                ConfigHelper.getInstance(mContext).saveDetection("detection", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        }

        return user;
    }

    public interface ILoginResultListener {
        void onResult(boolean result, User user, String err);
    }
}
