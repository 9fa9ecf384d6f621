/*
 * Builds a grid of bounty tiles from an integer resource and the stored coin balance. A tile can
 * be chosen if its amount is -1 or not above the balance. The host activity must implement
 * OnFragmentInteractionListener; onAttach takes it as the listener and onCreateView hands it to
 * the grid's adapter. The same interface also carries callbacks for photo handling.
 */
package com.dalrolix.jingjing.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.CoinAdapter;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.entity.JJCoin;
import com.photoselector.model.PhotoModel;

import java.util.List;

/**
 * The bounty panel: the amounts of R.array.myscroe that the stored balance covers, and a tile to
 * type an amount (-1). A pick goes to the host through OnFragmentInteractionListener.itemClick.
 */
public class FragmentScroe extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public static FragmentScroe newInstance(String param1, String param2) {
        return new FragmentScroe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score, container, false);
        int[] amounts = getResources().getIntArray(R.array.myscroe);
        // The stored coin value defaults to "0". parseDouble throws if the stored text is not a
        // number, and then the panel is not built.
        double balance = Double.parseDouble(SPUtils.get(getActivity(), "coin", "0").toString());
        JJCoin[] coins = new JJCoin[amounts.length];
        for (int i = 0; i < amounts.length; i++) {
            coins[i] = new JJCoin();
            coins[i].setCoin(amounts[i]);
            // Example: amounts 5, 10, 20 and -1 with a balance of 12 allow 5, 10 and -1. The tile
            // of 20 can't be chosen. -1 is always allowed.
            coins[i].setCanChoose(amounts[i] == -1 || amounts[i] <= balance);
        }
        CoinAdapter adapter = new CoinAdapter(getActivity(), coins);
        // onAttach runs before onCreateView, so the adapter gets the host listener and not null.
        adapter.setmListener(mListener);
        ((GridView) view.findViewById(R.id.fragment_score_grid)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // A host that doesn't implement the interface fails at attach time, not later at the
            // first tile click.
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /** What the bounty and photo panels tell their host. */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        /**
         * Gets the tile position and its amount, where -1 is the typed-amount tile.
         */
        void itemClick(int position, int coin);

        void setPhotos(List<PhotoModel> photos);

        void removePhoto(int position);

        void addPhoto(PhotoModel photoModel);
    }
}
