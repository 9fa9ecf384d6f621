/*
 * Runs a purchase flow for chat sessions with another user inside a ChatActivity.
 * showBuyTimeWindow builds the dialog once, then on each show fetches a price list from the server
 * and shows it with the first option preselected. Tapping a row moves the single selection, and
 * the commit button asks for confirmation before shopping compares the price with the coin balance
 * cached in SPUtils. Enough coin sends a purchase request whose success handler passes the
 * returned chat id and a purchase message to the ChatActivity and re-fetches the wallet, which
 * writes the new balance back to the cache; too little opens the recharge window for the
 * shortfall.
 */
package com.dalrolix.jingjing.popupwindow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.DialogServiceAdaptere;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.dialog.DialogTool;
import com.dalrolix.jingjing.entity.PriceData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 购买聊天对话次数
 * 
 */
public class PopuWindosBuyTime {
    private Context mContext;
    private View layout;
    private TextView btnCommit ;
    private ListView listView;
    private String uname;
    private String buyuserid;
    private PopuWindowRecharge popuWindowRecharge;
    private Dialog pwBuyTime = null;
    /**
     * Currently chosen price row. The list response and row taps set it, the close button clears
     * it, and the commit and purchase steps read it.
     */
    private PriceData SelectItem = null;
    private List<PriceData> mData = new ArrayList<PriceData>();
    private DialogServiceAdaptere mAdaptere;
    /**
     * Title and unit of the bought item, saved by buyTime before the request so the success
     * handler can report them.
     */
    private String mTime , mItemString;

