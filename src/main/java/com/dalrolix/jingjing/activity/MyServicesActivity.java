/*
 * Lists the user's services and lets them add, edit or delete one. initUi fetches the list with
 * the stored auth token and replaces mServicesList only when the reply has rows. Add and edit both
 * open AddServiceActivity under the same request code, and a RESULT_OK return runs initUi again to
 * reload. A delete sends a request for the row's id and removes that row once the server answers
 * 200. noDatatitlte is shown or hidden after each fetch or delete.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.PersonalCenteMyServicesAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.MyServicesData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

        public class MyServicesActivity extends JJBaseActivity implements View.OnClickListener,
        PersonalCenteMyServicesAdapter.OnSelectListener{

    /**
     * 控件
     */
    private TextView mBack,title;
    private TextView mAddel;
    private ListView mListView;
    private TextView noDatatitlte;
    /**
     * Intent extra key under which an edit passes the selected MyServicesData to
     * AddServiceActivity.
     */
    public static final String SERVICES_USERNAME = "id";

    /**
     * listview适配器
     */
    private PersonalCenteMyServicesAdapter mAdapter;

    /**
     * 数据集合
     */
    private List<MyServicesData> tempList;
    private List<MyServicesData> mServicesList = new ArrayList<MyServicesData>();
    
    /**
     * Request code shared by add and edit, so a successful return from either one reloads the
     * list.
     */
    private  int SERVICES_LOCOTOR=4368;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcente_my_services);

        FindControls();

        RegisterControlsEvent();

        initUi();

        setAdapter();
    }

    /**
     * Builds the reply handler and then sends the list request; it runs on create and again after
     * each successful add or edit.
     */
    private void initUi() {
        /**
         * 回调接口
         */
        MyCallback.Myback getSerback = new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                // A null reply changes nothing on screen.
                if(jsonObject!=null){
                	Log.e("JJ",""+jsonObject);
                try {
                	
                    // A code other than 200 shows the empty notice but keeps the rows already
                    // listed.
                    if(jsonObject.get("errcode").toString().equals("200")){
                        String list = jsonObject.get("list").toString();

                        /**
                         * 解析数据
                         */
                        Gson gson = new Gson();
                        tempList = gson.fromJson(list, new TypeToken<List<MyServicesData>>() {
                        }.getType());
                        // An empty or missing list shows the notice without clearing earlier rows.
                        if (tempList != null && tempList.size() != 0){
                            mServicesList.clear();
                            mServicesList.addAll(tempList);
                            mAdapter.notifyDataSetChanged();
                            noDatatitlte.setVisibility(View.GONE);
                        }else {
                            noDatatitlte.setVisibility(View.VISIBLE);
                        }
                    }else{
                        noDatatitlte.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // A missing key in the reply stops handling here, and the notice and list stay
                    // as they were.
                    e.printStackTrace();
                                }
                }
            }
        };

        /**
         * 网络判断
         */
        if (NetUtils.isConnected(this)) {
            /**
             * 请求数据
             */
            String auth_token = SPUtils.get(this, "auth_key", "").toString();
            String url = IURL.getInstance().getServices(this, auth_token);
            IURL.getInstance().GetData(this,url,new MyCallback(this,getSerback,true));
        }else{
            // Offline, only a toast is shown and no request is sent.
            T.showShort(this, getResources().getString(R.string.error_net_msg));
        }
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        // The adapter shows mServicesList and reports edit and delete clicks back through
        // onRevampClick and onDeleteClick.
        mAdapter = new PersonalCenteMyServicesAdapter(this,mServicesList,true);
        mAdapter.setItemListener(this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 控件初始化
     */
    private void FindControls() {
        mBack= (TextView) findViewById(R.id.activity_common_return);
        title= (TextView) findViewById(R.id.activity_common_title);
        title.setText("服务列表");
        mAddel = (TextView) findViewById(R.id.activity_services_add);
        mListView = (ListView) findViewById(R.id.activity_personalcente_my_services_list);
        noDatatitlte = (TextView) findViewById(R.id.activity_personalcente_my_services_no);

    }

    /**
     * 注册事件
     */
    private void RegisterControlsEvent() {
        mBack.setOnClickListener(this);
        mAddel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_common_return://返回键
                scrollToFinishActivity();
                break;
            case R.id.activity_services_add://新增按钮

                Intent mintent = new Intent(this,AddServiceActivity.class);
                startActivityForResult(mintent, SERVICES_LOCOTOR);              
                this.overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
                break;
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return under this request code reloads, so a cancelled add or edit
		// leaves the list as it is.
		if(requestCode == SERVICES_LOCOTOR&&resultCode==RESULT_OK){
			initUi();
		}
	}

	/**
     * listview 条目点击事件
     * @param pos
     */
    @Override
    public void onRevampClick(int pos) {
    	   Intent mintent = new Intent(this,AddServiceActivity.class);
    	   // pos indexes mServicesList, the same list the adapter shows, so the row that was
    	   // tapped is the one sent for editing.
    	   mintent.putExtra(SERVICES_USERNAME, mServicesList.get(pos));
    	   startActivityForResult(mintent, SERVICES_LOCOTOR);   
           this.overridePendingTransition(R.anim.slide_in_from_right,
            R.anim.slide_out_to_left);  
    }

    @Override
    	public void onDeleteClick(final int pos) {
    		deleteServices(pos);
    	}

    /**
     * Reads the row's id when the request is sent, and the callback removes the row at the same
     * pos once the server answers 200.
     */
    private void deleteServices(final int pos) {
		MyCallback.Myback deleteback=new MyCallback.Myback() {
			
			@Override
			public void execute(JSONObject jsonObject) {
				try {
					if(jsonObject!=null){
						if(jsonObject.get("errcode").toString().equals("200")){						
							// Any reply other than 200 leaves the row in place and shows nothing.
							T.showShort(MyServicesActivity.this, getResources().getString(R.string.delete_attention));

				    		mServicesList.remove(pos);
				    		mAdapter.notifyDataSetChanged();
				    		// After the removal, the empty notice follows the new row count, so
				    		// deleting the last row shows it.
				    		if (mServicesList.size()>0) {
								noDatatitlte.setVisibility(View.GONE);
							}else {
								noDatatitlte.setVisibility(View.VISIBLE);
							}

				    	}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// The token is read from preferences whether or not the user is logged in.
		String auth_token = SPUtils.get(this, "auth_key", "").toString();
		String url = IURL.getInstance().deServices(this, auth_token, mServicesList.get(pos).getId());
		
		IURL.getInstance().GetData(this,url,new MyCallback(this,deleteback,true));
	}
}
