/*
 * Runs the screen for posting a help question: the user types the text, picks a coin reward from a
 * bottom fragment or a custom-amount dialog, can mark it anonymous, and can attach photos. Tapping
 * 发布 shows a loading dialog and uploads the photos one at a time through OSSFileUtils. The results
 * come back through the handler, which collects the object keys and then posts the form with
 * Volley. When errcode is 200, the result is passed to ProblemEditActivity and this screen
 * finishes. The draft is stored in ACache on destroy and restored on create, and a flag set by a
 * successful submit turns that save into a delete.
 */
package com.dalrolix.jingjing.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.Constant;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.GetJSONCallBack;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.OSSFileUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.AskResultInfo;
import com.dalrolix.jingjing.entity.HelpInfo;
import com.dalrolix.jingjing.entity.SimpleAngel;
import com.dalrolix.jingjing.fragment.FragmentPhoto;
import com.dalrolix.jingjing.fragment.FragmentScroe;
import com.dalrolix.jingjing.utils.ACache;
import com.photoselector.model.PhotoModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overridden callbacks below (itemClick, setPhotos, addPhoto, removePhoto) are how the bottom
 * panels report the chosen reward and photo changes back to this activity.
 */
public class AskActivity extends JJBaseActivity implements
        FragmentScroe.OnFragmentInteractionListener {
    /**
     * 关闭键盘事件
     *
     * @param v
     */
    public static void HideKeyboard(View v) {
        // Uses the view's application window token, so any view attached to the window can be
        // passed in; it is called with the tapped back or 发布 view.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is requested only while the input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
    public static void ShowKeyboard(View v) {
        InputMethodManager imm = ( InputMethodManager ) v.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
        // SHOW_FORCED asks for the keyboard even if the user did not explicitly request it.
        imm.showSoftInput( v, InputMethodManager.SHOW_FORCED );
    }
    private FragmentScroe fragmentScroe;
    private FragmentPhoto fragmentPhoto;
    private Fragment currentFragment;
    private RelativeLayout score_panel;
    private ImageView scroinimg;
    private TextView scrointv,niming,photoInfo;
    private ImageButton take_photo;
    /**
     * Guards against duplicate submits. It is set when a submit starts and cleared by an upload
     * failure or by any response. Taps on 发布 while it is true are ignored.
     */
    private boolean asking=false;
    /**
     * Stays null until a photo is added or set. Its order is the order in which photos are
     * uploaded.
     */
    private List<PhotoModel> photos;
    /**
     * Keys of the photos uploaded so far in the current submit.
     */
    private List<String> osPhotos=new ArrayList<>();
    private TextView back,title,commite;

    /**
     * Message codes understood only by handelr below.
     */
    private final int MSG_UPLOAD_SUCCESS=85;
    private final int MSG_UPLOAD_FAILED=86;
    private final int MSG_UPLOAD_PROGRES=87;
    /**
     * Object key of the single upload in flight. It is set before each upload and read by the
     * handler on success; one field is enough because uploads never overlap.
     */
    private String upOsfile;
    /**
     * Loading dialog created by setPbDetailDialog. It is dismissed on upload failure, on a
     * progress report, and when the response arrives.
     */
    private Dialog dialog;
    /**
     * Bound to the main thread's looper because it is created as a field during construction, so
     * upload callbacks from any thread are handled here on the UI thread. Only that thread touches
     * osPhotos, upList and upIndex.
     */
    Handler handelr = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Uploads run one photo at a time. Each success records the key in upOsfile, and
                // then either starts the next upload or, after the last one, submits the question.
                // For example, with 3 photos, upIndex goes 1, 2, 3, and the submit happens on 3.
                case MSG_UPLOAD_SUCCESS:
                    osPhotos.add(upOsfile);
                    upIndex++;
                    if (photos.size()==upIndex){
                        Log.e("UP",""+osPhotos.toString());
                        // The keys are moved into upList before upIndex and osPhotos are reset,
                        // because commiteProblem builds the photolist from upList alone.
                        upList.addAll(osPhotos);
                        upIndex=0;
                        osPhotos.clear();
                        commiteProblem();
                    }else{
                        uploadFiles(photos);
                    }
                    break;
                case MSG_UPLOAD_FAILED:
                    if (dialog!=null){
                        dialog.dismiss();
                    }
                    // The submit stops here; the next tap of 发布 uploads every photo again.
                    asking=false;
                    upIndex=0;
                    osPhotos.clear();
                    break;
                // A progress report only closes the loading dialog; the byte counts in arg1 and
                // arg2 are not read here.
                case MSG_UPLOAD_PROGRES:
                    if (dialog!=null){
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Keys handed to commiteProblem; filled only after every photo has uploaded.
     */
    private List<String> upList=new ArrayList<>();
    private int upIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask);
        // Views must be looked up first, because every later step uses them. readCacheInfo runs
        // last because it relies on the niming listener (performClick) and on the score views
        // (itemClick).
        initView();
        initdatas();
        initListener();
        initFragment();
        readCacheInfo();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy. After a successful submit, removeCache has set the flag, so this
        // deletes the draft instead of saving it.
        saveInfo();
    }
    /**
     * Holder for the fragment area; showFragment targets the same container by its id.
     */
    private FrameLayout bottom_contain;
    private void initView() {
        back= (TextView) findViewById(R.id.activity_common_return);
        title= (TextView) findViewById(R.id.activity_common_title);
        commite= (TextView) findViewById(R.id.tab_title_tv2);

        content= (EditText) findViewById(R.id.content);
        score_panel= (RelativeLayout) findViewById(R.id.score_panel);
        scroinimg= (ImageView) findViewById(R.id.score_icon);
        scrointv= (TextView) findViewById(R.id.score_view);
        niming= (TextView) findViewById(R.id.ask_niming);
        take_photo= (ImageButton) findViewById(R.id.take_photo_button);
        photoInfo= (TextView) findViewById(R.id.ask_photo_info_icon);
        bottom_contain= (FrameLayout) findViewById(R.id.activity_ask_bottom_contain);
    }

    private void initdatas() {
        title.setText("寻求帮助");
        commite.setText("发布");
        commite.setTextColor(getResources().getColor(R.color.jj_theme_yellow));
    }

    private void initListener() {
        niming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the selected state and swaps the check drawable. setBounds is required
                // because setCompoundDrawables draws using the drawable's own bounds.
                if (niming.isSelected()){
                    niming.setSelected(false);
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.umeng_update_btn_check_on_holo_light_normal);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    niming.setCompoundDrawables(drawable, null, null, null);
                }else{
                    niming.setSelected(true);
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.umeng_update_btn_check_on_holo_light_checked);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    niming.setCompoundDrawables(drawable, null, null, null);

                }
                // Mirrors the selection; it is sent as is_privacy 1 or 0 and stored in the draft.
                isNiming=niming.isSelected();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard(back);
                scrollToFinishActivity();
            }
        });
        commite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard(v);
                // Text that is empty after trimming is rejected before any upload starts.
                if (content.getText().toString().trim().length()<1){
                    Toast.makeText(AskActivity.this, "输入的内容为空", Toast.LENGTH_SHORT).show();
                }else if (!asking){
                    setPbDetailDialog();
                    // With photos, the upload chain ends in commiteProblem through the handler;
                    // without photos, the question is posted at once.
                    if (photos!=null&&photos.size()>=1){
                        uploadFiles(photos);
                    }else{
                        commiteProblem();
                    }
                    // Setting the flag after starting is enough. Results only arrive later on the
                    // UI thread, through handelr or Volley's main-thread delivery, so nothing can
                    // clear it first.
                    asking=true;
                }
            }
        });
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text brings back the keyboard and hides whichever bottom panel is
                // open.
                ShowKeyboard(v);
                hideFragment();
            }
        });

        score_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is shown 200 ms after the tap, on a Handler of the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFragment(fragmentScroe);
                    }
                },200);
            }
        });
        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFragment(fragmentPhoto);
                    }
                },200);
            }
        });
    }
    private void initFragment() {
        // Both fragments are made once and reused, so showFragment can hide and show them instead
        // of recreating them.
        fragmentScroe = FragmentScroe.newInstance("", "");
        fragmentPhoto=FragmentPhoto.newInstance(false,3);
    }
    /**
     * Keeps at most one panel visible in the container. The first request adds the panel; later
     * ones show it, and switching hides the current one. For example: score adds fragmentScroe;
     * photo hides it and adds fragmentPhoto; score again hides photo and shows fragmentScroe.
     * Asking for the current panel commits nothing.
     */
    private void showFragment(Fragment targetShowFragment){
        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        if (currentFragment ==null){
            if(! targetShowFragment.isAdded()){
                manager.add(R.id.activity_ask_bottom_contain, targetShowFragment, targetShowFragment.getTag()).commit();
            }else{
                manager.show(targetShowFragment).commit();
            }
        }else{
            if( currentFragment != targetShowFragment ){
                if(!targetShowFragment.isAdded()){
                    manager.hide(currentFragment).add(R.id.activity_ask_bottom_contain, targetShowFragment,targetShowFragment.getTag()).commit();
                }else{
                    manager.hide(currentFragment).show(targetShowFragment).commit();
                }
            }
        }
        currentFragment = targetShowFragment;
    }
    private void hideFragment(){
        // The panel stays added and is only hidden. Clearing currentFragment makes the next
        // showFragment take the first branch and call show.
        if (currentFragment!=null&&currentFragment.isAdded()){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(currentFragment).commit();
            currentFragment=null;
        }
    }
    private EditText content;
    private Dialog zidingyiDialog;

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Reward sent as coin. It stays 0 until a preset or custom amount is chosen.
     */
    private int chooseCoin;
    @Override
    public void itemClick(int position, int coin) {
        // A coin of -1 asks for a custom amount. The dialog is built on first use and shown again
        // after that.
        if (coin==-1){
            if (zidingyiDialog == null) {
                setZidingyiDialog(this);
            } else {
                zidingyiDialog.show();
            }
            ShowKeyboard(content);
            hideFragment();
        }else{
            ShowKeyboard(content);
            hideFragment();
            // A preset amount replaces the coin icon with the number and becomes the reward.
            scroinimg.setVisibility(View.GONE);
            scrointv.setText(coin+"");
            chooseCoin=coin;
            scrointv.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 自定义对话框
     */
    public void setZidingyiDialog(Context context) {
        // Builds the custom-amount dialog and stores it in zidingyiDialog. Clearing
        // ALT_FOCUSABLE_IM and NOT_FOCUSABLE lets the EditText in this window take the keyboard.
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard with it. Width is 80% of Constant.SCEENWITH.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialogtool_input_name, null);
        zidingyiDialog = new AlertDialog.Builder(context).create();
        // The custom layout is set on the window after show(), replacing the dialog's own content.
        zidingyiDialog.show();
        zidingyiDialog.setCancelable(true);
        zidingyiDialog.setCanceledOnTouchOutside(true);
        Window mWindow = zidingyiDialog.getWindow();
        mWindow.setContentView(layout);
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = (int) (Constant.SCEENWITH * 0.8);
        mWindow.setAttributes(lp);
        TextView title = (TextView) layout.findViewById(R.id.textView1);
        title.setText("自定义金额");
        final TextView mSure = (TextView) layout.findViewById(R.id.dialogtool_input_name_quding);
        final EditText mNichen = (EditText) layout.findViewById(R.id.dialogtool_input_name_nicheng);
        mNichen.setHint("");
        mNichen.setInputType(InputType.TYPE_CLASS_NUMBER);
        ImageView mClose = (ImageView) layout.findViewById(R.id.dialogtool_level_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                zidingyiDialog.dismiss();
            }
        });
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input just closes the dialog. Input that fails to parse gets a toast,
                // including values beyond int range. Values below 1 are refused, as is any amount
                // above the stored "coin" balance. For example, with a balance of "30.5", typing
                // 50 gives 您的金额不足 and typing 20 sets the reward to 20.
                String context = mNichen.getText().toString().trim();
                if (!context.isEmpty() && !context.trim().equals("")) {
                    int zidingyiCoin;
                    try {
                        zidingyiCoin=Integer.parseInt(context);
                    } catch (NumberFormatException e) {
                        Toast.makeText(AskActivity.this,"输入有效金额",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (zidingyiCoin<1){
                        Toast.makeText(AskActivity.this,"悬赏金额不能少于1元",Toast.LENGTH_SHORT).show();
                    }else if (isNumeric(context)){
                        // The balance is stored as text, defaults to "0", and is compared as a
                        // double.
                        double myCoin=Double.parseDouble(SPUtils.get(AskActivity.this,"coin","0").toString());
                        if (zidingyiCoin>myCoin){
                            Toast.makeText(AskActivity.this,"您的金额不足",Toast.LENGTH_SHORT).show();
                        }else{
                            // The field is cleared because the same dialog is reused for the next
                            // custom amount.
                            mNichen.setText("");
                            scroinimg.setVisibility(View.GONE);
                            scrointv.setText(zidingyiCoin+"");
                            chooseCoin=zidingyiCoin;
                            scrointv.setVisibility(View.VISIBLE);
                            zidingyiDialog.dismiss();
                        }
                    }else{
                        Toast.makeText(AskActivity.this,"输入有效金额",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    zidingyiDialog.dismiss();
                }
            }
        });
    }

    /**
     * 验证是否是数字
     *
     * @param str
     * @return
     */
    public boolean isNumeric(String str) {
        // Matches only if every character is a digit; "12" gives true and "1a" false. The * also
        // lets an empty string match.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
    @Override
    public void setPhotos(List<PhotoModel> photos) {
        // A null or empty list is ignored, so this call can never clear the selection. Otherwise
        // the given list object itself is kept, and the badge shows its size.
        if (photos==null||photos.size()<1){
            return;
        }
        this.photos=photos;
        if (this.photos.size()>0){
            photoInfo.setVisibility(View.VISIBLE);
            photoInfo.setText(""+this.photos.size());
        }else{
            photoInfo.setVisibility(View.GONE);
        }
        Log.e("Ask",this.photos.toString()+",size="+this.photos.size());
    }
    @Override
    public void removePhoto(int position) {
        if (photos!=null&&photos.size()>=1){
         // An out-of-range position is ignored; the badge is refreshed either way.
         if (position<photos.size()){
             photos.remove(position);
        }
        }
        if (photos.size()>0){
            photoInfo.setVisibility(View.VISIBLE);
            photoInfo.setText(""+photos.size());
        }else{
            photoInfo.setVisibility(View.GONE);
        }
        Log.e("Ask",photos.toString()+",size="+photos.size());
    }

    @Override
    public void addPhoto(PhotoModel path) {
        // The list is created on first add.
        if (photos==null){
            photos=new ArrayList<>();
        }
        photos.add(path);
        if (photos.size()>0){
            photoInfo.setVisibility(View.VISIBLE);
            photoInfo.setText(""+photos.size());
        }else{
            photoInfo.setVisibility(View.GONE);
        }
        Log.e("Ask",photos.toString()+",size="+photos.size());
    }
    /**
     * 提交中的loadding对话框
     */
    public void setPbDetailDialog() {
        // Creates a new non-cancelable dialog on each call and overwrites the dialog field. Back
        // cannot close it, so only the handler or the response dismisses it.
        View layout = LayoutInflater.from(this).inflate(R.layout.dialogtool_commiting, null);
        dialog = new Dialog(this, R.style.loading_dialog);
        dialog.show();
        dialog.setCancelable(false);
        Window mWindow = dialog.getWindow();
        mWindow.setContentView(layout);
    }
    /**
     * Posts the question. The response callback closes the loading dialog and resets the submit
     * state first, then acts on the JSON.
     */
    private void commiteProblem() {
        MyCallback.Myback commite=new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                if (dialog!=null){
                    dialog.dismiss();
                }
                asking=false;
                // The uploaded keys went with this submit; a new one uploads the photos again.
                upList.clear();
                // A null object, from a network error or a body that is not JSON, produces no
                // message; only the dialog and asking are reset.
                if (jsonObject!=null){
                    try {
                        Log.e("ASK",""+jsonObject);
                        // errcode 200 is success. ask_id, tousercount, labels and userlist are
                        // required. labels and userlist are read as JSON text and parsed by Gson.
                        // Any missing key throws JSONException, which shows updated_error.
                        if (jsonObject.getInt("errcode")==200){
                            // Only sets the flag. The draft is actually removed when finish()
                            // leads to onDestroy and saveInfo.
                            removeCache();
                            AskResultInfo askResultInfo=new AskResultInfo();
                            String ask_id=jsonObject.getString("ask_id").toString();
                            int tousercount=jsonObject.getInt("tousercount");

                            askResultInfo.setAsk_id(ask_id);
                            askResultInfo.setTousercount(tousercount+"");
                            Gson gson=new Gson();
                            String labelList=jsonObject.getString("labels").toString();
                            List<String> labels=gson.fromJson(labelList,new TypeToken<List<String>>() {}.getType());
                            askResultInfo.setLabels(labels);
                            String userlist=jsonObject.getString("userlist").toString();
                            List<SimpleAngel> mUserlist=gson.fromJson(userlist,new TypeToken<List<SimpleAngel>>() {}.getType());
                            askResultInfo.setUserlist(mUserlist);
                            Intent intent = new Intent(AskActivity.this, ProblemEditActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ASK_RESULT_INFO", askResultInfo);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }else{
                            // Any other errcode appends the server's errmsg to the load_failure
                            // text.
                            String errmsg=jsonObject.get("errmsg").toString();
                            T.showLong(AskActivity.this, getString(R.string.load_failure)+errmsg);
                        }
                    } catch (JSONException e) {
                        T.showLong(AskActivity.this, R.string.updated_error);
                        e.printStackTrace();
                    }
                }
            }
        };
        String imgs="";
        // Joins the keys with commas and no trailing comma. For example, ["a.jpg","b.jpg"] gives
        // "a.jpg,b.jpg", and no photos gives "".
        if (upList.size()>=1){
            StringBuilder sb=new StringBuilder();
            for (int inx=0;inx<upList.size();inx++){
                if (inx==upList.size()-1){
                    sb.append(upList.get(inx));
                }else{
                    sb.append(upList.get(inx));
                    sb.append(",");

                }
            }
            imgs=sb.toString();
        }
        String url= IURL.getInstance().getURLAsk(this);
        // sound is always sent empty. The anonymous flag goes as "1" or "0".
        PostJSONByVolley(url, chooseCoin+"",content.getText().toString(),(isNiming?1:0)+"","",imgs,new MyCallback(AskActivity.this,commite,false));
    }

    private static RequestQueue requestQueue;

    /**
     * 提交问题
     * @param JSONDataUrl
     * @param coin
     * @param content
     * @param is_privacy
     * @param sound
     * @param photolist
     * @param callback
     */
    public void PostJSONByVolley(String JSONDataUrl, final String coin, final String content, final String is_privacy, final String sound, final String photolist, final GetJSONCallBack callback) {
        // One queue serves every submit, made on the first; its threads serve the whole process.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSONDataUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String datas) {
                        // A body that is not valid JSON reaches the callback as null, the same as
                        // a network error.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(datas);
                            callback.execute(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.execute(null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "" + volleyError);
                callback.execute(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                String auth_token=SPUtils.get(AskActivity.this,"auth_key","").toString();
                map.put("model", "addask");
                map.put("auth_token", auth_token);
                map.put("coin", coin);
                map.put("content", URLEncoderToUTF8(content));
                // An empty is_privacy is sent as "0".
                map.put("is_privacy", is_privacy.isEmpty()?"0":is_privacy);
                map.put("sound", sound);
                map.put("photolist", URLEncoderToUTF8(photolist));
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Returns "" if encoding throws, though UTF-8 is always supported on Java. "你好" encodes to
     * "%E4%BD%A0%E5%A5%BD", and the result is printed to stdout.
     */
    public String URLEncoderToUTF8(String targetStr) {
        String result= "";
        try {
            result = URLEncoder.encode(targetStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }finally {
            System.out.println(result);
        }
        return result;
    }

    /**
     * 上传文件
     * @param photoIs
     */
    private void uploadFiles(List<PhotoModel> photoIs) {
        // An empty list starts no upload.
        if (photoIs.size()<1){
            return;
        }
        OSSFileUtils ossFileUtils = OSSFileUtils.getInstance(getApplicationContext());
        // upIndex is the index of the next photo to send. The handler advances it only after a
        // success, so the order of the photos is kept.
        PhotoModel path=photoIs.get(upIndex);
        // Each photo gets a new key under ask/img/ built from OSSFileUtils.getStringNow(). The
        // handler records that key, not the objectKey passed to the callbacks.
        upOsfile = "ask/img/" + OSSFileUtils.getStringNow()+ ".jpg";
        OSSFileUtils.OSSFileUnitlsListener ossFileUnitlsListener = new OSSFileUtils.OSSFileUnitlsListener() {
            @Override
            public void onSuccessFileUpload(String objectKey) {
                // Upload callbacks only post messages, so all state changes happen in handelr on
                // the UI thread.
                handelr.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
            }

            @Override
            public void onProgressFileUpload(String objectKey, int byteCount, int totalSize) {
                Message msg = new Message();
                msg.arg1 = byteCount;
                msg.arg2 = totalSize;
                msg.what = MSG_UPLOAD_PROGRES;
                handelr.sendMessage(msg);
            }

            @Override
            public void onFailureFileUpload(String objectKey, String ossException) {
                handelr.sendEmptyMessage(MSG_UPLOAD_FAILED);
            }
        };
        // The photo's original path is the file that is uploaded.
        ossFileUtils.UploadImg(path.getOriginalPath(), upOsfile, ossFileUnitlsListener);
    }
    /**
     * The key is "helpinfo" followed by the auth token, so each logged-in account has its own
     * draft.
     */
    private String cacheId;//缓存key
    private static String INFOKEY="helpinfo";
    /**
     * Set by removeCache after a successful submit; it makes saveInfo delete the draft.
     */
    boolean isDeleteCacha=false;
    private boolean isNiming;

    /**
     * The draft is saved only when the trimmed text has at least 2 characters, so "hi" is kept and
     * "h" removes the draft. The amount comes from the score label's text, with 0 when it is
     * empty.
     */
    private void saveInfo(){
        String auth_token = SPUtils.get(AskActivity.this, "auth_key", "").toString();
        cacheId=INFOKEY+auth_token;
        String qiuzhuInfo = content.getText().toString().trim();
        String moeny = scrointv.getText().toString().trim();
        long qian = 0;
        if (!TextUtils.isEmpty(moeny)) {
            qian = Long.parseLong(moeny);
        }
        ACache aCache = ACache.get(this);
        HelpInfo helpInfo=new HelpInfo();
        if (isDeleteCacha){
            aCache.remove(cacheId);
        }else{
            if (qiuzhuInfo.length()>1){
                helpInfo.info=qiuzhuInfo;
                helpInfo.money=qian;
                helpInfo.niming=isNiming;
                aCache.put(cacheId,helpInfo);
            }else{
                aCache.remove(cacheId);
            }
        }
    }
    /**
     * Restores a draft only if its text is non-empty, and puts the cursor at the end. The
     * anonymous toggle is reapplied through performClick, since niming starts unselected. An
     * amount above 1 goes through itemClick, so 5 sets both the label and chooseCoin to 5. Amounts
     * of 0 and 1 are not restored.
     */
    private void readCacheInfo(){
        String auth_token = SPUtils.get(AskActivity.this, "auth_key", "").toString();
        cacheId=INFOKEY+auth_token;
        ACache aCache = ACache.get(this);
        HelpInfo helpinfo = (HelpInfo) aCache.getAsObject(cacheId);
        if (null!=helpinfo){
            String info=helpinfo.info;
            long money=helpinfo.money;
            boolean isniming=helpinfo.niming;
            if (!TextUtils.isEmpty(info)){
                content.setText(info);
                Editable etext = content.getText();
                Selection.setSelection(etext, etext.length());
                if (isniming){
                    niming.performClick();
                }
                if (money>1){
                    itemClick(1, (int) money);
                }
            }
        }
    }
    /**
     * Defers deletion to saveInfo, which runs when the activity is destroyed.
     */
    private void removeCache(){
        isDeleteCacha=true;
    }
}
