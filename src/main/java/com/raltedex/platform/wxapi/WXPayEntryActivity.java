package com.raltedex.platform.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.raltedex.platform.utils.ToastUtils;
import com.raltedex.platform.viewmodel.PayViewModel;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // WeChat returns the result in the launching intent; handleIntent hands it to onResp or
        // onReq here.
        IWXAPI iwxapi = PayViewModel.Companion.getWxApi();
        if (iwxapi != null) {
            iwxapi.handleIntent(getIntent(), this);
        }
    }


    @Override
    public void onReq(BaseReq baseReq) {
        System.out.println("baseReq = " + baseReq);
    }


    /*
     * resp.errCode :  0 成功   -2  用户取消
     * */
    @Override
    public void onResp(BaseResp resp) {
        // Type 5 is the WeChat pay response; errCode 0 from any other type falls to the failure
        // branch.
        if (resp.getType() == 5 && resp.errCode == 0) {//wechat pay 充值成功
            // Success sends only this broadcast, not CLOSE_PAY.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.xq.app.wepay"));
        } else if (resp.errCode == -2) {//支付取消
            this.runOnUiThread(() -> ToastUtils.INSTANCE.show("支付取消", 0, true));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.raltedex.platform.CLOSE_PAY"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.xq.app.payFiled"));
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.raltedex.platform.CLOSE_PAY"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.xq.app.payFiled"));
        }
        // Runs after every response, whatever the outcome.
        finish();
    }
}
