/*
 * Shows one question's discussion as a chat list and lets the asker or the answerer post follow-up
 * text. onCreate builds the views, then reads the intent extras. The question either arrives in
 * the intent or is fetched by problem_id. initDatas then turns it into the opening bubble, sets
 * the title, binds the adapter, loads the thread and restores a draft. The shared messages list is
 * handed to the adapter; getList appends fetched pages and sendSucces appends sent lines, each
 * followed by notifyDataSetChanged. comm_id starts at -1 and is filled from the first fetched
 * message or the first send reply, and the unsent input is cached on destroy.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.ChatRoomAdapter;
import com.dalrolix.jingjing.common.GetJSONCallBack;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.ChatMessage;
import com.dalrolix.jingjing.entity.JJproblem;
import com.dalrolix.jingjing.entity.RAWChatMessage;
import com.dalrolix.jingjing.utils.ACache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomActivity extends JJBaseActivity {
    private static final String TAG="ChatRoomActivity";

    /**
     * Intent extra keys read by initBundle. JJPROBLEM carries a serialized question; when it is
     * absent, PROBLEM_ID is used to fetch the question from the server.
     */
    public static final String JJPROBLEM = "JJPROBLEM";
    public static final String ANSWER_NICK_NAME = "ANSWER_NICK_NAME";
    public static final String ANSWER_USER_ID = "ANSWER_USER_ID";
    public static final String PROBLEM_ID = "PROBLEM_ID";
    private TextView back;
    private TextView title;
    private ListView listView;
    private ChatRoomAdapter adapter;
    private List<ChatMessage> messages = new ArrayList<>();
    private List<ChatMessage> templist;
    private EditText et_message;
    private Button send;
    private JJproblem jJproblem;
    /**
     * Current user's id, parsed from the stored "userid" preference and compared with sender ids
     * to place bubbles on the right (mine) or the left.
     */
    private int myID;
    //问题提问人的用户名
    private String ask_name;
    //问题回答人的用户名
    private String answer_name;
    //问题提问人ID
    private int ask_user_id;
    //问题回答人ID
    private int answer_user_id;
    //问题ID
    private int problem_id;

    /**
     * Copy of the question's is_privacy flag. A value of 1 hides the asker's name in the
     * answerer's title and marks the asker's bubbles private.
     */
    private int is_privacy;

    /**
     * Next page to request. It starts at 1, and after each non-empty page it becomes the server's
     * pageindex plus one, so pageindex "1" gives 2.
     */
    private int curreninx=1;
    /**
     * Page size sent with each list request.
     */
    private int default_nub = 50;
    /**
     * True while a list request is in flight; getList returns at once while it is set, so the same
     * page is not requested twice.
     */
    private boolean getMainDataing = false;
    /**
     * Thread id, -1 until known. Both RAWMessageToChatMessage and the send callback write it only
     * while it is still -1, so the first value found is kept.
     */
    private int comm_id=-1;
    /**
     * True between queuing a post and receiving its callback, so send taps are ignored meanwhile.
     */
    private boolean sendMessage=false;

    private LinearLayout inputmenu;

    /**
     * Draft lifetime handed to the cache: 60*60*24 = 86400, the seconds in one day.
     */
    private int saveTime = 60*60*24;

    /**
     * Builds the opening bubble from the question itself. The loop runs once with i = 0, so one
     * message results: audio type when the question has a non-empty sound, otherwise text, with
     * the question's content as the value in both cases. It goes on the right with privacy off
     * when the asker is the current user, otherwise on the left with privacy set from is_privacy
     * == 1.
     */
    private List<ChatMessage> jjPrblemToMessages(JJproblem jjProbelm){
        List<ChatMessage> messs = new ArrayList<>();
        for (int i=0;i<1;i++){
            ChatMessage chatMess = new ChatMessage();
            chatMess.setUserid(jjProbelm.getUserid());
            chatMess.setIs_ask(true);
            chatMess.setHeadurl(jjProbelm.getHeadimg());
            if (jjProbelm.getUserid()==myID){
                chatMess.setType(ChatRoomAdapter.VALUE_RIGHT_TEXT);
                chatMess.setIs_privacy(false);
            }else{
                chatMess.setType(ChatRoomAdapter.VALUE_LEFT_TEXT);
                chatMess.setIs_privacy(jjProbelm.getIs_privacy()==1);
            }
            if (i==0){
                //添加文字或语音
                if (jjProbelm.getSound()!=null&&!jjProbelm.getSound().isEmpty()){
                    chatMess.setType(jjProbelm.getUserid()==myID ? ChatRoomAdapter.VALUE_RIGHT_AUDIO : ChatRoomAdapter.VALUE_LEFT_AUDIO);
                    chatMess.setValue(jjProbelm.getContent());
                }else{
                    chatMess.setType(jjProbelm.getUserid()==myID ? ChatRoomAdapter.VALUE_RIGHT_TEXT : ChatRoomAdapter.VALUE_LEFT_TEXT);
                    chatMess.setValue(jjProbelm.getContent());
                }

                messs.add(chatMess);
            }else{
                chatMess.setType(jjProbelm.getUserid()==myID ? ChatRoomAdapter.VALUE_RIGHT_IMAGE : ChatRoomAdapter.VALUE_LEFT_IMAGE);
                for (int y=0;y<jjProbelm.getPhotolist().size();y++){
                    ChatMessage chatMess2 = new ChatMessage();
                    chatMess2.setUserid(jjProbelm.getUserid());
                    chatMess2.setIs_ask(true);
                    chatMess2.setHeadurl(jjProbelm.getHeadimg());
                    chatMess2.setType(chatMess.getType());
                    chatMess2.setIs_privacy(chatMess.is_privacy());
                    String url = jjProbelm.getPhotolist().get(y);
                    chatMess2.setImgurl(url);
                    messs.add(chatMess2);
                }
            }
        }
        return messs;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initBundle, because initBundle may call initDatas at once,
        // which writes the title, binds the list and may show the input bar.
        setContentView(R.layout.chat_room_activity);
        initView();
        initBundle();
    }


    private void initBundle() {
        // If no "userid" is stored, the default "" reaches parseInt and throws
        // NumberFormatException.
        myID = Integer.parseInt(SPUtils.get(this, "userid", "").toString());
        Intent intent = getIntent();
        Bundle bundel = intent.getExtras();
        jJproblem = (JJproblem) bundel.getSerializable(JJPROBLEM);
        answer_name = bundel.getString(ANSWER_NICK_NAME);
        answer_user_id=bundel.getInt(ANSWER_USER_ID);
        // -1 marks a missing id; getProbInfo then sends nothing and the list stays empty.
        problem_id = bundel.getInt(PROBLEM_ID,-1);
        // A question passed in is shown at once; otherwise it is fetched, and initDatas runs from
        // that callback.
        if(jJproblem!=null){
            initDatas();
        }else{
            getProbInfo();
        }
    }

    private void getProbInfo(){
        // Only errcode "200" parses "info" with Gson into the question and continues with
        // initDatas. Other codes show errmsg in a toast, while a null reply or any exception
        // leaves the screen unchanged.
        MyCallback.Myback askinfo =new MyCallback.Myback(){
            @Override
            public void execute(JSONObject jsonObject) {
                Log.e(TAG, "getProbInfo="+ jsonObject);
                if (jsonObject!=null){
                    try {
                        String errcode = jsonObject.get("errcode").toString();
                        if(errcode.equals("200")) {
                            String list = jsonObject.get("info").toString();
                            Gson gson = new Gson();
                            //info
                            jJproblem = gson.fromJson(list, JJproblem.class);
                            initDatas();
                        }else{
                            String errmsg = jsonObject.get("errmsg").toString();
                            Toast.makeText(ChatRoomActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){

                    }
                }
            }
        };

        if(problem_id!=-1){
            // Offline, a network error toast is shown and no retry is scheduled.
            if (NetUtils.isConnected(this)) {
                final String auth_key = SPUtils.get(this, "auth_key", "").toString();
                final String mAuth_key = auth_key;
                String url = IURL.getInstance().getProblemDetail(this, mAuth_key, problem_id+"");
                IURL.getInstance().GetData(this, url, new MyCallback(this, askinfo, false));
            } else {
                T.showShort(this, getResources().getString(R.string.error_net_msg));
            }
        }

    }

    /**
     * Hides the soft keyboard using the window token of the given view; nothing happens when the
     * input method manager reports no active input.
     */
    public static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    v.getApplicationWindowToken(), 0);
        }
    }

    private void initView() {
        back=(TextView)findViewById(R.id.activity_common_return);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before the finishing animation starts.
                HideKeyboard(v);
                scrollToFinishActivity();
            }
        });
        title=   (TextView)findViewById(R.id.activity_common_title);
        listView = (ListView) findViewById(R.id.chat_room_list);
        inputmenu = (LinearLayout) findViewById(R.id.input_menu);
        et_message   =   (EditText)findViewById(R.id.et_sendmessage);
        send      =   (Button)findViewById(R.id.btn_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so blank text such as "  " sends nothing. While a send is
                // pending the tap is ignored, so each tap queues at most one request.
                String edit = et_message.getText().toString().trim();
                if (!edit.isEmpty()&&sendMessage==false)
                    sendMessage(edit);
            }
        });
    }

    /**
     * Appends the sent text as a right-side text bubble with the stored head image; is_ask is set
     * only when the current user is the asker. The list is not refreshed here; the caller calls
     * notifyDataSetChanged.
     */
    private void sendSucces(String messContent){
        ChatMessage chatMessage = new ChatMessage();
        if (ask_user_id==myID){
            //发送者为提问人
            chatMessage.setType(ChatRoomAdapter.VALUE_RIGHT_TEXT);
            chatMessage.setValue(messContent);
            chatMessage.setIs_ask(true);
            chatMessage.setHeadurl(SPUtils.get(this,"headimage","").toString());
        }else{
            //发送者为回答人
            chatMessage.setType(ChatRoomAdapter.VALUE_RIGHT_TEXT);
            chatMessage.setValue(messContent);
            chatMessage.setHeadurl(SPUtils.get(this,"headimage","").toString());
        }
        messages.add(chatMessage);
    }

    /**
     * Posts the text to the ask URL. With no thread yet (comm_id -1) it sends an empty comm_id and
     * infotype "1"; once the id is known it sends that id and infotype "3". Sound is always empty
     * here.
     */
    private void sendMessage(final String message) {
        MyCallback.Myback zhuiwen =new MyCallback.Myback(){
            @Override
            public void execute(JSONObject jsonObject) {
                Log.e("sendMessage", "zhuiwen.jsonObject=" + jsonObject);
                // Cleared first, so the next send is allowed after any outcome: success, a server
                // error or null from a network or parse failure.
                sendMessage=false;
                if (jsonObject!=null){
                    try {
                        String errcode = jsonObject.get("errcode").toString();
                        if(errcode.equals("200")){
                            // On success the input is cleared. If this was the first post, the
                            // reply's "comm_id" becomes the thread id used by later posts.
                            et_message.setText("");
                            if (comm_id==-1){
                                String newcommId = jsonObject.get("comm_id").toString();
                                comm_id = Integer.parseInt(newcommId);
                            }
                            sendSucces(message);
                            adapter.notifyDataSetChanged();
                        }else{
                            String errmsg = jsonObject.get("errmsg").toString();
                            Toast.makeText(ChatRoomActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        Log.e("zhuiwen",e.getLocalizedMessage());
                    }
                }
            }
        };
        String url = IURL.getInstance().getURLAsk(this);
        PostJSONByVolley(url, problem_id+"", comm_id==-1?"":comm_id+"", comm_id==-1?"1":"3", message,"",new MyCallback(this, zhuiwen, false));
        // Volley delivers replies on the main thread after this method returns, so setting the
        // flag after queuing still blocks a second tap before the reply.
        sendMessage=true;
    }

    /** One queue for every post, made on the first; its threads serve the whole process. */
    private static RequestQueue requestQueue;

    /**
     * Queues a form POST with model "addcomment" and hands the reply to the callback as a
     * JSONObject. A body that is not JSON, or any Volley error, reaches the callback as null, so
     * callers treat null as failure. getParams runs when Volley builds the body, reading auth_key
     * from preferences at that moment.
     */
    public void PostJSONByVolley(final String JSONDataUrl, final String ask_id, final String comm_id, final String infotype,final String content,final String sound,final GetJSONCallBack callback){
        //获取RequestQueue
        if (requestQueue == null) {
            // The application context is used so the static queue does not keep this activity
            // alive.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSONDataUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            callback.execute(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.execute(null);
                        }
                    }

                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("", arg0 + "");
                callback.execute(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String mCommid  = comm_id.isEmpty()?"":comm_id;
                String minfotype= infotype.isEmpty()?"":infotype;
                String mcontent  = content.isEmpty()?"":content;
                String s = sound.isEmpty()?"":sound;

                Map<String, String> map = new HashMap<String, String>();
                String auth_token = SPUtils.get(ChatRoomActivity.this, "auth_key", "").toString();
                map.put("model",  "addcomment");
                map.put("auth_token", auth_token);
                map.put("ask_id", ask_id);
                map.put("comm_id", mCommid);
                map.put("infotype", minfotype);
                map.put("sound", s);
                // Content is URL-encoded as UTF-8 before it enters the map; "a b" becomes "a+b".
                map.put("content", URLEncoderToUTF8(mcontent));
                return map;
            }
        };
        //添加到对列
        requestQueue.add(stringRequest);
    }


    /**
     * Encodes with URLEncoder as UTF-8, so "你" gives "%E4%BD%A0". If the encoding throws, the
     * result stays "" and is still printed and returned.
     */
    public String URLEncoderToUTF8(String string){
        String content = "";
        try{
            content = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            System.out.println(content);
        }
        return content;
    }

    /**
     * Runs only once the question is known. It copies the asker's name, id and privacy flag first,
     * because the title choice and the later message mapping compare them with myID and
     * answer_user_id.
     */
    private void initDatas() {
        if(jJproblem!=null){
            ask_name = jJproblem.getNickname();
            ask_user_id = jJproblem.getUserid();
            is_privacy =jJproblem.getIs_privacy();
            // The list is replaced before initAdapter, so the adapter receives the list holding
            // the opening bubble and fetched pages are appended behind it.
            messages = jjPrblemToMessages(jJproblem);
            if (ask_user_id==myID){
                //我提问问题,显示答案标题
                title.setText(answer_name+"的帮助");
            }else{
                // When the current user is neither asker nor answerer, the title becomes the
                // answerer's help title only when the answerer and asker ids differ; if they
                // match, the layout's own title text stays.
                if (answer_user_id==myID){
                    //问题回答人是我,显示提问者昵称
                    if (is_privacy==1){
                        title.setText("匿名用户的烦恼");
                    }else{
                        title.setText(ask_name+"的烦恼");
                    }
                }else {
                    //被问人ID起作用这个不用管
                    if (answer_user_id!=ask_user_id){
                        title.setText(answer_name+"的帮助");
                    }
                }
            }
            // Adapter first, then the page fetch that appends to its list, then the draft restore
            // into the input.
            initAdapter();
            getList();
            getMsg();
        }
    }

    private void initAdapter() {
        adapter = new ChatRoomAdapter(this, messages, jJproblem);
        listView.setAdapter(adapter);
    }

    /**
     * Requests page curreninx of default_nub messages for this question and answerer. Only a
     * non-empty list is converted, appended and advances curreninx. Any "200" reply shows the
     * input bar when the current user is the asker or the answerer, even when the list is empty.
     * Non-200 codes other than "401" show errmsg in a toast.
     */
    private void getList() {
        if (getMainDataing) {
            return;
        }
        MyCallback.Myback getList =new MyCallback.Myback(){
            @Override
            public void execute(JSONObject jsonObject) {
                // Cleared before parsing, so a failed parse does not block later calls.
                getMainDataing=false;
                Log.e(TAG, "getList=" + jsonObject);
                if (jsonObject!=null){
                    try {
                        String errcode = jsonObject.get("errcode").toString();
                        if(errcode.equals("200")) {
                            String list = jsonObject.get("list").toString();
                            String currenindex = jsonObject.get("pageindex").toString();
                            Gson gson = new Gson();
                            List<RAWChatMessage> tempDatas = gson.fromJson(list, new TypeToken<List<RAWChatMessage>>() {
                            }.getType());

                            if (tempDatas!=null&&tempDatas.size()>=1){
                                templist = RAWMessageToChatMessage(tempDatas);
                                curreninx = Integer.parseInt(currenindex);
                                curreninx = curreninx + 1;
                                messages.addAll(templist);
                                adapter.notifyDataSetChanged();
                            }

                            if (ask_user_id==myID){
                                inputmenu.setVisibility(View.VISIBLE);
                            }else{
                                if (answer_user_id==myID){
                                    inputmenu.setVisibility(View.VISIBLE);
                                }
                            }
                        }else{
                            if (!errcode.equals("401")){
                                String errmsg = jsonObject.get("errmsg").toString();
                                Toast.makeText(ChatRoomActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch (Exception e){

                    }
                }
            }
        };


        if (NetUtils.isConnected(this)) {
            String url = IURL.getInstance().getZhuiwenProblem(this, default_nub + "", curreninx + "", answer_user_id+"", problem_id+"");
            IURL.getInstance().GetData(this, url, new MyCallback(this, getList, true));
            // Set only when the request actually goes out; offline leaves it false.
            getMainDataing = true;
        } else {
            T.showShort(this, getResources().getString(R.string.error_net_msg));
        }
    }


    // 消息类型: 1 他人文字, 2 他人图片, 3 他人语音, 4 我的文字, 5 我的图片, 6 我的语音
    private List<ChatMessage> RAWMessageToChatMessage(List<RAWChatMessage> rawlist) {
        // Maps server messages in order to bubbles and returns null for an empty list, which
        // callers avoid by checking the size first. A sender equal to myID goes on the right,
        // anyone else on the left. Kind is chosen as follows: a non-empty sound gives audio,
        // otherwise a non-empty image url gives an image, otherwise text. For example, another
        // user's message with both a sound and an image url becomes a left audio bubble.
        int messId;
        int answerId;
        List<ChatMessage> chatmessages=null;
        if (rawlist.size()>=1) {
            chatmessages = new ArrayList<>();
            for (int i = 0; i < rawlist.size(); i++) {
                ChatMessage chat = new ChatMessage();
                RAWChatMessage rawChat = rawlist.get(i);
                // The first message's id fills comm_id while it is still -1, so a later send uses
                // the follow-up form with this thread id.
                if(i==0&&comm_id==-1){
                    comm_id = rawChat.getId();
                }
                // Head image and content are copied for every message, whatever its kind.
                chat.setHeadurl(rawChat.getHeadimg());
                chat.setValue(rawChat.getContent());

                if (ask_user_id == myID) {
                    //如果是我提问的问题
                    messId = rawChat.getUserid();
                    if (messId == myID) {
                        //消息发送者为我，是文字消息且是问题提问者
                        chat.setIs_ask(true);
                        chat.setType(ChatRoomAdapter.VALUE_RIGHT_TEXT);
                        if (rawChat.getSound()!=null&&!rawChat.getSound().isEmpty()){
                            //提问消息为语音消息
                            chat.setType(ChatRoomAdapter.VALUE_RIGHT_AUDIO);
                            chat.setSounds(rawChat.getSound());
                            chatmessages.add(chat);
                            continue;
                        }else if(rawChat.getImgUrl()!=null&&!rawChat.getImgUrl().isEmpty()){
                                //提问消息为图片消息
                                chat.setType(ChatRoomAdapter.VALUE_RIGHT_IMAGE);
                                chat.setImgurl(rawChat.getImgUrl());
                                chatmessages.add(chat);
                            continue;
                        }else{
                                //其他文字消息
                                chatmessages.add(chat);
                            continue;
                            }
                    } else {
                        //消息发送者为其他人
                        chat.setIs_ask(false);
                        chat.setUserid(messId);
                        chat.setType(ChatRoomAdapter.VALUE_LEFT_TEXT);
                        if (rawChat.getSound()!=null&&!rawChat.getSound().isEmpty()){
                            //回答消息为语音消息
                            chat.setType(ChatRoomAdapter.VALUE_LEFT_AUDIO);
                            chat.setSounds(rawChat.getSound());
                            chatmessages.add(chat);
                            continue;
                        }else if(rawChat.getImgUrl()!=null&&!rawChat.getImgUrl().isEmpty()){
                            //回答消息为图片消息
                            chat.setType(ChatRoomAdapter.VALUE_LEFT_IMAGE);
                            chat.setImgurl(rawChat.getImgUrl());
                            chatmessages.add(chat);
                            continue;
                        }else{
                            //其他文字消息
                            chatmessages.add(chat);
                            continue;
                        }
                    }

                }else{
                    //不是我提问的问题,
                    //先判断消息发送者是否是我
                    answerId = rawChat.getUserid();
                    if(answerId==myID){
                        //消息发送者为我,我在回答问题
                        chat.setIs_ask(false);
                        chat.setType(ChatRoomAdapter.VALUE_RIGHT_TEXT);
                        if (rawChat.getSound()!=null&&!rawChat.getSound().isEmpty()){
                            //回答消息为语音消息
                            chat.setType(ChatRoomAdapter.VALUE_RIGHT_AUDIO);
                            chat.setSounds(rawChat.getSound());
                            chatmessages.add(chat);
                            continue;
                        }else if(rawChat.getImgUrl()!=null&&!rawChat.getImgUrl().isEmpty()){
                            //回答消息为图片消息
                            chat.setType(ChatRoomAdapter.VALUE_RIGHT_IMAGE);
                            chat.setImgurl(rawChat.getImgUrl());
                            chatmessages.add(chat);
                            continue;
                        }else{
                            //其他文字消息
                            chatmessages.add(chat);
                            continue;
                        }

                    }else{
                        //不是我发出的消息，是别人发的消息
                        //是否是回答问题的人
                        if (answer_user_id==answerId){
                            //消息答问题者发送
                            chat.setIs_ask(false);
                        } else {
                            //不是问题回答人的消息,就是问题提问者
                            chat.setIs_ask(true);
                            // Only messages from the asker, seen by another user, get a privacy
                            // mark, copied from is_privacy == 1.
                            if (is_privacy==1){
                                chat.setIs_privacy(true);
                            }else{
                                chat.setIs_privacy(false);
                            }
                        }
                        chat.setUserid(answerId);
                        chat.setType(ChatRoomAdapter.VALUE_LEFT_TEXT);
                        if (rawChat.getSound()!=null&&!rawChat.getSound().isEmpty()){
                            //消息为语音消息
                            chat.setType(ChatRoomAdapter.VALUE_LEFT_AUDIO);
                            chat.setSounds(rawChat.getSound());
                            chatmessages.add(chat);
                            continue;
                        }else if(rawChat.getImgUrl()!=null&&!rawChat.getImgUrl().isEmpty()){
                            //消息为图片消息
                            chat.setType(ChatRoomAdapter.VALUE_LEFT_IMAGE);
                            chat.setImgurl(rawChat.getImgUrl());
                            chatmessages.add(chat);
                            continue;
                        }else{
                            //其他文字消息
                            chatmessages.add(chat);
                            continue;
                        }
                    }

                }
            }
        }
        return chatmessages;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The draft is written whenever the activity is destroyed, after the base class has run
        // its own teardown.
        saveMsg();
    }

    /**
     * Draft key is the auth token, the asker's user id and the question's id, so drafts are kept
     * apart per login and per question.
     */
    private void saveMsg()
    {
        // 问题详情未加载成功时没有可用的缓存键
        if (jJproblem == null) {
            return;
        }
        // The key is built with no separator between token and user id. For example, token "k",
        // asker 7 and problem 12 give "k7_12".
        String auth_token = SPUtils.get(this, "auth_key", "").toString();
        String userID= ""+jJproblem.getUserid();
        String id = auth_token + userID + "_" + problem_id;
        String msg = et_message.getText().toString().trim();
        ACache aCache = ACache.get(this);
        // An empty trimmed input deletes the cached entry, so an old draft is not restored on the
        // next open.
        if (!TextUtils.isEmpty(msg))
        {
            aCache.put(id, msg, saveTime);
        } else
        {
            aCache.remove(id);
        }
    }

    /**
     * Reads the draft stored by saveMsg under the same key and puts it back into the input. It is
     * called only from initDatas, after jJproblem is set, because the key needs the asker's id.
     * setTextKeepState keeps the current cursor position.
     */
    private void getMsg()
    {
        String auth_token = SPUtils.get(this, "auth_key", "").toString();
        String userID= ""+jJproblem.getUserid();
        String id = auth_token + userID + "_" + problem_id;

        ACache aCache = ACache.get(this);
        String msg = aCache.getAsString(id);
        if (!TextUtils.isEmpty(msg))
        {
            et_message.setTextKeepState(msg);
        }
    }
}
