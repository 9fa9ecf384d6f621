/*
 * Shows either the user's attention list or fans list in one MyFansFragment, chosen by the "show"
 * intent extra, which defaults to attention. The top tab bar is hidden from the start. Its tab
 * handlers still swap the highlight colours and slide a cursor half the screen wide between the
 * two halves. isTeam records which tab is highlighted. screenWidth must be set in getWith before
 * any tab click moves the cursor.
 */
package com.dalrolix.jingjing.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.fragment.MyFansFragment;

public class PersonalCenteAttention extends JJBaseActivity implements View.OnClickListener {

	/**
	 * 控件
	 */
	private TextView mBack;//返回
	private TextView mFensi,mGuanzhu;//关注，粉丝
	private TextView mTitle;
	private View change_cursor;
	private RelativeLayout mTitleLayout;
    /**
	 * 变量
	 */
	private int screenWidth; //控件移动的宽度
	/**
	 * True while the attention tab is highlighted; each tab handler acts only when this flag says
	 * the other tab was active.
	 */
	private boolean isTeam = true;
	
	/**
	 * 碎片管理器
	 */
	private FragmentManager mFragmentManager;
	private boolean default_show=true;
	/**
	 * oncreate方法，视图声明周期第一个方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcente_income_records);
		FindControls();
		// Must run after FindControls, because it sizes change_cursor, and before any click,
		// because cursorMove uses screenWidth.
		getWith();
		// Read before getisAngel, which picks the list from it.
		default_show=getIntent().getBooleanExtra("show", true);
		String isAngel = SPUtils.get(this, "isangle","").toString();
		// Set before getisAngel, whose showFragments call begins a transaction on it.
		mFragmentManager = getSupportFragmentManager();
		getisAngel(isAngel);
		initData();
		RegisterControlsEvent();
	}

	private void FindControls() {
		mTitleLayout = (RelativeLayout) findViewById(R.id.personalcente_income_records_shouru_layout);
		change_cursor = findViewById(R.id.personalcente_income_records_sign_change_cursor);
		mBack= (TextView) findViewById(R.id.activity_common_return);
		mTitle= (TextView) findViewById(R.id.activity_common_title);
		mGuanzhu= (TextView) findViewById(R.id.personalcente_income_records_zhichu);
		mFensi= (TextView) findViewById(R.id.personalcente_income_records_shouru);
	}

	private void RegisterControlsEvent() {
		mBack.setOnClickListener(this);
		mFensi.setOnClickListener(this);
		mGuanzhu.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.activity_common_return://返回键
				scrollToFinishActivity();
				break;
			case R.id.personalcente_income_records_shouru:// 粉丝
				if(isTeam){
					// Slides the cursor from half the width back to 0; on a 1080-pixel screen it
					// moves from 540 to 0.
					cursorMove(screenWidth/2, 0);
					isTeam = false;
					mGuanzhu.setTextColor(getResources().getColor(R.color.adjust_jing_blue_font));
					mFensi.setTextColor(getResources().getColor(R.color.jj_theme_yellow));
				}

				break;
			case R.id.personalcente_income_records_zhichu://关注
				if(isTeam == false){
					// The reverse slide, from 0 to half the width, for example 0 to 540 on a
					// 1080-pixel screen.
					cursorMove(0, screenWidth/2);
					isTeam = true;
					mFensi.setTextColor(getResources().getColor(R.color.adjust_jing_blue_font));
					mGuanzhu.setTextColor(getResources().getColor(R.color.jj_theme_yellow));
					}

				break;
		}
	}

	
	/**
	 * 隐藏顶部切换栏，按default_show显示关注或粉丝列表
	 */
	private void getisAngel(String isAngel) {
			// The tab bar is hidden; the list shown is fixed by default_show and the title text.
			mTitleLayout.setVisibility(View.GONE);
			if(default_show){
				isTeam = true;
				mFensi.setTextColor(getResources().getColor(R.color.adjust_jing_blue_font));
				mGuanzhu.setTextColor(getResources().getColor(R.color.jj_theme_yellow));
				mTitle.setText(getResources().getString(R.string.attention));	
			}else{
				isTeam = false;
				mGuanzhu.setTextColor(getResources().getColor(R.color.adjust_jing_blue_font));
				mFensi.setTextColor(getResources().getColor(R.color.jj_theme_yellow));
				mTitle.setText(getResources().getString(R.string.fans));
			}
			// The title text just set, the attention or fans string, is passed to the fragment to
			// select its list.
			showFragments(mTitle.getText().toString());
		
	}
	private void showFragments(String mail) {
		FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
			MyFansFragment myFansFragment = MyFansFragment.instantiation(mail);
			mTransaction.add(R.id.personalcente_income_records_layout_fragment,myFansFragment);
			// Each call adds a new fragment to the container; onCreate calls this once.
			mTransaction.commit();
	}
	/**
	 * 获取下划线的长度
	 */
	private void getWith() {
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		// The cursor spans half the screen width and is 2dp tall, pinned to the bottom of its
		// parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth/2, dip2px(this, 2));	
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		change_cursor.setLayoutParams(params);
		
	}
	/**
	 * 下划线移动方法
	 * 
	 * @param startPosition
	 * @param movePosition
	 */
	private void cursorMove(int startPosition,int movePosition) {
		TranslateAnimation animation = new TranslateAnimation(startPosition,
				movePosition, 0, 0);
		// The animation does not move the view's layout position, so fill-after is what keeps the
		// cursor at its end point.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		// The slide lasts 100 ms.
		animation.setDuration(100);
		change_cursor.startAnimation(animation);
	}
	
	/**
	 * 初始化顶部数据
	 */
	private void initData(){
		mFensi.setText(getResources().getString(R.string.my_fans));
		mGuanzhu.setText(getResources().getString(R.string.my_attention));
	}
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel; for example 2dp at density
		// 1.75 gives 3.5 + 0.5 = 4.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}
}
