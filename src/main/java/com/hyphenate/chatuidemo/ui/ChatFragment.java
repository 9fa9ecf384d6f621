/*
 * Shows one chat conversation as a list built from the chat client's stored messages and sends
 * typed text to the peer. Events go to the hosting activity, which every callback casts to
 * ChatActivity, so the fragment only works inside that screen. refresh appends only messages past
 * shownMessages, and RowAdapter draws each row as received or sent by comparing its sender with
 * the peer, plus one trailing flag row while flagShown is set. A listener added in onCreateView
 * and removed in onDestroyView brings incoming messages onto the UI thread. Each send and each
 * message from the peer broadcasts START_TIME, and sending is refused while timeOver is true.
 */
package com.hyphenate.chatuidemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.T;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.db.UserDao;
import com.hyphenate.chatuidemo.utils.PreferenceManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation with an input to send text. It tells ChatActivity what happens:
 * received messages, taps on the peer's avatar, the buy and rate buttons. Each message sent or
 * received asks the screen to start counting paid time (the broadcast CHAT_START_TIME). While the
 * paid time is over (timeOver), the input does not send but offers to buy time.
 */
public class ChatFragment extends Fragment {
    /**
     * Action string of the broadcast that askToStartTime sends; a receiver must register for this
     * exact value to hear it.
     */
    public static final String START_TIME = "com.dalrolix.jingjing.CHAT_START_TIME";
    /** True while the paid time is over. */
    public boolean timeOver;

    private String toChatUsername;
    private EMConversation conversation;
    /**
     * Rows can also hold greetings from showAngelHelloMsg that are not in the conversation, so
     * rows.size() may exceed shownMessages.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Number of conversation messages already turned into rows; refresh starts from this index, so
     * no message is added twice.
     */
    private int shownMessages;
    private boolean flagShown;
    private RowAdapter adapter;
    private ListView listView;
    private EditText input;

    /** One row of the list: who said what. */
    private static class Row {
        final String from;
        final String text;

        Row(String from, String text) {
            this.from = from;
            this.text = text;
        }
    }

