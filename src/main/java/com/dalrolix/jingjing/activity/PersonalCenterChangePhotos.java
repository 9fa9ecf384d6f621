/*
 * Lets the user edit a photo album shown in an AddPhotosFragment. A new photo is first uploaded to
 * OSS under a timestamped key, then registered with the server through an editmedia request, and
 * only then added to the fragment. Deletions go through a delphoto request. Upload progress and
 * results arrive as messages on a Handler, which updates the progress dialog and starts the
 * follow-up request. A successful add or delete sets ismodiy, and on leaving, a modified album is
 * written to SharedPreferences and RESULT_OK is set.
 */
package com.dalrolix.jingjing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.OSSFileUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.component.CustomProgressDialog;
import com.dalrolix.jingjing.fragment.AddPhotosFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterChangePhotos extends JJBaseActivity {
	private AddPhotosFragment mFragment;
	private TextView imgReturn, title;
	/**
	 * Starts false in onCreate and becomes true after a successful add or delete; both exit paths
	 * read it to decide whether to persist the list and report RESULT_OK.
	 */
	private Boolean ismodiy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcenter_changephotos);
		addFragment();
		ismodiy = false;
		imgReturn = (TextView) findViewById(R.id.activity_common_return);
		title = (TextView) findViewById(R.id.activity_common_title);
		title.setText("修改相册");
		imgReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ismodiy) {
					savephotos();
					setResult(Activity.RESULT_OK);
				}
				scrollToFinishActivity();
			}
		});
	}

	/**
	 * Copies the fragment's current list into a JSONArray in the same order and overwrites the
	 * stored "angel_photolist" value; an empty album stores "[]".
	 */
	private void savephotos() {
		ArrayList<String> photolist = mFragment.getAdapeterData();
		JSONArray array = new JSONArray();
		for (int i = 0; i < photolist.size(); i++) {
			array.put(photolist.get(i));
		}
		SPUtils.put(PersonalCenterChangePhotos.this, "angel_photolist", array.toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the return button. The method returns false for every key, including back, and
		// does not call super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ismodiy) {
				savephotos();
				setResult(Activity.RESULT_OK);
			}
			finish();
		}
		return false;
	}

	private void addFragment() {
		FragmentManager mManager = getSupportFragmentManager();
		FragmentTransaction mTransaction = mManager.beginTransaction();
		// Runs first in onCreate, so mFragment exists before any upload callback or savephotos
		// uses it.
		mFragment = AddPhotosFragment.instantiation(true);
		mTransaction.add(R.id.activity_mulitselectphoto_framelayout, mFragment);
		mTransaction.commit();
	}

	/**
	 * Handles the delphoto reply: an errcode string of "200" marks the album modified, any other
	 * code shows errmsg, and a null reply is ignored.
	 */
	MyCallback.Myback Delphotoback = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {
			if (jsonObject != null) {
				try {
					if (jsonObject.get("errcode").toString().equals("200")) {
						ismodiy = true;
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						T.showShort(PersonalCenterChangePhotos.this, errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Sends the path with the stored auth_key to the delete endpoint; Delphotoback handles the
	 * reply.
	 */
	public void delphoto(String path) {
		String auth_token = SPUtils.get(PersonalCenterChangePhotos.this, "auth_key", "").toString();
		String url = IURL.getInstance().delphoto(PersonalCenterChangePhotos.this, auth_token, path);
		IURL.getInstance().GetData(PersonalCenterChangePhotos.this, url,
				new MyCallback(PersonalCenterChangePhotos.this, Delphotoback, true));
	}

	/**
	 * Object key of the latest upload, set in uploadimage and read later by updatedata and
	 * updataCallBack, so one value links the upload to its server registration.
	 */
	private String photoURL;
	private CustomProgressDialog pd;

	private void updatedata() {
		String auth_token = SPUtils.get(PersonalCenterChangePhotos.this, "auth_key", "").toString();
		String url = IURL.getInstance().editmedia(this, auth_token, "photo", photoURL);
		IURL.getInstance().GetData(this, url, new MyCallback(this, updataCallBack, true));
	}

	MyCallback.Myback updataCallBack = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {
			if (jsonObject != null) {
				try {
					// On success, the fragment receives the full URL built from the object key,
					// not the bare key.
					if (jsonObject.getInt("errcode") == 200) {
						ismodiy = true;
						mFragment.addPhoto(IURL.getInstance().getAllUrl(photoURL));
					} else {
						String errmsg = jsonObject.getString("errmsg");
						T.showLong(PersonalCenterChangePhotos.this, getString(R.string.updated_error) + errmsg);
					}
				} catch (JSONException e) {
					T.showLong(PersonalCenterChangePhotos.this, R.string.updated_error);
					e.printStackTrace();
				}
			}
		}
	};

	// 头像或者相片上传
	public void uploadimage(String localfile) {
		pd = CustomProgressDialog.createDialog(PersonalCenterChangePhotos.this, getString(R.string.upload_per));
		pd.show();
		// The key is "photo/" plus the current time string plus ".jpg", and it is also the name
		// the file is uploaded under.
		photoURL = "photo/" + OSSFileUtils.getStringNow() + ".jpg";
		uploadFile(localfile, photoURL);
	}

	/**
	 * 上传文件
	 */
	private void uploadFile(String locaFile, String fileName) {
		OSSFileUtils ossFileUtils = OSSFileUtils.getInstance(PersonalCenterChangePhotos.this);
		// Each listener callback only posts a message; all dialog and request work happens in
		// handleMessage.
		ossFileUtils.UploadFile(locaFile, fileName, new OSSFileUtils.OSSFileUnitlsListener() {
			@Override
			public void onSuccessFileUpload(String objectKey) {
				handler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
			}

			@Override
			public void onProgressFileUpload(String objectKey, int byteCount, int totalSize) {
				Message msg = new Message();
				msg.arg1 = byteCount;
				msg.arg2 = totalSize;
				msg.what = MSG_UPLOAD_PROGRES;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailureFileUpload(String objectKey, String ossException) {
				handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
			}
		});
	}

	private final int MSG_UPLOAD_SUCCESS = 3;
	private final int MSG_UPLOAD_FAILED = 4;
	private final int MSG_UPLOAD_PROGRES = 5;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_SUCCESS:
				// After the dialog is dismissed, updatedata tells the server about the new key;
				// until that reply succeeds the photo is not shown.
				Toast.makeText(PersonalCenterChangePhotos.this, getString(R.string.dialog_upload_succes), 0).show();
				if (pd != null) {
					pd.dismiss();
				}
				updatedata();
				break;
			case MSG_UPLOAD_FAILED:
				Toast.makeText(PersonalCenterChangePhotos.this, getString(R.string.dialog_upload_failed), 0).show();
				if (pd != null) {
					pd.dismiss();
				}
				break;
			case MSG_UPLOAD_PROGRES:
				if (pd != null) {
					int total = msg.arg2;
					int cur = msg.arg1;
					// For example, 512 of 2048 bytes gives 25.0, which the "###.00" pattern
					// formats as "25.00"; a total of 0 yields a non-finite double rather than an
					// exception.
					double f = (double) cur / total * 100.00;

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
}
