/*
 * Shows either the users the current user follows or the user's fans, as SortModel rows fetched
 * from the server. The tab title passed to instantiation picks the list: "关注" becomes "friend" and
 * gets a swipe-to-delete (unfollow) menu, and any other title becomes "fans". mDatas is the one
 * list the adapter shows. It is refilled by setRequest, and it loses a row either when a swipe
 * delete is confirmed by the server or when the detail page reports an unfollow through
 * onActivityResult. Pull-to-refresh reloads the whole list, and load-more is switched off.
 */
package com.dalrolix.jingjing.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.utils.DataTools;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.AngelDetailActivity;
import com.dalrolix.jingjing.adapter.MyFansAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.SortModel;
import com.dalrolix.jingjing.jjui.XListView;
import com.dalrolix.jingjing.jjui.swipmenu.SwipeMenu;
import com.dalrolix.jingjing.jjui.swipmenu.SwipeMenuCreator;
import com.dalrolix.jingjing.jjui.swipmenu.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描    述：我的关注和粉丝
 */
public class MyFansFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * List with pull-to-refresh and optional swipe menus; it calls back into onRefresh and
     * onLoadMore.
     */
    private XListView sortListView;
    /**
     * Empty-list hint. It is shown whenever mDatas has no rows after a load or a removal.
     */
    private TextView noDatatitle;
    /**
     * Changed in place (cleared, refilled, removed from) and never reassigned, because the adapter
     * is built from this same list object.
     */
    private List<SortModel> mDatas = new ArrayList<>();

    private MyFansAdapter adapter;
    /**
     * Created with the fragment and used only by onLoadMore to stop the load-more footer after a
     * delay.
     */
    private Handler handler = new Handler();

    /**
     * Bundle key under which instantiation stores the tab title and onCreateView reads it back.
     */
    private static final String TITLE = "";

    /**
     * Holds the argument text at first, then is overwritten with "friend" or "fans". That value is
     * both the list type sent to AttentionURL and the check that decides whether a detail page is
     * opened for a result.
     */
    private String title;
    /**
     * Matches the detail page's result in onActivityResult.
     */
    private static final int REQUEST_CODE = 0x55;
    /**
     * mDatas index of the row whose detail page was opened last; onActivityResult removes that row
     * on unfollow.
     */
    private int openedIndex;

    public MyFansFragment() {

    }

    /**
     * Keeps the title in the fragment arguments, so onCreateView can read it back even after the
     * framework recreates the fragment.
     */
    public static MyFansFragment instantiation(String mtitle) {
        MyFansFragment certifiedFragment = new MyFansFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, mtitle);
        certifiedFragment.setArguments(args);
        return certifiedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_my_fans, container, false);
        // Expects creation through instantiation; a fragment built with the bare constructor has
        // no arguments here.
        title = getArguments().getString(TITLE);
        FindControls(mView);

        // Only the followed list gets the delete menu, because deleting a row means unfollowing
        // that user.
        if(title.equals("关注")){
            title="friend";
            createmenu();
            noDatatitle.setText(getActivity().getResources().getString(R.string.jj_no_guanzhu));
        }else {
            title="fans";
            noDatatitle.setText(getActivity().getResources().getString(R.string.jj_no_fensi));
        }
        // Initial load. isShow true is passed on to MyCallback, whereas a pull refresh passes
        // false.
        setRequest("", false, true);
        RegisterControlsEvent();
        setAdapter();
        return mView;
    }


    /**
     * Row position from the swipe menu. It is read again when the asynchronous delete reply
     * arrives, to know which row to drop.
     */
    private int mPosition;

    /**
     * 创建滑动菜单
     */
    private void createmenu() {
        //创建滑动菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Builds one red delete item, 67dp wide, with white 14-size text, for every row.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0, 0x45, 0x4B)));
                // set item width
                deleteItem.setWidth(DataTools.dip2px(getActivity(), 67));
                // set item title
                deleteItem.setTitle(getResources().getString(R.string.delete));
                // set item title fontsize
                deleteItem.setTitleSize(14);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        sortListView.setMenuCreator(creator);

        sortListView.setOnMenuItemClickListener(new XListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Kept in a field because onDevice's callback removes mDatas.get(mPosition) only
                // after the server answers.
                mPosition = position;
                onDevice(mPosition);
            }
        });
    }

    /**
     * 删除关注
     * @param position
     */
    public void onDevice(int position) {
        // Acts only on errcode "200". It then drops the row, refreshes the list, saves the new
        // count under "guanzhuCount" as a string, and toggles the empty hint. Any other code, or a
        // null reply, leaves the list unchanged.
        MyCallback.Myback CanceBack = new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                if (jsonObject != null) {
                    try {
                        Log.e("TAG", "JSONoBJECT========" + jsonObject);
                        if (jsonObject.get("errcode").toString().equals("200")) {
                            mDatas.remove(mPosition);
                            adapter.notifyDataSetChanged();
                            SPUtils.put(getActivity(), "guanzhuCount", "" + mDatas.size());
                            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.delete_attention), Toast.LENGTH_SHORT).show();
                            if (mDatas.size() > 0) {
                                noDatatitle.setVisibility(View.GONE);
                            } else {
                                noDatatitle.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("MainActivity", e.getLocalizedMessage());
                    }
                }
            }
        };
        // Falls back to an empty token when no "auth_key" is stored.
        String auth_token = SPUtils.get(getActivity(), "auth_key", "").toString();
        // The unfollow request is addressed by the fid of the row at the given position.
        String url = IURL.getInstance().delfriend(getActivity(), auth_token,mDatas.get(position).getFid());
        IURL.getInstance().GetData(getActivity(), url, new MyCallback(getActivity(), CanceBack, true));
    }

    /**
     * Load-more is disabled, so only pull-to-refresh reaches this fragment as the XListView
     * listener.
     */
    private void RegisterControlsEvent() {
        //是否允许加载更多
        sortListView.setPullLoadEnable(false);
        //刷新和加载更多的监听
        sortListView.setXListViewListener(this);

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent(getActivity(), AngelDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "guanzhu_fensi");
                // Positions from this listener run one ahead of mDatas indexes, so 1 is
                // subtracted: row 1 maps to mDatas[0]. openedIndex keeps that index for
                // onActivityResult.
                bundle.putString("userid", "" + mDatas.get(position - 1).getFid());
                mIntent.putExtras(bundle);
                openedIndex=position-1;
                // Only the followed list waits for a result, since only there can the detail
                // page's unfollow remove a row.
                if(title.equals("friend")){
                    startActivityForResult(mIntent, REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }else{
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //取消关注后从列表中移除
        if(requestCode==REQUEST_CODE){
            Bundle b = data.getExtras();

            // A "guanzhu" extra of "0" means the user was unfollowed on the detail page; the row
            // opened last (openedIndex) is removed locally without reloading.
            if(b != null && b.getString("guanzhu").equals("0")){
                // Removes by the index recorded at click time; the list is not reloaded.
                mDatas.remove(openedIndex);
                if(mDatas.size()>0){
                    noDatatitle.setVisibility(View.GONE);
                }else{
                    noDatatitle.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        }

    }

    private void FindControls(View mView) {
        sortListView = (XListView) mView.findViewById(R.id.fragment_my_fans_list);
        noDatatitle= (TextView) mView.findViewById(R.id.fragment_my_fans_no);
    }

    /**
     * Builds the reply handler, then sends the request only when a network is available. When
     * offline, it shows a toast and sends nothing.
     */
    private void setRequest(String lastid, final boolean isLoad, boolean isShow) {
        MyCallback.Myback mMyfanCallBack = new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                // Stops the refresh and load-more indicators on every reply, including a null one.
                onLoad();
                Log.e("TAG", "" + jsonObject);
                if (jsonObject != null) {
                    try {
                        if (jsonObject.get("errcode").toString().equals("200")) {
                            String context = jsonObject.get("list").toString();
                            Gson mGson = new Gson();
                            // All current callers pass isLoad false, so the reply always replaces
                            // the rows.
                            if (!isLoad) {
                                tempDatas = mGson.fromJson(context, new TypeToken<List<SortModel>>() {
                                }.getType());
                                // The reply replaces the rows, also with none.
                                mDatas.clear();
                                if (tempDatas != null && tempDatas.size() != 0) {
                                    mDatas.addAll(tempDatas);
                                    initViews(mDatas);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            if(mDatas.size()>0){
                                noDatatitle.setVisibility(View.GONE);
                            }else{
                                noDatatitle.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any errcode other than "200" shows the server's errmsg as a toast.
                            String errmsg = jsonObject.get("errmsg").toString();
                            Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        };
        if (NetUtils.isConnected(getActivity())) {
            String auth_token = SPUtils.get(getActivity(), "auth_key", "").toString();
            // title ("friend" or "fans") selects which list the server returns.
            String url = IURL.getInstance().AttentionURL(getActivity(), auth_token, title);
            Log.e("FansFragment", "" + url);
            IURL.getInstance().GetData(getActivity(), url, new MyCallback(getActivity(), mMyfanCallBack, isShow));
        } else {
            T.showShort(getActivity(), getResources().getString(R.string.error_net_msg));
        }
    }

    private void initViews(List<SortModel> mDatas) {

    }

    /*停止更新*/
    private void onLoad() {
        sortListView.stopRefresh();
        sortListView.stopLoadMore();
    }

    /**
     * Last list parsed from a reply; it is only copied into mDatas when it has rows.
     */
    private List<SortModel> tempDatas;

    private void setAdapter() {
        adapter = new MyFansAdapter(getActivity(), mDatas);
        sortListView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // A pull refresh reloads from the start and passes isShow false to MyCallback.
        setRequest("", false, false);
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled, but if it fires, it just closes the footer after 500 ms without
        // fetching.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 500);
    }

}
