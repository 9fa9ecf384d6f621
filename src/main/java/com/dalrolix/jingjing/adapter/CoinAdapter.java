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

/**
 * Single-choice grid of coin amounts. selects holds the highlight for each position. lastPosition
 * is the current choice, or -1 for none.
 */
public class CoinAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater mInflater;
    private int lastPosition =-1;
    private boolean[] selects;
    private FragmentScroe.OnFragmentInteractionListener mListener;
    /**
     * selects is sized from the array once, so mCoins must not change length later.
     */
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
        ViewHoleder viewHoleder;
        if (convertView==null){
            viewHoleder=new ViewHoleder();
            convertView=mInflater.inflate(R.layout.fragment_score_adpater,parent,false);
            viewHoleder.btn= (Button) convertView.findViewById(R.id.fragment_score_btn);
            convertView.setTag(viewHoleder);
        }else {
            viewHoleder= (ViewHoleder) convertView.getTag();
        }
        // A coin value of -1 marks the custom-amount button.
        if(coin.getCoin()==-1){
            viewHoleder.btn.setText("自定义");
        }else {
            viewHoleder.btn.setText(coin.getCoin()+"");
        }
        viewHoleder.btn.setEnabled(coin.isCanChoose());
        viewHoleder.btn.setSelected(selects[position]);
        viewHoleder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom button reports every click, even when it is already selected. A fixed
                // amount ignores a repeat click on itself.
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



                // Rebinds all buttons so the previously chosen one loses its selected state.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHoleder{
        Button btn;
    }
}
