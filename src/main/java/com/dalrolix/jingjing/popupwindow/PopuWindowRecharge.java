/*
 * Shows a recharge dialog where the user enters an amount and chooses Alipay or WeChat, then runs
 * the payment through the server and the payment SDKs. For Alipay, getNumberid asks the server for
 * an order id, and getNumberCallBack passes it to ZFBPay. ZFBPay runs PayTask on a worker thread
 * and posts the result to mHandler, which calls checkPayResult on "9000". For WeChat, WXPay
 * fetches prepay fields, WXPayCallBack sends a PayReq, and the outcome arrives as a
 * "WX_PAY_RESULT" broadcast that also leads to checkPayResult. orderidString links order creation
 * to the status check, and the receiver registered in the constructor must be released with
 * onDestroy.
 */
package com.dalrolix.jingjing.popupwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.utils.ZFBUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PopuWindowRecharge {
    private Context mContext;
    private String uname;
    private Dialog pwRecharge = null;

    private View recharlayout;
    private ImageView mclose;

    private TextView edtNumber;
    private CheckBox chkZhifubao;
    private CheckBox chkWeixin;
    private RelativeLayout layZhifubao;
    private RelativeLayout layWeiXin;
    private TextView txtCommit;

    /**
     * Id of the order now being paid; checkPayResult sends it to the server, and the error and
     * failed-payment paths reset it to empty.
     */
    private String orderidString = "";
    /**
     * Amount passed to showRechargeWindow; only its truncated integer part is shown.
     */
    private float curcoin =0;

    /**
     * Handles the order-creation response: errcode "200" stores the order id and starts Alipay at
     * once, any other code shows errmsg. A null response is ignored.
     */
    MyCallback.Myback getNumberCallBack = new MyCallback.Myback() {
        @Override
        public void execute(JSONObject ret) {
            if (ret != null) {

                try {
                    if (ret.get("errcode").toString().equals("200")) {
                        orderidString = ret.get("orderid").toString();

                        // The amount is read again from the field; a parse or JSON failure ends in
                        // the catch, which drops the order id.
                        int money = Integer.parseInt(edtNumber.getText().toString());
                        //支付
                        ZFBPay(orderidString, money);
                    } else {
                        String strmsg = ret.get("errmsg").toString();
                        Toast.makeText(mContext, strmsg, Toast.LENGTH_SHORT).show();
                        orderidString = "";
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", e.getLocalizedMessage());
                    orderidString = "";
                }
            }
        }
    };

    //-----支付
    private static final int SDK_PAY_FLAG = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * pay result, toasts and checkPayResult run there rather than on the worker thread started by
     * ZFBPay.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string that PayTask.pay returned.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //查询服务端订单状态
                        checkPayResult();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.alipay_result), Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.alipay_failure), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles the server's order status: "2" counts as paid, stores the returned coin balance
     * under "coin" and opens the buy-time dialog. The cast needs mContext to be a ChatActivity;
     * otherwise the exception is logged after the toast and the save have already happened.
     */
    MyCallback.Myback checkPayResultCallBack = new MyCallback.Myback() {
        @Override
        public void execute(JSONObject ret) {
            if (ret != null) {

                try {
                    if (ret.get("status").toString().equals("2")) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.alipay_succeed), Toast.LENGTH_SHORT).show();
                        SPUtils.put(mContext, "coin", ret.get("coin").toString());
                        ChatActivity mAct = (ChatActivity)mContext;
                        mAct.ShowBuyTimeDialog();

                    } else {
                        String strmsg = ret.get("errmsg").toString();
                        Toast.makeText(mContext, strmsg, Toast.LENGTH_SHORT).show();
                        orderidString = "";
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", e.getLocalizedMessage());
                    orderidString = "";
                }
            }
        }
    };
    ///微信
    MyCallback.Myback WXPayCallBack = new MyCallback.Myback() {
        @Override
        public void execute(JSONObject ret) {
            if (ret != null) {

                Log.e("MainActivity", ret.toString());
                try {
                    PayReq request = new PayReq();

                    request.appId = ret.getString("appid");


                    request.partnerId = ret.getString("partnerid");

                    request.prepayId = ret.getString("prepayid");
                    request.nonceStr = ret.getString("noncestr");
                    request.timeStamp = ret.getString("timestamp");

                    request.packageValue = ret.getString("package");
                    request.sign = ret.getString("sign");

                    // Kept so that checkPayResult can later query this WeChat order.
                    orderidString = ret.getString("orderid");

                    request.extData = "APP";


                    // sendReq only starts the WeChat app; the result arrives later through
                    // WXPayBroadcastReceiver.
                    api.sendReq(request);

                } catch (Exception e1) {
                    Log.e("MainActivity", e1.getLocalizedMessage());
                }
            }
        }
    };
    private IWXAPI api;

    /**
     * Registers the app id with WeChat, creates the api used by WXPayCallBack for the same id, and
     * starts listening for the pay-result broadcast. That registration is why onDestroy must be
     * called.
     */
    public PopuWindowRecharge(Context context,String username)
    {
        mContext = context;
        uname = username;

        //--微信支付
        WXAPIFactory.createWXAPI(mContext, null).registerApp("YOUR_WX_APP_ID");

        //创建一个IWXAPI对象
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");

        IntentFilter wxPayIntentFilter = new IntentFilter("WX_PAY_RESULT");
        mContext.registerReceiver(WXPayBroadcastReceiver, wxPayIntentFilter);
    }

    /** Releases what the constructor registered; the screen that made this popup calls it when it is destroyed. */
    public void onDestroy() {
        mContext.unregisterReceiver(WXPayBroadcastReceiver);
    }

    /**
     * Builds the dialog and its views once, on the first showRechargeWindow call; later calls
     * reuse them.
     */
    private void initRechargeWindow() {
        recharlayout = LayoutInflater.from(mContext).inflate(R.layout.dialogtool_recharge, null);
        pwRecharge = new AlertDialog.Builder(mContext, R.style.myDialog).create();
        mclose = (ImageView)recharlayout.findViewById(R.id.dialogtool_recharge_close);
        edtNumber = (TextView)recharlayout.findViewById(R.id.dialogtool_recharge_chongzhi);
        chkZhifubao = (CheckBox)recharlayout.findViewById(R.id.dialogtool_recharge_chkzhifubao);
        chkWeixin = (CheckBox)recharlayout.findViewById(R.id.dialogtool_recharge_chkweixing);
        layZhifubao = (RelativeLayout)recharlayout.findViewById(R.id.dialogtool_recharge_layoutzhifubao);
        layWeiXin= (RelativeLayout)recharlayout.findViewById(R.id.dialogtool_recharge_layoutweixin);
        txtCommit = (TextView)recharlayout.findViewById(R.id.dialogtool_recharge_commit);

        // Placeholder text; showRechargeWindow overwrites it with the clamped amount straight
        // after this returns.
        int money = (int) curcoin;

        edtNumber.setText(""+money);


        mclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pwRecharge.dismiss();
            }
        });
        // The two rows act as a radio pair: tapping one checks its box and clears the other.
        layZhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkZhifubao.setChecked(true);
                chkWeixin.setChecked(false);
            }
        });
        layWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkZhifubao.setChecked(false);
                chkWeixin.setChecked(true);
            }
        });

        // The dialog closes first. WeChat wins if its box is checked, Alipay runs only otherwise,
        // and with neither box checked the tap does nothing.
        txtCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwRecharge.dismiss();
                if(chkWeixin.isChecked())
                {
                    //微信支付
                    WXPay();
                }
                else
                {
                    if(chkZhifubao.isChecked())
                    {
                        //申请订单id
                        getNumberid();

                    }
                }
            }
        });

    }

    /**
     * Truncates the amount and applies a floor of 10. For example, 0.5 becomes 0 and then 10,
     * while 25.9 becomes 25.
     */
    public void showRechargeWindow(float coin)
    {
        curcoin = coin;
        if(pwRecharge == null)
        {
            initRechargeWindow();
        }
        int money = (int) coin;
        if(money < 1)
            money = 10;

        edtNumber.setText(""+money);
        pwRecharge.show();
        pwRecharge.setCancelable(true);
        Window mWindow = pwRecharge.getWindow();
        // Set after show() so that it replaces the layout the AlertDialog installs when it is
        // first shown.
        mWindow.setContentView(recharlayout);
        // Clearing these flags lets the amount field take focus and bring up the keyboard, which
        // the next line asks to show.
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // 修改宽度
        WindowManager wm = mWindow.getWindowManager();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Makes the dialog 80% of the display width; on a 1080-pixel-wide screen that is 864.
        lp.width = (int) (wm.getDefaultDisplay().getWidth()*0.8);// 获取宽度
        mWindow.setAttributes(lp);
    }

    /**
     * Clears any earlier order id, then asks the server to log a coin purchase for this user and
     * amount. A non-numeric amount shows the minimum-recharge message and sends nothing. The reply
     * goes to getNumberCallBack.
     */
    private void getNumberid()
    {
        orderidString = "";
        String auth_token = SPUtils.get(mContext, "auth_key", "").toString();
        String userid = SPUtils.get(mContext, "userid", "").toString();
        int money;
        try {
            money = Integer.parseInt(edtNumber.getText().toString());
        } catch (NumberFormatException e) {
            T.showShort(mContext, mContext.getString(R.string.minimum_prepaid));
            return;
        }
        String url = IURL.getInstance().savecoinlog(mContext,auth_token,"3",""+money,userid,"","","");
        IURL.getInstance().GetData(mContext,url, new MyCallback(mContext,getNumberCallBack, true));
    }

    ///////////////支付宝
    public void ZFBPay(String orderid,int money)
    {
        // Coins equal money one to one. For 10, the subject reads "10" + buy + "10" + ownership,
        // built from the string resources.
        int coin = money ;
        String strname = money+mContext.getResources().getString(R.string.buy)+coin+mContext.getResources().getString(R.string.ownership);
        String orderInfo = ZFBUtils.getOrderInfo(orderid,mContext.getResources().getString(R.string.purchase_money_quietly),strname,""+money);

        // Only the signature is URL-encoded; if encoding failed, the raw signature would be used.
        String sign = ZFBUtils.sign(orderInfo);
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + ZFBUtils.getSignType();

        // PayTask.pay blocks until the user leaves Alipay, so it runs here off the UI thread, and
        // its result travels back to mHandler in a Message.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) mContext);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

                // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Asks the server for the status of orderidString and hands the answer to
     * checkPayResultCallBack. If the id was reset, the query is still sent with an empty id.
     */
    private void checkPayResult()
    {
        String auth_token = SPUtils.get(mContext, "auth_key", "").toString();

        String url = IURL.getInstance().getorderstatus(mContext,auth_token,orderidString);
        IURL.getInstance().GetData(mContext,url, new MyCallback(mContext,checkPayResultCallBack, true));
    }

    /**
     * Reads the WeChat outcome from the "result" extra. A missing extra defaults to -1 and counts
     * as failure. Only 0 shows success and goes on to server verification, so a paid order
     * produces a second toast in checkPayResultCallBack.
     */
    BroadcastReceiver WXPayBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int resultCode = intent.getIntExtra("result", -1);

            if(resultCode == 0)
            {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.alipay_succeed), Toast.LENGTH_SHORT).show();
                checkPayResult();
            }
            else
            {
                orderidString = "";
                Toast.makeText(mContext, mContext.getResources().getString(R.string.alipay_failure), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Unlike getNumberid, this leaves orderidString alone; WXPayCallBack replaces it once the
     * server replies. A non-numeric amount stops before any request.
     */
    private void WXPay()
    {
        String auth_token = SPUtils.get(mContext, "auth_key", "").toString();
        int coin;
        try {
            coin = Integer.parseInt(edtNumber.getText().toString());
        } catch (NumberFormatException e) {
            T.showShort(mContext, mContext.getString(R.string.minimum_prepaid));
            return;
        }

        String url = IURL.getInstance().wxpay(mContext,auth_token,""+coin);
        IURL.getInstance().GetData(mContext,url, new MyCallback(mContext,WXPayCallBack, true));
    }
}
