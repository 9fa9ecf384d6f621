/*
 * Renders each JJproblem as a row. The row shows the asker's name and avatar, replaced by a fixed
 * anonymous name and image when is_privacy is 1, and a relative time. It also shows the content
 * text, prefixed by a coin icon and amount when coin is positive, and a voice block when a sound
 * is present. The labels appear joined by bars, and is_end sets the solved or unsolved state.
 * Avatars load through Picasso; the non-anonymous ones are resized to 150 pixels square.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.CenteredImageSpan;
import com.hyphenate.easeui.utils.DataTools;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.JJproblem;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.dalrolix.jingjing.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {


    private LayoutInflater mInflater;
    private List<JJproblem> mProblems;
    private Context mContext;

    public CollectionAdapter(List<JJproblem> problems, Context context) {
        mProblems=problems;
        mContext=context;
        mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mProblems.size();
    }

    @Override
    public Object getItem(int position) {
        return (mProblems==null||mProblems.size()==0)?null:mProblems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JJproblem problem= mProblems.get(position);

        ViewHolder mHolder;
        if (convertView==null){
            mHolder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.collection_item,parent,false);
            mHolder.headImg= (RoundedImageView) convertView.findViewById(R.id.problem_item_head_rimg);
            mHolder.contain= (LinearLayout) convertView.findViewById(R.id.problem_item_contain);
            mHolder.name= (TextView) convertView.findViewById(R.id.problem_item_name);
            mHolder.time= (TextView) convertView.findViewById(R.id.problem_item_time);
            mHolder.coin= (TextView) convertView.findViewById(R.id.promlem_item_coin);
            mHolder.voicell= (LinearLayout) convertView.findViewById(R.id.problem_item_voice);
            mHolder.souns2wenzi= (TextView) convertView.findViewById(R.id.sounds_to_wenzi);
            mHolder.label= (TextView) convertView.findViewById(R.id.problem_item_label);
            mHolder.state= (TextView) convertView.findViewById(R.id.problem_item_label_edit);

            convertView.setTag(mHolder);
        }else {
            mHolder= (ViewHolder) convertView.getTag();
        }
        // When is_privacy is 1 the real nickname and avatar are not shown; a fixed name and a
        // bundled drawable take their place.
        if (problem.getIs_privacy()==1){
            mHolder.name.setText("匿名用户");
            Picasso.with(mContext).load(R.drawable.jj_unuser).
                    resize(100,100).placeholder(R.drawable.jj_unuser)
                    .error(R.drawable.jj_unuser).
                    into(mHolder.headImg);
        }else {
            mHolder.name.setText(problem.getNickname());
            String headimg=problem.getHeadimg();

            if (headimg!=null&&!headimg.isEmpty()){
                Picasso.with(mContext).load(headimg).
                        resize(150,150).placeholder(R.drawable.un_login_head)
                        .error(R.drawable.un_login_head).
                        into(mHolder.headImg);
            } else {
                // no earlier avatar or load of a recycled row stays
                Picasso.with(mContext).cancelRequest(mHolder.headImg);
                mHolder.headImg.setImageResource(R.drawable.un_login_head);
            }
        }
        mHolder.time.setText(DateUtils.getNewUpdateTime(problem.getAdd_time()) );
        int coin = problem.getCoin();
        String mcontent=problem.getContent();
        // Builds "icon <coin> <content>": the four-character word "icon" is replaced by the coin
        // image, and the amount with its trailing space is colored. For coin 20 the text starts
        // "icon 20 ", the image span covers 0 to 4 and the color span covers 5 to 8.
        if (coin>0){
            Drawable coinimg = mContext.getResources().getDrawable(R.drawable.wealth_icon);
            // An ImageSpan drawable needs bounds. Here it is a 15sp square, converted to pixels.
            coinimg.setBounds(0, 0, DataTools.sp2px(mContext,15),DataTools.sp2px(mContext,15));
            String Scoin = coin + " ";
            SpannableString span = new SpannableString("icon "+Scoin+mcontent);
            span.setSpan(new CenteredImageSpan(coinimg), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.jj_theme_yellow)), 5, Scoin.length()+5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mHolder.coin.setText(span);
        }else {
            SpannableString span = new SpannableString(mcontent);
            mHolder.coin.setTextColor(mContext.getResources().getColor(R.color.problem_content_color));
            mHolder.coin.setText(span);
        }
        // Runs after the coin block and overrides it for voice problems. The line becomes the RMB
        // string resource plus the amount in yellow, and the content text moves into the voice
        // block's text view.
        if (problem.getSound()!=null&&!problem.getSound().isEmpty()){
            String Scoin=mContext.getResources().getString(R.string.RMB) + coin + " ";
            mHolder.coin.setText(Scoin);
            mHolder.coin.setTextColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
            mHolder.voicell.setVisibility(View.VISIBLE);
            mHolder.souns2wenzi.setText(mcontent);
        }else {
            mHolder.voicell.setVisibility(View.GONE);
        }
        List<String> mLabels=problem.getLabellist();
        // Labels are joined with " | " and no trailing bar, so ["a","b","c"] gives "a | b | c". A
        // null or empty list hides the view.
        if (mLabels!=null&&mLabels.size()>=1){
            StringBuilder sb=new StringBuilder();
            for (int i=0;i<mLabels.size();i++){
                if (i==mLabels.size()-1){
                    sb.append(mLabels.get(i));
                }else {
                    sb.append(mLabels.get(i)+" | ");
                }
            }
            mHolder.label.setVisibility(View.VISIBLE);
            mHolder.label.setText(sb.toString());
        }else {
            mHolder.label.setVisibility(View.GONE);
        }
        // Only is_end equal to 1 counts as solved; any other value shows the unsolved text.
        if (problem.getIs_end()==1){
            mHolder.state.setText("已解决");
        }else {
            mHolder.state.setText("未解决");
        }

        return convertView;
    }

    public class ViewHolder {
        RoundedImageView headImg;
        LinearLayout contain;
        TextView name;
        TextView time;
        TextView coin;
        LinearLayout voicell;
        TextView souns2wenzi;
        TextView label;
        TextView state;
    }
}
