/*
 * Receives the result of a WeChat payment started elsewhere and forwards it to an order screen.
 * onCreate and onNewIntent both hand the delivered intent to the SDK, which calls back onResp.
 * onResp builds a bundle with the order code from Global and an isPay flag, picks the target
 * activity from Global.ACTIVITY_INFO, and closes this screen.
 */
package com.pelbevik.consumer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelbevik.consumer.activity.MyOrderActivity;
import com.pelbevik.consumer.activity.OrderSuccessActivity;
import com.pelbevik.consumer.constants.Global;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
    private IWXAPI api;
    
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Log.d("WX", "wechat pay entry ");
	    
	    api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
    	// setIntent keeps getIntent in step with the newest delivery when this activity instance
    	// is reused.
    	setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses are handled; any other response type leaves the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
        Bundle bundle = new Bundle();
        bundle.putString("orderCode",Global.ORDER_CODE_TEMP);
        // Code 0 gives isPay 1, each of -1 to -5 gives isPay 0, and any other code leaves isPay
        // out of the bundle entirely.
        switch (resp.errCode) {
            case -1:
                bundle.putInt("isPay", 0);
                break;
            case -2:
                bundle.putInt("isPay", 0);
                break;
            case -3:
                bundle.putInt("isPay", 0);
                break;
            case -4:
                bundle.putInt("isPay", 0);
                break;
            case -5:
                bundle.putInt("isPay", 0);
                break;
            case 0://支付成功
                bundle.putInt("isPay", 1);
                break;
            default:
                break;
        }
        Intent intent = new Intent();
        // Any other ACTIVITY_INFO value starts nothing, but the activity still finishes below.
        if(Global.ACTIVITY_INFO.equals("OrderList")){
        	
        	intent.setClass(this,MyOrderActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            
        }else if(Global.ACTIVITY_INFO.equals("OrderSuccess")){
        	// This branch also resets the shared Global flags, so a later payment is not routed
        	// here by leftover state.
        	Global.WeChatPay=0;
        	intent.setClass(this,OrderSuccessActivity.class);
        	Global.ACTIVITY_INFO="";
            intent.putExtras(bundle);
            startActivity(intent);
        	
        }
        finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d("WX", "=================onback========================");
		
	}
}
