/*
 * Shows a list of report reasons, lets the user select several, and submits them as a single
 * report. onCreate reads the target ids from the launching Intent and fills the list from a string
 * array. The item click handler keeps two parallel lists: the selected image views and their
 * positions. Submit maps those positions back to reason text, builds a request URL with the stored
 * auth key and sends it. Reportsback then closes the screen on errcode "200" or shows errmsg
 * otherwise.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.AngelReportAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AngellShareReportActivity extends JJBaseActivity implements
		View.OnClickListener {

	private TextView mCommit, title;
	private ListView mListView;// 举报内容
	private TextView mReturn;
	private List<String> mReportData = new ArrayList<String>();// 举报原因
	private List<String> mTempData = new ArrayList<String>();// 提交列表
	private String mAngelId = "", auth_token = "";
	private String mBarid="";//帖子id
	private String mMsglist = "";//私聊 发言id
	private String mInfotype = "";// 信息形式
	private List<Integer> mCheckData = new ArrayList<Integer>();//选中的数据
	
	/**
	 * Handles the report response. A null response is ignored, and a JSONException, such as a
	 * missing errcode or errmsg, is only printed.
	 */
	MyCallback.Myback Reportsback = new MyCallback.Myback() {

		@Override
		public void execute(JSONObject jsonObject) {
			if (jsonObject != null) {
				try {
					if (jsonObject.get("errcode").toString().equals("200")) {
						finish();
						T.showShort(AngellShareReportActivity.this,
								getResources().getString(R.string.commit_succeed));
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						T.showShort(AngellShareReportActivity.this, errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_angell_share_report);
		FindControls();
		RegisterControlsEvent();
		Intent mIntent = getIntent();
		mAngelId = mIntent.getStringExtra("Angelid");
		mInfotype = mIntent.getStringExtra("Infotype");
		mMsglist= mIntent.getStringExtra("Msglist");
		mBarid= mIntent.getStringExtra("Barid");
		// Only Barid is given an empty default; the other extras stay null when absent and are
		// passed on to reports() as they are.
		if(mBarid==null){
			mBarid="";
		}
		String[] mArrayReport = getResources().getStringArray(R.array.myreport);
		int mtemLenght;
		// When the stored "isangle" flag is "1", the last entry of the array is left out. For
		// example, a 6-entry array shows 5 rows.
		if (SPUtils.get(this, "isangle", "").toString().equals("1")) {
			mtemLenght = mArrayReport.length - 1;
		} else {
			mtemLenght = mArrayReport.length;
		}
		for (int i = 0; i < mtemLenght; i++) {
			mReportData.add(mArrayReport[i]);
		}

		AngelReportAdapter mAdapter = new AngelReportAdapter(this, mReportData);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Depends on FindControls having run first, since it uses mReturn, mCommit and mListView.
	 */
	private void RegisterControlsEvent() {
		mReturn.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The tapped row's image is switched to the selected drawable before the selection
				// state is checked.
				ImageView txtView = (ImageView) arg1
						.findViewById(R.id.angel_report_adapter_img);
				txtView.setBackgroundResource(R.drawable.angell_share_report);
				// Index j in mCheckView corresponds to index j in mCheckData. An already selected
				// row is looked up by its position, reset to white, and removed from both lists at
				// the same index.
				if (mCheckView.contains(txtView)) {
					for(int j=0;j<mCheckView.size();j++){
						if(mCheckData.get(j)==position){
							txtView.setBackgroundColor(getResources().getColor(
									R.color.white));
							mCheckView.remove(j);
							mCheckData.remove(j);
						}
					}
					
				} else {
					mCheckView.add(txtView);
					mCheckData.add(position);
				}
			}

		});
	}

	/**
	 * 已经选中的图片
	 */
	private List<ImageView> mCheckView = new ArrayList<ImageView>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_common_return:
			scrollToFinishActivity();
			break;
		case R.id.tab_title_tv2:
			// At least one reason must be selected; otherwise a toast asks the user to pick one.
			if (mCheckData.size() == 0) {
				T.showShort(this,getResources().getString(R.string.please_select_report_content));
			} else {
				// Cleared first so that repeated submits do not carry over reasons from an earlier
				// tap.
				mTempData.clear();
				for (int i = 0; i < mCheckData.size(); i++) {
					mTempData.add(mReportData.get(mCheckData.get(i)));
				}
				auth_token = SPUtils.get(AngellShareReportActivity.this,
						"auth_key", "").toString();
				// For example, positions [0, 2] map to reasons A and C. List.toString gives "[A,
				// C]", and stripping the brackets leaves "A, C".
				String mDesc = mTempData.toString().replace("[", "")
						.replace("]", "");
				Log.i("aini", "mDesc" + mDesc);
				String url = IURL.getInstance().reports(this, auth_token, mAngelId,
						mInfotype, mDesc, mMsglist,mBarid);
				IURL.getInstance().GetData(this, url,
						new MyCallback(this, Reportsback, true));
			}
			break;
		default:
			break;

		}

	}

	private void FindControls() {
		mCommit = (TextView) findViewById(R.id.tab_title_tv2);
		mCommit.setText("提交");
		title = (TextView) findViewById(R.id.activity_common_title);
		title.setText("举报");
		mReturn = (TextView) findViewById(R.id.activity_common_return);
		mListView = (ListView) findViewById(R.id.activity_angell_share_report_list);
	}

}
