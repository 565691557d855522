/*
 * An activity that the WeChat Open SDK opens to deliver results: onCreate builds an IWXAPI, passes
 * the launching intent to it with this activity as handler, and then finishes. onResp turns the
 * response code into a short toast; success and failure each show a message, while a user cancel
 * shows nothing.
 */
package cn.melrivio.fyc.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import cn.melrivio.fyc.activity.BaseActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // handleIntent reads the SDK payload from the intent and calls back onReq or onResp on
        // this handler.
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String result = null;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = null;
                break;
            default:
                result = "分享失败";
                break;
        }
        // The toast prefixes the raw code, e.g. ERR_OK (0) gives "0分享成功" and ERR_AUTH_DENIED (-4)
        // falls to default and gives "-4分享失败".
        if (result != null)
            Toast.makeText(this, resp.errCode + result, Toast.LENGTH_SHORT).show();
    }
}
