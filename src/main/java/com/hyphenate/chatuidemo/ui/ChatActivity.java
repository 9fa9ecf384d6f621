/*
 * Runs a timed one-to-one chat screen: it embeds a ChatFragment, reloads chat state from the
 * server on every resume, and counts paid chat time down once per second through a main-thread
 * Handler. The startchat reply in getdata fills shared fields such as chat_id, times, istiming,
 * userid and is_service, and the buying, rating, gift and timer paths read them later, so those
 * paths rely on a successful getdata first. Buying time runs price list, then quantity panel,
 * confirm dialog, balance check, savecoinlog request, purchase chat message and refresh. A
 * broadcast asks the server to start timing when seconds remain but no countdown is running. For
 * the one fixed support username, the title is fixed, the timer text is hidden and getdata stops
 * after caching the contact.
 */
package com.hyphenate.chatuidemo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.UserDao;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.AngelDetailActivity;
import com.dalrolix.jingjing.activity.AngellShareReportActivity;
import com.dalrolix.jingjing.activity.MoneyBagActivity;
import com.dalrolix.jingjing.activity.RegardJingJingActivity;
import com.dalrolix.jingjing.adapter.DialogServiceAdaptere;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.dialog.DialogTool;
import com.dalrolix.jingjing.entity.PriceData;
import com.dalrolix.jingjing.popupwindow.PopuWindosBuyTime;
import com.dalrolix.jingjing.popupwindow.PopuWindowRecharge;
import com.dalrolix.jingjing.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity {
	public static final String TAG = "ChatActivity";
	private UserDao userDao;
	private PopupWindow popuWindowGift = null;

	private TextView txtTitle;
	private TextView imgMenu;
	/**
	 * Static reference to the most recently created instance; set in onCreate and set back to null
	 * in onDestroy.
	 */
	public static ChatActivity activityInstance;

	private ChatFragment chatFragment;
	String toChatUsername;
	/**
	 * Remaining chat seconds. getdata and startServerTimeCallBack overwrite it with server values,
	 * and the handler tick lowers it by one; a value of zero or less means no paid time.
	 */
	private int times;
	private TextView txtTime;
	private StartTimeBroadcastReceiver startTimeBroadcastReceiver;
	private String chat_id;
	private String nickname;
	private String headimg;
	private String angel_hello;
	/**
	 * "1" when the server reports that timing is running. Only getdata and startServerTimeCallBack
	 * set it, and the receiver calls equals on it, so it stays null until one of them has
	 * answered.
	 */
	private String istiming;
	
	private String userid;
	private RelativeLayout chatparentLayout;
	/**
	 * Nothing in this class assigns it, so startchat always receives 0.
	 */
	private int send_id = 0;
	private String is_getred;
	private int isfriend;
	private String is_service;
	private TextView imgReturn;
	private LinearLayout parentFrameLayout;
	private TextView guize;
	private LinearLayout buyContain;
	private TextView buycancle;
	private TextView buysure;
	private ListView buyListView;
	private TextView totalCoin;
	private TextView totalTime;
	private TextView reduceTv;
	private TextView buyManyTv;
	private TextView addTv;
	private DialogServiceAdaptere mAdaptere;
	private ImageView btnClose;
	private LinearLayout gift_normal;
	private LinearLayout openparent;
	private String userIsAngel;
	private ImageView btnSure;
	private TextView txtNumber;
	private LinearLayout rootView;
	private String mContent;
	private String mStart;
	private PopuWindowRecharge popuWindowRecharge;
	private TextView buyNodata;
	
	private PopuWindosBuyTime popuWindowBuyTime;
	/**
	 * Handler message codes: 32 is the one-second countdown tick and 33 asks the server to start
	 * timing.
	 */
	private final int MSG_UPDATE_TIME = 32;
	private final int MSG_UPDATE_SERVERTIME = 33;
	/**
	 * True only when the chat partner is the fixed support username checked in onCreate.
	 */
	private boolean isguanfang = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		// The launching intent must carry extras with a "userId" string, or the equals call below
		// throws a NullPointerException.
		toChatUsername = getIntent().getExtras().getString("userId");
		if(toChatUsername.equals("jingjingguanfang")){
			isguanfang = true;
		}
		Log.e(TAG, "toChatUsername="+toChatUsername);
		// FindControls reads isguanfang to set up the support title, so the flag has to be set
		// before this call.
		FindControls();
		initShowBuyTimeView();
		activityInstance = this;
		chatFragment = new ChatFragment();
		//传入参数
		chatFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
		userDao = new UserDao(this);
		startTimeBroadcastReceiver = new StartTimeBroadcastReceiver();
		IntentFilter startTimefilter = new IntentFilter();
		startTimefilter.addAction("com.dalrolix.jingjing.CHAT_START_TIME");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(startTimeBroadcastReceiver, startTimefilter);
	}

 	/**
     * 隐藏软键盘
     */
    public static void HideKeyboard(View v) 
    {  
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE); 
        // The input method is asked to hide only when it is active; otherwise nothing happens.
        if (imm.isActive()) {  
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
        }  
    } 
	
	private void FindControls() {
		///////////////////////////////////////////////////////////
		//导航栏初始化
		imgReturn = (TextView) findViewById(R.id.em_activity_chat_imgreturn);
		Drawable returnBack = getResources().getDrawable(R.drawable.activity_common_back);

		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to the intrinsic size first.
		returnBack.setBounds(0, 0, returnBack.getIntrinsicWidth(), returnBack.getIntrinsicHeight());
		imgReturn.setCompoundDrawables(returnBack, null, null, null);
		
		imgReturn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				HideKeyboard(v);
				finish();
			}
		
		});
		
		txtTitle = (TextView) findViewById(R.id.em_activity_chat_title);
		imgMenu = (TextView) findViewById(R.id.em_activity_chat_imgmenu);
		imgMenu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The report screen gets the last 50 messages, the partner's userid and the fixed
				// type "3". userid comes from getdata, so it is null if the menu is tapped before
				// the first reply.
				String message = chatFragment.getLastMessage(50);
			
				Intent intent = new Intent(ChatActivity.this, AngellShareReportActivity.class);
				intent.putExtra("Angelid", userid);
				intent.putExtra("Infotype", "3");
				intent.putExtra("Msglist", message);
				startActivity(intent);
			}
			
		});
		///////////////////////////////////////////////////////
		parentFrameLayout = (LinearLayout) findViewById(R.id.container_chat);
		// 时间
		txtTime = (TextView) findViewById(R.id.em_activity_chat_time);
		// 背景
		chatparentLayout = (RelativeLayout) findViewById(R.id.em_activity_chat_chatparent);

		// In the support chat no countdown is shown, because getdata never fills the timing fields
		// there.
		if(isguanfang){
			txtTitle.setText("客服小小静");
			txtTime.setVisibility(View.GONE);

		}
	
		
	}

	private void addCustomMessage(String isangel) {
		chatFragment.AddCustomMessage(isangel);
	}

	/**
	 * Requests chat state for toChatUsername with the stored auth token and send_id. The show flag
	 * goes to MyCallback: onResume passes true, while the refreshes after a purchase or a received
	 * purchase message pass false.
	 */
	private void getdata(boolean show) {

		String auth_token = SPUtils.get(this, "auth_key", "").toString();

		String url = IURL.getInstance().startchat(this,
				auth_token,
				toChatUsername,
				send_id);

		IURL.getInstance().GetData(this, url, new MyCallback(this, getdataCallBack, show));


	}

	MyCallback.Myback getdataCallBack = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {

			if (jsonObject != null) {
				Log.e("MainActivity", jsonObject.toString() + "");
				try {
					// errcode is compared through toString, so a numeric 200 and the string "200"
					// are both accepted.
					if (jsonObject.get("errcode").toString().equals("200")) {
						// 获取聊天间名称
						nickname = jsonObject.getString("nickname");
						// 获取聊天间头像
						headimg = jsonObject.getString("headimg");
						// The partner's nickname and avatar go into UserDao and into the in-memory
						// contact map, and the whole map is then saved again as a list.
						EaseUser user = new EaseUser(toChatUsername);
						user.setAvatar(headimg);
						user.setNick(nickname);
						userDao.saveContact(user);
						Map<String, EaseUser> localUsers = DemoHelper.getInstance().getContactList();
						localUsers.put(toChatUsername, user);
						List<EaseUser> users = new ArrayList<EaseUser>(localUsers.values());
						userDao.saveContactList(users);
						
						// The support chat stops here; chat_id, times and the other flags stay
						// unset for it.
						if (!isguanfang) {
							chat_id = jsonObject.getString("chat_id");
							times = jsonObject.getInt("times");
							// For example, times 3725 is shown as "1小时2分".
							txtTime.setText(secondTo(times));
							
							angel_hello = jsonObject.getString("angel_hello");
							istiming = jsonObject.getString("istiming");
							userid = jsonObject.getString("userid");
							is_getred = jsonObject.getString("is_getred");
							isfriend = jsonObject.getInt("isfriend");
							is_service = jsonObject.getString("is_service");
							userIsAngel = jsonObject.getString("user_is_angel");
							
							txtTitle.setText(nickname);
							
							// is_getred "0" triggers the gift check with the chat_id read just
							// above.
							if (is_getred.equals("0")) {
								checkGift();
							}
							
							// With seconds left, the fragment is marked not over, and a local tick
							// chain starts only if the server says timing already runs. Otherwise
							// the receiver starts timing later.
							if (times > 0) {
								chatFragment.timeOver = false;
								
								if (istiming.equals("1")) {
									// A tick chain may already run (getdata again after a purchase);
									// only one may.
									handler.removeMessages(MSG_UPDATE_TIME);
									Message message = new Message();
									message.what = MSG_UPDATE_TIME;
									handler.sendMessageDelayed(message, 1000);
								}
							} else {
								chatFragment.timeOver = true;
								// With no time left, the "NO" custom message is added 250 ms later
								// on a new main-thread Handler.
								new Handler().postDelayed(new Runnable(){

									@Override
									public void run() {
										addCustomMessage("NO");
									}
									
								}, 250);
							}
						}
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(getApplicationContext(), errmsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("MainActivity", e.getLocalizedMessage());
				}
			}
		}
	};
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. The recharge popup, when one was ever created,
		// is also destroyed here.
		unregisterReceiver(startTimeBroadcastReceiver);
		if (popuWindowRecharge != null) {
			popuWindowRecharge.onDestroy();
		}
		activityInstance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume fetches fresh state. onPause removed pending ticks, so this reply restarts
		// the countdown from the server's value when istiming is "1".
		getdata(true); // 重新刷新界面以及按钮状态
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending ticks are dropped while paused; times stays frozen locally until the next
		// getdata.
		handler.removeMessages(MSG_UPDATE_TIME);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 点击notification bar进入聊天页面，保证只有一个聊天页面
		String username = intent.getStringExtra("userId");
		// A repeat launch for the same user keeps this screen. A different user finishes this one
		// and starts a new one with the new intent; for example, "b" arriving while chatting with
		// "a" relaunches for "b".
		if (toChatUsername.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}

	@Override
	public void onBackPressed() {
		// Back is passed entirely to the fragment, and the activity's own onBackPressed is not
		// called here.
		chatFragment.onBackPressed();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}
	
	public void onHeadImageClick(String username) {
		if (!isguanfang) {
			// Only the partner's avatar opens a profile, and never in the support chat.
			if (username.equals(toChatUsername)) { // 聊天用户的头像，不是自己的
				getDataByUserId(userid);
			}
		}
	}
	
	private void getDataByUserId(String userid){
		String auth_token = "";
		// Logged-out users send an empty auth token.
		if (DemoHelper.getInstance().isLoggedIn()) {
			auth_token = SPUtils.get(this, "auth_key", "").toString();
		}

		String str = IURL.getInstance().getuser(this, auth_token, userid);
		IURL.getInstance().GetData(this, str, new MyCallback(this, getUserCallBack,true));
	}
	
	MyCallback.Myback getUserCallBack = new MyCallback.Myback(){

		@Override
		public void execute(JSONObject jsonObject) {
			Log.i("HotAngelDetailsActivity","jsonObject"+jsonObject);
			if (jsonObject != null ) {
				try {
					// A 200 reply only opens the detail screen for userid with request code 279;
					// the reply body is not read. Any other code shows the fixed not-an-angel
					// message.
					if (jsonObject.get("errcode").toString().equals("200")) {
						Intent mIntent = new Intent(ChatActivity.this, AngelDetailActivity.class);
						mIntent.putExtra("userid", userid);
						mIntent.putExtra("ischat", true);
						startActivityForResult(mIntent, 279);
					} else {
						String errmsg = "无法查看非天使的资料呢(∩_∩)";
						Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("HotAngelDetailsActivity", e.getLocalizedMessage());
				}
			}
		}
		
	};

	public void ShowPingJiaDialog() {

		DialogTool.getInstance().setGradeAngelContextDialog(ChatActivity.this, new DialogTool.DialogPingJiaListener() {
			
			@Override
			public void onCommitClick(String des, String star) {
				// 提交
				String auth_token = SPUtils.get(ChatActivity.this, "auth_key", "").toString();
				String str = IURL.getInstance().commentsadd(ChatActivity.this,
						auth_token,
						userid,
						chat_id,
						star,
						des);
				// The star string is searched in the order 1, 3, 5, so "3" gives 中评 while a string
				// containing both "1" and "5" gives 差评. If none match, mStart keeps its previous
				// value.
				if (star.indexOf("1")>=0) {
					mStart = "差评";
				} else if (star.indexOf("3")>=0) {
					mStart = "中评";
				} else if (star.indexOf("5")>=0) {
					mStart = "好评";
				}
				// mContent and mStart are kept in fields because commentsaddCallBack reads them
				// when the reply arrives.
				mContent = des;
				IURL.getInstance().GetData(ChatActivity.this, str, new MyCallback(ChatActivity.this, commentsaddCallBack, true));			
			}
		});
	}

	MyCallback.Myback commentsaddCallBack = new MyCallback.Myback() {

		@Override
		public void execute(JSONObject jsonObject) {

			if (jsonObject != null) {
				Log.e("ChatActivity", jsonObject.toString() + "");
				try {
					if (jsonObject.get("errcode").toString().equals("200")) {
						Toast.makeText(
								getApplicationContext(),
								ChatActivity.this.getResources().getString(R.string.msg_pingjia_success),
								Toast.LENGTH_SHORT).show();
						
						// After a successful rating, the review text, its label and a fixed
						// thank-you phrase are sent as one chat message.
						chatFragment.sendPingjiaMessage(mContent + mStart + "奉上！感谢你的耐心陪伴...");
						return;
						
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(getApplicationContext(), errmsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("ChatActivity", e.getLocalizedMessage());
				}
				
			}
		}
	};

	
	/**************** 购买计费 ******************/
	
	//选择购买次数
	private int quantity = 1;
	//当前选择的项目
	private PriceData SelectItem = null;
	//价格数据
	private List<PriceData> mPriceDatas = new ArrayList<PriceData>();
	
	public void initShowBuyTimeView(){
		buyContain = (LinearLayout) findViewById(R.id.chat_but_time_contain);
		// Returning true consumes every touch on the panel, so taps do not reach the chat views
		// underneath.
		buyContain.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		buyListView = (ListView) findViewById(R.id.chat_buy_time_listView);
		buyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				PriceData item;
				// Only the tapped row is marked selected. quantity is reset and the totals are
				// redrawn on every loop pass, and the last pass leaves the display showing the
				// tapped item.
				for (int i=0; i<mPriceDatas.size(); i++) {
					item=mPriceDatas.get(i);
					if (i == pos) {
						item.setIsSelected(true);
						SelectItem = item;
					} else {
						item.setIsSelected(false);
					}
					quantity = 1;
					initBuyData(SelectItem);
				}
				
				mAdaptere.notifyDataSetChanged();
			}
		});
		totalCoin = (TextView) findViewById(R.id.chat_buy_time_total_coin);
		totalTime = (TextView) findViewById(R.id.chat_buy_time_total_time);
		reduceTv = (TextView) findViewById(R.id.chat_buy_time_reduce);
		reduceTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// quantity never drops below 1 through this button.
				if (quantity > 1) {
					quantity--;
					initBuyData(SelectItem);
				}
				
			}
		});
		buyManyTv = (TextView) findViewById(R.id.chat_buy_time_many);
		addTv = (TextView) findViewById(R.id.chat_buy_time_add);
		buyNodata = (TextView) findViewById(R.id.chat_buy_time_no_data);
		addTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This button sets no upper limit on quantity.
				quantity++;
				initBuyData(SelectItem);
			}
		});
		buycancle = (TextView) findViewById(R.id.chat_buy_time_cancle);
		buycancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				buyContain.setVisibility(View.GONE);
				quantity = 1;
			}
		});
		buysure = (TextView) findViewById(R.id.chat_buy_time_sure);
		buysure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				buyContain.setVisibility(View.GONE);
				// The panel hides first. With no selected item, for example after an empty price
				// list, confirming does nothing more.
				if (SelectItem!=null) {
					DialogTool.getInstance().DialoCommit(ChatActivity.this, ChatActivity.this.getResources().getString(R.string.purchase_order), new DialogTool.DialogCommitListeren() {
						
						@Override
						public void onCommitClick() {
							shopping();
						}
					});
				}
			}
		});
		
		mAdaptere = new DialogServiceAdaptere(this, mPriceDatas);
		buyListView.setAdapter(mAdaptere);
	}
	/** 支付 **/
	private void shopping() {
		String coin = SPUtils.get(this, "coin", "").toString(); // 当前王国币

		float coinnumber = Float.parseFloat(coin);
		// Cost is the selected item's coin value times quantity. For example, "9.9" with quantity 3 costs
		// about 29.7 in float arithmetic. The stored "coin" string must parse as a float.
		float buycoin = Float.parseFloat(SelectItem.getCoin()) * quantity;

		// A balance equal to the cost is enough to buy.
		if (buycoin <= coinnumber) {
			buyTime();
		} else {
			// The shortfall goes to the recharge popup; for example, a cost of 29.7 with a balance
			// of 10 asks for about 19.7. The popup is created on first need and reused afterward.
			float needcoin = buycoin - coinnumber;
			if (popuWindowRecharge == null) {
				popuWindowRecharge = new PopuWindowRecharge(this, toChatUsername);
				popuWindowRecharge.showRechargeWindow(needcoin);
			} else {
				popuWindowRecharge.showRechargeWindow(needcoin);
			}

			T.showLong(this, getResources().getString(R.string.current_silently_money_little));
		}
	}

	/** 购买服务时间 **/
	private void buyTime() {
		String auth_token = SPUtils.get(this, "auth_key", "").toString();

		// Sends the fixed type "2", the total coins, the other party's userid and the total times.
		// Total times is the item's times string multiplied by quantity, so "600" with quantity 2 sends
		// "1200". The item's times must parse as a long.
		String str = IURL.getInstance().savecoinlog(this, auth_token, "2",
				"" + Float.parseFloat(SelectItem.getCoin()) * quantity, userid,
				"" + Long.parseLong(SelectItem.getTimes()) * quantity,
				"","");

		IURL.getInstance().GetData(this, str, new MyCallback(this, getNumberCallBack, true));
	}

	// 购买结果
	MyCallback.Myback getNumberCallBack = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {

			if (jsonObject != null) {
				try {
					if (jsonObject.get("errcode").toString().equals("200")) {
						// The server's chatid replaces chat_id before AddBuyMessage, which sends
						// that id with the purchase message.
						String chat_id = jsonObject.getString("chatid"); // 聊天id
						setChatId(chat_id);

						// The label shows quantity * 10 minutes, so quantity 2 shows "20分钟".
						AddBuyMessage(SelectItem.getTitle(), quantity* 10 + "分钟");
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								chatFragment.showAngelHelloMsg("您好,感谢您购买我的 "+ SelectItem.getTitle() + " 服务，"
										+ "现在我们可以开始交流了，请把您此刻的烦恼告诉我吧！");
							}
						};
						// The greeting goes out 300 ms later. quantity then returns to 1, the wallet
						// balance is reloaded, and getdata(false) refreshes times without a
						// progress indicator.
						handler.postDelayed(runnable, 300);
						quantity = 1;
						reFreshWallet();
						getdata(false);
						return;
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(ChatActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("MainActivity", e.getLocalizedMessage());
				}
			}
		}

	};
	//刷新钱包
	MyCallback.Myback WalletCallBack = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {

			if (jsonObject != null) {
				Log.e("PersonalCenterMoneyBag", jsonObject.toString() + "");
				try {

					if (jsonObject.get("errcode").toString().equals("200")) {
						// The wallet coin is read as an int and stored as a string under "coin",
						// the key shopping parses.
						int mgetCoin = jsonObject.getInt("coin");
						SPUtils.put(ChatActivity.this, "coin", mgetCoin + "");
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(ChatActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
			}
		}

	};
	
	private void reFreshWallet(){
		String auth_token = SPUtils.get(this, "auth_key", "").toString();

		String url = IURL.getInstance().WalletURL(this, auth_token);

		IURL.getInstance().GetData(this, url, new MyCallback(this,WalletCallBack,true));	
	}
	
	/**
	 * With a selected item, shows price times quantity and quantity * 10 minutes. For example, coin "5"
	 * with quantity 2 shows 10 and "20分钟". With null, shows "--" placeholders and resets quantity to 1.
	 */
	private void initBuyData(PriceData priceData){
		if (priceData != null) {
			// The amount string given to formatMycoin starts with a space; for example, coin "5"
			// with quantity 2 passes " 10.0".
			totalCoin.setText(getResources().getString(R.string.RMB) + Utils.formatMycoin(" " + Double.parseDouble(priceData.getCoin()) * quantity));
			totalTime.setText("服务时间:" + quantity * 10 + "分钟");
			buyManyTv.setText(quantity + "");
		} else {
			totalCoin.setText(getResources().getString(R.string.RMB) + "--");
			totalTime.setText("服务时间:--" + "分钟");
			buyManyTv.setText("1");
			quantity = 1;
		}
		
	}
	
	public void ShowBuyTimeDialog() {
		// Time can be bought only when none remains; otherwise a short notice is shown.
		if(times >0){
			T.show(ChatActivity.this, "当前还有时间，不能购买", 1000);
		}else{
			hideSoftKeyboard();//隐藏软键盘
			showBuyTimeView();
		}
	}
	
	/**
	 * Blocks a second price request while one is pending; getPriceList clears it as its first
	 * step.
	 */
	private boolean getpriceing=false;
	private void showBuyTimeView(){
		getPriceData();
	}
	private void getPriceData(){
		if(NetUtils.isConnected(this)){		
			if (!getpriceing) {
				String url = IURL.getInstance().getPrice(this,toChatUsername);
				IURL.getInstance().GetData(this, url, new MyCallback(this,getPriceList, false));
				getpriceing =true;
			}
		}else{
			T.showShort(this, "网络连接异常");
		}
	}
	
	MyCallback.Myback getPriceList = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {
			getpriceing =false;
			if (jsonObject != null) {
				Log.e("ChatActivity", jsonObject.toString() + "");
				try {
					if (jsonObject.get("errcode").toString().equals("200")) {
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						mPriceDatas.clear();
						// The list is rebuilt from scratch, and the first entry becomes the
						// selected item.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							PriceData mPriceData = new PriceData();
							mPriceData.setCoin(object.getString("coin"));
							mPriceData.setTitle(object.getString("title"));
							mPriceData.setUnit(object.getString("unit"));
							mPriceData.setTimes(object.getString("times"));
							if(i == 0){
								mPriceData.setIsSelected(true);
								SelectItem = mPriceData;
							}else{
								mPriceData.setIsSelected(false);
							}
							mPriceDatas.add(mPriceData);
						}
						mAdaptere.notifyDataSetChanged();
						quantity = 1;
						initBuyData(SelectItem);
						// More than three entries cap the list at one third of the screen height;
						// for example, a 1920-pixel screen gives 640. The cast requires the list's
						// parent to be a FrameLayout.
						if (mPriceDatas.size() > 3) {
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) buyListView.getLayoutParams();
							DisplayMetrics metric = new DisplayMetrics();
							ChatActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
							int height = metric.heightPixels; // 屏幕高度（像素）
							params.height = height / 3;
							buyListView.setLayoutParams(params);
						}

						// An empty list clears SelectItem after initBuyData has run, and shows the
						// no-data text.
						if (mPriceDatas.size() < 1) {
							SelectItem = null;
							buyNodata.setVisibility(View.VISIBLE);
						} else {
							buyNodata.setVisibility(View.GONE);
						}
						// The panel appears after any 200 reply, even when it is empty.
						buyContain.setVisibility(View.VISIBLE);

					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(ChatActivity.this, errmsg,
									Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("MainActivity", e.toString());
				}
			}
		}
	};
	
	
	/**
	 * 接收到消息
	 * 
	 * @param numSend
	 * @param numRecevie
	 * @param message
	 */
	public void onReceivedMessage(int numSend, int numRecevie,
			EMMessage message) {
		if (!isguanfang) {
			Log.e("ChartActivity", "send="+numSend+" recevie="+numRecevie);
			// The body is cast to a text body, so the message must carry text.
			EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
			txtBody.getMessage();
			String data = "";
			try {
				// A message without the JJTIME attribute is caught here, and data stays "", so
				// nothing else happens.
				data = message.getStringAttribute("JJTIME");
			} catch (HyphenateException e1) {
				e1.printStackTrace();
			}
			// A "BUY_SUCCESS" marker from the other side takes over its CHATID as chat_id,
			// refreshes state quietly and removes the fragment's flag message.
			if (data.equals("BUY_SUCCESS")) {
				try {
					chat_id = message.getStringAttribute("CHATID");
					getdata(false);
					// 移除消息
					chatFragment.removeFlagMess();
				} catch (HyphenateException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 提交成功发送消息
	 * 
	 * @param item
	 * @param time
	 */
	public void AddBuyMessage(String item, String time) {
		// The "BUY_SUCCESS" marker is the same value onReceivedMessage checks for on the other
		// device, and chat_id is sent along with it.
		chatFragment.sendJJMessage("我已购买您的服务 " + item + time, "BUY_SUCCESS", chat_id);
		getdata(false);
		
		// 移除消息
		chatFragment.removeFlagMess();
	}
	
	
	public void setChatId (String chatId) {
		chat_id = chatId;
	}

	public void startServerTime() {
		String auth_token = SPUtils.get(this, "auth_key", "").toString();

		// Asks the server to start timing the current chat_id.
		String url = IURL.getInstance().starttiming(this,
				auth_token,
				chat_id);

		IURL.getInstance().GetData(this, url, new MyCallback(this, startServerTimeCallBack, true));
	}
	
	MyCallback.Myback startServerTimeCallBack = new MyCallback.Myback() {

		@Override
		public void execute(JSONObject jsonObject) {

			if (jsonObject != null) {
				Log.e("ChatActivity", jsonObject.toString() + "");
				try {
					if (jsonObject.get("errcode").toString().equals("200")) {
						Toast.makeText(
								getApplicationContext(),
								ChatActivity.this.getResources().getString(R.string.msg_start_time),
								Toast.LENGTH_SHORT).show();
						
						// times takes the server's value. A positive value starts the tick chain
						// and sets istiming to "1", so later broadcasts do not ask again. Zero or
						// less marks timing off and adds the "NO" message.
						times = jsonObject.getInt("times");
						if (times > 0) {
							Message message = new Message();
							message.what = MSG_UPDATE_TIME;
							handler.sendMessageDelayed(message, 1000);
							istiming = "1";
						} else {
							istiming = "0";
							addCustomMessage("NO");
						}
						return;
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(getApplicationContext(), errmsg, 
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("ChatActivity", e.getLocalizedMessage());
				}
			}

		}
	};
	
	/*************** 红包 *******************/
	private void initGiftWindow() {
		// Builds the gift popup once and stores its views in fields, which showGiftWindow and
		// openredenvelopeCallBack reuse.
		LayoutInflater lay = LayoutInflater.from(this);
		View layout = lay.inflate(R.layout.popuwindow_chat_gift, null);
		btnSure = (ImageView) layout.findViewById(R.id.lucky_money_sure);
		btnClose = (ImageView) layout.findViewById(R.id.lucky_close_img);
		rootView = (LinearLayout) layout.findViewById(R.id.popuwindow_chat_gift_root);
		gift_normal = (LinearLayout) layout.findViewById(R.id.popuwindow_chat_gift_normal);
		openparent = (LinearLayout) layout.findViewById(R.id.popuwindow_chat_gift_opend);
		
		txtNumber = (TextView) layout.findViewById(R.id.lucky_coin);
		guize = (TextView) layout.findViewById(R.id.lucky_money_guize);

		btnSure.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openGifi();
			}
			
		});
		
		btnClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only a popup that is showing is dismissed.
				if(popuWindowGift.isShowing()){
					popuWindowGift.dismiss();
				}
			}
			
		});
		
		guize.setOnClickListener(new View.OnClickListener() {  //规则/'我的钱包'
			
			@Override
			public void onClick(View v) {
				// The label decides the action: after opening, it reads the purse text and opens
				// the wallet with request code 280; otherwise it opens the rules page in the web
				// screen.
				if(guize.getText().toString().equals(getResources().getString(R.string.look_my_purse))){
					Intent intent = new Intent(ChatActivity.this, MoneyBagActivity.class);
					startActivityForResult(intent, 280);
					overridePendingTransition(com.hyphenate.easeui.R.anim.slide_in_from_right, com.hyphenate.easeui.R.anim.slide_out_to_left);
				} else {  //调用天使规则
					Intent mIntent = new Intent(ChatActivity.this, RegardJingJingActivity.class);
					mIntent.putExtra("URL","http://m.chatapp.example/app/rules.html");
					mIntent.putExtra("TITLE","天使规则");
					startActivity(mIntent);
					overridePendingTransition(com.hyphenate.easeui.R.anim.slide_in_from_right, com.hyphenate.easeui.R.anim.slide_out_to_left);
				}
			}
		});
		
		popuWindowGift = new PopupWindow(this);
		popuWindowGift.setContentView(layout);
		popuWindowGift.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popuWindowGift.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popuWindowGift.setFocusable(true);
		popuWindowGift.setClippingEnabled(true);
	}
	
	/** 查询红包 **/
	private void checkGift() {
		String auth_token = SPUtils.get(this, "auth_key", "").toString();

		String url = IURL.getInstance().getredenvelope(this, auth_token, chat_id);

		// Asks whether a gift is available for chat_id.
		IURL.getInstance().GetData(this, url, new MyCallback(this, getGiftMoneyCallBack, true));
	}

	MyCallback.Myback getGiftMoneyCallBack = new MyCallback.Myback() {

		@Override
		public void execute(JSONObject jsonObject) {

			if (jsonObject != null) {
				Log.e("ChatActivity", jsonObject.toString() + "");
				try {
					// Only a 200 reply shows the popup; any other reply is dropped without a
					// message.
					if (jsonObject.get("errcode").toString().equals("200")) {
						showGiftWindow();
					}
				}catch (Exception e) {
					Log.e("ChatActivity", e.getLocalizedMessage());
				}
			}

		}
	};
	
	public void showGiftWindow() {
		// The popup is built on first use.
		if(popuWindowGift == null){
			initGiftWindow();
		}
		// The reused views are put back into the unopened state each time, since an earlier open
		// left them showing the opened amount.
		rootView.setBackgroundResource(R.drawable.lucky_money_normal);
		popuWindowGift.setBackgroundDrawable(getResources().getDrawable(R.drawable.lucky_money_normal));
		btnClose.setVisibility(View.GONE);
		gift_normal.setVisibility(View.VISIBLE);
		openparent.setVisibility(View.GONE);
		btnSure.setVisibility(View.VISIBLE);
		guize.setText(getResources().getString(R.string.lucky_money_guize));
		popuWindowGift.setAnimationStyle(R.style.PopupAnimation);
		popuWindowGift.showAtLocation(parentFrameLayout, Gravity.CENTER, 0, 0);
		popuWindowGift.update();

		// The window is dimmed to half opacity while the popup shows, and the dismiss listener
		// restores full opacity.
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
		lp.alpha = 0.5f;  
		getWindow().setAttributes(lp);  
		popuWindowGift.setOnDismissListener(new PopupWindow.OnDismissListener() {  
			// 在dismiss中恢复透明度       
			@Override
			public void onDismiss() {  
				WindowManager.LayoutParams lp = getWindow().getAttributes();  
				lp.alpha = 1f;  
				getWindow().setAttributes(lp);     
			}  
		});
	}
	
	private void openGifi() {
		String auth_token = SPUtils.get(this, "auth_key", "").toString();
		String url = IURL.getInstance().openredenvelope(this, auth_token, chat_id);
		IURL.getInstance().GetData(this, url, new MyCallback(this, openredenvelopeCallBack, true));
	}
	
	MyCallback.Myback openredenvelopeCallBack = new MyCallback.Myback() {

		@Override
		public void execute(JSONObject jsonObject) {
			if (jsonObject != null) {
				Log.e("ChatActivity", jsonObject.toString() + "");
				try {
					if (jsonObject.get("errcode").toString().equals("200")) {
						// The opened amount is added to the stored balance; for example, 2.5 on
						// top of "10" stores "12.5". A missing balance counts as "0".
						double getcoin = jsonObject.getDouble("coin");
						double myCoin = Double.parseDouble(SPUtils.get(ChatActivity.this, "coin", "0").toString());
						SPUtils.put(ChatActivity.this, "coin", (getcoin + myCoin) + "");
						txtNumber.setText(getcoin + "");
						rootView.setBackgroundResource(R.drawable.lucky_money_opened);
						popuWindowGift.setBackgroundDrawable(getResources().getDrawable(R.drawable.lucky_money_opened));
						btnClose.setVisibility(View.VISIBLE);
						gift_normal.setVisibility(View.GONE);
						openparent.setVisibility(View.VISIBLE);
						btnSure.setVisibility(View.GONE);
						guize.setText(getResources().getString(R.string.look_my_purse));
						return;
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(getApplicationContext(), errmsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("ChatActivity", e.getLocalizedMessage());
				}
				
			}
		}
	};
	/** 计算时间转换为时分秒显示 **/
	private String secondTo(long time) {

		String timestr = "";

		// Splits seconds into parts. 90061 gives 1 day, 1 hour, 1 minute and 1 second, shown as
		// "1天1小时1分"; 45 gives "45秒"; 0 gives "0小时0分". Seconds appear only when the total is under
		// a minute.
		int second = (int) time;

		int s = second % 60;

		int m = (int) (second / 60) % 60;

		int h = (int) (second / 3600) % 24;

		// Days come from the whole seconds divided by 86400, while h is taken modulo 24, so hours
		// never reach 24.
		int d = (int) ((second / 60) / 60) / 24;

		if (d < 1) {

			if (h < 1) {
				if (m < 1) {

					if (s == 0) {
						timestr = String.format("%d小时%d分", h, m);
					} else {
						timestr = String.format("%d秒", s);
					}

				} else {
					timestr = String.format("%d分钟", m);
				}
			} else {
				timestr = String.format("%d小时%d分", h, m);
			}

		} else {
			timestr = d + "天" + String.format("%d小时%d分", h, m);
		}
		return timestr;
	}
	
	
	//设置广播接收者
	public class StartTimeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dalrolix.jingjing.CHAT_START_TIME")) {
				Log.e("EaseChatFragment", "StartTimeBroadcastReceiver>>>>>>>>jjtime=");
				// Timing is requested only when seconds remain and no local countdown was
				// reported. istiming must already be non-null here.
				if (times > 0 && !istiming.equals("1")) {  // 时间大于0，且没有开启计时
					handler.sendEmptyMessage(MSG_UPDATE_SERVERTIME);
				}
			}
		}
	}

	/**
	 * Created on the main thread when the activity is constructed, so every message runs on the UI
	 * thread and may touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_TIME:
				// Each tick removes one second. Reaching zero clamps to 0, marks the fragment over
				// and adds "NO"; when is_service is "1", a gift check is sent first.
				times -= 1;
				if (times <= 0) {
					times = 0;
					handler.removeMessages(MSG_UPDATE_TIME);
					
					chatFragment.timeOver = true;
					if (is_service.equals("1")) { // 开启了红包
						checkGift();
						addCustomMessage("NO");
					} else { // 未开启红包
						addCustomMessage("NO");
					}
				} else {
					chatFragment.timeOver = false;
					Message message = new Message();
					message.what = MSG_UPDATE_TIME;
					// The chain keeps going by posting the next tick; onPause, getdata and the end
					// of time remove it.
					handler.sendMessageDelayed(message, 1000);
				}
				txtTime.setText(secondTo(times));
				break;
			
			case MSG_UPDATE_SERVERTIME: {
				startServerTime();
				break;
			}

			default:
				break;
			}
		}

	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every finish, including the one in onNewIntent and the return button, plays the
		// slide-back animation.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}


}
