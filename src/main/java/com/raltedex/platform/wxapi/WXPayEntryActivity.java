/*
 * Receives WeChat pay results. onCreate hands the launching intent to the shared IWXAPI from
 * PayViewModel, which dispatches it back to onReq or onResp. onResp turns the result into local
 * broadcasts and then closes the activity.
 */
package com.raltedex.platform.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.raltedex.platform.constants.Action;
import com.raltedex.platform.utils.ToastUtils;
import com.raltedex.platform.viewmodel.PayViewModel;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI iwxapi = PayViewModel.Companion.getWxApi();
        // If the shared API is null nothing is dispatched, so onResp and its finish() never run
        // and the activity stays open.
        if (iwxapi != null) {
            iwxapi.handleIntent(getIntent(), this);
        }
    }


    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are only printed; no broadcast is sent for them.
        System.out.println("baseReq = " + baseReq);
    }


    /*
     * resp.errCode :  0 成功   -2  用户取消
     * */
    @Override
    public void onResp(BaseResp resp) {
        // Only the WeChat pay response counts; ERR_OK from any other type falls to the failure
        // branch.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {//wechat pay 充值成功
            // Success sends only this broadcast, without CLOSE_PAY.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.xq.app.wepay"));
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {//支付取消
            // runOnUiThread posts the toast to the main thread.
            this.runOnUiThread(() -> ToastUtils.INSTANCE.show("支付取消", Toast.LENGTH_SHORT, true));
            // Cancel sends the same two broadcasts as the failure branch, adding only the toast.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Action.CLOSE_PAY));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.xq.app.payFiled"));
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Action.CLOSE_PAY));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.xq.app.payFiled"));
        }
        // Every branch reaches finish(), so the activity closes once any response is handled.
        finish();
    }
}
