/*
 * Shows a dialog that lists labels from a string-array resource in a grid and hands the chosen
 * ones back through LabelDialogCallBack. The dialog and its views are built lazily on the first
 * showLabelWindow call and then reused, so choices persist between shows. The grid adapter and the
 * commit button share the tags array, indexed in step with items. Taps in the grid flip entries in
 * it, and commit gathers the true ones in resource order.
 */
package com.dalrolix.jingjing.popupwindow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chatuidemo.Constant;
import com.dalrolix.jingjing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签选择
 */
public class PopuWindoLabel {
    private Context mContext;
    private View layout;
    private TextView btnCommit;
    private ImageView mClose;
    private GridView gridView;
    private ArrayList<String> items;
    private LabelDialogCallBack callBack;
    private Dialog labelDialog = null;
    /**
     * One flag per label at the same index as items; it is sized only after items is filled, and
     * both the adapter and the commit handler read it.
     */
    private boolean[] tags;
    
    /**
     * Receives the chosen labels when the commit button accepts a selection.
     */
    public interface LabelDialogCallBack {
        void labelCommit(ArrayList<String> labellList);
    }
    
    public PopuWindoLabel(Context context, PopuWindoLabel.LabelDialogCallBack mCallBack){
        mContext = context;
        callBack = mCallBack;
    }

    /**
     * Builds the view hierarchy once; tags is sized from items before the adapter is attached
     * because getView reads tags[position].
     */
    private void initLabelWindow() {
        layout = LayoutInflater.from(mContext).inflate(R.layout.dialogtool_label_choose, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            labelDialog = new AlertDialog.Builder(mContext, R.style.myDialog).create();
        }
        mClose = (ImageView) layout.findViewById(R.id.dialogtool_label_close);
        gridView = (GridView) layout.findViewById(R.id.dialogtool_label_userGridView);
        btnCommit = (TextView) layout.findViewById(R.id.dialogtool_label_queding);
        items = new ArrayList<>();
        String[] labelArr = mContext.getResources().getStringArray(R.array.newlabel);
        for (int i = 0; i < labelArr.length; i++) {
            items.add(labelArr[i]);
        }
        tags = new boolean[items.size()];
        gridView.setAdapter(new LabelDialogAdapter(mContext, items));
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelDialog.dismiss();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collects chosen labels in grid order, e.g. tags {false, true, true} over labels
                // A, B, C yields [B, C].
                ArrayList<String> saveLabel = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (tags[i]) {
                        saveLabel.add(items.get(i));
                    }
                }
                if (saveLabel.size() < 1) {
                    labelDialog.dismiss();
                }
                // Choosing more than three keeps the dialog open with a toast so the user can
                // deselect; three or fewer go to the callback and the dialog closes, but only when
                // a callback was supplied.
                if (saveLabel.size() > 3) {
                    Toast.makeText(mContext, "最多可选3个标签", Toast.LENGTH_SHORT).show();
                } else {
                    if (callBack != null) {
                        callBack.labelCommit(saveLabel);
                        labelDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Creates the dialog only on first use; later calls reuse it along with the previous tags.
     */
    public void showLabelWindow() {
        if (labelDialog == null) {
            initLabelWindow();
        }
        labelDialog.show();
        labelDialog.setCancelable(true);
        // The content view is set after show(), so it replaces the layout the AlertDialog builds
        // when first shown.
        Window mWindow = labelDialog.getWindow();
        mWindow.setContentView(layout);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Width is 95% of Constant.SCEENWITH, truncated to int: a value of 1080 gives 1026.
        lp.width = (int) (Constant.SCEENWITH * 0.95);
        mWindow.setAttributes(lp);
    }

    /**
     * Binds each label to a recycled grid cell and lets a tap toggle that label's entry in the
     * outer tags array.
     */
    public class LabelDialogAdapter extends BaseAdapter {
		private List<String> labels;
        private Context context;
        private LayoutInflater mInflater;

        public LabelDialogAdapter(Context context, List<String> labels) {
            this.context = context;
            this.labels = labels;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder is final so the click listener created below can reach the same cell's
            // views and chosen flag.
            final ViewHolder mHolder;
            if(convertView == null){
                mHolder = new ViewHolder();
                // Inflated with the parent and false so layout params come from the grid without
                // attaching the view twice.
                convertView=mInflater.inflate(R.layout.subscribe_category_item, parent,false);
                mHolder.label = (TextView) convertView.findViewById(R.id.text_item);
                convertView.setTag(mHolder);
            }else{
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.label.setText(labels.get(position));
            // A recycled view shows this position's choice, not the one it was last bound to.
            mHolder.chosen = tags[position];
            mHolder.label.setTextColor(mContext.getResources().getColor(
                    tags[position] ? R.color.jj_theme_yellow : R.color.subscribe_item_text_color));
            mHolder.label.setSelected(tags[position]);

            // The listener flips the holder's own chosen flag and copies the new state into tags
            // at this position. The text colour and selected state show the choice.
            mHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHolder.chosen) {
                        tags[position] = false;
                        mHolder.label.setTextColor(mContext.getResources().getColor(R.color.subscribe_item_text_color));
                        mHolder.label.setSelected(false);
                    } else {
                        tags[position] = true;
                        mHolder.label.setTextColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
                        mHolder.label.setSelected(true);
                    }
                    mHolder.chosen = !mHolder.chosen;
                }
            });
            return convertView;
        }

        /**
         * Caches the cell's text view and the chosen state that the click listener toggles; chosen
         * is reloaded from tags on every bind.
         */
        public class ViewHolder {
            TextView label;
            boolean chosen;
        }

    }

}
