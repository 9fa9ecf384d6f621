/*
 * Lets the user attach up to MAX_PHOTOS images, from a gallery picker or the camera, and shows
 * them in a grid with MAX_PHOTOS columns plus an add cell while under the limit. photoModels is
 * the one list shared by the adapter, the preview, the picker launch and the result handler. Each
 * change to it is mirrored to the host through FragmentScroe.OnFragmentInteractionListener, which
 * onAttach requires. Tapping the add cell opens a camera-or-gallery dialog, and onActivityResult
 * then replaces the list with the picker's selection or appends the captured file.
 */
package com.dalrolix.jingjing.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hyphenate.easeui.utils.DataTools;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragmentScroe.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FragmentPhoto#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentPhoto extends Fragment {
    private static final String ARG_WHITE_STYLE = "white_style";
    private static final String MAX_PHOTO = "MAX_PHOTO";

    private boolean mWhiteStyle;

    private FragmentScroe.OnFragmentInteractionListener mListener;

    private List<PhotoModel> photoModels;


    private PhotoItemAdapter adapter;// 适配器
    private GridView mGridView;

    /**
     * 跳转选择从本地选择相册
     */
    private final int SELECT_IMAGE_CODE = 1001;

    /**
     * Defaults to 3 and is replaced in onCreate by the MAX_PHOTO argument.
     */
    private int MAX_PHOTOS = 3;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param whiteStyle 白色背景，不显示最大数量提示
     * @param maxphoto 最多可选图片数
     * @return A new instance of fragment FragmentPhoto.
     */
    public static FragmentPhoto newInstance(boolean whiteStyle, int maxphoto) {
        FragmentPhoto fragment = new FragmentPhoto();
        Bundle args = new Bundle();
        args.putBoolean(ARG_WHITE_STYLE, whiteStyle);
        args.putInt(MAX_PHOTO, maxphoto);
        fragment.setArguments(args);
        return fragment;
    }


    public FragmentPhoto() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWhiteStyle = getArguments().getBoolean(ARG_WHITE_STYLE, false);
            // onCreate runs before onCreateView, so initGridView sizes the grid with the value
            // from the arguments.
            MAX_PHOTOS = getArguments().getInt(MAX_PHOTO, 3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =inflater.inflate(R.layout.fragment_photo_attachment, container, false);
        //相册附件
        mGridView = (GridView) rootView.findViewById(R.id.fragment_photo_attachment_gridview);
        // A new list on each onCreateView, so a recreated view starts with no photos.
        photoModels = new ArrayList<>();

        // The white style changes the background, hides the maximum-count hint and adds 15 dp side
        // padding.
        if(mWhiteStyle){
            //修改背景色，隐藏最大数量提示并调整边距
            rootView.findViewById(R.id.fragment_photo_contain).setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.white));
            rootView.findViewById(R.id.fragment_photo_max).setVisibility(View.GONE);
            rootView.findViewById(R.id.fragment_photo_grid_ll).setPadding(DataTools.dip2px(getActivity(),15),0,DataTools.dip2px(getActivity(),15),0);
        }

        initGridView();

        return rootView;
    }


    /**
     * 初始化图片列表
     */
    private void initGridView() {
        // Width is 100 dp per photo plus 28 dp for each gap, counting both ends; with MAX_PHOTOS 3
        // this is dip2px(300) + dip2px(112) pixels.
        int gridwid = DataTools.dip2px(getActivity(), 100) * MAX_PHOTOS
                + DataTools.dip2px(getActivity(), (MAX_PHOTOS+1) * 28);
        int itemwid = DataTools.dip2px(getActivity(), 120);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridwid, LinearLayout.LayoutParams.MATCH_PARENT);
        mGridView.setLayoutParams(params);
        mGridView.setColumnWidth(itemwid);
        mGridView.setHorizontalSpacing(DataTools.dip2px(getActivity(), 2));
        // Stretch mode lets the columns grow to fill the grid width, so 120 dp is a starting
        // width.
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setNumColumns(MAX_PHOTOS);

        adapter = new PhotoItemAdapter(getActivity(),
                photoModels);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell at index size is the add cell; the second check keeps the dialog closed
                // at the limit.
                if (position == adapter.getData().size()) {// 最后一个，点击添加图片
                    if(adapter.getData().size() < MAX_PHOTOS) {
                        showChooseIMG_WAYDialog();
                    }
                } else {
                    //点击预览
                    List<PhotoModel> lists = new ArrayList<PhotoModel>();
                    // The preview gets a copy, so its changes do not touch photoModels.
                    lists.addAll(photoModels);

                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putSerializable("photos", (Serializable) lists);
                    CommonUtils.launchActivity(getActivity(), PhotoPreviewActivity.class, bundle);
                }
            }
        });
    }

    public class PhotoItemAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        private List<PhotoModel> arrData;

        /**
         * This and getData return the same list, which is photoModels itself, so removals in the
         * delete handler change what the grid shows.
         */
        public List<PhotoModel> getArrData() {
            return arrData;
        }

        public PhotoItemAdapter(Context mContext, List<PhotoModel> arrData) {

            this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mContext = mContext;
            this.arrData = arrData;
        }

        @Override
        public int getCount() {
            // Adds one add cell while below the limit; with a limit of 3, two photos give 3 cells
            // and three photos give 3 cells with no add cell.
            return arrData.size() < MAX_PHOTOS ? arrData.size() + 1 : arrData.size();
        }

        public List<PhotoModel> getData() {
            return this.arrData;
        }

        @Override
        public Object getItem(int position) {
            // Returns the index, not the PhotoModel; callers read arrData directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            final ViewHolder mHolder;

            // A recycled view reuses its ViewHolder instead of looking up its children again.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.fragment_photo_attachment_item,
                        null);
                mHolder.imgView = (ImageView) convertView
                        .findViewById(R.id.image);
                mHolder.imgDel = (ImageView) convertView.findViewById(R.id.image_close);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            try {
                // The add cell loads a fixed image through ImageLoader and hides the delete
                // button.
                if (position == arrData.size()) {
                    ImageLoader.getInstance().displayImage("drawable://2130838257", mHolder.imgView);
                    mHolder.imgDel.setVisibility(View.GONE);
                } else {
                    mHolder.imgDel.setVisibility(View.VISIBLE);
                    String img = arrData.get(position).getOriginalPath();
                    ImageLoader.getInstance().displayImage("file://" + img, mHolder.imgView);
                    Log.e("Photos", "" + img);
                }
            }catch (Exception e){
                // On any exception the cell falls back to a default image loaded with Picasso.
                Picasso.with(mContext).load(R.drawable.default_bg_zhengfang).into(mHolder.imgView);
            }
            // The listener is set again on every bind because it captures position, so a recycled
            // cell deletes its current index.
            mHolder.imgDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Removes the photo from the shared list, tells the host the same index, and
                    // then redraws the grid.
                    photoModels.remove(position);
                    if(mListener!=null){
                        mListener.removePhoto(position);
                    }
                    PhotoItemAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    public class ViewHolder {// views
        ImageView imgView;
        ImageView imgDel;
    }

    private Dialog dialog_choose_img_way;

    /**
     * 显示选择图片方式的Dialog
     *
     */
    private void showChooseIMG_WAYDialog() {
        dialog_choose_img_way = new Dialog(getActivity(),
                R.style.MyJJDialogStyle);
        dialog_choose_img_way.setContentView(R.layout.dialog_choose_img);
        // Touching outside, the other_view area or cancel each closes the dialog without action.
        dialog_choose_img_way.setCanceledOnTouchOutside(true);
        dialog_choose_img_way.findViewById(R.id.other_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_choose_img_way.cancel();
                    }
                });
        dialog_choose_img_way.findViewById(R.id.dialog_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_choose_img_way.cancel();
                    }
                });

        dialog_choose_img_way.findViewById(R.id.choose_by_camera)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_choose_img_way.cancel();
                        if (photoModels.size()  > MAX_PHOTOS) {
                            Toast.makeText(
                                    getActivity(),
                                    "最多上传" + MAX_PHOTOS + "张",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            selectPicFromCamera();

                        }

                    }
                });

        dialog_choose_img_way.findViewById(R.id.choose_by_local)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_choose_img_way.cancel();
                        enterChoosePhoto();
                    }
                });

        dialog_choose_img_way.show();
    }


    /**
     * Passes the current selection under "selected" and the limit under "key_max"; the picker's
     * "photos" result is handled under SELECT_IMAGE_CODE.
     */
    private void enterChoosePhoto() {

        List<PhotoModel> choosed = new ArrayList<>();
        if(photoModels.size()>0){
            choosed.addAll(photoModels);
        }
        Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
        intent.putExtra("key_max", MAX_PHOTOS);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected", (Serializable)choosed);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, SELECT_IMAGE_CODE);

    }

    public void selectPicFromCamera() {
        // Without external storage a toast is shown and the camera is not started.
        if (!Utils.GetSDState()) {
            Utils.showToast(getActivity(), "SD卡不存在，不能拍照");
            return;
        }
        // The current time in the name gives each capture its own file.
        cameraFile = new File(Utils.getFileAddress(0,
                getActivity().getResources().getString(R.string.app_name),
                getActivity()),
                "userface" + System.currentTimeMillis() + ".png");
        try {
            // The finally block launches the camera even if deleting an old file fails.
            Utils.deleteFile(cameraFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 创建文件夹
            cameraFile.getParentFile().mkdirs();
            // 指定存放路径
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the image into cameraFile, and onActivityResult reads that path
            // back.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, CAMERA_PHOTO);
        }
    }

    private String str_choosed_img = "";// 选择的图片文件路径

    public static final int CAMERA_PHOTO = 10002;// 拍照得到图片的代码


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SELECT_IMAGE_CODE://选择本地相册
                // The picker's list replaces the whole selection, and the host receives the same
                // list through setPhotos.
                List<PhotoModel> list = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                photoModels.clear();
                photoModels.addAll(list);
                if(mListener!=null){
                    mListener.setPhotos(list);
                }
                adapter.notifyDataSetChanged();


                break;
            case CAMERA_PHOTO:// 拍照
                // The capture counts only if the file exists on disk; otherwise a retry toast is
                // shown and nothing is added.
                if (cameraFile != null && cameraFile.exists()) {
                    str_choosed_img = cameraFile.getAbsolutePath();
                    PhotoModel photoModel = new PhotoModel();
                    photoModel.setChecked(true);
                    photoModel.setOriginalPath(str_choosed_img);
                    photoModels.add(photoModel);
                    if(mListener!=null){
                        mListener.addPhoto(photoModel);
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    Utils.showToast(getActivity(), "获取照片失败，请重试");
                }

                break;
            default:

                break;
        }
    }

    /**
     * Static, so it is shared by all instances and holds the capture path between launching the
     * camera and its result.
     */
    public static File cameraFile;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws a RuntimeException.
        if (context instanceof FragmentScroe.OnFragmentInteractionListener) {
            mListener = (FragmentScroe.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the listener is null, and the null checks skip updates to the host.
        mListener = null;
    }


}
