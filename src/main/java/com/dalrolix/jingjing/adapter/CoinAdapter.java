/*
 * Shows a fixed array of JJCoin amounts as buttons with single selection, kept in selects, with
 * lastPosition holding the chosen index. A coin value of -1 marks the custom entry labelled "自定义".
 * Each click updates the flags and reports the position and value to the fragment listener, if one
 * is set. It then rebinds all buttons through notifyDataSetChanged.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.JJCoin;
import com.dalrolix.jingjing.fragment.FragmentScroe;

public class CoinAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater mInflater;
    /**
     * -1 means nothing has been chosen yet, so the first click clears no earlier flag.
     */
    private int lastPosition =-1;
    /**
     * One flag per coin, indexed like mCoins; after any click only the clicked index stays true.
     */
    private boolean[] selects;
    private FragmentScroe.OnFragmentInteractionListener mListener;
    public CoinAdapter(Context mContext, JJCoin[] mCoins) {
        this.mCoins = mCoins;
        selects=new boolean[this.mCoins.length];
        context=mContext;
        mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

    }

    private JJCoin[] mCoins;

    public FragmentScroe.OnFragmentInteractionListener getmListener() {
        return mListener;
    }


    public void setmListener(FragmentScroe.OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }
    @Override
    public int getCount() {
        return mCoins.length;
    }

    @Override
    public Object getItem(int position) {
        return mCoins[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JJCoin coin=mCoins[position];
        ViewHolder viewHolder;
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.fragment_score_adpater,parent,false);
            viewHolder.btn= (Button) convertView.findViewById(R.id.fragment_score_btn);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        if(coin.getCoin()==-1){
            viewHolder.btn.setText("自定义");
        }else {
            viewHolder.btn.setText(coin.getCoin()+"");
        }
        // Coins whose isCanChoose is false render disabled and take no clicks.
        viewHolder.btn.setEnabled(coin.isCanChoose());
        viewHolder.btn.setSelected(selects[position]);
        viewHolder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the custom cell again still calls the listener, while clicking the
                // fixed amount already chosen returns at once with no callback.
                if(coin.getCoin()==-1){
                   selects[position]=true;
                    if (lastPosition!=position&&lastPosition!=-1){
                        selects[lastPosition]=false;

                    }
                    lastPosition=position;
                    if(mListener!=null){
                        mListener.itemClick(position,coin.getCoin());
                    }
                }else {
                    if (lastPosition==position){
                        return;
                    }
                    selects[position]=true;
                    if (lastPosition!=-1){
                        selects[lastPosition]=false;

                    }
                    lastPosition=position;
                    if(mListener!=null){
                        mListener.itemClick(position,coin.getCoin());
                    }
                }



                // Rebinds every button so that both the cleared flag and the new flag reach the
                // views.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder{
        Button btn;
    }
}
