/*
 * Shows the user's wallet income records in a paged list with pull-to-refresh and load-more at the
 * bottom. A pull, and the first load from onCreate, reset curreninx to 1 and replace the rows. A
 * load-more requests page curreninx and appends the rows. getHistoryDatas lets only one request
 * run at a time through getMainDataing. Its callback ends the matching spinner, clears the flag,
 * parses the "list" array with Gson and advances curreninx from the server's "pageindex". The
 * tishi view appears whenever mDatas is empty.
 */
package com.dalrolix.jingjing.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.DemoHelper;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.MoneyBagAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.IncomeRecordsData;
import com.dalrolix.jingjing.jjui.LoadListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoneyBagActivity extends JJBaseActivity  implements
LoadListView.OnLoadListener{
	public static final String TAG="MoneyBagActivity";
	private TextView back, title;
	private LoadListView listView;
	private MoneyBagAdapter moneybagAdapter;
	private RelativeLayout tishi;
	/**
	 * Holds every row shown so far; it is handed to the adapter, so it is cleared and refilled in
	 * place rather than reassigned.
	 */
	private List<IncomeRecordsData> mDatas=new ArrayList<IncomeRecordsData>();	
	private List<IncomeRecordsData> tempDatas;
	private PtrClassicFrameLayout mPtrFrame;
	/**
	 * 1-based page number sent with the next request; it is only advanced from a non-empty reply.
	 */
	private int curreninx = 1;
	/**
	 * Page size sent with every request.
	 */
	private int default_nub = 10;
	/**
	 * True while a request is in flight; a second pull or load meanwhile only ends its own
	 * spinner.
	 */
	private boolean getMainDataing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcente_moneybag);
		initTitlebar();
		initDetialView();
		setadapter();
		// The first load takes the refresh path, so its reply calls mPtrFrame.refreshComplete
		// rather than the list's load completion.
		getHistoryDatas(false);
	}

	private void initTitlebar() {
		back = (TextView) findViewById(R.id.activity_common_return);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToFinishActivity();
			}
		});
		title = (TextView) findViewById(R.id.activity_common_title);
		title.setText("我的钱包");		
	}

	private void initDetialView() {
		tishi=(RelativeLayout)findViewById(R.id.activity_money_bag_nodata);
		listView = (LoadListView) findViewById(R.id.activity_money_bag_lsview);
		listView.setOnLoadListener(this);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.activity_money_bag_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets the pull begin only when listView can be pulled down at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	 // The page is reset before the request so a refresh always asks for page 1.
            	 curreninx = 1;
            	 getHistoryDatas(false);
            }
        });
	}
	private void setadapter(){
		moneybagAdapter=new MoneyBagAdapter(mDatas, this);
		listView.setAdapter(moneybagAdapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the list whenever the screen returns to the front.
		moneybagAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onLoad() {
		getHistoryDatas(true);
	}
	public void onLoadComplete(){
		listView.onLoadComplete();
	}
	private void getHistoryDatas(final boolean isLoad) {
		if (getMainDataing == false) {
			MyCallback.Myback gethistorydatas = new MyCallback.Myback() {
				@Override
				public void execute(JSONObject jsonObject) {
					// The spinner is ended before parsing, so it stops even when the reply is null
					// or parsing throws.
					if(isLoad)
					{
					 onLoadComplete();
					}else{					
						mPtrFrame.refreshComplete();
					}
					// Cleared on every reply, including a null one, so the next pull or load can
					// send a request.
					getMainDataing = false;
					Log.e(TAG, "gethistorydatas=" + jsonObject);
					if (jsonObject != null) {
						try {
							String errcode = jsonObject.get("errcode").toString();
							if (errcode.equals("200")) {
								String list = jsonObject.get("list").toString();
								String pageindex = jsonObject.get("pageindex").toString();
    							Gson gson = new Gson();
								// 解析
							    if(isLoad)
							    {
							    	tempDatas = gson.fromJson(list,
										new TypeToken<List<IncomeRecordsData>>() {}.getType());
							    	if(tempDatas!=null&&tempDatas.size()>=1)
							    	{
							    	 // Example: a reply with pageindex "2" and 10 rows sets
							    	 // curreninx to 3. An empty reply leaves it unchanged, so the
							    	 // next load asks for the same page again.
							    	 curreninx = Integer.parseInt(pageindex) + 1;
								     mDatas.addAll(tempDatas);
								     moneybagAdapter.notifyDataSetChanged();
							       	}
							    	tempDatas=null;										
							    	} else {
									tempDatas = gson.fromJson(list,
											new TypeToken<List<IncomeRecordsData>>() {
											}.getType());
									if(tempDatas!=null&&tempDatas.size()>=1)
							    	{
									curreninx = Integer.parseInt(pageindex) + 1;
									// Only a non-empty first page replaces the rows; an empty one
									// keeps what was shown.
									mDatas.clear();
									mDatas.addAll(tempDatas);
									moneybagAdapter.notifyDataSetChanged();
							    		}									
							    	}
							    // The empty-state view follows the row count after either path.
							    if(mDatas!=null&&mDatas.size()>=1){
							    	tishi.setVisibility(View.GONE);
							    }else{
							    	tishi.setVisibility(View.VISIBLE);
							    }
								} else if (errcode.equals("401")) {									
								} else {
									// Any code other than 200 or 401 shows the server's errmsg as
									// a toast.
									String errmsg = jsonObject.get("errmsg").toString();
									Toast.makeText(MoneyBagActivity.this, errmsg,Toast.LENGTH_SHORT).show();
								}
						} catch (Exception e) {
						}
					}
				}
			};
			if (NetUtils.isConnected(this)) {
				// An empty token is sent when the user is not logged in.
				String auth_token = "";
				if (DemoHelper.getInstance().isLoggedIn()) {
					auth_token = SPUtils.get(this, "auth_key", "").toString();
				}
				// Page size and page index go into the URL as strings, e.g. "10" and "1".
				String url = IURL.getInstance().getHistoryMoneyDatas(this, auth_token, "" + default_nub, "" + curreninx);
				IURL.getInstance().GetData(this, url, new MyCallback(this, gethistorydatas, false));
			     // Set only on the connected branch. When offline, the flag stays false and the
			     // spinner is ended here, as no reply will come.
			     getMainDataing = true;
			} else {
				T.showShort(this, getResources().getString(R.string.error_net_msg));
				endLoading(isLoad);
			}
		} else {
			// A request is already out; this pull or load asks for nothing, so its spinner ends.
			endLoading(isLoad);
		}
	}

	/**
	 * Ends the spinner that started this request: the list footer for a load-more, the pull header
	 * otherwise.
	 */
	private void endLoading(boolean isLoad) {
		if (isLoad) {
			onLoadComplete();
		} else {
			mPtrFrame.refreshComplete();
		}
	}
}