    /**
     * Handles the purchase response; mContext must be a ChatActivity, otherwise the cast fails and
     * the catch below only logs it.
     */
    MyCallback.Myback getNumberCallBack = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    // errcode is compared as text, so both a numeric 200 and the string "200"
                    // count as success.
                    if (jsonObject.get("errcode").toString().equals("200")) {
                        String chat_id = jsonObject.getString("chatid");
                        ((ChatActivity)mContext).setChatId(chat_id);
                        ((ChatActivity)mContext).AddBuyMessage(mItemString,mTime);
                        // The balance is re-fetched only after a successful purchase, so the
                        // cached coin keeps its old value until WalletCallBack stores the new one.
                        reFreshWallet();
                    } else {
                        String errmsg = jsonObject.get("errmsg").toString();
                        Toast.makeText(mContext, errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", e.getLocalizedMessage());
                }
            }
		}
        
    };
    
    
    MyCallback.Myback WalletCallBack = new MyCallback.Myback() {
        @Override
        public void execute(JSONObject jsonObject) {
            if (jsonObject != null) {
                Log.e("PersonalCenterMoneyBag",jsonObject.toString());
                try {
                    if (jsonObject.get("errcode").toString().equals("200")) {
                        int mgetCoin = jsonObject.getInt("coin");
                        // Stored as a string because shopping reads it back with toString and
                        // parses it as a float.
                        SPUtils.put(mContext, "coin",mgetCoin+"");
                    } else {
                        String errmsg = jsonObject.get("errmsg").toString();
                        Toast.makeText(mContext, errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        }
    };
    
    MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
        @Override
        public void execute(JSONObject jsonObject) {
            if (jsonObject != null) {
                Log.e("MainActivity",jsonObject.toString());
                try {
                    if (jsonObject.get("errcode").toString().equals("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list") ;
                        // Clearing first keeps a repeat show from appending a second copy of the
                        // list.
                        mData.clear();
                        for(int i=0;i < jsonArray.length();i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            PriceData mPriceData = new PriceData();
                            mPriceData.setCoin(object.getString("coin"));
                            mPriceData.setTitle(object.getString("title"));
                            mPriceData.setUnit(object.getString("unit"));
                            mPriceData.setTimes(object.getString("times"));
                            // The first row starts selected, so commit works without a tap; an
                            // empty list leaves SelectItem unchanged.
                            if(i == 0) {
                                mPriceData.setIsSelected(true);
                                SelectItem = mPriceData;
                            }else {
                                mPriceData.setIsSelected(false);
                            }
                            mData.add(mPriceData);
                        }
                        // A new adapter is built for each response over the same mData list that
                        // the row-click handler edits.
                        mAdaptere = new DialogServiceAdaptere(mContext,mData);
                        listView.setAdapter(mAdaptere);
                        
                    } else {
                        String errmsg = jsonObject.get("errmsg").toString();
                        Toast.makeText(mContext, errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", e.getLocalizedMessage());
                }
            }
        }
    };
    
    public PopuWindosBuyTime(Context context,String user,String userid){
        mContext = context;
        uname = user;
        buyuserid = userid;
    }
    
    
    /**
     * Runs once per instance; the listeners read fields such as mData and mAdaptere that
     * GetListCallBack fills later.
     */
    private void initBuyTimeWindow() {
        layout = LayoutInflater.from(mContext).inflate(R.layout.dialogtool_angel_inspiration, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pwBuyTime = new AlertDialog.Builder(mContext, R.style.myDialog).create();
        }
        btnCommit = (TextView) layout.findViewById(R.id.dialogtool_angel_inspiration_queding);
        listView = (ListView) layout.findViewById(R.id.dialogtool_angel_inspiration_lsitview);
        ImageView mClose = (ImageView) layout.findViewById(R.id.dialogtool_level_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwBuyTime.dismiss();
                // Clearing the selection makes the commit button do nothing until a row is tapped
                // or the next list response picks the first row again.
                SelectItem = null;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Keeps exactly one row selected, e.g. tapping position 2 of 4 marks only index 2
                // and makes it SelectItem.
                for(int i=0;i < mData.size();i++) {
                    PriceData item = mData.get(i);
                    if(i==position) {
                        item.setIsSelected(true);
                        SelectItem = item;
                    }else {
                        item.setIsSelected(false);
                    }
                }
                mAdaptere.notifyDataSetChanged();
            }
            
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a selection; otherwise this dialog closes before the
                // confirmation dialog opens, and only confirming starts shopping.
                if(SelectItem != null) {
                    pwBuyTime.dismiss();
                    DialogTool.getInstance();
                    DialogTool.DialoCommit(mContext,mContext.getResources().getString(R.string.purchase_order), new DialogTool.DialogCommitListeren() {
                        @Override
                        public void onCommitClick() {
                            shopping();
                        }
                    });
                }
            }
        });
    }

    /**
     * Compares price and cached balance as floats: with a price of 30 and a balance of 12.5, 17.5
     * goes to the recharge window, while a price equal to the balance buys.
     */
    private void shopping() {
        String coin = SPUtils.get(mContext,"coin","").toString();
        float coinnumber = Float.parseFloat(coin);
        float buycoin = Float.parseFloat(SelectItem.getCoin());
        if (buycoin <= coinnumber) {
            buyTime();
        } else {
            float needcoin = buycoin - coinnumber;
            // The recharge window is created once and reused on later shortfalls.
            if (popuWindowRecharge == null) {
                popuWindowRecharge = new PopuWindowRecharge(mContext,uname);
                popuWindowRecharge.showRechargeWindow(needcoin);
            } else {
                popuWindowRecharge.showRechargeWindow(needcoin);
            }
            T.showLong(mContext,
                    mContext.getResources().getString(R.string.current_silently_money_little));
        }
    }

    private void buyTime() {
        String auth_token = SPUtils.get(mContext,"auth_key","").toString();
        // Saved before the request because getNumberCallBack reads them when the reply arrives.
        mItemString = SelectItem.getTitle();
        mTime = SelectItem.getUnit();
        // Sends the selected row's coin and times with the target user id and the stored auth key.
        String url = IURL.getInstance().savecoinlog(mContext,auth_token,"2",SelectItem.getCoin(),buyuserid,SelectItem.getTimes(),"","");
        IURL.getInstance().GetData(mContext,url,new MyCallback(mContext,getNumberCallBack,true));
    }
    
    /**
     * 刷新wallet
     */
    private void reFreshWallet() {
        String auth_token = SPUtils.get(mContext,"auth_key","").toString();
        String url = IURL.getInstance().WalletURL(mContext,auth_token);
        IURL.getInstance().GetData(mContext, url ,new MyCallback(mContext,WalletCallBack,true));
    }
    
    public void showBuyTimeWindow() {
        if (pwBuyTime == null) {
            initBuyTimeWindow();
        }
        // The price list is requested again on every show, so the dialog may appear before its
        // rows arrive.
        getData();
        pwBuyTime.show();
        pwBuyTime.setCancelable(true);
        Window mWindow = pwBuyTime.getWindow();
        mWindow.setContentView(layout);
    }
    
    private void getData() {
        String url = IURL.getInstance().getPrice(mContext,uname);
        IURL.getInstance().GetData(mContext, url ,new MyCallback(mContext,GetListCallBack,true));
    }
}
