/*
 * Shows a grid of photo cells, with a trailing "add" cell while fewer than four photos are held,
 * seeded from a JSON array of paths or URLs stored in shared preferences under "angel_photolist".
 * Tapping the add cell offers gallery or camera, and either result goes to a system crop activity
 * at 16:9 that writes a JPEG to a new file under DCIM/Camera. The cropped file is then handed to
 * the host PersonalCenterChangePhotos for upload or appended to the grid, depending on the UPLOAD
 * argument. The file paths live in fields between onActivityResult calls, so each step relies on
 * the previous request having set them. Deleting a cell removes it locally and, in upload mode,
 * also tells the host activity.
 */
package com.dalrolix.jingjing.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.PersonalCenterChangePhotos;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.dialog.DialogTool;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.dalrolix.jingjing.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class AddPhotosFragment extends Fragment {

	/**
	 * Argument key: when true, cropped photos and deletions are passed to the host activity
	 * instead of only changing the local list.
	 */
	public static final String UPLOAD = "UPLOAD";

	/**
	 * Returns the adapter's own list, so callers see later adds and removes; the adapter is null
	 * until onCreateView has run.
	 */
	public ArrayList<String> getAdapeterData() {

		return adapter.getData();
	}

	/**
	 * Request codes that onActivityResult uses to tell the pick, camera and crop results apart.
	 */
	private static final int PHOTO_PICKED = 257;
	private static final int CAMERA_TAKE = 0x102;
	private static final int PHOTO_CROP = 259;
	private ImageItemAdapter adapter;
	private boolean isupload;

	/**
	 * The Boolean is unboxed by putBoolean, so passing null throws a NullPointerException.
	 */
	public static AddPhotosFragment instantiation(Boolean upload) {
		AddPhotosFragment frag = new AddPhotosFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(UPLOAD, upload);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needs arguments set through instantiation; otherwise getArguments() is null and this
		// line throws.
		isupload = getArguments().getBoolean(UPLOAD, false);
		View mView = inflater.inflate(R.layout.addphotos_fragment, null);
		FindControls(mView);
		RegisterControlsEvent();
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void RegisterControlsEvent() {

	}

	private void FindControls(View view) {

		mGridView = (GridView) view.findViewById(R.id.fragment_myhead_gridview);
		String photolist = SPUtils.get(getActivity(), "angel_photolist", "")
				.toString();
		try {
			JSONArray jsonArray = new JSONArray(photolist);
			adapter = new ImageItemAdapter(getActivity(), jsonArray);
			mGridView.setAdapter(adapter);
		} catch (Exception e) {
			// Nothing stored yet (or no list): the album starts empty.
			adapter = new ImageItemAdapter(getActivity(), new JSONArray());
			mGridView.setAdapter(adapter);
		}

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the last cell is the "add" cell while fewer than 4 photos exist
				if (position == adapter.getCount() - 1
						&& adapter.getData().size() < 4) {
					DialogTool.showTakePhotoWindow(getActivity(), mGridView,
							new DialogTool.TakePhotolsListener() {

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
			}
		});
	}

	private void cameraPhoto() {
		// The camera writes its full image to outputFileUri; the CAMERA_TAKE branch later reads
		// that same field as the crop source.
		String fileName = DateUtils.getCharacterAndNumber();
		String imagePath = Environment.getExternalStorageDirectory()
				+ "/DCIM/Camera/" + fileName + ".png";
		File file = new File(imagePath);
		outputFileUri = Uri.fromFile(file);
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(openCameraIntent, CAMERA_TAKE);
	}

	private Uri outputFileUri;
	private Bitmap mBitmap;
	private GridView mGridView;
	private Uri outcropFileUri;// 图片裁剪后的临时文件位置
	private String headImgPath = "";// 图片裁剪后的临时文件的绝对路径

	/**
	 * If no app handles ACTION_PICK, a short "error" toast is shown instead.
	 */
	private void doPickPhotoFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, PHOTO_PICKED);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Built up front but used only by the pick and camera branches, which both crop to 16:9
		// and write a JPEG to outcropFileUri.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Cancelled or failed results are ignored entirely, so no crop runs and nothing is added.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED:
				if (data != null) {
					Uri mUri = data.getData();
					if (mUri != null) {
						headImgPath = mUri.getPath();

						intent.setDataAndType(mUri, "image/*");
						intent.putExtra("crop", true);
						// aspectX aspectY 是宽高的比例
						intent.putExtra("aspectX", 16);
						intent.putExtra("aspectY", 9);

						// 创建一个临时文件来存放裁剪后的图片
						headImgPath = Environment.getExternalStorageDirectory()
								+ "/DCIM/Camera/" + DateUtils.getRandomString(8)
								+ ".jpg";
						File tmpfile = new File(headImgPath);
						outcropFileUri = Uri.fromFile(tmpfile);

						// 指定裁剪后保存的位置
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								outcropFileUri);
						intent.putExtra("outputFormat",
								Bitmap.CompressFormat.JPEG.toString());

						// With no app on the device that crops, there is no image to add.
						if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
							startActivityForResult(intent, PHOTO_CROP);
						} else {
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.get_image_failed),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case CAMERA_TAKE:
				intent.setDataAndType(outputFileUri, "image/*");
				intent.putExtra("crop", true);
				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", 16);
				intent.putExtra("aspectY", 9);

				// 创建一个临时文件来存放裁剪后的图片
				headImgPath = Environment.getExternalStorageDirectory()
						+ "/DCIM/Camera/" + DateUtils.getRandomString(8)
						+ ".jpg";
				File file = new File(headImgPath);
				outcropFileUri = Uri.fromFile(file);

				// 指定裁剪后保存的位置
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outcropFileUri);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());

				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivityForResult(intent, PHOTO_CROP);
				} else {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.get_image_failed),
							Toast.LENGTH_SHORT).show();
				}

				break;
			case PHOTO_CROP:
				// headImgPath still holds the crop output path set just before the crop was
				// launched; if the crop app wrote nothing there, the failure toast is shown.
				File lastFile = new File(headImgPath);
				if (lastFile != null) {
					if (lastFile.exists()) {
						// 设置图片
						if(isupload){
							// In upload mode the host must be PersonalCenterChangePhotos; any
							// other activity makes this cast throw ClassCastException.
							PersonalCenterChangePhotos parentview = (PersonalCenterChangePhotos) getActivity();
							parentview.uploadimage(headImgPath);
						}else{
							adapter.addphoto(headImgPath);
						}
					} else {
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.get_image_failed),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.get_image_failed),
							Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}

	}

	/**
	 * Appends the given path, then deletes the file at headImgPath (the last crop output) if it
	 * exists, whatever path was added.
	 */
	public void addPhoto(String path) {
		adapter.addphoto(path);
		File file = new File(headImgPath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Cached on each recycled cell view through setTag so getView can reuse it.
	 */
	public class ViewHolder {
		RoundedImageView imgView;
		ImageView imgDel;
		Button btnDel;
	}

	/**
	 * Holds the photo entries in arrData; the grid shows one cell per entry plus the add cell at
	 * index arrData.size() while fewer than four are held.
	 */
	public class ImageItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater; // 视图容器
		private Context mContext;
		public ArrayList<String> getArrData() {
			return arrData;
		}

		private ArrayList<String> arrData;

		@Override
		public int getCount() {
			// Example: 2 photos give 3 cells, the last being the add cell; 4 photos give 4 cells
			// with no add cell; 5 give 5.
			return arrData.size() < 4 ? arrData.size() + 1 : arrData.size();
		}
		public void addphoto(String file){
			arrData.add(file);
			adapter.notifyDataSetChanged();
		}
		public void addPhotos(ArrayList<String> ary) {
			for (int i = 0; i < ary.size(); i++) {
				arrData.add(ary.get(i));
			}
			adapter.notifyDataSetChanged();
		}

		public ArrayList<String> getData() {
			return arrData;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the path; callers read paths through getData().
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each JSON element is read with getString; an exception ends the loop silently, keeping
		 * the entries read so far.
		 */
		public ImageItemAdapter(Context context, JSONArray arr) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = context;
			arrData = new ArrayList<String>();
			try {
				for (int i = 0; i < arr.length(); i++) {
					arrData.add(arr.getString(i));
				}
			} catch (Exception e) {
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_personalcenter_changephoto_item,
						null);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Views are looked up on every bind, even for recycled cells, so the holder is
			// refreshed each time.
			mHolder.imgView = (RoundedImageView) convertView
					.findViewById(R.id.image);
			mHolder.imgDel = (ImageView) convertView.findViewById(R.id.image_del);
			try {
				// This index lies one past the last photo, so it is the add cell: placeholder
				// image and no delete icon.
				if (position == arrData.size()) {
					 Picasso.with(mContext).load(R.drawable.common_photo)
				.into(mHolder.imgView);
					mHolder.imgDel.setVisibility(View.GONE);
				} else {
					mHolder.imgDel.setVisibility(View.VISIBLE);
					String img = arrData.get(position).toString();
					// Entries starting with "http" load as URLs; others load as local files scaled
					// to 100x100 with centre crop. Entries shorter than four characters make
					// substring throw, and the catch shows the default image.
					if (img.substring(0, 4).equals("http")) {
						Picasso.with(mContext)
								.load(img)
								.into(mHolder.imgView);
					} else {
						File file = new File(img);
						Picasso.with(mContext)
								.load(file)
								.resize(100, 100)
								.centerCrop().into(mHolder.imgView);
					}
				}
			} catch (Exception e) {
				 Picasso.with(mContext).load(R.drawable.default_bg_zhengfang)
						.into(mHolder.imgView);
			}
			
			// Square cells fill the screen width minus 60dp, split in four; e.g. 1080px at density
			// 3 gives (1080 - 180) / 4 = 225px.
			int margins = dp2px(60);
			int cellWidth = (mContext.getResources().getDisplayMetrics().widthPixels - margins)/4;
			ViewGroup.LayoutParams lp = mHolder.imgView.getLayoutParams();
			lp.width = cellWidth;
			lp.height = cellWidth;
			mHolder.imgView.setLayoutParams(lp);
			
			// Captures the position at bind time; in upload mode the photo's URL is reduced to its
			// part path and sent to the host before the local entry is removed.
			mHolder.imgDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isupload) {
						String photo = arrData.get(position);
						PersonalCenterChangePhotos parentview = (PersonalCenterChangePhotos) mContext;
						String parturl = IURL.getInstance().getPartUrl(photo);
						parentview.delphoto(parturl);
					}
					// Removes by index, so the following cells shift down and the add cell
					// reappears once fewer than four remain.
					arrData.remove(position);
					adapter.notifyDataSetChanged();
					
				}
			});
			return convertView;
		}

		private int dp2px(int dp) {
			// The converted pixel value is truncated to an int.
			int density = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
			return density;
		}

	}
}
