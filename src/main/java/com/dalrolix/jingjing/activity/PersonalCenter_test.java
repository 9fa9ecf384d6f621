/*
 * Lets the user edit their profile card (avatar, nickname, sex, birthday, intro text, company and
 * job title) and sends each change to the server as soon as it is confirmed. Stored values are
 * first read from SPUtils, and company and title are fetched with the getmyinfo request. Nickname,
 * sex, birthday, intro and avatar changes all send an IURL.ChangeInfoURL request answered by the
 * shared ChangeCallBack. That callback learns what was changed from the temp fields and mState, so
 * these must be set before the request goes out. The avatar path runs pick or camera, then the
 * crop activity, then an OSS upload reported through the Handler, then updatedata with the new
 * object key.
 */
package com.dalrolix.jingjing.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chatuidemo.Constant;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.OSSFileUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.component.CustomProgressDialog;
import com.dalrolix.jingjing.dialog.DialogTool;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.dalrolix.jingjing.utils.DateUtils;
import com.dalrolix.jingjing.utils.EasyToast;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity takes two kinds of events: view clicks through onClick(View), and dialog results
 * through onClick(String, String). The dialog results arrive as string keys such as "nicksure" or
 * "timesure".
 */
public class PersonalCenter_test extends JJBaseActivity implements View.OnClickListener, DialogTool.onInputNameEvent {

    private TextView                      mBack;
    private TextView                      mTitle;

    private RoundedImageView                  head;
    private TextView                      name;
    private TextView                      sex;
    private TextView                      age;
    private RelativeLayout                      changeHead;
    private RelativeLayout                      changeNicheng;
    private RelativeLayout                      changeSex;
    private RelativeLayout                      changAge;
    private RelativeLayout                      changXiangce;
    private RelativeLayout                      changLabel;
    private RelativeLayout                      shanchang;
    private TextView                      save;

    //工作经历-------------------------------start
    private RelativeLayout             company;                  //工作经历
    private RelativeLayout             companyPosition;          //职位
    private RelativeLayout             aboutMe;                  //关于我

    private TextView                   company_tv;
    //职位
    private TextView                   posi_tv;
    //工作经历-------------------------------end

    private int                           STATE_CHANGE_HEADIMAGE = 1;
    /**
     * mState holds one of these two values. ChangeCallBack shows and stores the new avatar only
     * when mState equals STATE_CHANGE_HEADIMAGE.
     */
    private int                           STATE_VALUE            = 0;

