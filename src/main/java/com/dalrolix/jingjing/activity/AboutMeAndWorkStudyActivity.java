/*
 * Shows and edits a user's "about me" text and two server-backed lists of work and study history.
 * onCreate reads the auth token, binds views and clicks, then requests both lists and the profile.
 * Each list response is parsed by successData into workData or studyData and drawn by
 * initListViewOrNotify, which builds or updates the matching WASAdapter. Adds and edits open an
 * editor activity for result with a position extra. onActivityResult sends the returned bean to
 * the server and, on errcode "200", changes the local list and refetches from the server. Deletes
 * arrive through the adapter callback and follow the same request, local change and refetch
 * pattern.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.WASAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.entity.WorkAndStudyBean;
import com.dalrolix.jingjing.jjui.WASListView;
import com.dalrolix.jingjing.utils.EasyToast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnItemDataChangeLis lets both adapters report item edits and deletes back here; the
 * flag argument tells which list the position belongs to.
 */
public class AboutMeAndWorkStudyActivity extends JJBaseActivity implements View.OnClickListener, WASAdapter.OnItemDataChangeLis {

    /**
     * Gates the "continue adding" work row in onClick; initListViewOrNotify sets it to true
     * whenever workData has entries.
     */
    private boolean workflag = true;
    private boolean studyflag = true;
    private RelativeLayout aboutmerl;
    private WASListView studylv;
    private RelativeLayout addStudyRL;
    private RelativeLayout settingstudyaddrl;
    private WASListView worklv;
    private RelativeLayout addWorkRL;
    private RelativeLayout settingworkaddrl;
    private TextView continueAddStudy;
    private TextView continueAddWork;
    private TextView save;
    private TextView mBack, mTitle;
    private static final int ADD = 2;
    private static final int DELETE = 3;
    private static final int CHANGE = 4;
    /**
     * Null until the first successful work list response. successData replaces it with a new list
     * on each response, and the add, edit and delete callbacks change it in place before
     * refetching. Its indices are the positions the adapter reports in onItemDataChange and
     * onItemDataDelete.
     */
    private List<WorkAndStudyBean.ListBean> workData;
    private List<WorkAndStudyBean.ListBean> studyData;
    private WASAdapter workAdapter;
    private WASAdapter studyAdapter;
    /**
     * Sent as the position extra to mean "create a new entry". The editors hand the position back
     * unchanged, and onActivityResult checks it against this value.
     */
    private static final int NEWADD = -1;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult to tell the
     * about-me, study and work editors apart.
     */
    private static final int ABOUT_ME = 257;
    private static final int STUDY = 258;
    private static final int WORK = 259;
    private TextView aboutmetv;
    private String aboutme;
    /**
     * Extra key used both when launching an editor and when reading its result, so the position
     * survives the round trip.
     */
    private final String POSITION = "position";
    private EditText et;
    // adapter flags
    private final int STUDYDATA = 1;
    /**
     * These flags are passed to the WASAdapter constructors and come back as the flag argument of
     * onItemDataChange and onItemDataDelete, selecting workData or studyData.
     */
    private final int WORKDATA = 2;
    // server info types
    private final int WORK_INFOTYPE = 1;
    /**
     * Passed to the URL builders to pick which history the server returns or stores, and used by
     * successData to decide which field a parsed list goes into.
     */
    private final int STUDY_INFOTYPE = 2;
    /**
     * Read once in onCreate and placed into every request URL built below.
     */
    private String auth_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutmeandworkstudy);
        auth_token = SPUtils.get(this, "auth_key", "").toString();
        // initView must run first, since initClick and initListViewOrNotify dereference the views
        // it looks up.
        initView();
        initClick();
        // Both lists are still null at this point, so this call leaves the views as laid out; the
        // sections fill in once the requests below answer.
        initListViewOrNotify();
        // The two list requests are independent. Each response fills only its own list and then
        // redraws both sections, so they may arrive in either order.
        refreshDataAndNotify(WORK_INFOTYPE);
        refreshDataAndNotify(STUDY_INFOTYPE);
        setAboutMeInfo();
    }

    /**
     * Does nothing for a list that is still null, which is the case before its first server
     * response. The adapter is built once, on the first non-empty list; later calls hand it the
     * new list and notify it. A non-empty list shows the list view, an empty one the "add"
     * placeholder instead.
     */
    private void initListViewOrNotify() {
        if (studyData != null) {
            if (studyData.size() != 0) {
                addStudyRL.setVisibility(View.GONE);
                studylv.setVisibility(View.VISIBLE);
                studyflag = true;
                // The "continue adding" row appears only while the list has entries. When the list
                // is empty, the placeholder row below takes its place as the way to add.
                continueAddStudy.setVisibility(View.VISIBLE);
                // successData assigns a new list object on every response, so an existing adapter
                // is given that new list before it is notified.
                if (studyAdapter != null) {
                    studyAdapter.setData(studyData);
                    studyAdapter.notifyDataSetChanged();
                } else {
                    studyAdapter = new WASAdapter(this, studyData, STUDYDATA);
                    studyAdapter.setOnItemDataChangeLis(this);
                    studylv.setAdapter(studyAdapter);
                }
            } else {
                // With an empty list the placeholder row is shown; in onClick it opens the study
                // editor in new-entry mode without checking studyflag.
                addStudyRL.setVisibility(View.VISIBLE);
                studylv.setVisibility(View.GONE);
                continueAddStudy.setVisibility(View.GONE);
            }
        }

        if (workData != null) {
            if (workData.size() != 0) {
                addWorkRL.setVisibility(View.GONE);
                worklv.setVisibility(View.VISIBLE);
                workflag = true;
                continueAddWork.setVisibility(View.VISIBLE);
                if (workAdapter != null) {
                    workAdapter.setData(workData);
                    workAdapter.notifyDataSetChanged();
                } else {
                    workAdapter = new WASAdapter(this, workData, WORKDATA);
                    workAdapter.setOnItemDataChangeLis(this);
                    worklv.setAdapter(workAdapter);
                }
            } else {
                addWorkRL.setVisibility(View.VISIBLE);
                worklv.setVisibility(View.GONE);
                continueAddWork.setVisibility(View.GONE);
            }
        }
    }

    private void initClick() {
        save.setOnClickListener(this);
        mBack.setOnClickListener(this);
        addWorkRL.setOnClickListener(this);
        addStudyRL.setOnClickListener(this);
        aboutmerl.setOnClickListener(this);
        settingworkaddrl.setOnClickListener(this);
        settingstudyaddrl.setOnClickListener(this);
        aboutmetv.setOnClickListener(this);
        // The right-hand title-bar text serves as the confirm button. In onClick it closes the
        // screen just like back, because each add, edit, delete and about-me change has already
        // been sent when it was made.
        save.setText("确定");
        mTitle.setText("关于我");

    }

    /**
     * Must be called after setContentView, since every lookup searches the inflated activity
     * layout.
     */
    private void initView() {
        // 关于我
        aboutmerl = (RelativeLayout) findViewById(R.id.aboutme_rl);
        aboutmetv = (TextView) findViewById(R.id.aboutme_tv);
        // 教育经历
        addStudyRL = (RelativeLayout) findViewById(R.id.setting_addstudy_rl);
        studylv = (WASListView) findViewById(R.id.study_process_lv);
        settingstudyaddrl = (RelativeLayout) findViewById(R.id.setting_study_add_rl);
        continueAddStudy = (TextView) findViewById(R.id.setting_study_add_tv);

        // 工作经历
        addWorkRL = (RelativeLayout) findViewById(R.id.setting_addwork_rl);
        worklv = (WASListView) findViewById(R.id.work_process_lv);
        settingworkaddrl = (RelativeLayout) findViewById(R.id.setting_work_add_rl);
        continueAddWork = (TextView) findViewById(R.id.setting_work_add_tv);

        save = (TextView) findViewById(R.id.tab_title_tv2);
        mBack = (TextView) findViewById(R.id.activity_common_return);
        mTitle = (TextView) findViewById(R.id.activity_common_title);
        et = (EditText) findViewById(R.id.company_et);
    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        switch (v.getId()) {
            case R.id.activity_common_return:
                scrollToFinishActivity();
                break;
            case R.id.activity_common_title:
                scrollToFinishActivity();
                break;
            case R.id.tab_title_tv2:
                scrollToFinishActivity();
                break;
            // The placeholder row opens the about-me editor with no prefilled text, while the text
            // view below passes its current text as the "content" extra.
            case R.id.aboutme_rl:
                startActivityForResult(new Intent(this, SettingAboutMeActivity.class), ABOUT_ME);
                anim();
                break;
            case R.id.aboutme_tv:
                intent = new Intent(this, SettingAboutMeActivity.class);
                intent.putExtra("content", aboutmetv.getText().toString().trim());
                startActivityForResult(intent, ABOUT_ME);
                anim();
                break;
            case R.id.setting_addstudy_rl:
                intent = new Intent(this, StudyEditorActivity.class);
                // NEWADD as the position tells onActivityResult to send an add request instead of
                // an edit.
                intent.putExtra(POSITION, NEWADD);
                startActivityForResult(intent, STUDY);
                anim();
                break;
            case R.id.setting_study_add_rl:
                // Opens the editor only while studyflag is true; the placeholder case above opens
                // it unconditionally.
                if (studyflag) {
                    intent = new Intent(this, StudyEditorActivity.class);
                    intent.putExtra(POSITION, NEWADD);
                    startActivityForResult(intent, STUDY);
                    anim();
                }
                break;
            case R.id.setting_addwork_rl:
                intent = new Intent(this, WorkEditorActivity.class);
                intent.putExtra(POSITION, NEWADD);
                startActivityForResult(intent, WORK);
                anim();
                break;
            case R.id.setting_work_add_rl:
                if (workflag) {
                    intent = new Intent(this, WorkEditorActivity.class);
                    intent.putExtra(POSITION, NEWADD);
                    startActivityForResult(intent, WORK);
                    anim();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A Handler created here on the main thread posts to the main looper. After 500 ms it
        // redraws both sections from whatever lists are held at that moment, and it does nothing
        // for a list that is still null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initListViewOrNotify();
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as an editor closed without saving, is ignored, and the data
        // intent is only read inside this branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ABOUT_ME:
                    // Kept in a field so that intro's callback can put this text into the text
                    // view once the server accepts it.
                    aboutme = data.getStringExtra("aboutme");
                    if (!TextUtils.isEmpty(aboutme)) {
                        aboutmerl.setVisibility(View.GONE);
                        aboutmetv.setVisibility(View.VISIBLE);
                        // A request is sent only when the text differs from what is shown. The
                        // text view itself is updated later in intro's callback, so after a failed
                        // request it becomes visible with the old text.
                        if (!aboutmetv.getText().toString().trim().equals(aboutme)) {
                            intro(aboutme);
                        }
                    } else {
                        // Empty returned text shows the placeholder row again and sends no
                        // request.
                        aboutmerl.setVisibility(View.VISIBLE);
                        aboutmetv.setVisibility(View.GONE);
                    }
                    break;
                case STUDY:
                    // A missing position extra also counts as a new entry (NEWADD). Any
                    // other value is the list index the editor was opened with in
                    // onItemDataChange.
                    final int position = data.getIntExtra(POSITION, NEWADD);
                    // If the editor returned no bean, addWAS below shows a toast and sends
                    // nothing, so the callback never runs.
                    final WorkAndStudyBean.ListBean studyeditor = (WorkAndStudyBean.ListBean) data.getSerializableExtra("studyeditor");
                    if (position == NEWADD) {
                        addWAS(STUDY_INFOTYPE, studyeditor, new MyCallback.Myback() {
                            @Override
                            public void execute(JSONObject jsonObj) {
                                try {
                                    if ("200".equals(jsonObj.get("errcode").toString())) {
                                        // Holds the new entry locally until the refetch below
                                        // replaces studyData with the server's list in
                                        // successData.
                                        studyData.add(studyeditor);
                                        EasyToast.show(AboutMeAndWorkStudyActivity.this, "添加成功");
                                        refreshDataAndNotify(STUDY_INFOTYPE);
                                        refreshDataAndNotify(WORK_INFOTYPE);
                                        refreshDataAndNotify(STUDY_INFOTYPE);
                                    } else {
                                        EasyToast.show(AboutMeAndWorkStudyActivity.this, "添加失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // The bean's id names the record on the server, while position is the
                        // local index that is replaced once the server confirms.
                        int id = studyeditor.id;
                        editWAS(STUDY_INFOTYPE, id, studyeditor, new MyCallback.Myback() {
                            @Override
                            public void execute(JSONObject jsonObj) {
                                try {
                                    if ("200".equals(jsonObj.get("errcode").toString())) {
                                        // Uses the same index the editor was opened with in
                                        // onItemDataChange. For example, editing the second entry
                                        // sends position 1, gets it back, and replaces
                                        // studyData[1].
                                        studyData.set(position, studyeditor);
                                        EasyToast.show(AboutMeAndWorkStudyActivity.this, "编辑成功");
                                        refreshDataAndNotify(STUDY_INFOTYPE);
                                        refreshDataAndNotify(WORK_INFOTYPE);
                                        refreshDataAndNotify(STUDY_INFOTYPE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
                case WORK:
                    // Same flow as the study case, but it reads the "workeditor" extra and updates
                    // workData.
                    final int position1 = data.getIntExtra(POSITION, NEWADD);
                    final WorkAndStudyBean.ListBean workeditor = (WorkAndStudyBean.ListBean) data.getSerializableExtra("workeditor");
                    if (position1 == NEWADD) {
                        addWAS(WORK_INFOTYPE, workeditor, new MyCallback.Myback() {
                            @Override
                            public void execute(JSONObject jsonObj) {
                                try {
                                        if ("200".equals(jsonObj.get("errcode").toString())) {
                                            workData.add(workeditor);
                                        EasyToast.show(AboutMeAndWorkStudyActivity.this, "添加成功");
                                            refreshDataAndNotify(WORK_INFOTYPE);
                                            refreshDataAndNotify(STUDY_INFOTYPE);
                                            refreshDataAndNotify(WORK_INFOTYPE);
                                        } else {
                                        EasyToast.show(AboutMeAndWorkStudyActivity.this, "添加失败");
                                        }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Server id of the edited work record; position1 is its index in workData,
                        // as sent by onItemDataChange.
                        int id1 = workeditor.id;
                        editWAS(WORK_INFOTYPE, id1, workeditor, new MyCallback.Myback() {
                            @Override
                            public void execute(JSONObject jsonObj) {
                                try {
                                    if ("200".equals(jsonObj.get("errcode").toString())) {
                                        workData.set(position1, workeditor);
                                        EasyToast.show(AboutMeAndWorkStudyActivity.this, "编辑成功");
                                        refreshDataAndNotify(WORK_INFOTYPE);
                                        refreshDataAndNotify(STUDY_INFOTYPE);
                                        refreshDataAndNotify(WORK_INFOTYPE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;

            }

        }
    }


    @Override
    public void onItemDataDelete(final int position, int flag) {
        switch (flag) {
            case WORKDATA://工作经历
                final WorkAndStudyBean.ListBean workd = workData.get(position);
                int id = workd.id;
                // Deletes need only the record id, so both lists share deleteWAS without an info
                // type.
                deleteWAS(id, new MyCallback.Myback() {
                    @Override
                    public void execute(JSONObject jsonObj) {
                        try {
                            if ("200".equals(jsonObj.get("errcode").toString())) {
                                // Removes by the index captured when the delete started, then
                                // refetches both lists so the adapters show the server's state.
                                workData.remove(position);
                                EasyToast.show(AboutMeAndWorkStudyActivity.this, "删除成功");
                                refreshDataAndNotify(STUDY_INFOTYPE);
                                refreshDataAndNotify(WORK_INFOTYPE);
                            } else {
                                EasyToast.show(AboutMeAndWorkStudyActivity.this, "删除失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case STUDYDATA://教育经历
                final WorkAndStudyBean.ListBean studyd = studyData.get(position);
                int id1 = studyd.id;
                deleteWAS(id1, new MyCallback.Myback() {
                    @Override
                    public void execute(JSONObject jsonObj) {
                        try {
                            if ("200".equals(jsonObj.get("errcode").toString())) {
                                // Study counterpart of the removal above, using the index from the
                                // adapter's callback.
                                studyData.remove(position);
                                EasyToast.show(AboutMeAndWorkStudyActivity.this, "删除成功");
                                refreshDataAndNotify(WORK_INFOTYPE);
                                refreshDataAndNotify(STUDY_INFOTYPE);
                            } else {
                                EasyToast.show(AboutMeAndWorkStudyActivity.this, "删除失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
    }

    private void handleResult(int flag, int type, JSONObject jsonObj,
                              @Nullable final WorkAndStudyBean.ListBean data, int position) throws JSONException {
        switch (type) {
            case ADD:
                break;
            case DELETE:
            case CHANGE:
                break;
        }
    }

    @Override
    public void onItemDataChange(int position, WorkAndStudyBean.ListBean workAndStudy, int flag) {
        switch (flag) {
            case WORKDATA:
                WorkAndStudyBean.ListBean wor = workData.get(position);
                Intent intent = new Intent(AboutMeAndWorkStudyActivity.this, WorkEditorActivity.class);
                intent.putExtra("editor", wor);
                intent.putExtra(POSITION, position);
                startActivityForResult(intent, WORK);
                anim();
                break;
            case STUDYDATA:
                WorkAndStudyBean.ListBean stu = studyData.get(position);
                Intent intent1 = new Intent(AboutMeAndWorkStudyActivity.this, StudyEditorActivity.class);
                intent1.putExtra("editor", stu);
                intent1.putExtra(POSITION, position);
                startActivityForResult(intent1, STUDY);
                anim();
                break;
        }
    }

    /**
     * 刷新数据并适配到列表
     */
    private void refreshDataAndNotify(final int infoType) {
        getWAS(infoType, new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObj) {
                // A null response is only logged, and the lists keep their current contents.
                if (jsonObj == null) {
                    Log.e(this.getClass().getSimpleName(), "请求错误");
                } else {
                    try {
                        // JSONObject.get throws JSONException when "errcode" or, inside
                        // successData, "list" is missing; the catch below shows an error toast for
                        // both cases.
                        String errcode = jsonObj.get("errcode").toString();
                        if (errcode.equals("200")) {
                            successData(jsonObj, infoType);
                        } else {
                            EasyToast.show(AboutMeAndWorkStudyActivity.this, "请求失败,响应码:" + errcode);
                        }
                    } catch (JSONException e) {
                        EasyToast.show(AboutMeAndWorkStudyActivity.this, "请求异常");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Turns the response's "list" value back into JSON text and lets Gson build the bean list from
     * it. The result replaces the whole list for that info type; for example, a response holding
     * two entries gives a list of size 2, and the section then shows the list view.
     */
    private void successData(JSONObject jsonObj, int infoType) throws JSONException {
        String list = jsonObj.get("list").toString();
        Gson gson = new Gson();
        List<WorkAndStudyBean.ListBean> datas = gson.fromJson(list, new TypeToken<List<WorkAndStudyBean.ListBean>>() {
        }.getType());
        switch (infoType) {
            case WORK_INFOTYPE:
                workData = datas;
                Log.e("kdj", "工作经历个数: " + datas.size());
                // Redraws both sections, not just this one; the other section only changes if its
                // list is new.
                initListViewOrNotify();
                break;
            case STUDY_INFOTYPE:
                studyData = datas;
                Log.e("kdj", "教育经历个数: " + datas.size());
                initListViewOrNotify();
                break;
        }


    }

    /**
     * 获取到服务端上的工作经历或是教育经历
     */
    private void getWAS(int infoType, MyCallback.Myback callBack) {
        // The URL carries the token and info type. GetData fetches it, and the wrapped MyCallback
        // hands the parsed JSON to callBack.
        String url = IURL.getInstance().getWorkAndStudyList(this, auth_token, infoType);
        IURL.getInstance().GetData(this, url, new MyCallback(this, callBack, true));
    }

    /**
     * 添加到服务器
     */
    private void addWAS(int infoType, WorkAndStudyBean.ListBean workAndStudy, MyCallback.Myback callBack) {
        // A null bean only shows a toast; no request is sent, so the caller's callback never runs.
        if (workAndStudy == null) {
            EasyToast.show(this, "增加的经历内容为空");
        } else {
            // All six fields go into the request for both info types, so a work entry also sends
            // its education field.
            String title = workAndStudy.title;
            String pro = workAndStudy.pro;
            String education = workAndStudy.education;
            String desc = workAndStudy.desc;
            String start_time = workAndStudy.start_time;
            String end_time = workAndStudy.end_time;
            String url = IURL.getInstance().addWorkAndStudy(this, auth_token, infoType, title, pro, education, start_time, end_time, desc);
            IURL.getInstance().GetData(this, url, new MyCallback(this, callBack, true));
        }

    }

    /**
     * Like addWAS, but it also sends the server id of the record to replace; a null bean likewise
     * shows a toast and sends nothing.
     */
    private void editWAS(int infoType, int id, WorkAndStudyBean.ListBean workAndStudy, MyCallback.Myback callBack) {
        if (workAndStudy == null) {
            EasyToast.show(this, "修改的经历内容为空");
        } else {
            String title = workAndStudy.title;
            String pro = workAndStudy.pro;
            String education = workAndStudy.education;
            String desc = workAndStudy.desc;
            String start_time = workAndStudy.start_time;
            String end_time = workAndStudy.end_time;
            String url = IURL.getInstance().editWorkAndStudy(this, auth_token, infoType, title, pro, education, start_time, end_time, desc, id);
            IURL.getInstance().GetData(this, url, new MyCallback(this, callBack, true));
        }

    }

    /**
     * 从服务端删除数据
     */
    private void deleteWAS(int id, MyCallback.Myback callBack) {
        // Only the token and record id go into the URL, and the result reaches callBack through
        // MyCallback.
        String url = IURL.getInstance().deleteWorkAndStudy(this, auth_token, id);
        IURL.getInstance().GetData(this, url, new MyCallback(this, callBack, true));
    }

    private void intro(String intro) {
        // Sends the about-me text as the last argument of the profile-change URL; the other
        // arguments are passed as empty strings.
        String url = IURL.getInstance().ChangeInfoURL(this, auth_token, "", "", "", "", "", "", "", intro);
        IURL.getInstance().GetData(this, url, new MyCallback(this, new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObj) {
                if (jsonObj != null) {
                    try {
                        String errcode = jsonObj.get("errcode").toString();
                        if (errcode.equals("200")) {
                            System.out.println(jsonObj.toString());
                            EasyToast.show(AboutMeAndWorkStudyActivity.this, "修改成功");
                            // The text view is changed only here, after errcode "200", using the
                            // aboutme field set in onActivityResult. A null response changes
                            // nothing.
                            aboutmetv.setText(aboutme);
                        } else {
                            EasyToast.show(AboutMeAndWorkStudyActivity.this, "修改失败,错误信息:" + errcode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, true));

    }

    private void anim() {
        // Called right after each startActivityForResult so the editor slides in from the right;
        // overridePendingTransition applies to the transition that has just been started.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void setAboutMeInfo() {
        // Fetches the user's own profile, whose "angel_detail" field holds the current about-me
        // text.
        String url = IURL.getInstance().getmyinfo(this, auth_token);
        IURL.getInstance().GetData(this, url, new MyCallback(this, new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObj) {
                try {
                    if (jsonObj != null) {
                        String errcode = jsonObj.get("errcode").toString();
                        if (errcode.equals("200")) {
                            String angel_detail = jsonObj.get("angel_detail").toString();
                            // Text that is blank after trimming counts as empty and shows the
                            // placeholder row. A non-200 or null response leaves both views as
                            // laid out.
                            if (!TextUtils.isEmpty(angel_detail.trim())) {
                                aboutmerl.setVisibility(View.GONE);
                                aboutmetv.setVisibility(View.VISIBLE);
                                aboutmetv.setText(angel_detail);
                            } else {
                                aboutmerl.setVisibility(View.VISIBLE);
                                aboutmetv.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, true));
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshDataAndNotify(WORK_INFOTYPE);
            refreshDataAndNotify(STUDY_INFOTYPE);
        }
    };
}