    /**
     * Messages from every sender arrive here; only those whose sender is the peer are shown, and
     * each one gets its own refresh, callback and START_TIME broadcast.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(final List<EMMessage> messages) {
            // The listener can fire after the fragment has left its activity; with no activity
            // there is no UI thread to post to.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (EMMessage message : messages) {
                        // getActivity is checked again because the runnable runs later, when the
                        // fragment may have detached meanwhile.
                        if (message.getFrom().equals(toChatUsername) && getActivity() != null) {
                            refresh();
                            ((ChatActivity) getActivity()).onReceivedMessage(count(true), count(false), message);
                            askToStartTime();
                        }
                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.em_fragment_chat, container, false);
        // The fragment must be created with a "userId" argument naming the peer; that name keys
        // the conversation and decides which rows count as received.
        toChatUsername = getArguments().getString("userId");
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        listView = (ListView) view.findViewById(R.id.chat_message_list);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        input = (EditText) view.findViewById(R.id.chat_input);
        view.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        view.findViewById(R.id.chat_buy_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatActivity) getActivity()).ShowBuyTimeDialog();
            }
        });
        view.findViewById(R.id.chat_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatActivity) getActivity()).ShowPingJiaDialog();
            }
        });
        // The first refresh fills the list from the stored history before live messages start
        // arriving through the listener registered next.
        refresh();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removing the listener here pairs with the add in onCreateView, so no callback reaches a
        // destroyed view.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroyView();
    }

    /** Adds the conversation's messages that the list does not show yet. */
    private void refresh() {
        List<EMMessage> messages = conversation.getAllMessages();
        // Example: with shownMessages at 3 and 5 messages in the conversation, only indexes 3 and
        // 4 become new rows.
        for (int i = shownMessages; i < messages.size(); i++) {
            EMMessage message = messages.get(i);
            rows.add(new Row(message.getFrom(), ((EMTextMessageBody) message.getBody()).getMessage()));
        }
        shownMessages = messages.size();
        adapter.notifyDataSetChanged();
        // Scrolls to the last position, which is the flag row when flagShown is set.
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * Counts the conversation's messages sent by the current user when sent is true, or by anyone
     * else when false; with 2 sent and 3 received, count(true) is 2 and count(false) is 3.
     */
    private int count(boolean sent) {
        int count = 0;
        String me = EMClient.getInstance().getCurrentUser();
        for (EMMessage message : conversation.getAllMessages()) {
            if (message.getFrom().equals(me) == sent) {
                count++;
            }
        }
        return count;
    }

    private void askToStartTime() {
        getActivity().sendBroadcast(new Intent(START_TIME));
    }

    private void send() {
        // Surrounding whitespace is dropped, so an input of only spaces sends nothing and
        // broadcasts nothing.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The text stays in the input when time is over, so it is still there after time is
        // bought.
        if (timeOver) {
            T.showShort(getActivity(), getString(R.string.chat_time_over));
            ((ChatActivity) getActivity()).ShowBuyTimeDialog();
            return;
        }
        sendText(text, null, null);
        input.setText("");
        askToStartTime();
    }

    private void sendText(String text, String jjtime, String chatId) {
        EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
        if (jjtime != null) {
            message.setAttribute("JJTIME", jjtime);
            message.setAttribute("CHATID", chatId);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        // refresh appends whatever the conversation now holds beyond shownMessages, which is how a
        // sent message reaches the list.
        refresh();
    }

    /** The last count messages, one "nick：text" line each. */
    public String getLastMessage(int count) {
        List<EMMessage> messages = conversation.getAllMessages();
        StringBuilder text = new StringBuilder();
        // Starts count messages from the end, or at the first message when fewer exist; with 5
        // messages and count 2, indexes 3 and 4 are joined.
        for (int i = Math.max(0, messages.size() - count); i < messages.size(); i++) {
            EMMessage message = messages.get(i);
            // Each line is the sender's nick, a full-width colon, then the text; the final trim
            // drops the last newline.
            text.append(nickOf(message.getFrom())).append('：')
                    .append(((EMTextMessageBody) message.getBody()).getMessage()).append('\n');
        }
        return text.toString().trim();
    }

    /** Shows the hint that the paid time is over, with the way to buy more. */
    public void AddCustomMessage(String isangel) {
        // The parameter is not read; the flag row is whatever RowAdapter draws at the position
        // after the last row.
        flagShown = true;
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }

    public void removeFlagMess() {
        flagShown = false;
        adapter.notifyDataSetChanged();
    }

    public void sendPingjiaMessage(String text) {
        sendText(text, null, null);
    }

    /** Shows the angel's greeting in the list, as said by the angel; it is not sent. */
    public void showAngelHelloMsg(String text) {
        // The peer is set as sender, so the adapter draws the greeting on the received side;
        // shownMessages is left unchanged, so later refreshes keep it in place.
        rows.add(new Row(toChatUsername, text));
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }

    /** Sends text with the attributes JJTIME and CHATID, which the other side reads. */
    public void sendJJMessage(String text, String jjtime, String chatId) {
        sendText(text, jjtime, chatId);
    }

    public void onBackPressed() {
        getActivity().finish();
    }

    /**
     * The current user's nick comes from the chat preferences, every other user's from the
     * contacts kept by UserDao, which falls back to the user name.
     */
    private String nickOf(String username) {
        if (username.equals(EMClient.getInstance().getCurrentUser())) {
            return PreferenceManager.getInstance().getCurrentUserNick();
        }
        return new UserDao(getActivity()).getContact(username).getNick();
    }

    /**
     * Same split as nickOf; a null or empty result makes the row show the default head image.
     */
    private String avatarOf(String username) {
        if (username.equals(EMClient.getInstance().getCurrentUser())) {
            return PreferenceManager.getInstance().getCurrentUserAvatar();
        }
        return new UserDao(getActivity()).getContact(username).getAvatar();
    }

    private class RowAdapter extends BaseAdapter {
        private static final int RECEIVED = 0;
        private static final int SENT = 1;
        private static final int FLAG = 2;

        @Override
        public int getCount() {
            // One extra position for the flag row while flagShown is set.
            return rows.size() + (flagShown ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // The flag position has no Row behind it, so it yields null.
            return position < rows.size() ? rows.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three view types keep recycled views apart, since received, sent and flag rows use
            // different layouts.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= rows.size()) {
                return FLAG;
            }
            // Rows whose sender is the peer are received; all others, the current user's included,
            // are drawn as sent.
            return rows.get(position).from.equals(toChatUsername) ? RECEIVED : SENT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == FLAG) {
                View flag = convertView != null ? convertView
                        : LayoutInflater.from(getActivity()).inflate(R.layout.em_row_flag, parent, false);
                // Tapping the flag row opens the buy-time dialog, the same as the buy button.
                flag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ChatActivity) getActivity()).ShowBuyTimeDialog();
                    }
                });
                return flag;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        type == RECEIVED ? R.layout.em_row_received_message : R.layout.em_row_sent_message, parent, false);
            }
            // position is below rows.size() here, because the flag position returned above.
            final Row row = rows.get(position);
            ((TextView) convertView.findViewById(R.id.em_row_text)).setText(row.text);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.em_row_avatar);
            String url = avatarOf(row.from);
            // A URL is loaded with the default head as placeholder; a null or empty one skips
            // loading and sets the default head directly.
            if (url != null && !url.isEmpty()) {
                Picasso.with(getActivity()).load(url).placeholder(R.drawable.un_login_head).into(avatar);
            } else {
                avatar.setImageResource(R.drawable.un_login_head);
            }
            // Tapping an avatar passes that row's sender name to ChatActivity.onHeadImageClick.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatActivity) getActivity()).onHeadImageClick(row.from);
                }
            });
            return convertView;
        }
    }
}