    private int                           mState                 = STATE_VALUE;
    /**
     * Each temp field holds a value that has been sent to the server but not yet confirmed. The
     * dialog-opening branches of onClick(View) also use it to snapshot the current value, so that
     * unchanged input can be detected.
     */
    private String                        tempName               = "";
    private String                        tempSex                = "";
    private String                        tempBirthday           = "";
    private String                        tempMiaoshu            = "";
    //提交更改服务器数据得到结果回调
    MyCallback.Myback ChangeCallBack = new MyCallback.Myback() {
        @Override
        public void execute(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    // 200 is the only code treated as success; any other code falls to the errmsg
                    // branch.
                    if (jsonObject.getInt("errcode") == 200) {
                        //头像修改成功则显示新头像并保存地址到本地
                        if (mState == STATE_CHANGE_HEADIMAGE) {
                            //删除裁剪的图片
                            File tempFile = new File(headImgPath);
                            // The cropped local file is removed only after the server has accepted
                            // the new key, so a failed update leaves it on disk.
                            tempFile.delete();
                            // headimage is only the OSS object key. getAllUrl turns it into a full
                            // URL, which Picasso loads and which is stored under "headimage" for
                            // initDatas to show next time.
                            String allurl = IURL.getInstance().getAllUrl(headimage);
                            Picasso.with(PersonalCenter_test.this).load(allurl).resize(150, 150)
                                    .into(head);
                            SPUtils.put(PersonalCenter_test.this, "headimage", allurl);
                            T.showLong(PersonalCenter_test.this, R.string.msg_update_headimage_sucess);
                        }
                        // Unlike the other branches this one also checks for null, although
                        // tempName is never assigned null in the shown code.
                        if (tempName != null && !"".equals(tempName)) {
                            name.setText(tempName);
                            SPUtils.put(PersonalCenter_test.this, "nickname", tempName);
                            tempName = "";
                        }
                        if (!"".equals(tempSex)) {
                            sex.setText(tempSex);
                            SPUtils.put(PersonalCenter_test.this, "sex", tempSex);
                            tempSex = "";
                        }

                        if (!tempBirthday.isEmpty()) {
                            // The age text is derived from the birthday string by DateUtils rather
                            // than showing the date itself. The raw date is kept in SPUtils for
                            // the birthday dialog.
                            age.setText(""+DateUtils.getAge(tempBirthday));
                            SPUtils.put(PersonalCenter_test.this, "birthday", tempBirthday);
                            tempBirthday = "";
                        }

                        // The intro has no view on this screen, so it is only saved locally.
                        if (!tempMiaoshu.isEmpty()) {
                            SPUtils.put(PersonalCenter_test.this, "angel_intro", tempMiaoshu);
                            tempMiaoshu = "";
                        }
                    } else {
                        // errmsg is appended to the generic update-failed text. A reply missing
                        // errcode or errmsg throws JSONException and shows only the generic text.
                        String errmsg = jsonObject.getString("errmsg");
                        T.showLong(PersonalCenter_test.this, getString(R.string.updated_error)+errmsg);
                    }
                } catch (JSONException e) {
                    T.showLong(PersonalCenter_test.this, R.string.updated_error);
                    e.printStackTrace();
                }
            }
            // Reached on success, failure and a null reply alike. A later reply therefore never
            // sees the avatar state of an earlier request.
            mState = STATE_VALUE;
            // A value the server did not take is not applied by a later change's reply.
            tempName = "";
            tempSex = "";
            tempBirthday = "";
            tempMiaoshu = "";
        }
    };

    /**
     * Camera output file URI. It is set in cameraPhoto and read in the CAMERA_TAKE result, because
     * the camera writes to this file rather than returning the image in the result Intent.
     */
    private Uri   outputFileUri;
    private Dialog mDialog;

    /**
     * Request codes that onActivityResult uses to tell the six result sources apart; the values
     * only need to differ from one another.
     */
    private static final int CAMERA_TAKE  = 258;
    private static final int PHOTO_CROP   = 259;
    private static final int PHOTO_PICKED = 257;
    private static final int COMPANY = 260;//公司回调
    private static final int COMPANY_POSITION = 261;//职位回调
    private static final int ABOUT_ME = 262;//关于我
    /**
     * Upload progress dialog, created in UploadSelectFile and updated or dismissed by the Handler.
     */
    private CustomProgressDialog          pd;
    // 头像存储路径
    private String                        headImgPath = "";
    private Bitmap                        mBitmap     = null;             // 存储裁剪后的bitmap
    // 上传文件地址
    private String                        headimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_center_test);
        // Views must be found before initDatas and initListener, which use them.
        findView();
        initDatas();
        initListener();
        //工作经历
        setPro();
        // false keeps the stored auth key. setPro and getMyCompanyInfo each send their own
        // getmyinfo request and fill one TextView each.
        getMyCompanyInfo(false);
    }

    private void findView() {
        mBack = (TextView) findViewById(R.id.activity_common_return);
        mTitle = (TextView) findViewById(R.id.activity_common_title);
        mTitle.setText("编辑名片信息");
        head = (RoundedImageView) findViewById(R.id.act_personal_center_head_img);
        name = (TextView) findViewById(R.id.act_personal_center_nickname);
        sex = (TextView) findViewById(R.id.act_personal_center_sex_tv);
        age = (TextView) findViewById(R.id.act_personal_center_age_tv);
        changeHead = (RelativeLayout) findViewById(R.id.act_personal_center_head_rl);
        changeNicheng = (RelativeLayout) findViewById(R.id.act_personal_center_nicheng_rl);
        changeSex = (RelativeLayout) findViewById(R.id.act_personal_center_sex_rl);
        changAge = (RelativeLayout) findViewById(R.id.act_personal_center_age_rl);
        changXiangce = (RelativeLayout) findViewById(R.id.act_personal_center_photo_rl);
        changLabel = (RelativeLayout) findViewById(R.id.act_personal_center_biaoqian_rl);
        shanchang = (RelativeLayout) findViewById(R.id.act_personal_center_shanchang_rl);
        save = (TextView) findViewById(R.id.tab_title_tv2);
        save.setText("保存");
        company = (RelativeLayout) findViewById(R.id.act_personal_center_work_rl);
        companyPosition = (RelativeLayout) findViewById(R.id.act_personal_center_position_rl);
        aboutMe = (RelativeLayout) findViewById(R.id.act_personal_center_aboutme_rl);
        company_tv = (TextView) findViewById(R.id.personal_company_tv);
        posi_tv = (TextView) findViewById(R.id.personal_posi_tv);
    }

    private void initDatas() {
        final String msex,mnam,mbirthday,headurl;

        //---头像显示---
        headurl = SPUtils.get(this, "headimage", "").toString();
        // The head image is loaded only when an avatar URL has been stored; otherwise the view
        // keeps its layout image.
        if(!headurl.isEmpty()){
            Picasso.with(this)
                    .load(headurl)
                    .resize(150, 150)
                    .placeholder(R.drawable.un_login_head)
                    .into(head);
        }
        //---昵称显示---
        mnam = SPUtils.get(this, "nickname", "").toString();
        name.setText(mnam);
        //---性别显示---
        msex = SPUtils.get(this, "sex", "").toString();
        sex.setText(msex);
        //---年龄显示---
        mbirthday = SPUtils.get(this, "birthday", "").toString();
        // A missing birthday is passed on as "", and the shown age is whatever DateUtils returns
        // for it.
        age.setText(""+DateUtils.getAge(mbirthday));
    }

    private void initListener() {
        changeHead.setOnClickListener(this);
        changeNicheng.setOnClickListener(this);
        changeSex.setOnClickListener(this);
        changAge.setOnClickListener(this);
        changXiangce.setOnClickListener(this);
        changLabel.setOnClickListener(this);
        shanchang.setOnClickListener(this);

        //工作经历 -----------start
        company.setOnClickListener(this);
        companyPosition.setOnClickListener(this);
        aboutMe.setOnClickListener(this);
        //工作经历 -----------end

        mBack.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_common_return:    //返回
                scrollToFinishActivity();
                break;
            // Every field is sent to the server as soon as it is confirmed, so saving only closes
            // the screen, the same as going back.
            case R.id.tab_title_tv2:    //保存
                scrollToFinishActivity();
                break;
            case R.id.act_personal_center_head_rl:    //从相册和相机里面选择图片
                showTakePhotoWindow();
                break;
            case R.id.act_personal_center_nicheng_rl:    //修改昵称
                // The current nickname is snapshotted so that the "nicksure" branch can skip a
                // request when the input is the same.
                tempName = name.getText().toString().trim();
                mDialog = DialogTool.getInstance().setInputNameDialog(this, this, tempName, Constant.SCEENWITH);
                break;
            case R.id.act_personal_center_sex_rl:    //修改性别
                tempSex = sex.getText().toString().trim();
                mDialog = DialogTool.getInstance().setGenderDialog(this, this, Constant.SCEENWITH);
                break;
            case R.id.act_personal_center_age_rl:    //修改出生年月
                // The birthday snapshot comes from SPUtils, because the age TextView holds a
                // computed age rather than the date.
                tempBirthday = SPUtils.get(this,"birthday","").toString();
                mDialog = DialogTool.getInstance().setTimeDialog(this, this, tempBirthday);
                break;
            //个人展示-相册列表
            case R.id.act_personal_center_photo_rl:
                Intent intent = new Intent(this,PersonalCenterChangePhotos.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
                break;
            //添加/修改我的擅长字段信息
            case R.id.act_personal_center_shanchang_rl:
                String mTitles = getResources().getString(R.string.desirable_skills);
                String mInMessages = getResources().getString(R.string.hite_context);
                // The intro is snapshotted from SPUtils so that "describesure" can skip an
                // unchanged text.
                tempMiaoshu = SPUtils.get(this,"angel_intro","").toString();
                mDialog = DialogTool.getInstance().setIntroductionDialog(this,mTitles,mInMessages,this,tempMiaoshu,false);
                break;

            //工作经历 -----------start
            case R.id.act_personal_center_work_rl://公司
                Intent intent2 = new Intent(this, CompanyChooseActivity.class);
                String company = company_tv.getText().toString().trim();
                // The current company goes along as an extra only when one is shown, so the
                // chooser can prefill it.
                if(!TextUtils.isEmpty(company)){
                    intent2.putExtra("company",company);
                }
                startActivityForResult(intent2,COMPANY);
                overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
                break;
            case R.id.act_personal_center_position_rl://职位
                String company_new = company_tv.getText().toString().trim();

                Intent intent1 = new Intent(this,CompanyPositionActivity.class);
                String pro = posi_tv.getText().toString().trim();
                // The current job title goes along as an extra only when one is shown.
                if(!TextUtils.isEmpty(pro)){
                    intent1.putExtra("pro",pro);
                }
                startActivityForResult(intent1,COMPANY_POSITION);
                overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);

                break;
            case R.id.act_personal_center_aboutme_rl://关于我
                startActivity(new Intent(this, AboutMeAndWorkStudyActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;


            //工作经历 -----------end

            default:
                break;
        }
    }

    @Override
    public void onClick(String key, String context) {
        // The auth key is read once for whichever branch matches.
        String AUTH = SPUtils.get(this, "auth_key", "").toString();
        // This check is a separate if, not part of the else-if chain below, so after it the
        // remaining keys are still tested. None of them can match "describesure".
        if(key.equals("describesure")){
            // Empty or unchanged input only closes the dialog; no request is sent and the snapshot
            // stays in tempMiaoshu.
            if("".equals(context) || context.equals(tempMiaoshu)){
                mDialog.dismiss();
            } else {
                // The pending value is set before the request, so ChangeCallBack can apply and
                // store it when errcode 200 arrives.
                tempMiaoshu = context;
                mDialog.dismiss();
                if (NetUtils.isConnected(this)) {                                 //需要改进
                    // The intro goes in the sixth value slot after the auth key, with all other
                    // slots blank.
                    String url = IURL.getInstance().ChangeInfoURL(this, AUTH, "", "", "", "", "", context,"","");
                    IURL.getInstance().GetData(this, url, new MyCallback(this, ChangeCallBack, true));
                } else {
                    T.showShort(this, getResources().getString(R.string.error_net_msg));
                    // With no network no request is made, so the pending value is cleared to keep
                    // a later reply from applying it.
                    tempMiaoshu = "";
                }
            }
        }
        if (key.equals("nicksure")) {
            if("".equals(context) || context.equals(tempName)){
                mDialog.dismiss();
            } else {
                tempName = context;
                mDialog.dismiss();
                if (NetUtils.isConnected(this)) {            //需要改进
                    // The nickname goes in the first value slot after the auth key.
                    String url = IURL.getInstance().ChangeInfoURL(this, AUTH, context, "", "", "", "", "","","");
                    IURL.getInstance().GetData(this, url, new MyCallback(this, ChangeCallBack, true));
                } else {
                    T.showShort(this, getResources().getString(R.string.error_net_msg));
                    tempName = "";
                }
            }
        } else if (key.equals("sexsure")) {
            // The "sexsure" branch compares the snapshot against the chosen value, like the other
            // branches.
            if("".equals(context) || tempSex.equals(context)){
                mDialog.dismiss();
            } else {
                tempSex = context;
                mDialog.dismiss();
                if (NetUtils.isConnected(this)) {                                 //需要改进
                    // Sex goes in the third value slot after the auth key.
                    String url = IURL.getInstance().ChangeInfoURL(this, AUTH, "", "", context, "", "", "","","");
                    IURL.getInstance().GetData(this, url, new MyCallback(this, ChangeCallBack, true));
                } else {
                    T.showShort(this, getResources().getString(R.string.error_net_msg));
                    tempSex = "";
                }
            }
        } else if (key.equals("sexcancle")) {
            mDialog.dismiss();
        } else if (key.equals("timesure")) {
            // Unlike the other branches, there is no empty check here. Only a date equal to the
            // stored birthday skips the request.
            if (tempBirthday.equals(context)) {
                mDialog.dismiss();
            } else {
                tempBirthday = context;
                mDialog.dismiss();
                if (NetUtils.isConnected(this)) {                          //需要改进
                    // The birthday goes in the second value slot after the auth key.
                    String url = IURL.getInstance().ChangeInfoURL(this, AUTH, "", context, "", "", "", "","","");
                    IURL.getInstance().GetData(this, url, new MyCallback(this, ChangeCallBack, true));
                } else {
                    T.showShort(this, getResources().getString(R.string.error_net_msg));
                    tempBirthday = "";
                }
            }
        }

    }

    /*
     * 显示从手机相册或者相机选择图片
     */
    private void showTakePhotoWindow() {
        // Shows the source chooser. Both choices end in startActivityForResult, and the crop and
        // upload continue from onActivityResult.
        DialogTool.showTakePhotoWindow(PersonalCenter_test.this, null, new DialogTool.TakePhotolsListener() {
            @Override
            public void onTakePhotoFromPhotos() {
                doPickPhotoFromGallery();
            }

            @Override
            public void onTakePhotoFromCamera() {
                cameraPhoto();
            }
        });
    }

    /**
     * 上传文件到阿里云图片服务器
     *
     * @param locaFile 本地路径
     * @param fileName 服务器名子
     */
    private void uploadFile(String locaFile, String fileName) {
        OSSFileUtils ossFileUtils = OSSFileUtils.getInstance(getApplicationContext());
        // The upload runs through OSSFileUtils, and its three callbacks only post messages. The
        // Handler then handles them on the thread it was created on, which is the activity's main
        // thread.
        ossFileUtils.UploadFile(locaFile, fileName, new OSSFileUtils.OSSFileUnitlsListener() {
            @Override
            public void onSuccessFileUpload(String objectKey) {
                handelr.sendEmptyMessage(MSG_UPLOAD_SUCCESS);//上传成功
            }

            @Override
            public void onProgressFileUpload(String objectKey, int byteCount, int totalSize) {
                // 设置进度百分比
                Message msg = new Message();
                // arg1 carries the bytes sent so far and arg2 the total size; the Handler turns
                // them into a percentage.
                msg.arg1 = byteCount;
                msg.arg2 = totalSize;
                msg.what = MSG_UPLOAD_PROGRES;
                handelr.sendMessage(msg);
            }

            @Override
            public void onFailureFileUpload(String objectKey, String ossException) {
                handelr.sendEmptyMessage(MSG_UPLOAD_FAILED);//上传失败
            }
        });
    }
    //上传成功后跟新服务器数据
    private void updatedata() {
        // Without an object key no change-info request is sent.
        if (headimage != null && !"".equals(headimage)) {
            String auth_token = SPUtils.get(this, "auth_key", "").toString();
            // The object key goes in the fourth value slot after the auth key. The reply reaches
            // ChangeCallBack with mState still at STATE_CHANGE_HEADIMAGE.
            String url = IURL.getInstance().ChangeInfoURL(this, auth_token, "", "", "", headimage, "", "", "","");
            IURL.getInstance().GetData(this, url, new MyCallback(this, ChangeCallBack, true));
        }
    }
    /**
     * Handler message codes for the three upload outcomes; they only need to differ from one
     * another.
     */
    private final int MSG_UPLOAD_SUCCESS = 85;
    private final int MSG_UPLOAD_FAILED = 86;
    private final int MSG_UPLOAD_PROGRES = 87;
    //上传文件状态处理
    Handler handelr = new Handler() {
        @Override
        /**
         *  对应 uploadFile方法的 回调信息
         * MSG_UPLOAD_SUCCESS  成功後
         * MSG_UPLOAD_FAILED  失败後
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_SUCCESS:
                    if (pd != null) {
                        pd.dismiss();
                    }
                    // The progress dialog closes before the profile update is sent. A separate
                    // dialog from MyCallback, if it shows one, covers the network request.
                    updatedata();
                    break;
                case MSG_UPLOAD_FAILED:
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog_upload_failed), Toast.LENGTH_SHORT).show();
                    if (pd != null) {
                        pd.dismiss();
                    }
                    // A failed upload sends no update, so mState is reset here rather than in
                    // ChangeCallBack.
                    mState = STATE_VALUE;
                    break;
                case MSG_UPLOAD_PROGRES:
                    // 此处更新控件的显示
                    if (pd != null) {
                        int total = msg.arg2;
                        int cur = msg.arg1;
                        // The cast makes this a floating-point division, for example 512 of 2048
                        // bytes gives 25.0. The "###.00" pattern then shows it as "25.00" and
                        // 100.0 as "100.00".
                        double f = (double) cur / total * 100;
                        DecimalFormat df = new DecimalFormat("###.00");
                        String msgString = getString(R.string.uploading) + df.format(f) + "%";
                        pd.setMessage(msgString);
                    }
                    break;
            }
        }
    };
    /**
     * 从相册中选取图片
     */
    private void doPickPhotoFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            // Limits the picker to images from external media; the chosen URI comes back under
            // PHOTO_PICKED.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            startActivityForResult(intent, PHOTO_PICKED);
        } catch (ActivityNotFoundException e) {
            // Thrown when no app handles the pick Intent.
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 相机照相
     */
    private void cameraPhoto() {

        // The file name comes from DateUtils, and the photo is written to DCIM/Camera as a .png.
        String fileName = DateUtils.getCharacterAndNumber();
        String imagePath = Environment.getExternalStorageDirectory()
                + "/DCIM/Camera/" + fileName + ".png";
        File file = new File(imagePath);
        outputFileUri = Uri.fromFile(file);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to outputFileUri. For that reason the
        // CAMERA_TAKE result crops that file instead of reading the result data.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(openCameraIntent, CAMERA_TAKE);
    }

    /**
     * 上传自定义文件，准备进度条
     *
     * @param localFile
     * @param state
     */
    private void UploadSelectFile(String localFile, int state) {
        // mState must be set before the upload starts, because ChangeCallBack checks it when the
        // later update reply arrives.
        mState = state;
        pd = CustomProgressDialog.createDialog(this, getString(R.string.upload_per));
        pd.show();
        // The object key is built from OSSFileUtils' current-time string under "head/". It is kept
        // in headimage for updatedata.
        headimage = "head/" + OSSFileUtils.getStringNow() + ".png";
        uploadFile(localFile, headimage);
    }
    /**
     * 保存裁剪之后的图片数据
     *
     * @param mBitmap
     * @param file
     */
    private void saveMyBitmap(Bitmap mBitmap, File file) {
        // Compresses the bitmap to JPEG at quality 80 in memory, then writes the bytes to the
        // file. Any exception is only printed.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] bitmapData = baos.toByteArray();
            FileOutputStream fos = null;
            fos = new FileOutputStream(file);

            fos.write(bitmapData);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    /**
     * 选取照片，拍照之后进入
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crop Intent is built for every result but only used by the PHOTO_PICKED and
        // CAMERA_TAKE branches.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Results that are not RESULT_OK, such as a cancelled picker or crop, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //单选图片
                case PHOTO_PICKED:
                    if (data != null) {
                        // 得到图片的全路径
                        Uri mUri = data.getData();
                        if (mUri != null) {
                            headImgPath = mUri.getPath();
                            // 图片裁剪
                            intent.setDataAndType(mUri, "image/*");
                            intent.putExtra("crop", true);
                            // aspectX and aspectY of 1 ask for a square crop, and outputX and
                            // outputY ask for a 400 by 400 result.
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            intent.putExtra("outputX", 400);
                            intent.putExtra("outputY", 400);
                            // Each crop writes to a new 8-character random .jpg name in
                            // DCIM/Camera. headImgPath ends up pointing at that file, which the
                            // PHOTO_CROP branch checks.
                            headImgPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/" + DateUtils.getRandomString(8) + ".jpg";

                            File tmpfile = new File(headImgPath);
                            Uri outcropFileUri2 = Uri.fromFile(tmpfile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, outcropFileUri2);
                            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                            //裁剪完成后再上传
                            // With no app on the device that crops, there is no image to upload.
                            if (isCallable(intent)) {
                                startActivityForResult(intent, PHOTO_CROP);
                            } else {
                                Toast.makeText(this, getResources().getString(R.string.get_image_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                //相机拍照
                case CAMERA_TAKE:
                    // 图片裁剪
                    intent.setDataAndType(outputFileUri, "image/*");
                    intent.putExtra("crop", true);
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 400);//输出的格式(图像大小)
                    intent.putExtra("outputY", 400);
                    // 图片输出路径
                    headImgPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/" + DateUtils.getRandomString(8) + ".jpg";

                    File file = new File(headImgPath);
                    Uri outcropFileUri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outcropFileUri);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    // isCallable checks that some activity can take the crop Intent before it is
                    // started; otherwise only a toast is shown.
                    if (isCallable(intent)) {
                        startActivityForResult(intent, PHOTO_CROP);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.get_image_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PHOTO_CROP:

                    // The upload starts only when the crop app actually wrote the output file.
                    File lastFile = new File(headImgPath);
                    if (lastFile != null) {
                        if (lastFile.exists()) {
                            // 上传头像
                            UploadSelectFile(headImgPath, STATE_CHANGE_HEADIMAGE);
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.get_image_failed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.get_image_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case COMPANY://公司
                    String newCompany = data.getStringExtra("company");
                    String oldCompany = company_tv.getText().toString().trim();
                    // A request is sent only for a non-empty company that differs from the one
                    // shown. The TextView and SPUtils change only on the server's 200 reply, in
                    // changeCompany.
                    if(!TextUtils.isEmpty(newCompany) &&  !newCompany.equals(oldCompany)){//得到新值且与旧值不一样
                        //更改信息
                        changeCompany(newCompany, false);
                    }
                    break;
                case  COMPANY_POSITION://职位
                    String  newPro = data.getStringExtra("pro");
                    if(!TextUtils.isEmpty(newPro)){
                        //判断旧的值与新的值是否一样
                        String oldPro = posi_tv.getText().toString().trim();
                        // As with company, only a title that differs from the shown one is sent.
                        if(!oldPro.equals(newPro)){
                            //不一样就更改值
                            changePro(newPro);
                        }
                    }
                    break;
            }
        }
    }


    // 判断是否可以调用相机或者图库进行选取图片    
    private boolean isCallable(Intent intent) {
        // MATCH_DEFAULT_ONLY lists only activities that accept the default category. This returns
        // true when at least one such activity exists.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return ((list.size()) > 0);
    }

    /****
     * 修改职位
     * @param pro
     */
    private void changePro(final String pro){
        String AUTH = SPUtils.get(this, "auth_key", "").toString();
        // Every standard slot is left blank, and the title is added as an extra "pro" parameter,
        // URL-encoded as UTF-8.
        String s = IURL.getInstance().ChangeInfoURL(this, AUTH, "", "", "", "", "", "", "", "");
        s += "&pro="+IURL.URLEncoderToUTF8(pro);

        IURL.getInstance().GetData(this,s, new MyCallback(this, new MyCallback.Myback() {
            @Override
            public void execute(JSONObject string) {
                if(string == null){
                    EasyToast.show(PersonalCenter_test.this,"请求失败");
                }else{
                    try {
                        // errcode is compared as text, so a numeric 200 and a string "200" both
                        // count. Other codes give no message.
                        if(string.get("errcode").toString().equals("200")){
                            EasyToast.show(PersonalCenter_test.this,"修改成功");
                            posi_tv.setText(pro);
                            //置入本地
                            SPUtils.put(PersonalCenter_test.this, "angel_pro", pro);

                        }
                    } catch (JSONException e) {
                        EasyToast.show(PersonalCenter_test.this,"请求异常");
                        e.printStackTrace();
                    }

                }
            }
        }
        ,true));

    }

    /****
     * 获取我职位
     */
    private void setPro() {
        String AUTH = SPUtils.get(this, "auth_key", "").toString();
        // Same info request as getMyCompanyInfo; this one reads only the "pro" field.
        String url = IURL.getInstance().getmyinfo(this, AUTH);
        IURL.getInstance().GetData(this,url,new MyCallback(this, new MyCallback.Myback() {
            @Override
            public void execute(JSONObject string) {
                if(string == null){
                    EasyToast.show(PersonalCenter_test.this,"请求失败");
                }else{
                    System.out.println(string.toString());
                    try {
                        if(string.get("errcode").toString().equals("200")){
                            // A reply without "pro" throws JSONException and shows the
                            // request-error toast.
                            String pro = string.get("pro").toString();
                            posi_tv.setText(pro);
                        }
                    } catch (JSONException e) {
                        EasyToast.show(PersonalCenter_test.this,"请求异常");
                        e.printStackTrace();
                    }

                }
            }
        }
        ,true));
    }




    /**
     * Encodes as UTF-8 for a URL query, for example a space becomes "+". The result is printed to
     * standard output. It returns "" if encoding throws UnsupportedEncodingException.
     */
    public String URLEncoderToUTF8(String string) {
        String str = "";
        try {
            str = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        finally{

            System.out.println(str);
        }

        return str;
    }

    private void changeCompany(final String company,boolean test){
        String AUTH = SPUtils.get(this, "auth_key", "").toString();
        // A true test flag replaces the stored auth key with a fixed string; the only shown caller
        // passes false.
        if(test){
            AUTH = "YOUR_TEST_AUTH_KEY";
        }
        String url = IURL.getInstance().ChangeInfoURL(this, AUTH, "", "", "", "", "", "", "", "");
        // The company is added as an extra "company" parameter, the same way changePro adds "pro".
        url += "&company="+URLEncoderToUTF8(company);
        IURL.getInstance().GetData(this,url,new MyCallback(this, new MyCallback.Myback() {
            @Override
            public void execute(JSONObject string) {
                if(string == null){
                    EasyToast.show(PersonalCenter_test.this,"请求失败");
                }else{
                    try {
                        if(string.get("errcode").toString().equals("200")){
                            // On 200 the TextView and the "company" key in SPUtils are updated
                            // together.
                            company_tv.setText(company);
                            SPUtils.put(PersonalCenter_test.this, "company", company);
                            EasyToast.show(PersonalCenter_test.this, "修改成功");
                        }
                    } catch (JSONException e) {
                        EasyToast.show(PersonalCenter_test.this,"请求异常");
                        e.printStackTrace();
                    }

                }
            }
        }
        ,true));
    }

    /**
     * The test flag works as in changeCompany. onCreate passes false.
     */
    private void getMyCompanyInfo(boolean test){
        String AUTH = SPUtils.get(PersonalCenter_test.this, "auth_key", "").toString();
        if(test){
            AUTH = "YOUR_TEST_AUTH_KEY";
        }
        String url = IURL.getInstance().getmyinfo(PersonalCenter_test.this,AUTH);
        IURL.getInstance().GetData(this, url, new MyCallback(this, new MyCallback.Myback() {
            @Override
            public void execute(JSONObject string) {
                if(string == null){
                    EasyToast.show(PersonalCenter_test.this,"请求失败");
                }else{
                    try {
                        if(string.get("errcode").toString().equals("200")){
                            // Only "company" is read here. The reply is not stored in SPUtils, so
                            // it fills only the TextView.
                            String company = string.get("company").toString();
                            company_tv.setText(company);
                        }
                    } catch (JSONException e) {
                        EasyToast.show(PersonalCenter_test.this,"请求异常");
                        e.printStackTrace();
                    }

                }
            }
        }
        ,true));
    }
}
