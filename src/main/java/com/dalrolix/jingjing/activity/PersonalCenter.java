/*
 * Shows and edits the user's cached profile: head image, nickname, sex, birthday (shown as an age)
 * and intro. Rows open dialogs or another screen. Text edits come back through onClick(String,
 * String), which stores the new value in a temp field and sends a change request whose reply goes
 * to ChangeCallBack. That callback writes accepted values to the labels and SPUtils, then clears
 * all temp fields. A head change runs gallery or camera, then a square crop, then an OSS upload
 * whose progress and outcome reach the UI through the handler, and then updatedata sends the
 * uploaded key in a change request; mState tells ChangeCallBack whether a reply belongs to that
 * head change.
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
import android.view.View;
import android.view.View.OnClickListener;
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
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenter extends JJBaseActivity implements OnClickListener, DialogTool.onInputNameEvent{

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them so a pick
     * or camera result leads to a crop, and a crop result leads to the upload.
     */
    private static final int PHOTO_PICKED = 0x101; // 从相册选取照片
    private static final int CAMERA_TAKE = 0x102; // 拍摄照片，拍摄的照片存储的目标Uri
    private static final int PHOTO_CROP = 0x103; // 裁剪图片

    /**
     * mState is set to STATE_CHANGE_HEADIMAGE only on the crop-to-upload path. It goes back to
     * STATE_VALUE when an upload fails or any change reply is handled, so ChangeCallBack updates
     * the head only for the reply to a head change.
     */
    private int STATE_CHANGE_HEADIMAGE = 1;
    private int STATE_VALUE = 0;
    private int mState = STATE_VALUE;

    private TextView mTitle;
    private TextView mBack;
    private RelativeLayout changeHead;  //头像
    private RelativeLayout changeNicheng;  //昵称
    private RelativeLayout changeSex;  //性别
    private RelativeLayout changAge;  //年龄
    private RelativeLayout changXiangce;  //相册
    private RelativeLayout shanchang;  //简介
    private RelativeLayout changLabel;  //标签

    private TextView name;
    private TextView sex;
    private TextView age;
    private RoundedImageView head;
    private Dialog mDialog;

    /**
     * Each temp field holds the value the matching dialog started with, then the value sent to the
     * server; an empty string means nothing is pending for ChangeCallBack to apply.
     */
    private String tempName = "";
    private String tempSex = "";
    private String tempBirthday = "";
    private String tempMiaoshu = "";

    private CustomProgressDialog pd;
    /**
     * Object key of the last upload, built from "head/", OSSFileUtils.getStringNow() and ".png";
     * it is both the upload target and the value sent to the server, and ChangeCallBack turns it
     * into the full URL.
     */
    private String headimage ;   // 图片
    /**
     * Local path of the cropped image: the crop writes to it, PHOTO_CROP checks that it exists
     * before uploading, and a successful head change deletes it.
     */
    private String headImgPath = "";
    /**
     * Where the camera writes its photo; set in cameraPhoto and read when the CAMERA_TAKE result
     * arrives.
     */
    private Uri outputFileUri;
    private Bitmap mBitmap = null;

    /**
     * Message codes for the handler, which carries the upload callbacks over to the UI.
     */
    private final  int MSG_UPLOAD_SUCCESS = 0x55;
    private final int MSG_UPLOAD_FAILED = 0x56;
    private final int MSG_UPLOAD_PROGRES = 0x57;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_center);

        // findView must run first, since initDatas and initListener use the views it looks up.
        findView();
        initDatas();
        initListener();
    }

    private void findView() {
        mBack = (TextView)findViewById(R.id.activity_common_return);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
        mTitle = (TextView)findViewById(R.id.activity_common_title);
        mTitle.setText("基本资料");

        head = (RoundedImageView) findViewById(R.id.act_personal_center_head_img);
        name = (TextView) this.findViewById(R.id.act_personal_center_nickname);
        sex = (TextView) this.findViewById(R.id.act_personal_center_sex_tv);
        age = (TextView) this.findViewById(R.id.act_personal_center_age_tv);
        changeHead = (RelativeLayout) this.findViewById(R.id.act_personal_center_head_rl);
        changeNicheng = (RelativeLayout) this.findViewById(R.id.act_personal_center_nicheng_rl);
        changeSex = (RelativeLayout) this.findViewById(R.id.act_personal_center_sex_rl);
        changAge = (RelativeLayout) this.findViewById(R.id.act_personal_center_age_rl);
        changXiangce = (RelativeLayout) this.findViewById(R.id.act_personal_center_photo_rl);
        changLabel = (RelativeLayout) this.findViewById(R.id.act_personal_center_biaoqian_rl);
        shanchang= (RelativeLayout) this.findViewById(R.id.act_personal_center_shanchang_rl);
    }

    private void initDatas() {
        // Fields are filled from values cached in SPUtils, each key defaulting to an empty string.
        // The head is loaded only for a non-empty URL, resized to 150 by 150, with the default
        // head drawable shown until it arrives.
        String headurl = SPUtils.get(this, "headimage", "").toString();
        if(!headurl.isEmpty()) {
            Picasso.with(this).load(headurl).resize(150, 150).placeholder(R.drawable.un_login_head).into(head);
        }

        String mnam = SPUtils.get(this, "nickname", "").toString();
        name.setText(mnam);

        String msex = SPUtils.get(this, "sex", "").toString();
        sex.setText(msex);

        String mbirthday = SPUtils.get(this, "birthday", "").toString();
        // The label shows an age derived by DateUtils.getAge from the stored birthday, not the
        // birthday itself.
        age.setText(DateUtils.getAge(mbirthday)+"");
    }

    private void initListener() {
        // Every row uses this activity as its listener, so onClick(View) dispatches on the view
        // id.
        changeHead.setOnClickListener(this);
        changeNicheng.setOnClickListener(this);
        changeSex.setOnClickListener(this);
        changAge.setOnClickListener(this);
        changXiangce.setOnClickListener(this);
        changLabel.setOnClickListener(this);
        shanchang.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_personal_center_head_rl) {
            showTakePhotoWindow();
        }else if (v.getId() == R.id.act_personal_center_nicheng_rl) {
            // The current label is kept in tempName so the button handler can skip an unchanged
            // name.
            tempName = name.getText().toString().trim();
            // Each dialog is kept in mDialog so the button handler can dismiss whichever one is
            // open.
            mDialog = DialogTool.getInstance().setInputNameDialog(this,this,tempName, Constant.SCEENWITH);
        } else if (v.getId() == R.id.act_personal_center_sex_rl) {
            tempSex = sex.getText().toString().trim();
            mDialog = DialogTool.getInstance().setGenderDialog(this,this,Constant.SCEENWITH);
        } else if (v.getId() == R.id.act_personal_center_age_rl) {
            // The birthday comes from SPUtils rather than the label, because the label holds only
            // the derived age.
            tempBirthday = SPUtils.get(this,"birthday","").toString();
            mDialog = DialogTool.getInstance().setTimeDialog(this, this, tempBirthday);
        } else if (v.getId() == R.id.act_personal_center_photo_rl) {
            Intent intent = new Intent(this, PersonalCenterChangePhotos.class);
            startActivity(intent);
            overridePendingTransition(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left);
        } else if (v.getId() == R.id.act_personal_center_biaoqian_rl) {

        } else if (v.getId() == R.id.act_personal_center_shanchang_rl) {
            String mTitles = this.getResources().getString(R.string.desirable_skills);
            String mInMessages = this.getResources().getString(R.string.hite_context);
            // The intro has no label on this screen, so the value to compare against is read from
            // the cached angel_intro key.
            tempMiaoshu = SPUtils.get(this, "angel_intro", "").toString();
            mDialog = DialogTool.getInstance().setIntroductionDialog(this,mTitles, mInMessages, this, tempMiaoshu,false);
        }
    }

    /**
     * Handles the dialog buttons by key. A request is sent only when the value differs from the
     * one held when the dialog opened. The temp field is updated first, so ChangeCallBack can
     * apply it on success. With no network no request is made and the temp field is emptied, so a
     * later change's reply does not apply the unsent value.
     */
    @Override
    public void onClick(String key, String context) {
        // The auth key is read again on each button press. In every branch the new value goes into
        // a fixed slot of ChangeInfoURL with the other slots empty: nickname in the first slot
        // after the key, birthday in the second, sex in the third and intro in the sixth;
        // updatedata uses the fourth for the head.
        String AUTH = SPUtils.get(this, "auth_key", "").toString();
        if (key.equals("describesure")) {
            // An empty intro is handled like an unchanged one: the dialog closes and no request is
            // sent.
            if(!"".equals(context) && !context.equals(tempMiaoshu)) {
                tempMiaoshu = context;
                mDialog.dismiss();
                if (NetUtils.isConnected(this)) {
                    String url = IURL.getInstance().ChangeInfoURL(this,AUTH, "", "", "", "", "", context, "", "");
                    IURL.getInstance().GetData(this,url, new MyCallback(this, ChangeCallBack, true));
                } else {
                    T.showShort(this, this.getResources().getString(R.string.error_net_msg));
                    tempMiaoshu = "";
                }
            } else {
                mDialog.dismiss();
            }
        } else if(key.equals("nicksure")) {
            if(!"".equals(context) && !context.equals(tempName)) {
                tempName = context;
                mDialog.dismiss();
                if (NetUtils.isConnected(this)) {
                    String url = IURL.getInstance().ChangeInfoURL(this,AUTH, context, "", "", "", "", "", "", "");
                    IURL.getInstance().GetData(this,url, new MyCallback(this, ChangeCallBack, true));
                } else {
                    T.showShort(this, this.getResources().getString(R.string.error_net_msg));
                    tempName = "";
                }
            } else {
                mDialog.dismiss();
            }
        } else if(key.equals("sexsure")) {
            if(!"".equals(context) && !tempSex.equals(context)) {
                tempSex = context;
                mDialog.dismiss();
                if (NetUtils.isConnected(this)) {
                    String url = IURL.getInstance().ChangeInfoURL(this,AUTH, "", "",context, "", "", "", "", "");
                    IURL.getInstance().GetData(this,url, new MyCallback(this, ChangeCallBack, true));
                } else {
                    T.showShort(this, this.getResources().getString(R.string.error_net_msg));
                    tempSex = "";
                }
            } else {
                mDialog.dismiss();
            }
        } else if(key.equals("sexcancle")) {
            mDialog.dismiss();
        } else if(key.equals("timesure")) {
            // Unlike the other branches, a birthday is not checked for empty; only a value equal
            // to the one held when the dialog opened skips the request.
            if(tempBirthday.equals(context)) {
                mDialog.dismiss();
            } else {
                tempBirthday = context;
                mDialog.dismiss();
                if (NetUtils.isConnected(this)) {
                    String url = IURL.getInstance().ChangeInfoURL(this,AUTH, "", context,"", "", "", "", "", "");
                    IURL.getInstance().GetData(this,url, new MyCallback(this, ChangeCallBack, true));
                } else {
                    T.showShort(this, this.getResources().getString(R.string.error_net_msg));
                    tempBirthday = "";
                }
            }
        }
    }

    private void showTakePhotoWindow(){
        // Both choices start an activity for a result, so the picked or taken image comes back
        // through onActivityResult.
        DialogTool.showTakePhotoWindow(this, null, new DialogTool.TakePhotolsListener() {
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

    private void uploadFile(String locaFile, String fileName) {
        // The three upload callbacks only post messages, so the handler does all the UI work; a
        // progress message carries bytes sent in arg1 and the total in arg2.
        OSSFileUtils ossFileUtils = OSSFileUtils.getInstance(getApplicationContext());
        ossFileUtils.UploadFile(locaFile, fileName, new OSSFileUtils.OSSFileUnitlsListener() {
            @Override
            public void onSuccessFileUpload(String objectKey) {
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
        });
    }

    /**
     * A Handler made with no Looper binds to the thread that builds the activity, the main thread,
     * so the progress dialog and widgets are touched only there, whatever thread the upload
     * callbacks run on.
     */
    Handler handelr = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_SUCCESS:
                    if (pd != null) {
                        pd.dismiss();
                    }
                    // The upload has finished, so the new key is now sent to the server; mState
                    // stays at STATE_CHANGE_HEADIMAGE until ChangeCallBack handles that reply.
                    updatedata();
                    break;
                case MSG_UPLOAD_FAILED:
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog_upload_failed), Toast.LENGTH_SHORT).show();
                    if (pd != null) {
                        pd.dismiss();
                    }
                    // No change request follows a failed upload, so the state is reset here
                    // instead of in ChangeCallBack.
                    mState = STATE_VALUE;
                    break;
                case MSG_UPLOAD_PROGRES:
                    if (pd != null) {
                        int total = msg.arg2;
                        int cur = msg.arg1;
                        // Percentage sent: for example, 512 of 2048 bytes gives 25.0, shown as
                        // 25.00% by the ###.00 pattern. Because the division is done in double, a
                        // total of 0 gives an infinite or NaN value rather than an exception.
                        double f = ((double) cur / total) * 100;
                        DecimalFormat df = new DecimalFormat("###.00");
                        String msgString = getString(R.string.uploading) + df.format(f) + "%";
                        pd.setMessage(msgString);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void updatedata() {
        // headimage is set by UploadSelectFile before the upload starts; with no key, no request
        // is sent.
        if (headimage != null && !"".equals(headimage)) {
            String auth_token = SPUtils.get(this, "auth_key", "").toString();
            String url = IURL.getInstance().ChangeInfoURL(this,auth_token, "", "", "", headimage, "", "", "", "");
            IURL.getInstance().GetData(this,url, new MyCallback(this, ChangeCallBack, true));
        }
    }

    private void doPickPhotoFromGallery() {
        try {
            // ACTION_PICK over image types lets the user choose one image; the chosen Uri arrives
            // as the data of the PHOTO_PICKED result.
            final Intent intent = new Intent(Intent.ACTION_PICK);
            // Picks from the shared (external) media store, where the user's photos are.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, PHOTO_PICKED);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        }
    }

    private void cameraPhoto() {
        // The camera writes a PNG under DCIM/Camera, named from DateUtils.getCharacterAndNumber.
        // CAMERA_TAKE reads the photo from outputFileUri, not from the result intent.
        String fileName = DateUtils.getCharacterAndNumber();
        String imagePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + fileName + ".png";
        File file = new File(imagePath);
        outputFileUri = Uri.fromFile(file);

        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(openCameraIntent, CAMERA_TAKE);
    }

    private void UploadSelectFile(String localFile, int state) {
        // mState is set before the upload so that the later change reply is handled as a head
        // change.
        mState = state;

        // The progress dialog stays open until the handler gets a success or failure message;
        // progress messages update its text in between.
        pd = CustomProgressDialog.createDialog(this, getString(R.string.upload_per));
        pd.show();

        // headimage is set before uploading, since updatedata and ChangeCallBack read it after the
        // upload succeeds.
        headimage = "head/" + OSSFileUtils.getStringNow() + ".png";
        uploadFile(localFile, headimage);
    }

    private void saveMyBitmap(Bitmap mBitmap, File file) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] bitmapData = baos.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapData);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    MyCallback.Myback ChangeCallBack = new MyCallback.Myback() {
        @Override
        public void execute(JSONObject json) {
            if (json != null) {
                try {
                    // errcode 200 marks success. Any other code shows errmsg from the reply, and a
                    // reply with no errcode or errmsg ends in the JSONException branch.
                    int errcode = json.getInt("errcode");
                    if (errcode == 200) {
                        if (mState == STATE_CHANGE_HEADIMAGE) {
                            // For a head change, the local cropped file is deleted and the key
                            // becomes a full URL through getAllUrl. That URL is shown and cached
                            // under headimage, so initDatas shows it next time.
                            File file1 = new File(headImgPath);
                            file1.delete();
                            String allurl = IURL.getInstance().getAllUrl(headimage);
                            Picasso.with(PersonalCenter.this).load(allurl).resize(150, 150).into(head);
                            SPUtils.put(PersonalCenter.this,"headimage",allurl);
                            T.showLong(PersonalCenter.this, R.string.msg_update_headimage_sucess);
                        }
                        // Each pending temp value is shown and cached under the key initDatas
                        // reads; angel_intro is only cached, since no view on this screen shows
                        // it.
                        if(tempName != null && !"".equals(tempName)) {
                            name.setText(tempName);
                            SPUtils.put(PersonalCenter.this,"nickname",tempName);
                            tempName = "";
                        }
                        if(!"".equals(tempSex)) {
                            sex.setText(tempSex);
                            SPUtils.put(PersonalCenter.this,"sex",tempSex);
                            tempSex = "";
                        }
                        if(!tempBirthday.isEmpty()) {
                            age.setText(DateUtils.getAge(tempBirthday) + "");
                            SPUtils.put(PersonalCenter.this,"birthday",tempBirthday);
                            tempBirthday = "";
                        }
                        if(!tempMiaoshu.isEmpty()) {
                            SPUtils.put(PersonalCenter.this,"angel_intro",tempMiaoshu);
                            tempMiaoshu = "";
                        }
                    } else {
                        String errmsg = json.getString("errmsg");
                        T.showLong(PersonalCenter.this, getString(R.string.updated_error) + errmsg);
                    }
                } catch (JSONException e) {
                    T.showLong(PersonalCenter.this, R.string.updated_error);
                    e.printStackTrace();
                }
            }
            // mState is reset for every reply, including a null or failed one, so the next reply
            // is not taken as a head change.
            mState = STATE_VALUE;
            // A value the server did not take is not applied by a later change's reply.
            tempName = "";
            tempSex = "";
            tempBirthday = "";
            tempMiaoshu = "";
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri mUri;
        // One crop intent serves both the gallery and camera cases. It asks for a square 400 by
        // 400 JPEG, written to a new file under DCIM/Camera whose path goes into headImgPath.
        Intent intent = new Intent("com.android.camera.action.CROP");

        // A cancelled pick, photo or crop returns another result code, and nothing happens.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED:
                    if (data != null) {
                        // The picked Uri is only the crop input; headImgPath is then set to the
                        // crop output path, which is the file uploaded later.
                        mUri = data.getData();
                        if (mUri != null) {
                            headImgPath = mUri.getPath();
                            intent.setDataAndType(mUri, "image/*");
                            intent.putExtra("crop", true);
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            intent.putExtra("outputX", 400);
                            intent.putExtra("outputY", 400);

                            String fileName = DateUtils.getRandomString(8);

                            headImgPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + fileName + ".jpg";
                            File tmpfile = new File(headImgPath);
                            Uri outcropFileUri2 = Uri.fromFile(tmpfile);

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, outcropFileUri2);
                            intent.putExtra("outputFormat",
                                    Bitmap.CompressFormat.JPEG.toString());

                            // With no app on the device that crops, there is no image to upload.
                            if (isCallable(intent)) {
                                startActivityForResult(intent, PHOTO_CROP);
                            } else {
                                Toast.makeText(this, getResources().getString(R.string.get_image_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case CAMERA_TAKE:
                    // The camera case reads its input from outputFileUri, saved when the camera
                    // was started, since the photo was written there.
                    intent.setDataAndType(outputFileUri, "image/*");
                    intent.putExtra("crop", true);
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 400);
                    intent.putExtra("outputY", 400);
                    String fileName = DateUtils.getRandomString(8);

                    headImgPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + fileName + ".jpg";
                    File file = new File(headImgPath);
                    Uri outcropFileUri = Uri.fromFile(file);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outcropFileUri);
                    intent.putExtra("outputFormat",
                            Bitmap.CompressFormat.JPEG.toString());
                    if (isCallable(intent)) {
                        startActivityForResult(intent, PHOTO_CROP);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.get_image_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PHOTO_CROP:
                    // The crop writes to headImgPath, so the upload starts only if that file now
                    // exists.
                    File lastFile = new File(headImgPath);
                    if (lastFile != null) {
                        if (lastFile.exists()) {
                            UploadSelectFile(headImgPath, STATE_CHANGE_HEADIMAGE);
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.get_image_failed),Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.get_image_failed),Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private boolean isCallable(Intent intent) {
        // An intent can be started when at least one activity matches it under MATCH_DEFAULT_ONLY;
        // an empty list means no activity would handle it.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
