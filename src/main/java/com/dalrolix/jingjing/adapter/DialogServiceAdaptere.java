/*
 * Lists PriceData entries for a dialog, each showing a title, a coin value and "元/" followed by
 * the unit. Selection is read from each item's own isSelected flag, which picks one of two colors
 * for all four text views. The adapter keeps no selection state of its own, so callers set the
 * flags and then call notifyDataSetChanged.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.PriceData;

import java.util.List;

public class DialogServiceAdaptere extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PriceData> mData;
    private Context mContext;
    public DialogServiceAdaptere(Context context, List<PriceData> data) {
        mContext=context;
        mData=data;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView=inflater.inflate(R.layout.dialog_service_adapter,parent,false);
            viewHolder.coin= (TextView) convertView.findViewById(R.id.dialog_service_adapter_angel_coin);
            viewHolder.times= (TextView) convertView.findViewById(R.id.dialog_service_adapter_angel_jinjing);
            viewHolder.unit= (TextView) convertView.findViewById(R.id.dialog_service_adapter_unit);
            viewHolder.title= (TextView) convertView.findViewById(R.id.dialog_service_adapter_title);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        PriceData mitem= mData.get(position);
        viewHolder.title.setText(mitem.getTitle());
        viewHolder.coin.setText(mitem.getCoin());
        // The times view carries the price unit: a unit X is shown as "元/X".
        viewHolder.times.setText("元/"+mitem.getUnit());
        // Both branches set all four colors, so a recycled row never keeps the highlight of the
        // item it showed before.
        if (mitem.getIsSelected()) {
            viewHolder.coin.setTextColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
            viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
            // The unit view is only recolored in this adapter; its text is never set here.
            viewHolder.unit.setTextColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
            viewHolder.times.setTextColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
        }else {
            viewHolder.coin.setTextColor(mContext.getResources().getColor(R.color.dialog_font));
            viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.dialog_font));
            viewHolder.unit.setTextColor(mContext.getResources().getColor(R.color.dialog_font));
            viewHolder.times.setTextColor(mContext.getResources().getColor(R.color.dialog_font));
        }

        return convertView;
    }

    public class ViewHolder{
        TextView coin,title,unit,times;
    }
}
