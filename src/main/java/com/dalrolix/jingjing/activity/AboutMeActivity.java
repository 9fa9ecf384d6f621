/*
 * Lets the user edit a free-text self-description and save it to the server. On start it reads the
 * last saved text from SPUtils under ANGEL_DEPICT and shows it in the EditText. The confirm button
 * leads through onClick to setAboutMe and then PostJSONByVolley, which posts a form and turns the
 * reply into a JSONObject, or null, for the callback it was given. The inner callback built in
 * setAboutMe, passed inside a MyCallback, stores the text on errcode "200". Two fields are shared
 * across these steps: tempContent stops unchanged text being resent, and sendMessage blocks a
 * second post while one is pending.
 */
package com.dalrolix.jingjing.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hyphenate.chatuidemo.Constant;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.GetJSONCallBack;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutMeActivity extends JJBaseActivity implements OnClickListener {
    private TextView back;
    private TextView sure;
    private EditText content;
    private TextView title;

    /**
     * Last text known to be saved: null until it is loaded from preferences or a save succeeds.
     * setAboutMe compares against it to skip resending unchanged text.
     */
    private String tempContent;
    /**
     * True from the moment a post is queued until the response callback runs. While it is true,
     * further confirm taps return early.
     */
    private boolean sendMessage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);

        // Must run before initDatas and initLister, because both dereference the view fields this
        // fills in.
        findViews();

        initDatas();

        initLister();

    }

    private void initLister() {
        back.setOnClickListener(this);
        sure.setOnClickListener(this);
        // The text is black while being edited and about_black otherwise, so clearing focus in
        // onClick also restores the resting colour.
        content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    content.setTextColor(getResources().getColor(R.color.black));
                } else {
                    content.setTextColor(getResources().getColor(R.color.about_black));
                }
            }
        });
    }

    private void initDatas() {

        // Falls back to "" when nothing is stored. In that case the field keeps its layout text
        // and tempContent stays null, so any non-empty entry counts as a change.
        String nativeConten = SPUtils.get(this, Constant.ANGEL_DEPICT, "").toString();
        if (!nativeConten.isEmpty()) {
            tempContent = nativeConten;
            content.setText(nativeConten);
        }
        title.setText(R.string.about_me);
        sure.setText(R.string.app_sure);
        sure.setTextColor(getResources().getColor(R.color.jj_theme_yellow));

    }

    private void findViews() {
        content = (EditText) findViewById(R.id.about_me_edit);
        back = (TextView) findViewById(R.id.activity_common_return);
        title = (TextView) findViewById(R.id.activity_common_title);
        sure = (TextView) findViewById(R.id.tab_title_tv2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_common_return:
                scrollToFinishActivity();
                break;
            case R.id.tab_title_tv2:
                // Clearing focus first fires the focus listener above, which switches the text
                // colour back before saving.
                content.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when the input method reports itself active.
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    imm.hideSoftInputFromWindow(content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // The text is passed untrimmed, so a string of only spaces is not empty and will
                // be sent.
                setAboutMe(content.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in this order: empty text shows a toast; unchanged text, or a post already
     * pending, returns silently with no message.
     */
    private void setAboutMe(final String detail) {
        if (detail == null || detail.isEmpty()) {
            Toast.makeText(this, "关于你自己介绍为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (detail.equals(tempContent)) //内容没有改变
        {
            return;
        }
        if (sendMessage) {
            return;
        }
        // sendMessage is reset before anything else, so after a null reply or a JSON error the
        // user can tap confirm again.
        MyCallback.Myback ChangeCallBack = new MyCallback.Myback() {

            @Override
            public void execute(JSONObject jsonObject) {
                sendMessage = false;
                if (jsonObject != null) {
                    try {
                        // errcode goes through toString, so both a numeric 200 and the string
                        // "200" count as success. A missing errcode throws JSONException, which is
                        // caught and only printed.
                        if ((jsonObject.get("errcode").toString()).equals("200")) {
                            // Both the in-memory copy and the stored preference are updated, so
                            // reopening the screen shows the new text and tapping again sends
                            // nothing.
                            tempContent = detail; //保存到临时变量里
                            SPUtils.put(AboutMeActivity.this, Constant.ANGEL_DEPICT, detail);
                            T.showShort(AboutMeActivity.this, getResources().getString(R.string.revamp_ok));
                        } else {
                            // Any other code shows the server's errmsg. If errmsg is missing, the
                            // JSONException is caught and no message appears.
                            String errmsg = jsonObject.get("errmsg").toString();
                            T.showShort(AboutMeActivity.this, errmsg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        String url = IURL.getInstance().getURL(this);
        // Only detail carries data. The seven other profile fields go out as empty strings in the
        // form.
        PostJSONByVolley(url, "", "", "", "", "", "", "", detail, new MyCallback(this, ChangeCallBack, false));

        // Set after queuing. Volley delivers its listeners on the main thread later, so this runs
        // before the callback can clear it.
        sendMessage = true;

    }

    /** One queue for every save, made on the first; its threads serve the whole process. */
    private static RequestQueue requestQueue;

    /**
     * The arguments are positional: intro comes before label here, but they map to angel_intro and
     * angel_label in the form. No argument may be null, since getParams calls isEmpty on each.
     * Both a network error and an unparsable body end in callback.execute(null), so the callback
     * must accept null.
     */
    public void PostJSONByVolley(String JSONDataUrl, final String nickname, final String birthday, final String sex, final String headimg,
                                 final String angel_hello, final String intro, final String label, final String detail, final GetJSONCallBack callback) {

        // Built from the application context, so the static queue does not keep this activity
        // reachable.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSONDataUrl, new Response.Listener<String>() {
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {

                Log.e("", "" + arg0);
                callback.execute(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String mnickname;
                if (nickname.isEmpty()) {
                    mnickname = "";
                } else {
                    mnickname = URLEncoderToUTF8(nickname);
                }

                String mbirthday;
                if (birthday.isEmpty()) {
                    mbirthday = "";
                } else {
                    mbirthday = birthday;
                }

                String msex;
                if (sex.isEmpty()) {
                    msex = "";
                } else {
                    msex = URLEncoderToUTF8(sex);
                }

                String mheadimg;
                if (headimg.isEmpty()) {
                    mheadimg = "";
                } else {
                    mheadimg = headimg;
                }
                String mangel_hello;
                if (angel_hello.isEmpty()) {
                    mangel_hello = "";
                } else {
                    mangel_hello = URLEncoderToUTF8(angel_hello);
                }
                String angel_label;
                if (label.isEmpty()) {
                    angel_label = "";
                } else {
                    angel_label = URLEncoderToUTF8(label);
                }
                String angel_intro;
                if (intro.isEmpty()) {
                    angel_intro = "";
                } else {
                    angel_intro = URLEncoderToUTF8(intro);
                }
                String mdetail;
                if (detail.isEmpty()) {
                    mdetail = "";
                } else {
                    mdetail = URLEncoderToUTF8(detail);
                }
                Map<String, String> map = new HashMap<String, String>();
                // Falls back to "" when no token is stored; the request is still sent.
                String auth_token = SPUtils.get(AboutMeActivity.this, Constant.AUTH_KEY, "").toString();
                map.put("model", "edit");
                map.put("auth_token", auth_token);
                map.put("nickname", mnickname);
                map.put("birthday", mbirthday);
                map.put("sex", msex);
                map.put("headimg", mheadimg);
                map.put("angel_hello", mangel_hello);
                map.put("angel_label", angel_label);
                map.put("angel_intro", angel_intro);
                map.put("angel_detail", mdetail);
                return map;
            }
        };
        // Sending happens on Volley's own threads; the listeners above run back on the main
        // thread.
        requestQueue.add(stringRequest);


    }

    /**
     * Returns form-encoded text, or "" if UTF-8 were unsupported. Java platforms must support
     * UTF-8, so the catch is not expected to run. Each result is also printed to standard output.
     */
    public String URLEncoderToUTF8(String string) {
        String encode = "";
        try {
            encode = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        } finally {
            System.out.println(encode);
        }
        return encode;

    }
}
