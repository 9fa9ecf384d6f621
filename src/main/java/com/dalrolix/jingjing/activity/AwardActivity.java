/*
 * Plays a reward sequence and then shows the amount won. onCreate puts the "money" extra after a
 * "¥" prefix, measures the screen and starts a view animation on the wallet image. When that
 * animation ends, a frame animation is laid over the layout. When the frame animation ends, the
 * wallet shows its final image, the amount appears and taps are enabled. The flag field gates
 * closing: a background tap only finishes the screen after the sequence is complete, and a wallet
 * tap opens MoneyBagActivity.
 */
package com.dalrolix.jingjing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.jjui.AnimationImageView;
import com.dalrolix.jingjing.jjui.AnimationImageView.OnFrameAnimationListener;

public class AwardActivity extends Activity implements OnClickListener {
	private ImageView iv_wallet;
	/**
	 * Stays false until the frame animation's onEnd runs, so background taps during the animations
	 * are ignored.
	 */
	private boolean flag=false;
	private TextView tv_award;
	private String money="¥";
	private RelativeLayout rl_award;
	/**
	 * Screen size in pixels, filled by getScreenSize before initView and anim use it to size the
	 * wallet and the frame view.
	 */
	private int currentScreenWidth;
	private int currentScreenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_award);
		//让window的状态栏显示出来，并且activity延伸到状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		String qian = getIntent().getStringExtra("money");
		// A missing or empty extra becomes a single space, so the label later reads "¥ " instead
		// of showing "null".
		if(TextUtils.isEmpty(qian)){
			qian=" ";
		}
		money+=qian;
		getScreenSize();
		initView();
		anim();
	}
	public void getScreenSize() {  
	    WindowManager wm = this.getWindowManager();  
	    DisplayMetrics outMetrics = new DisplayMetrics();  
	    wm.getDefaultDisplay().getMetrics(outMetrics);  
	    currentScreenWidth = outMetrics.widthPixels;  
	    currentScreenHeight = outMetrics.heightPixels;  
	}

	private void initView() {
		iv_wallet = (ImageView) findViewById(R.id.iv_wallet);
		iv_wallet.setVisibility(View.VISIBLE);
		rl_award = (RelativeLayout) findViewById(R.id.rl_award);
		tv_award = (TextView) findViewById(R.id.tv_award);

		// The wallet stays hidden only until anim, called right after, gives it a new background
		// and shows it again.
		iv_wallet.setVisibility(View.GONE);
		rl_award.setOnClickListener(this);
	}

	private void anim() {
		iv_wallet.setBackgroundResource(R.drawable.s2_test);
		iv_wallet.setVisibility(View.VISIBLE);
		// Half the screen width by the full screen height, centred horizontally; on a 720x1280
		// screen that is 360x1280.
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				currentScreenWidth*1/2,currentScreenHeight);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		iv_wallet.setLayoutParams(layoutParams);
		// Only exact pixel heights of 1280 and 800 change the text size; any other height keeps
		// the size from the layout.
		if(currentScreenHeight==1280){
			tv_award.setTextSize(14);   
		}else if(currentScreenHeight==800){
			tv_award.setTextSize(12);
		}
		final Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.award);
		iv_wallet.setAnimation(animation);
		animation.start();
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Chains the second stage, so the frame animation starts only after the wallet
				// animation has finished.
				playAnima();     //播放图片帧动画
						
			}
		});



	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_award:
			// Before the sequence completes this tap does nothing, so the user cannot dismiss the
			// screen mid-animation.
			if(flag){
				finish();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both resources turns off the transition animation for every finish,
		// including the one that follows opening MoneyBagActivity.
		overridePendingTransition(0, 0);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		rl_award.removeAllViews();
		rl_award=null;
		iv_wallet=null;
		tv_award=null;
		
	};

	private void playAnima() {
		
		
		//添加要播放的图片帧动画
		final AnimationImageView animationImageView = new AnimationImageView(this);
		// A square as wide as the screen, centred in the parent, so the frame animation fits the
		// width on a portrait screen.
		LayoutParams lp=new RelativeLayout.LayoutParams(currentScreenWidth,currentScreenWidth);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		animationImageView.setLayoutParams(lp);
		rl_award.addView(animationImageView);
		
		animationImageView.loadAnimation(R.drawable.money, new OnFrameAnimationListener(){

			@Override
			public void onStart() {
			
				
			}
			
			@Override
			public void onEnd() {
				//帧动画结束后移除
				rl_award.removeView(animationImageView);
				System.gc();
				//加载钱袋的结束图片
				iv_wallet.setBackgroundResource(R.drawable.s1_test);
				iv_wallet.setVisibility(View.VISIBLE);
				
				tv_award.setText(money);
				// From here on a background tap closes the screen.
				flag=true;
				// The wallet gets a click listener only at this point. It opens MoneyBagActivity
				// and finishes, so this screen is not left behind it.
				iv_wallet.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(AwardActivity.this,MoneyBagActivity.class);
						startActivity(intent);
						finish();
						
					}
				});
			}
		});
		
	}


	
	
	
}
