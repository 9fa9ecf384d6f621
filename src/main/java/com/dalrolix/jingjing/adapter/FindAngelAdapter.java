/*
 * Binds each AngelItem to a row showing the nickname, the labels, a short company-and-profession
 * line, and an avatar loaded through Picasso. Empty labels or an empty combined intro hide their
 * views. An empty avatar URL shows the default head after cancelling any pending load for the
 * recycled view.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.AngelItem;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 发现天使页面适配器
 */
public class FindAngelAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<AngelItem> angelList ;

    public FindAngelAdapter(Context context,List<AngelItem> mList) {
        this.mContext = context;
        this.angelList = mList;
        mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return angelList.size();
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
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder mHolder;
        if (view == null) {
            mHolder = new ViewHolder();
            // Inflated with no parent, so the inflater applies no parent layout params to the
            // row's root.
            view = mInflater.inflate(R.layout.find_angel_adapter, null);

            mHolder.headimg = (RoundedImageView)view.findViewById(R.id.find_angel_head_img);
            mHolder.txtName =(TextView)view.findViewById(R.id.find_angel_name);
            mHolder.txtLabel = (TextView)view.findViewById(R.id.find_angel_lable);
            mHolder.txtContent = (TextView)view.findViewById(R.id.find_angel_context);

            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        AngelItem item = angelList.get(position);

        mHolder.txtName.setText(item.getNickname());

        mHolder.txtLabel.setText(item.getAngel_label());
        // Labels arrive comma separated and are shown with bars, so "a,b" becomes "a | b". The
        // label must be non-null; an empty one hides the view.
        String angel_label = item.getAngel_label();
        if(!angel_label.isEmpty()){
            if(angel_label.contains(",")){
               angel_label= angel_label.replace(",", " | ");
            }
            mHolder.txtLabel.setVisibility(View.VISIBLE);
            mHolder.txtLabel.setText(angel_label);
        }else{
            mHolder.txtLabel.setVisibility(View.GONE);
        }
        String company = item.getCompany();
        String pro = item.getPro();

        if(TextUtils.isEmpty(company)){
            company = "";
        }else{
            // Company names longer than six characters are cut to six plus "...", so "ABCDEFGHI"
            // becomes "ABCDEF...".
            if(company.length()>6){
                company=company.substring(0,6);
                company=company+"...";
            }
        }
        // Company and profession are joined with no separator, and the line is hidden only when
        // the joined text is empty.
        String intro  = company+pro;
        if(intro.isEmpty()){
            mHolder.txtContent.setVisibility(View.GONE);
        }else{
            mHolder.txtContent.setVisibility(View.VISIBLE);
            mHolder.txtContent.setText(intro);
        }

        // Expects a non-null image URL. An empty one shows the default head.
        if(!item.getHeadimg().isEmpty()){
            Picasso.with(mContext).load(item.getHeadimg())
                    .resize(150, 150).placeholder(R.drawable.un_login_head)
                    .error(R.drawable.un_login_head).
                    into(mHolder.headimg);
        }else{
            // no earlier avatar or load of a recycled row stays
            Picasso.with(mContext).cancelRequest(mHolder.headimg);
            mHolder.headimg.setImageResource(R.drawable.un_login_head);
        }

        return view;
    }
public class ViewHolder{
    /**
     * The fields are private, but the adapter still reaches them because ViewHolder is nested in
     * it.
     */
    private TextView txtName,txtLabel,txtContent;
    private RoundedImageView headimg;
}
}
