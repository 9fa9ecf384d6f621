/*
 * Lists work or study entries and routes each row's edit and delete clicks to one
 * OnItemDataChangeLis. The adapter never reads the constructor's flag itself; it passes it
 * unchanged to every listener call. setData only swaps the list reference, so the caller must
 * still call notifyDataSetChanged. The listener can be set after rows exist, because each click
 * reads the field when it fires.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.WorkAndStudyBean;

import java.util.List;

public class WASAdapter extends BaseAdapter {

    private Context context;
    private List<WorkAndStudyBean.ListBean> data;
    private int flag;
    private OnItemDataChangeLis onItemDataChangeLis;

    public WASAdapter(Context context, List<WorkAndStudyBean.ListBean> data, int flag) {
        this.flag = flag;
        this.context = context;
        this.data = data;
    }

    public void setData(List<WorkAndStudyBean.ListBean> data) {
        this.data = data;
    }

    public void setOnItemDataChangeLis(OnItemDataChangeLis onItemDataChangeLis) {
        this.onItemDataChangeLis = onItemDataChangeLis;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final WorkAndStudyBean.ListBean workAndStudy = data.get(position);
        String content;
        String education;
        String time;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_work, null);
            holder = new ViewHolder();
            holder.company = (TextView) convertView.findViewById(R.id.item_company_tv);
            holder.time = (TextView) convertView.findViewById(R.id.item_time_tv);
            holder.posi = (TextView) convertView.findViewById(R.id.item_position_tv);
            holder.content = (TextView) convertView.findViewById(R.id.item_process_tv);
            holder.major = (TextView) convertView.findViewById(R.id.item_major_tv);
            holder.edit = (TextView) convertView.findViewById(R.id.setting_item_add);
            holder.delete = (TextView) convertView.findViewById(R.id.setting_item_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            content = workAndStudy.desc;
            education = workAndStudy.education;
            // The period joins the two raw values with a tilde: start A and end B give A~B, and a
            // null value shows as the text null.
            time = workAndStudy.start_time + "~" + workAndStudy.end_time;
            holder.company.setText(workAndStudy.title);
            holder.time.setText(time);
            holder.posi.setText(workAndStudy.pro);
            // An empty or null desc clears the field, so a recycled row shows no stale text.
            if (TextUtils.isEmpty(content)) {
                holder.content.setText("");
            } else {
                holder.content.setText(content);
            }
            // A missing education, or the literal text "null", hides the major line.
            if (education == null || education.equals("null")) {
                holder.major.setVisibility(View.GONE);
            } else {
                holder.major.setVisibility(View.VISIBLE);
                holder.major.setText(education);
            }

        // Fresh listeners replace the old ones on each bind, so a recycled row's buttons act on
        // the position and item it now shows. The final parameters exist so these anonymous
        // classes can capture them.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemDataChangeLis != null) {
                    onItemDataChangeLis.onItemDataChange(position,workAndStudy,flag);
                }
            }
        });
        // Delete reports only the position and flag, not the item itself.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemDataChangeLis != null) {
                    onItemDataChangeLis.onItemDataDelete(position,flag);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView company, time, posi, major, content, edit,delete;
        ImageView icon, jiantou;
        LinearLayout editro;
    }

    /**
     * Edit passes the bound item; delete passes only its position. Both also pass the adapter's
     * flag.
     */
    public interface OnItemDataChangeLis {
         void onItemDataChange(int position, WorkAndStudyBean.ListBean workAndStudy, int flag);
         void onItemDataDelete(int position,int flag);
    }

}
