/*
 * Binds a list of ChatMessage objects to ListView chat rows, picking one of six row layouts from
 * each message's type: text, image or audio, on the left or the right side. getItemViewType passes
 * the message type straight through. getView then either inflates the layout for that type, finds
 * its views and stores them in a holder as the row's tag, or reuses a recycled row by reading that
 * holder back. Both paths fill in the text and load the avatar and any picture through Picasso.
 * Left rows show a default avatar when the message is private or has no avatar URL, while right
 * rows never check privacy.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.ChatMessage;
import com.dalrolix.jingjing.entity.JJproblem;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChatRoomAdapter extends BaseAdapter {

	private static final String TAG = "ChatRoomAdapter";
	private LayoutInflater mInflater;
	/**
	 * Backing list, kept by reference; getCount, getItem and getView all read it directly, so the
	 * caller's later changes show once notifyDataSetChanged is called.
	 */
	private List<ChatMessage> mlist;
	private Context context;
	private JJproblem jJproblem;
	/**
	 * Row types returned by getItemViewType must be among these values: 1 to 3 are left-side rows
	 * and 4 to 6 are right-side rows.
	 */
	public static final int VALUE_LEFT_TEXT = 1;
	public static final int VALUE_LEFT_IMAGE = 2;
	public static final int VALUE_LEFT_AUDIO = 3;

	public static final int VALUE_RIGHT_TEXT = 4;
	public static final int VALUE_RIGHT_IMAGE = 5;
	public static final int VALUE_RIGHT_AUDIO = 6;

	public ChatRoomAdapter(Context context, List<ChatMessage> mlist,
			JJproblem mjjproblem) {
		this.context = context;
		this.mlist = mlist;
		this.jJproblem = mjjproblem;
		// Fetched once here and reused for every new row that getView inflates.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a message's id changes whenever messages before it
		// are inserted or removed.
		return position;
	}

	/**
	 * The message type is returned unchanged as the view type, so ListView only hands getView a
	 * recycled row built for the same type, and the value must stay below getViewTypeCount. A type
	 * outside 1 to 6 matches no case in getView.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMessage msg = mlist.get(position);
		int type = msg.getType();
		Log.e("TYPE:", "" + type);
		return type;
	}

	// view types run from 1 to 6, so the count must cover index 6
	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder matching the row type gets filled in a given call, and the others stay
		// null.
		ViewHolderLeftText holderLeftText = null;
		ViewHolderLeftImg holderLeftImg = null;
		ViewHolderLeftAudio holderLeftAudio = null;

		ViewHolderRightText holderRightText = null;
		ViewHolderRightImg holderRightImg = null;
		ViewHolderRightAudio holderRightAudio = null;

		ChatMessage msg = mlist.get(position);
		int type = getItemViewType(position);

		// A null convertView means a new row: the layout for the type is inflated, its views are
		// looked up once and kept in the holder tag. Otherwise the holder comes back from the tag
		// and only the content is rebound.
		if (convertView == null) {

			switch (type) {
			case VALUE_LEFT_TEXT:
				holderLeftText = new ViewHolderLeftText();
				// Inflated with no parent, so the root's layout_ attributes are not resolved
				// against the list.
				convertView = mInflater.inflate(R.layout.list_item_left_text,
						null);
				holderLeftText.ivLeftIcon = (RoundedImageView) convertView
						.findViewById(R.id.iv_left_txt_chat_head);
				holderLeftText.LeftText = (TextView) convertView
						.findViewById(R.id.iv_left_txt_chatcontent);
				// Both branches set the same value, so the ask flag does not change what this row
				// shows.
				if(msg.is_ask())
				{
					holderLeftText.LeftText.setText(msg.getValue());
				}
				else
				{
					holderLeftText.LeftText.setText(msg.getValue());
				}
				// A private message, or one with an empty avatar URL, gets the default avatar at
				// 100 by 100. Otherwise the URL is loaded and center-cropped to 400 by 400, with
				// the square default shown while loading and on failure. getHeadurl must not
				// return null, because isEmpty is called on it.
				if (msg.is_privacy() || msg.getHeadurl().isEmpty()) {
					Picasso.with(context).load(R.drawable.jj_unuser)
							.resize(100, 100).placeholder(R.drawable.jj_unuser)
							.error(R.drawable.jj_unuser)
							.into(holderLeftText.ivLeftIcon);
				} else {
					Picasso.with(context)
							.load(msg.getHeadurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderLeftText.ivLeftIcon);
				}
				convertView.setTag(holderLeftText);
				break;

			case VALUE_LEFT_IMAGE:
				holderLeftImg = new ViewHolderLeftImg();
				convertView = mInflater.inflate(R.layout.list_item_left_iamge,
						null);
				holderLeftImg.ivLeftIcon = (RoundedImageView) convertView
						.findViewById(R.id.iv_left_img_chat_head);
				holderLeftImg.ivLeftImage = (ImageView) convertView
						.findViewById(R.id.iv_left_img_chat_image);
				// Same avatar rule as the left text row.
				if (msg.is_privacy() || msg.getHeadurl().isEmpty()) {
					Picasso.with(context).load(R.drawable.jj_unuser)
							.resize(100, 100).placeholder(R.drawable.jj_unuser)
							.error(R.drawable.jj_unuser)
							.into(holderLeftImg.ivLeftIcon);
				} else {
					Picasso.with(context)
							.load(msg.getHeadurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderLeftImg.ivLeftIcon);
				}
				// The picture is requested only when an image URL exists, so a new row without one
				// keeps whatever image the layout defines; getImgurl must not return null.
				if (!msg.getImgurl().isEmpty()) {
					Picasso.with(context)
							.load(msg.getImgurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderLeftImg.ivLeftImage);
				}
				convertView.setTag(holderLeftImg);
				break;

			case VALUE_LEFT_AUDIO:
				holderLeftAudio = new ViewHolderLeftAudio();
				convertView = mInflater.inflate(R.layout.list_item_left_audio,
						null);
				holderLeftAudio.ivLeftIcon = (RoundedImageView) convertView
						.findViewById(R.id.iv_left_voice_chat_head);
				holderLeftAudio.tvContent = (TextView) convertView
						.findViewById(R.id.sounds_to_wenzi);
				holderLeftAudio.tvLeftAudioTime = (TextView) convertView
						.findViewById(R.id.voice_duration);
				if(msg.is_ask())
				{
					holderLeftAudio.tvContent.setText(msg.getValue());
				}
				else 
				{
					holderLeftAudio.tvContent.setText(msg.getValue());
				}
				if (msg.is_privacy() || msg.getHeadurl().isEmpty()) {
					Picasso.with(context).load(R.drawable.jj_unuser)
							.resize(100, 100).placeholder(R.drawable.jj_unuser)
							.error(R.drawable.jj_unuser)
							.into(holderLeftAudio.ivLeftIcon);
				} else {
					Picasso.with(context)
							.load(msg.getHeadurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderLeftAudio.ivLeftIcon);
				}
				convertView.setTag(holderLeftAudio);
				break;

			case VALUE_RIGHT_TEXT:
				holderRightText = new ViewHolderRightText();
				convertView = mInflater.inflate(R.layout.list_item_right_text,
						null);
				holderRightText.ivRightIcon = (RoundedImageView) convertView
						.findViewById(R.id.iv_right_txt_chat_head);
				holderRightText.RightText = (TextView) convertView
						.findViewById(R.id.iv_right_txt_chatcontent);
				if(msg.is_ask())
				{
					holderRightText.RightText.setText(msg.getValue());
				}
				else 
				{
					holderRightText.RightText.setText(msg.getValue());
				}
				// Right-side rows load the avatar only when a URL exists and ignore the privacy
				// flag. A new row without a URL keeps the layout's own image.
				if (!msg.getHeadurl().isEmpty()) {
					Picasso.with(context)
							.load(msg.getHeadurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderRightText.ivRightIcon);
				}
				convertView.setTag(holderRightText);
				break;

			case VALUE_RIGHT_IMAGE:
				holderRightImg = new ViewHolderRightImg();
				convertView = mInflater.inflate(R.layout.list_item_right_iamge,
						null);
				holderRightImg.ivRightIcon = (RoundedImageView) convertView
						.findViewById(R.id.iv_right_img_chat_head);
				holderRightImg.ivRightImage = (ImageView) convertView
						.findViewById(R.id.iv_right_img_chat_imge);
				if (!msg.getHeadurl().isEmpty()) {
					Picasso.with(context)
							.load(msg.getHeadurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderRightImg.ivRightIcon);
				}
				if (!msg.getImgurl().isEmpty()) {
					Picasso.with(context)
							.load(msg.getImgurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderRightImg.ivRightImage);
				}
				convertView.setTag(holderRightImg);
				break;

			case VALUE_RIGHT_AUDIO:
				holderRightAudio = new ViewHolderRightAudio();
				convertView = mInflater.inflate(R.layout.list_item_right_audio,
						null);
				holderRightAudio.ivRightIcon = (RoundedImageView) convertView
						.findViewById(R.id.iv_right_voice_chat_head);
				holderRightAudio.tvContent = (TextView) convertView
						.findViewById(R.id.sounds_to_wenzi);
				holderRightAudio.tvRightAudioTime = (TextView) convertView
						.findViewById(R.id.voice_duration);
				if(msg.is_ask())
				{
					holderRightAudio.tvContent.setText(msg.getValue());
				}
					else
					{
						holderRightAudio.tvContent.setText(msg.getValue());
					}
				if (!msg.getHeadurl().isEmpty()) {
					Picasso.with(context)
							.load(msg.getHeadurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderRightAudio.ivRightIcon);
				}
				convertView.setTag(holderRightAudio);
				break;
			}

		} else {
			Log.d("baseAdapter", "Adapter_:" + (convertView == null));
			switch (type) {
			case VALUE_LEFT_TEXT:
				// ListView reuses a row only within the same view type, so the tag holds the
				// holder class that was created for this type.
				holderLeftText = (ViewHolderLeftText) convertView.getTag();
				if(msg.is_ask())
				{
					holderLeftText.LeftText.setText(msg.getValue());
				}
				else 
				{
					holderLeftText.LeftText.setText(msg.getValue());
				}
				// Same avatar rule as for a new row. Starting a new Picasso request on a target
				// cancels the one pending there, so an earlier sender's avatar cannot land in this
				// recycled row.
				if (msg.is_privacy() || msg.getHeadurl().isEmpty()) {
					Picasso.with(context).load(R.drawable.jj_unuser)
							.resize(100, 100).placeholder(R.drawable.jj_unuser)
							.error(R.drawable.jj_unuser)
							.into(holderLeftText.ivLeftIcon);
				} else {
					Picasso.with(context)
							.load(msg.getHeadurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderLeftText.ivLeftIcon);
				}
				break;

			case VALUE_LEFT_IMAGE:
				holderLeftImg = (ViewHolderLeftImg) convertView.getTag();
				if (msg.is_privacy() || msg.getHeadurl().isEmpty()) {
					Picasso.with(context).load(R.drawable.jj_unuser)
							.resize(100, 100).placeholder(R.drawable.jj_unuser)
							.error(R.drawable.jj_unuser)
							.into(holderLeftImg.ivLeftIcon);
				} else {
					Picasso.with(context)
							.load(msg.getHeadurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderLeftImg.ivLeftIcon);
				}
				if (!msg.getImgurl().isEmpty()) {
					Picasso.with(context)
							.load(msg.getImgurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderLeftImg.ivLeftImage);
				} else {
					// reset to what a new row shows, so no earlier image or load stays
					Picasso.with(context).cancelRequest(holderLeftImg.ivLeftImage);
					holderLeftImg.ivLeftImage.setImageDrawable(null);
				}
				break;

			case VALUE_LEFT_AUDIO:
				holderLeftAudio = (ViewHolderLeftAudio) convertView.getTag();
				if(msg.is_ask())
				{
					holderLeftAudio.tvContent.setText(msg.getValue());
				}
				else 
				{
					holderLeftAudio.tvContent.setText(msg.getValue());
				}
				if (msg.is_privacy() || msg.getHeadurl().isEmpty()) {
					Picasso.with(context).load(R.drawable.jj_unuser)
							.resize(100, 100).placeholder(R.drawable.jj_unuser)
							.error(R.drawable.jj_unuser)
							.into(holderLeftAudio.ivLeftIcon);
				} else {
					Picasso.with(context)
							.load(msg.getHeadurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderLeftAudio.ivLeftIcon);
				}
				break;

			case VALUE_RIGHT_TEXT:
				holderRightText = (ViewHolderRightText) convertView.getTag();
				if(msg.is_ask())
				{
					holderRightText.RightText.setText(msg.getValue());
				}
				else
					holderRightText.RightText.setText(msg.getValue());
				if (!msg.getHeadurl().isEmpty()) {
					Picasso.with(context)
							.load(msg.getHeadurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderRightText.ivRightIcon);
				} else {
					// Any pending load is cancelled and the avatar is reset to the not-logged-in
					// head, so the previous message's avatar does not stay. A freshly inflated row
					// does not get this reset.
					Picasso.with(context).cancelRequest(holderRightText.ivRightIcon);
					holderRightText.ivRightIcon.setImageResource(R.drawable.un_login_head);
				}
				break;

			case VALUE_RIGHT_IMAGE:
				holderRightImg = (ViewHolderRightImg) convertView.getTag();
				if (!msg.getHeadurl().isEmpty()) {
					Picasso.with(context)
							.load(msg.getHeadurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderRightImg.ivRightIcon);
				} else {
					Picasso.with(context).cancelRequest(holderRightImg.ivRightIcon);
					holderRightImg.ivRightIcon.setImageResource(R.drawable.un_login_head);
				}
				if (!msg.getImgurl().isEmpty()) {
					Picasso.with(context)
							.load(msg.getImgurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderRightImg.ivRightImage);
				} else {
					// With no picture URL, the pending load is cancelled and the image is cleared,
					// as in the left image row.
					Picasso.with(context).cancelRequest(holderRightImg.ivRightImage);
					holderRightImg.ivRightImage.setImageDrawable(null);
				}
				break;

			case VALUE_RIGHT_AUDIO:
				holderRightAudio = (ViewHolderRightAudio) convertView.getTag();
				if(msg.is_ask())
				{
					holderRightAudio.tvContent.setText(msg.getValue());
				}
				else 
				{
					holderRightAudio.tvContent.setText(msg.getValue());
				}
				// Same reset rule as the other right-side rows: a URL loads the avatar, and an
				// empty one cancels the load and shows the not-logged-in head.
				if (!msg.getHeadurl().isEmpty()) {
					Picasso.with(context)
							.load(msg.getHeadurl())
							.resize(400, 400)
							.centerCrop()
							.placeholder(R.drawable.default_bg_zhengfang)
							.error(R.drawable.default_bg_zhengfang)
							.into(holderRightAudio.ivRightIcon);
				} else {
					Picasso.with(context).cancelRequest(holderRightAudio.ivRightIcon);
					holderRightAudio.ivRightIcon.setImageResource(R.drawable.un_login_head);
				}
				break;
			}
		}

		// This is null only when a new row's type matched none of the six cases.
		return convertView;
	}

	/**
	 * The holders cache the views found in each layout, so a recycled row skips findViewById and
	 * goes straight to rebinding.
	 */
	class ViewHolderLeftText {
		private TextView LeftText;
		private RoundedImageView ivLeftIcon;
	}

	class ViewHolderLeftImg {
		private RoundedImageView ivLeftIcon;
		private ImageView ivLeftImage;
	}

	class ViewHolderLeftAudio {
		private RoundedImageView ivLeftIcon;
		private TextView tvContent;
		private TextView tvLeftAudioTime;
	}

	class ViewHolderRightText {
		private TextView RightText;
		private RoundedImageView ivRightIcon;
	}

	class ViewHolderRightImg {
		private RoundedImageView ivRightIcon;
		private ImageView ivRightImage;
	}

	class ViewHolderRightAudio {
		private RoundedImageView ivRightIcon;
		private TextView tvContent;
		private TextView tvRightAudioTime;
	}

}
