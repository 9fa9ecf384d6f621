/*
 * Shows an angel's description, work history and education history, hiding each section when it
 * has nothing in it. The user id and AngelItem come from the arguments. onCreateView finds the
 * views and reads the item, and then onViewCreated fills them through setDatas. setAngelItem
 * rebinds later with a new item and needs the views to exist already. canScrollVertically reports
 * the inner ScrollView's state to the host.
 */
package com.dalrolix.jingjing.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.AngelItem;
import com.dalrolix.jingjing.entity.HistoryWork;

public class AngelAboutFragment extends AngeJJBaseFragment {
	private static final String TAG = "AngelAboutFragment";
	/**
	 * Argument keys written by instantiation and read back in onCreateView.
	 */
	private static final String ANGEL = "ANGEL";
	private static final String USERID = "USERID";
	private AngelItem angelItem;

	private ReFreshListener reFreshListener;

	private LinearLayout detailContain;
	private LinearLayout workContain;
	private LinearLayout eduContain;
	private TextView detailTv;
	private TextView workTv;
	private TextView eduTv;
	private ScrollView parent;
	private String userId;
	private boolean getMainDataing = false;

	public void setReFreshListener(ReFreshListener reFreshListener) {
		this.reFreshListener = reFreshListener;
	}

	public static AngelAboutFragment instantiation(String userId,
			AngelItem angelItem) {
		AngelAboutFragment aaf = new AngelAboutFragment();
		Bundle bundle = new Bundle();
		bundle.putString(USERID, userId);
		bundle.putSerializable(ANGEL, angelItem);
		aaf.setArguments(bundle);
		return aaf;
	}

	@Override
	public CharSequence getTitle(String userId) {
		return "个人介绍";
	}

	@Override
	public String getSelfTag(String userId) {
		return makeFragmentTag(userId);
	}

	@Override
	public void startRefresh() {
	}

	/**
	 * Calls setDatas at once, so before onCreateView has found the views the containers are null
	 * and this throws.
	 */
	public void setAngelItem(AngelItem angelItem) {
		this.angelItem = angelItem;
		setDatas();
	}

	/**
	 * Also logs the tag; e.g. userId "42" gives "jingjing:42:angelaboutfragment".
	 */
	public static String makeFragmentTag(String userId) {
		Log.e(TAG, "jingjing" + ':' + userId + ':' + "angelaboutfragment");
		return "jingjing" + ':' + userId + ':' + "angelaboutfragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_about_me, container,
				false);

		findView(rootView);

		Bundle args = getArguments();
		userId = args.getString(USERID);
		// Read after findView and before onViewCreated, so setDatas sees both the views and the
		// item.
		angelItem = (AngelItem) args.getSerializable(ANGEL);
		return rootView;
	}

	private void findView(View mView) {
		parent = ((ScrollView) mView
				.findViewById(R.id.fragment_about_me_parent));
		detailContain = (LinearLayout) mView
				.findViewById(R.id.fragment_about_me_detail_contain);
		workContain = (LinearLayout) mView
				.findViewById(R.id.fragment_about_me_work_history_contain);
		eduContain = (LinearLayout) mView
				.findViewById(R.id.fragment_about_me_edu_history_contain);

		detailTv = (TextView) mView
				.findViewById(R.id.fragment_about_me_detail_tv);
		workTv = (TextView) mView
				.findViewById(R.id.fragment_about_me_work_history_tv);
		eduTv = (TextView) mView
				.findViewById(R.id.fragment_about_me_edu_history_tv);

	}

	private void setDatas() {
		// An empty description hides the whole description section rather than showing a blank
		// block.
		if (angelItem.getAngel_detail().isEmpty()) {
			detailContain.setVisibility(View.GONE);
		} else {
			detailContain.setVisibility(View.VISIBLE);
			detailTv.setText(angelItem.getAngel_detail());
		}

		if (angelItem.getWorklist().size() < 1) {
			workContain.setVisibility(View.GONE);
		} else {
			workContain.setVisibility(View.VISIBLE);
			StringBuilder workContent = new StringBuilder();
			// Each entry becomes "start—end    title    pro" with newlines only between entries,
			// so two entries give two lines and no trailing newline.
			for (int i = 0; i < angelItem.getWorklist().size(); i++) {
				HistoryWork hw = angelItem.getWorklist().get(i);
				workContent.append(hw.getStart_time() + "—" + hw.getEnd_time() + "    " + hw.getTitle() + "    "
						+ hw.getPro());
				if (i != angelItem.getWorklist().size() - 1) {
					workContent.append("\n");
				}
			}
			workTv.setText(workContent.toString());
		}
		if (angelItem.getEdulist().size() < 1) {
			eduContain.setVisibility(View.GONE);
		} else {
			eduContain.setVisibility(View.VISIBLE);
			StringBuilder eduContent = new StringBuilder();
			for (int i = 0; i < angelItem.getEdulist().size(); i++) {
				HistoryWork hw = angelItem.getEdulist().get(i);
				// Education lines use the same layout as work lines, with the education field
				// added at the end.
				eduContent.append(hw.getStart_time() + "—" + hw.getEnd_time() + "    " + hw.getTitle() + "    "
						+ hw.getPro()+ "    "+hw.getEducation());
				if (i != angelItem.getEdulist().size() - 1) {
					eduContent.append("\n");
				}
			}
			eduTv.setText(eduContent.toString());
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setDatas();
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Before the view exists this reports false, so the host treats the tab as unable to
		// scroll.
		return parent != null && parent.canScrollVertically(direction);
	}

	@Override
	public void onFlingOver(int y, long duration) {

	}

}
