/*
 * Builds request URLs for a versioned HTTP API as plain strings and hands them to GetJSONData for
 * fetching. Each endpoint has a prefix, such as user, bar, comments, ask, notice, labels,
 * category, or a type passed to getBaseURL. Every URL method starts from one of these prefixes
 * plus the app's version name, then appends a model value naming the operation and its parameters.
 * Most free text goes through URLEncoderToUTF8 and passwords through SHA, while ids and tokens are
 * appended as given; an empty optional argument is either dropped or replaced by a default. The
 * class also maps CDN addresses to and from relative paths and copies a user-info JSON response
 * into SPUtils storage. Callers share one instance from getInstance, and no method reassigns the
 * URL fields after construction.
 */
package com.dalrolix.jingjing.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Every URL builder takes a Context on each call because the version name is looked up fresh each
 * time rather than cached in a field.
 */
public class IURL {

    private static final String TEST_URL = "app";// 测试服务器地址
    /**
     * RELEASE supplies the host prefix inside baseUrl, so every prefix derived from baseUrl
     * changes with it; the four work and study methods at the end spell their host out literally
     * and do not.
     */
    private static final String RELEASE = "app";// 正式服务器地址
    private static final String BUG = "dev";// 内部测试服务器地址

    /**
     * A full CDN address under the head/ folder of OSSROOT, exposed as a static constant so it can
     * be read without calling getInstance.
     */
    public static final String shareUrlHead = "http://cdn.sample-host.example/head/default.jpg";//强制默认分享首页头像

    private Context context;

    private static IURL instance = null;

    /**
     * Lazily creates the shared instance on first call; synchronized so that two threads calling
     * at once cannot each construct an object and get different instances back.
     */
    public static synchronized IURL getInstance() {
        if (instance == null) {
            instance = new IURL();
        }
        return instance;
    }

    //v3api
    private String baseUrl = "http://" + RELEASE + ".sample-host.example/api/v3/";
    /**
     * Each field prefix ends in '?os=android&' so its getter can append 'ver=' directly, e.g. URL
     * is baseUrl + 'user/?os=android&' and getURL turns it into '...user/?os=android&ver=V'.
     */
    private String URL = baseUrl + "user/?os=android&";
    private String URLBa = baseUrl + "bar/?os=android&";
    private String PINGJIAURLBa = baseUrl + "comments/?os=android&";
    private String URLAsk = baseUrl + "ask/?os=android&";
    private String URLNotice = baseUrl + "notice/?os=android&";
    private String URLlabel = baseUrl + "labels/?os=android&";
    private String URLcategory = baseUrl + "category/?os=android&";

    //oss
    private String OSSROOT = "http://cdn.sample-host.example/";
    /**
     * Every OSS folder is OSSROOT plus a subpath; OSSROOT itself is the exact text that getPartUrl
     * strips and getAllUrl restores, so changing it changes both directions together.
     */
    private String OSSAudio = OSSROOT + "fm/mp3/";
    private String OSSImage = OSSROOT + "fm/mp3/";
    private String OSSHeadImage = OSSROOT + "head/";
    private String OSSPhotos = OSSROOT + "photo/";
    private String OSSAngleAudio = OSSROOT + "sound/";
    private String OSSAngleVideo = OSSROOT + "video/";
    private String OSSAskImage = OSSROOT + "ask/img/";


    /**
     * Removes every occurrence of OSSROOT from src, turning a full CDN address into a relative
     * path, e.g. OSSROOT + 'head/a.jpg' becomes 'head/a.jpg'; a string without the root comes back
     * unchanged.
     */
    public String getPartUrl(String src) {

        return src.replace(OSSROOT, "");
    }

    /**
     * Inverse of getPartUrl: it prepends OSSROOT without checking, so callers must pass the
     * relative form, e.g. 'photo/x.jpg' becomes OSSROOT + 'photo/x.jpg'.
     */
    public String getAllUrl(String parturl) {

        return OSSROOT + parturl;
    }

    /**
     * Generic prefix for endpoints that have no field of their own, e.g. type 'ads' gives baseUrl
     * + 'ads/?ver=V'. Unlike the field-based getters it adds no os=android parameter, and the '?'
     * is followed directly by ver.
     */
    private String getBaseURL(Context context, String type) {
        return baseUrl + type + "/?" + "ver=" + getVersionName(context);
    }

    //baseURL
    public String getURL(Context context) {
        // The user-endpoint methods build on this; the result ends at the version value, so
        // callers append parameters that start with '&'. If getVersionName returns null, the text
        // 'null' is concatenated.
        return URL + "ver=" + getVersionName(context);
    }

    /**
     * Bar endpoint counterpart of getURL, used by the FM list, upload, edit and playlist builders.
     */
    private String getURLBa(Context context) {
        return URLBa + "ver=" + getVersionName(context);
    }

    /**
     * Comments endpoint with os=android; getscore and commentsadd reach the same endpoint through
     * getBaseURL instead, without os.
     */
    private String getPJURLBa(Context context) {
        return PINGJIAURLBa + "ver=" + getVersionName(context);
    }

    //----------------------------------------------
    //--------------------user--------------------
    //----------------------------------------------
    //login
    public String LoginURL(Context context, String username, String pwd) {
        String url = "";
        try {
            // The username is URL-encoded, but the password goes through
            // SHA.getInstance().getString and is appended without encoding. Any exception from
            // either call is caught and the method returns the empty string rather than a partial
            // URL.
            url = getURL(context) + "&model=login&uname=" + URLEncoderToUTF8(username) + "&pwd=" + SHA.getInstance().getString(pwd);
        } catch (Exception e) {

        }
        return url;
    }

    //register
    public String RegisterURL(Context context, String username, String pwd) {
        String url = "";
        try {
            // Same structure as LoginURL with model=reg; on an exception the caller receives an
            // empty string, so an empty result is the only failure signal.
            url = getURL(context) + "&model=reg&uname=" + URLEncoderToUTF8(username) + "&pwd=" + SHA.getInstance().getString(pwd);
        } catch (Exception e) {

        }
        return url;
    }

    //logout
    public String LogoutURL(Context context, String auth_token) {
        // The token is appended as given, like most auth_token values in this class; no encoding
        // or empty check is applied.
        return getURL(context) + "&model=logout&auth_token=" + auth_token;
    }

    //loginApi
    public String LoginApiURL(Context context, String apitype, String openid, String nickname, String sex, String headimage, String birthDay, String unionid) {

        String url = "";
        // An empty birthday is replaced by the fixed value 1900-1-1, so a birthday is always sent;
        // a null birthDay throws NullPointerException at isEmpty before any URL is built. Only
        // nickname, sex and headimage are encoded, while apitype, openid, unionid and a supplied
        // birthday go in as given.
        if (birthDay.isEmpty() || birthDay.length() < 1) {
            url = getURL(context) + "&model=loginapi&apitype=" + apitype + "&openid=" + openid + "&nickname=" + URLEncoderToUTF8(nickname)
                    + "&sex=" + URLEncoderToUTF8(sex) + "&headimage=" + URLEncoderToUTF8(headimage) + "&birthday=1900-1-1&unionid=" + unionid;
        } else {
            url = getURL(context) + "&model=loginapi&apitype=" + apitype + "&openid=" + openid + "&nickname=" + URLEncoderToUTF8(nickname)
                    + "&sex=" + URLEncoderToUTF8(sex) + "&headimage=" + URLEncoderToUTF8(headimage) + "&birthday=" + birthDay + "&unionid=" + unionid;
        }
        return url;
    }

    //collect
    public String CollectURL(Context context, String auth_token, String lastid, String ps) {
        // Pages by ps, the page size, and lastid, the last item already loaded; both are appended
        // even when empty, and no default is filled in.
        return getURL(context) + "&model=getfav&auth_token=" + auth_token + "&ps=" + ps + "&lastid=" + lastid;
    }

    //removeCollect
    public String RemoveCollectURL(Context context, String auth_token, String id) {
        return getURL(context) + "&model=delfav&auth_token=" + auth_token + "&id=" + id;
    }

    //mylist
    public String mylistURL(Context context, String auth_token) {
        // Same bar endpoint and model as getUserlist, but identifies the user by auth_token
        // instead of the classid and userid filters.
        return getURLBa(context) + "&model=mylist&auth_token=" + auth_token;
    }

    //--------------------deRelease--------------------
    public String deReleaseURL(Context context, String auth_token, String bar_id) {
        // Removes a bar item by bar_id under model=del on the bar prefix; editURL uses the same
        // prefix with model=edit.
        return getURLBa(context) + "&model=del" + "&auth_token=" + auth_token + "&bar_id=" + bar_id;
    }

    //Attention
    public String AttentionURL(Context context, String auth_token, String act) {
        // The act value is appended unchanged; no default is applied when it is empty.
        return getURL(context) + "&model=getfriends" + "&auth_token=" + auth_token + "&act=" + act;
    }

    //----------------------------------------------
    //--------------------wallet--------------------
    //----------------------------------------------
    //ExpendURL
    public String ExpendURL(Context context, String auth_token, String act, String ps, String lastid) {
        // Both wallet methods use the user endpoint; getcoinlog pages by ps and lastid and filters
        // by act, all appended as given even when empty.
        return getURL(context) + "&model=getcoinlog&auth_token=" + auth_token + "&act=" + act + "&ps=" + ps + "&lastid=" + lastid;
    }

    //WalletURL
    public String WalletURL(Context context, String auth_token) {
        return getURL(context) + "&model=getcoin&auth_token=" + auth_token;
    }

    //----------------------------------------------
    //-----------------getmobileverify--------------
    //----------------------------------------------
    public String getmobileverify(Context context, String phone) {
        // Only the phone number is sent, with no token; getpwd and Bingphone take a verifycode
        // parameter alongside the same phone.
        return getURL(context) + "&model=getmobileverify&phone=" + phone;
    }

    //----------------------------------------------
    //--------------------Feedback-------------------
    //----------------------------------------------
    public String Feedback(Context mContext, String auth_token, String content) {
        String completeUrl;
        // An empty content drops the parameter entirely rather than sending '&content='; non-empty
        // text is URL-encoded, e.g. 'a b' becomes 'a+b'.
        if (content.isEmpty()) {
            completeUrl = "";
        } else {
            completeUrl = "&content=" + URLEncoderToUTF8(content);
        }
        return getURL(mContext) + "&model=feedback&auth_token=" + auth_token + completeUrl;
    }

    //----------------------------------------------
    //--------------------getfeedback----------------
    //----------------------------------------------
    public String getFeedback(Context mContext, String auth_token, String ps, String lastid) {
        return getURL(mContext) + "&model=getfeedback&auth_token=" + auth_token + "&ps=" + ps + "&lastid=" + lastid;
    }

    //----------------------------------------------
    //---------------------getpwd-------------------
    //----------------------------------------------
    public String getpwd(Context context, String phone, String verifycode, String pwd) {
        // The new password goes through SHA like in LoginURL, but there is no try/catch here, so
        // an exception from SHA reaches the caller.
        return getURL(context) + "&model=getpwd&phone=" + phone + "&verifycode=" + verifycode + "&pwd=" + SHA.getInstance().getString(pwd);
    }

    //----------------------------------------------
    //----------------------Changepwd---------------
    //----------------------------------------------
    public String Changepwd(Context context, String auth_token, String newpwd) {
        // Only auth_token identifies the account; the new password is sent through SHA and no old
        // password is part of this URL.
        return getURL(context) + "&model=editpwd&auth_token=" + auth_token + "&newpwd=" + SHA.getInstance().getString(newpwd);
    }

    //----------------------------------------------
    //----------------------Bingphone---------------
    //----------------------------------------------
    public String Bingphone(Context context, String auth_token, String phone, String verifycode) {
        return getURL(context) + "&model=bindmobile&auth_token=" + auth_token + "&phone=" + phone + "&verifycode=" + verifycode;
    }

    //bindAPI
    public String bindapi(Context context, String auth_token, String apitype, String openid) {

        // Links a third-party account by apitype and openid; UnBing undoes it with apitype alone,
        // without openid.
        return getURL(context) + "&model=bindapi&auth_token=" + auth_token + "&apitype=" + apitype + "&openid=" + openid;
    }


    //unbindapi
    public String UnBing(Context context, String auth_token, String apitype) {
        return getURL(context) + "&model=unbindapi&auth_token=" + auth_token + "&apitype=" + apitype;
    }

    //----------------------------------------------
    //--------------------Angel---------------------
    //----------------------------------------------
    //getAngels
    public String getAngelList(Context context, int ps, String auth, String lastid, String key, String label, String sex, String classid, String level) {

        // Each optional filter is either dropped when empty or emitted as '&name=value'; only key,
        // label and sex are URL-encoded, and ps is an int so it is always present. E.g. auth '',
        // ps 10, lastid '12', others empty gives '...&model=angellist&ps=10&lastid=12'.
        String auth_token = "";
        if (auth.isEmpty()) {
            auth_token = "";
        } else {
            auth_token = "&auth_token=" + auth;
        }
        String lastidsString;
        if (lastid.isEmpty()) {
            lastidsString = "";
        } else {
            lastidsString = "&lastid=" + lastid;
        }

        String keyString;
        if (key.isEmpty()) {
            keyString = "";
        } else {
            keyString = "&key=" + URLEncoderToUTF8(key);
        }

        String labString;
        if (label.isEmpty()) {
            labString = "";
        } else {
            labString = "&label=" + URLEncoderToUTF8(label);
        }

        String sexString;
        if (sex.isEmpty()) {
            sexString = "";
        } else {
            sexString = "&sex=" + URLEncoderToUTF8(sex);
        }

        String classidString;
        if (classid.isEmpty()) {
            classidString = "";
        } else {
            classidString = "&classid=" + classid;
        }

        String levelString;
        if (level.isEmpty()) {
            levelString = "";
        } else {
            levelString = "&level=" + level;
        }
        return getURL(context) + "&model=angellist" + auth_token + "&ps=" + ps + lastidsString + keyString + labString + sexString + classidString + levelString;
    }

    //getAngels
    public String getAngelDatas(Context context, String key, String label, String pageindex, String ordertype, String isred, String cid) {

        // Shares model=angellist with getAngelList but pages by pageindex instead of lastid; key
        // and label are optional, while pageindex, ordertype, isred and cid are always sent, empty
        // or not.
        String keyString;
        if (key.isEmpty()) {
            keyString = "";
        } else {
            keyString = "&key=" + URLEncoderToUTF8(key);
        }

        String labString;
        if (label.isEmpty()) {
            labString = "";
        } else {
            labString = "&label=" + URLEncoderToUTF8(label);
        }

        return getURL(context) + "&model=angellist" + keyString + labString + "&pageindex=" + pageindex + "&ordertype=" + ordertype + "&isred=" + isred + "&cid=" + cid;
    }

    //----------------------------------------------
    //------------------getlabels-------------------
    //----------------------------------------------
    public String getlabels(Context context) {

        return getURL(context) + "&model=getlabels";
    }

    //getAds
    public String getAds(Context context) {
        // Both banner URLs come from the ads endpoint through getBaseURL, so they carry ver but no
        // os parameter; only the model value differs between them.
        return getBaseURL(context, "ads") + "&model=angelbanner";
    }

    //getGcAds
    public String getGcAds(Context context) {
        return getBaseURL(context, "ads") + "&model=askbanner";
    }

    //Addfriend
    public String addfriend(Context context, String auth_key, String userid) {
        // The userid argument is sent under the name fid, matching the fid parameter that
        // delfriend takes directly.
        return getURL(context) + "&model=addfriend" + "&auth_token=" + auth_key + "&fid=" + userid;
    }

    //delphotos
    public String delphoto(Context context, String auth_key, String fileurl) {
        return getURL(context) + "&model=delphoto" + "&auth_token=" + auth_key + "&fileurl=" + fileurl;
    }

    //AddfavUrl
    public String AddfavUrl(Context context, String auth_key, String id) {
        return getURL(context) + "&model=addfav" + "&auth_token=" + auth_key + "&id=" + id;
    }

    //delfriend
    public String delfriend(Context context, String auth_token, String fid) {
        return getURL(context) + "&model=delfriend" + "&auth_token=" + auth_token + "&fid=" + fid;
    }

    //checkAngelID
    public String AngelNumURL(Context context, String angel_id) {
        // Checks an angel_id with no auth_token; the id is appended as given.
        return getURL(context) + "&model=checkangelid&angel_id=" + angel_id;
    }

    //----------------------------------------------
    //------------------ChangeInfo------------------
    //----------------------------------------------
    public String ChangeInfoURL(Context context, String auth_token, String nickname, String birthday, String sex, String headimg, String angel_hello, String intro, String label, String detail) {

        // Builds a partial profile update: each field is emitted only when non-empty, so an empty
        // argument sends nothing for that field. Through this method no field can be sent with an
        // empty value. Label, intro and detail are renamed to angel_label, angel_intro and
        // angel_detail, and birthday and headimg are not encoded.
        String mnickname;
        if (nickname.isEmpty()) {
            mnickname = "";
        } else {
            mnickname = "&nickname=" + URLEncoderToUTF8(nickname);
        }
        String mbirthday;
        if (birthday.isEmpty()) {
            mbirthday = "";
        } else {
            mbirthday = "&birthday=" + birthday;
        }
        String msex;
        if (sex.isEmpty()) {
            msex = "";
        } else {
            msex = "&sex=" + URLEncoderToUTF8(sex);
        }
        String mheadimg;
        if (headimg.isEmpty()) {
            mheadimg = "";
        } else {
            mheadimg = "&headimg=" + headimg;
        }
        String mangel_hello;
        if (angel_hello.isEmpty()) {
            mangel_hello = "";
        } else {
            mangel_hello = "&angel_hello=" + URLEncoderToUTF8(angel_hello);
        }
        String angel_label;
        if (label.isEmpty()) {
            angel_label = "";
        } else {
            angel_label = "&angel_label=" + URLEncoderToUTF8(label);
        }
        String angel_intro;
        if (intro.isEmpty()) {
            angel_intro = "";
        } else {
            angel_intro = "&angel_intro=" + URLEncoderToUTF8(intro);
        }
        String mdetail;
        if (detail.isEmpty()) {
            mdetail = "";
        } else {
            mdetail = "&angel_detail=" + URLEncoderToUTF8(detail);
        }

        // The pieces are joined in a fixed order that differs from the argument order, with intro
        // before label, e.g. only nickname 'A' and intro 'B' gives
        // '&model=edit&auth_token=T&nickname=A&angel_intro=B'.
        return getURL(context) + "&model=edit&auth_token=" + auth_token + mnickname + mbirthday + msex + mheadimg + mangel_hello + angel_intro + angel_label + mdetail;
    }

    public String editmedia(Context context, String auth_token, String type, String fileurl) {
        return getURL(context) + "&model=editmedia" + "&auth_token=" + auth_token + "&type=" + type + "&fileurl=" + fileurl;
    }

    //----------------------------------------------
    //--------------------RegAngel------------------
    //----------------------------------------------
    public String RegangelURL(Context context, String auth_token, String label, String intro,
                              String sound, String video, String photolist, String angel_id, String qq, String detail) {

        // Every field is always sent; label, intro, photolist and detail are encoded while sound,
        // video, angel_id and qq go in raw. An empty label still yields '&label=' because
        // URLEncoderToUTF8 returns '' for empty input.
        String url = getURL(context) + "&model=regangel&auth_token=" + auth_token + "&label=" + URLEncoderToUTF8(label) +
                "&intro=" + URLEncoderToUTF8(intro) + "&sound=" + sound + "&video=" + video +
                "&photolist=" + URLEncoderToUTF8(photolist) + "&angel_id=" + angel_id + "&qq=" + qq + "&detail=" + URLEncoderToUTF8(detail);

        return url;
    }

    //----------------------------------------------
    //-------------------FM----------------------
    //----------------------------------------------
    //indexbar
    public String IndexbarURL(Context context) {

        // The four FM listing builders here take no user parameters and differ only in the model
        // value on the bar endpoint.
        return getURLBa(context) + "&model=getindexbar";
    }

    //index angel
    public String DexangelURL(Context context) {

        return getURLBa(context) + "&model=getindexangel";
    }

    //getClassList
    public String ClassURL(Context context) {

        return getURLBa(context) + "&model=classlist";
    }

    //getSysimgs
    public String SysimgURL(Context context) {

        return getURLBa(context) + "&model=getsysimg";
    }

    //fmupload
    public String UploadURL(Context context, String auth_token, String classid, String picurl, String title, String mp3url, String times) {

        // Only title is encoded; picurl and mp3url are appended raw, and times is a string passed
        // through unchanged.
        return getURLBa(context) + "&model=upload&auth_token=" + auth_token + "&classid=" + classid + "&picurl=" + picurl + "&title=" + URLEncoderToUTF8(title) + "&mp3url=" + mp3url + "&times=" + times;
    }

    //fmedit
    public String editURL(Context context, String auth_token, String bar_id, String classid, String picurl, String title) {

        // Edits an existing bar item by bar_id with the same fields as UploadURL except the audio
        // URL and duration.
        String url = getURLBa(context) + "&model=edit&auth_token=" + auth_token + "&bar_id=" + bar_id
                + "&classid=" + classid + "&picurl=" + picurl + "&title=" + URLEncoderToUTF8(title);
        return url;
    }

    //getindexbarURL
    public String GetindexbarURL(Context context, String auth_token, int ps, String lastid, String classid) {

        // ps is an int and always appears; lastid and classid are sent even when empty.
        return getURLBa(context) + "&model=getlist&auth_token=" + auth_token + "&ps=" + ps + "&lastid=" + lastid + "&classid=" + classid;
    }

    public String GetNeworHotbarUrl(Context context, String auth_token, int ps, String pageindex, String ordertype) {

        // Pages by pageindex rather than lastid; ordertype is passed through with no default or
        // validation.
        return getURLBa(context) + "&model=getindexlist&auth_token=" + auth_token + "&ps=" + ps + "&pageindex=" + pageindex + "&ordertype=" + ordertype;
    }

    //FMPlayUrl
    public String PlayURL(Context context, String auth_token, String id) {
        // auth_token is optional here: when empty the parameter is omitted, so a URL is still
        // produced without a login. The id goes in as 'Id' with a capital I, unlike the lowercase
        // 'id' used elsewhere.
        String playtimes = "";
        if (!auth_token.isEmpty()) {
            playtimes = "&auth_token=" + auth_token;
        }
        return getURLBa(context) + "&model=fm" + playtimes + "&Id=" + id;
    }

    //playlist
    public String playlist(Context context, String classid, String userid, String authToken) {

        // classid and userid are each optional, but auth_token is always appended, even when
        // empty, e.g. classid '3', userid '' and token '' give
        // '&model=playlist&classid=3&auth_token='.
        String classidstring;
        if (classid.isEmpty()) {
            classidstring = "";
        } else {
            classidstring = "&classid=" + classid;
        }

        String userStrings;
        if (userid.isEmpty()) {
            userStrings = "";
        } else {
            userStrings = "&userid=" + userid;
        }

        return getURLBa(context) + "&model=playlist" + classidstring + userStrings + "&auth_token=" + authToken;
    }


    //默认5条用户评价,举报信息  getUserPjlist
    public String getUserPjlist(Context context, String infotype, String userid, String ps, String pageindex) {
        //是否登陆检查
        String userparam;
        // Unlike most builders, empty inputs here get defaults rather than being dropped, except
        // userid: infotype 1, ps 5, pageindex 1. E.g. all four empty yields
        // '&model=getlist&infotype=1&ps=5&pageindex=1' on the comments endpoint.
        if (userid.isEmpty()) {
            userparam = "";
        } else {
            userparam = "&userid=" + userid;
        }
        //每页显示几条
        String psparam;
        if (ps.isEmpty()) {
            psparam = "&ps=5";
        } else {
            psparam = "&ps=" + ps;
        }
        String minfotype;
        if (infotype.isEmpty()) {
            minfotype = "&infotype=1";
        } else {
            minfotype = "&infotype=" + infotype;
        }
        //分页起始页
        String mPageindex;
        if (pageindex.isEmpty()) {
            mPageindex = "&pageindex=1";
        } else {
            mPageindex = "&pageindex=" + pageindex;
        }

        return getPJURLBa(context) + "&model=getlist" + minfotype + userparam + psparam + mPageindex;
    }


    //mylist
    public String getUserlist(Context context, String classid, String userid) {

        // Same optional-filter logic as playlist but without any auth_token, on model=mylist of
        // the bar endpoint.
        String classidstring;
        if (classid.isEmpty()) {
            classidstring = "";
        } else {
            classidstring = "&classid=" + classid;
        }

        String userStrings;
        if (userid.isEmpty()) {
            userStrings = "";
        } else {
            userStrings = "&userid=" + userid;
        }

        return getURLBa(context) + "&model=mylist" + classidstring + userStrings;
    }

    //获取用户资料
    public String getuser(Context context, String auth_token, String userid) {
        // Logs the requested userid as a side effect; the returned URL does not depend on the log
        // call.
        String url = getURL(context) + "&model=getuser" + "&auth_token=" + auth_token + "&userid=" + userid;
        Log.i("aini", "aini个人资料 userid=" + userid);
        return url;
    }

    //获取天使服务
    public String getPrice(Context context, String uname) {
        // Identifies the angel by uname with no auth_token; getAngelServices uses the same model
        // with a userid and a token instead.
        return getURL(context) + "&model=getangelprice&uname=" + uname;
    }

    //获取服务
    public String getServices(Context context, String auth_token) {
        return getURL(context) + "&model=getmyprice" + "&auth_token=" + auth_token;
    }

    //删除服务
    public String deServices(Context context, String auth_token, String id) {
        String url = getURL(context) + "&model=delmyprice&auth_token=" + auth_token + "&id=" + id;
        Log.i("aini", "删除服务 id=" + id);
        return url;
    }

    //天使评分
    public String getscore(Context context, String userid) {
        // Reached through getBaseURL, so this URL lacks os=android, unlike getPJURLBa, which
        // targets the same comments endpoint.
        return getBaseURL(context, "comments") + "&model=getscore&userid=" + userid;
    }

    public String addServices(Context context, String auth_token, String id, String title, String detail,
                              String coin, String count, String unit) {
        // When id is empty the id parameter is dropped; with an id, the same managemyprice call
        // carries it. title and detail are encoded, while coin, count and unit go in raw.
        String sId;
        if (id.isEmpty()) {
            sId = "";
        } else {
            sId = "&id=" + id;
        }

        String url = getURL(context) + "&model=managemyprice" + "&auth_token=" + auth_token
                + sId + "&title=" + URLEncoderToUTF8(title) + "&detail=" + URLEncoderToUTF8(detail)
                + "&coin=" + coin + "&count=" + count + "&unit=" + unit;
        return url;
    }

    public String reports(Context context, String token, String angel_id, String infotype, String desc, String msg_list, String bar_id) {
        // bar_id and msg_list are optional and dropped when empty; desc is always sent, encoded.
        // The optional pieces come last, msg_list before bar_id.
        String mbarid;
        if (bar_id.isEmpty()) {
            mbarid = "";
        } else {
            mbarid = "&bar_id=" + bar_id;
        }
        String s = msg_list.isEmpty() ? "" : "&msg_list=" + URLEncoderToUTF8(msg_list);
        String completeUrl = getBaseURL(context, "reports") + "&model=add&auth_token=" + token +
                "&angel_id=" + angel_id + "&infotype=" + infotype + "&desc=" + URLEncoderToUTF8(desc) + s + mbarid;
        return completeUrl;
    }

    //获取发单列表
    public String getsendlist(Context context, String token) {
        // Most of the qiangdan methods go through getBaseURL and so carry no os parameter; close
        // builds its prefix by hand with os=android.
        return getBaseURL(context, "qiangdan") + "&model=getsendlist" + "&auth_token=" + token;
    }

    //发单
    public String send(Context context, String token, String desc) {
        return getBaseURL(context, "qiangdan") + "&model=send" + "&auth_token=" + token + "&desc=" + URLEncoderToUTF8(desc);
    }

    //关闭订单
    public String close(Context context, String token) {
        // Hand-built equivalent of getBaseURL(context, 'qiangdan') with os=android inserted, e.g.
        // baseUrl + 'qiangdan/?os=android&ver=V&model=close&auth_token=T'.
        return baseUrl + "qiangdan/?os=android" + "&ver=" + getVersionName(context) + "&model=close&auth_token=" + token;
    }

    //获取在线天使列表
    public String getAngelOnline(Context context) {
        return getURL(context) + "&model=online";
    }

    //获取用户抢单
    public String getqiangdanlist(Context context, String token) {
        return getBaseURL(context, "qiangdan") + "&model=getqiangdanlist&auth_token=" + token;
    }

    //抢单
    public String qiangdan(Context context, String token, String sendid) {
        return getBaseURL(context, "qiangdan") + "&model=qiangdan&auth_token=" + token + "&send_id=" + sendid;
    }

    //抢单成功
    public String qiangdansuccess(Context context, String token, String userid) {
        // Shares model=qiangdan with qiangdan() and differs only in sending userid instead of
        // send_id.
        return getBaseURL(context, "qiangdan") + "&model=qiangdan&auth_token=" + token + "&userid=" + userid;
    }

    //开始聊天
    public String startchat(Context context, String token, String uname, int send_id) {
        String url;
        // A send_id of 0 is treated as absent and the parameter is left out; any other value,
        // including a negative one, is appended.
        if (send_id != 0) {
            url = getBaseURL(context, "chat") + "&model=startchat" + "&auth_token=" + token + "&uname=" + uname + "&send_id=" + send_id;
        } else {
            url = getBaseURL(context, "chat") + "&model=startchat" + "&auth_token=" + token + "&uname=" + uname;
        }
        return url;
    }

    //聊天时调用
    public String getchattimes(Context context, String token, String chatid, int second) {
        // The elapsed seconds are sent under the name times, after chat_id.
        return getBaseURL(context, "chat") + "&model=getchattimes" + "&auth_token=" + token + "&chat_id=" + chatid + "&times=" + second;
    }

    //评论
    public String commentsadd(Context context, String token, String angel_id, String send_id, String star, String des) {
        // Only the description is encoded; star is passed as a string with no range check in this
        // method.
        String url = getBaseURL(context, "comments") + "&model=add" + "&auth_token=" + token + "&angel_id=" + angel_id
                + "&send_id=" + send_id + "&star=" + star + "&desc=" + URLEncoderToUTF8(des);
        return url;
    }

    //获取天使服务
    public String getAngelServices(Context context, String auth_token, String userid) {
        return getURL(context) + "&model=getangelprice" + "&auth_token=" + auth_token + "&userid=" + userid;
    }

    //获取红包信息
    public String getredenvelope(Context context, String token, String chat_id) {
        return getBaseURL(context, "user") + "&model=getredenvelope" + "&auth_token=" + token + "&chat_id=" + chat_id;
    }

    //拆红包
    public String openredenvelope(Context context, String token, String chat_id) {
        return getBaseURL(context, "user") + "&model=openredenvelope" + "&auth_token=" + token + "&chat_id=" + chat_id;
    }

    //结束聊天,捐赠
    public String savecoinlog(Context context, String token, String act, String con, String userid, String times,
                              String alipay_email, String alipay_name) {
        // Both payment fields are optional; the account name is encoded but the email is not. con
        // is sent as coin and userid as buy_uid, e.g. con '5' and userid '7' add
        // '&coin=5&buy_uid=7'.
        String memail;//支付宝账号
        if (alipay_email.isEmpty()) {
            memail = "";
        } else {
            memail = "&alipay_email=" + alipay_email;
        }
        String mName;//支付宝账户名
        if (alipay_name.isEmpty()) {
            mName = "";
        } else {
            mName = "&alipay_name=" + URLEncoderToUTF8(alipay_name);
        }
        String url = getBaseURL(context, "user") + "&model=savecoinlog" + "&auth_token=" + token
                + "&act=" + act + "&coin=" + con + "&buy_uid=" + userid + "&times=" + times + memail + mName;
        return url;
    }

    //获取订单状态
    public String getorderstatus(Context context, String token, String orderid) {
        return getBaseURL(context, "user") + "&model=getorderstatus" + "&auth_token=" + token + "&orderid=" + orderid;
    }

    //根据uname获得详细信息
    public String getheadimgnickname(Context context, String uname) {
        return getBaseURL(context, "user") + "&model=getheadimgnickname" + "&uname=" + uname;
    }

    //聊天计时
    public String starttiming(Context context, String token, String chat_id) {
        return getBaseURL(context, "chat") + "&model=starttiming" + "&auth_token=" + token + "&chat_id=" + chat_id;
    }

    //获取微信金额
    public String wxpay(Context context, String token, String coin) {
        return getBaseURL(context, "user") + "&model=wxpay" + "&auth_token=" + token + "&coin=" + coin;
    }

    //根据token获取用户信息
    public String getmyinfo(Context context, String token) {
        return getBaseURL(context, "user") + "&model=myinfo" + "&auth_token=" + token;
    }

    //保存用户信息
    public void saveInfo(Context context, JSONObject jsonObject) {
        // Every field is read before anything is written. JSONObject.get throws JSONException for
        // a missing key, which jumps to the catch before SPUtils.clear runs, so a response lacking
        // any of these keys writes nothing. toString turns a JSON null into 'null' and a number
        // into its text.
        try {
            String errmsg = jsonObject.get("errmsg").toString();
            String authtoken = jsonObject.get("auth_token").toString();
            String userid = jsonObject.get("userid").toString();
            String username = jsonObject.get("uname").toString();
            String nickname = jsonObject.get("nickname").toString();
            String birthday = jsonObject.get("birthday").toString();
            String sex = jsonObject.get("sex").toString();
            String headimg = jsonObject.get("headimg").toString();
            String user_label = jsonObject.get("user_label").toString();
            // Comma-separated labels are stored in display form, e.g. 'a,b' becomes 'a | b';
            // angel_label gets the same treatment below.
            if (!user_label.isEmpty() && user_label.contains(",")) {
                user_label = user_label.replace(",", " | ");
            }

            String isangle = jsonObject.get("is_angel").toString();

            String level = jsonObject.get("angel_level").toString();
            String status = jsonObject.get("angel_state").toString();
            String angel_msg = jsonObject.get("angel_msg").toString();
            String angel_label = jsonObject.get("angel_label").toString();
            if (!angel_label.isEmpty() && angel_label.contains(",")) {
                angel_label = angel_label.replace(",", " | ");
            }
            String angel_intro = jsonObject.get("angel_intro").toString();
            String angel_detail = jsonObject.get("angel_detail").toString();
            String angel_photolist = jsonObject.get("angel_photolist").toString();
            String star = jsonObject.get("angel_star").toString();
            String angel_id = jsonObject.get("angel_id").toString();
            String angel_hello = jsonObject.get("angel_hello").toString();
            String qq = jsonObject.get("qq").toString();
            String coin = jsonObject.get("coin").toString();
            String friendcount = jsonObject.get("friendCount").toString();
            String guanzhuCount = jsonObject.get("guanzhuCount").toString();
            String isweixin = jsonObject.get("isweixin").toString();
            String isqq = jsonObject.get("isqq").toString();
            String isweibo = jsonObject.get("isweibo").toString();
            String mphone = jsonObject.get("phone").toString();
            String points = jsonObject.get("points").toString();
            String bangzhucount = jsonObject.get("bangzhucount").toString();
            String isserver = jsonObject.get("is_service").toString();
            String angelClass = jsonObject.get("angel_class").toString();
            String myjob = jsonObject.get("pro").toString();
            String classlist = jsonObject.get("classlist").toString();
            String company = jsonObject.get("company").toString();
            String rank = jsonObject.get("rank").toString();


            // The clear call precedes every put, so whatever it removes cannot include the values
            // written below. Several keys are stored under names that differ from the JSON ones,
            // e.g. auth_token as auth_key, headimg as headimage, is_angel as isangle, pro as
            // angel_pro and rank as label_array_key.
            SPUtils.clear(context);
            SPUtils.put(context, "errmsg", errmsg);
            SPUtils.put(context, "auth_key", authtoken);
            SPUtils.put(context, "userid", userid);
            SPUtils.put(context, "username", username);
            SPUtils.put(context, "nickname", nickname);
            SPUtils.put(context, "birthday", birthday);
            SPUtils.put(context, "sex", sex);
            SPUtils.put(context, "headimage", headimg);
            SPUtils.put(context, "user_label", user_label);

            SPUtils.put(context, "isangle", isangle);
            SPUtils.put(context, "level", level);
            SPUtils.put(context, "status", status);

            SPUtils.put(context, "angel_msg", angel_msg);
            SPUtils.put(context, "angel_label", angel_label);
            SPUtils.put(context, "angel_intro", angel_intro);
            SPUtils.put(context, "angel_detail", angel_detail);
            SPUtils.put(context, "angel_photolist", angel_photolist);
            SPUtils.put(context, "star", star);
            SPUtils.put(context, "angel_id", angel_id);
            SPUtils.put(context, "angel_hello", angel_hello);
            SPUtils.put(context, "qq", qq);
            SPUtils.put(context, "coin", coin);

            SPUtils.put(context, "friendCount", friendcount);
            SPUtils.put(context, "guanzhuCount", guanzhuCount);
            SPUtils.put(context, "isweixin", isweixin);
            SPUtils.put(context, "isqq", isqq);
            SPUtils.put(context, "isweibo", isweibo);
            SPUtils.put(context, "phone", mphone);
            SPUtils.put(context, "points", points);
            SPUtils.put(context, "bangzhucount", bangzhucount);

            SPUtils.put(context, "is_service", isserver);
            SPUtils.put(context, "angel_class", angelClass);

            SPUtils.put(context, "classlist", classlist);
            SPUtils.put(context, "company", company);
            SPUtils.put(context, "angel_pro", myjob);
            SPUtils.put(context, "label_array_key", rank);
        } catch (Exception e) {

        }
    }

    //---------------------------------
    //-------------GetJSONData-------------
    //---------------------------------
    public void GetData(Context context, String JSONDataUrl, GetJSONCallBack callback) {
        // Only forwards: the URL goes unchanged to GetJSONData.getJSONByVolley along with the
        // callback; no request logic lives in this class.
        GetJSONData mGetJSONData = GetJSONData.getInstance(context);
        mGetJSONData.getJSONByVolley(context, JSONDataUrl, callback);
    }

    /**
     * Overload chosen by argument type: passing a JSONObject instead of a callback sends it
     * through PostJSONByVolley, and no callback is passed along.
     */
    public void GetData(Context context, String JSONDataUrl, JSONObject object) {
        GetJSONData mGetJSONData = GetJSONData.getInstance(context);
        mGetJSONData.PostJSONByVolley(context, JSONDataUrl, object);
    }

    /**
     * Returns '' for null or empty input via TextUtils.isEmpty, so optional fields can be passed
     * without a null check. Otherwise spaces become '+' and reserved characters percent escapes,
     * e.g. 'a b&c' becomes 'a+b%26c', and each non-ASCII character becomes its UTF-8 bytes as %XX.
     */
    public static String URLEncoderToUTF8(String string) {
        String s = "";
        if (!TextUtils.isEmpty(string)) {
            try {
                s = URLEncoder.encode(string, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                // The finally block prints the result for every non-empty input, including the ''
                // left after an encoding exception.
                System.out.println(s);
            }
        }
        return s;
        //转码：Android UTF8
    }

    public static String gethxps() {
        return "YOUR_HX_PASSWORD";
    }

    /**
     * Encodes the string's bytes in the platform default charset; NO_WRAP keeps the output on one
     * line, e.g. 'ab' becomes 'YWI='. A null argument throws inside the try and yields ''.
     */
    public String Base64(String string) {
        String s = "";
        try {
            s = android.util.Base64.encodeToString(string.getBytes(), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Looked up through PackageManager on every call, which is why each URL builder needs a
     * Context. On NameNotFoundException it returns null, and the builders then embed 'ver=null'.
     */
    public String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Chooses between two fixed templates: the first uses nickname and playtimes, the second only
     * nickname. isMusic is a Boolean, so passing null throws NullPointerException on unboxing.
     */
    public String getShareTitle(Boolean isMusic, String nickname, String playtimes) {

        String title = "";
        if (isMusic) {
            title = nickname + "的故事正在被" + playtimes + "人倾听，你愿意一起么？";
        } else {
            title = "【静静天使名片】" + nickname;
        }

        return title;
    }

    /**
     * Joins a fixed prefix, the nickname, a comma and the intro; a null argument appears as the
     * text 'null'.
     */
    public String getShareContext(String nickname, String intro) {
        return "我是" + nickname + "," + intro;
    }

    //天使信息
    public String getAngelAbout(Context context, String userid) {
        return getURL(context) + "&model=getangeldetail&userid=" + userid;
    }


    /*********************************************************
     * 私信标签、附加品类
     */
    private String getURLlabel(Context context) {
        // The label and category getters follow the same pattern as getURL, appending ver to a
        // field prefix that already ends in '&'.
        return URLlabel + "ver=" + getVersionName(context);
    }

    private String getURLcategory(Context context) {
        return URLcategory + "ver=" + getVersionName(context);
    }

    /**
     * Always sends all four parameters; ps, pageindex and infotype are ints and so cannot be
     * empty, and an empty key becomes '&key='.
     */
    private String getJJSystemlabel(Context context, int ps, int pageindex, int infotype, String key) {
        String url = getURLlabel(context) + "&model=list&ps=" + ps + "&pageindex=" + pageindex + "&infotype=" + infotype
                + "&key=" + URLEncoderToUTF8(key);
        return url;
    }

    private String getUserLabel(Context context, String auth, String infotype) {
        return getURLlabel(context) + "&model=mylist&auth_token=" + auth + "&infotype=" + infotype;
    }

    private String getTuijianLabel(Context context, String infotype) {
        return getURLlabel(context) + "&model=toplist&infotype=" + infotype;
    }

    /**
     * addLabel and addServerLabel produce identical URLs for the same arguments, and deleteLabel
     * and deleteServerLabel likewise.
     */
    public String addLabel(Context context, String auth, String infotype, String label) {
        String url = getURLlabel(context) + "&model=addmylabel&infotype=" + infotype + "&label="
                + URLEncoderToUTF8(label) + "&auth_token=" + auth;
        return url;
    }

    private String deleteLabel(Context context, String auth, String infotype, String label) {
        String url = getURLlabel(context) + "&model=delmylabel&infotype=" + infotype + "&label="
                + URLEncoderToUTF8(label) + "&auth_token=" + auth;
        return url;
    }

    public String registerAngel(Context context, String auth_token, String classname, String label, String intro,
                                String photolist, String qq, String detail, String preview, String pro) {
        Log.e("label", label + "");
        // Sends classname, preview and pro in addition to fields shared with RegangelURL, but no
        // sound, video or angel_id; auth_token, qq and preview are the only values appended raw.
        String url = getURL(context) + "&model=regangel&auth_token=" + auth_token + "&classname=" + URLEncoderToUTF8(classname) +
                "&label=" + URLEncoderToUTF8(label) + "&intro=" + URLEncoderToUTF8(intro) + "&photolist=" + URLEncoderToUTF8(photolist) + "&qq=" + qq +
                "&detail=" + URLEncoderToUTF8(detail) + "&preview=" + preview + "&pro=" + URLEncoderToUTF8(pro);
        return url;
    }

    /*********************************************************
     * 私信接口
     ******************************************
     */
    public String getURLAsk(Context context) {
        return URLAsk + "ver=" + getVersionName(context);
    }

    private String getURLNotice(Context context) {
        return URLNotice + "ver=" + getVersionName(context);
    }

    public String getPublicProblem(Context context, String auth, String ps, String pageindex,
                                   String order, String key, String label, String cid) {
        // ps defaults to '10'. Two fixed label values act as sort shortcuts rather than filters:
        // after trimming, one switches order to 'new' and the other to 'top', and both clear the
        // label. A label matching neither is kept untrimmed.
        String mPs;
        if (ps.isEmpty()) {
            mPs = "10";
        } else {
            mPs = ps;
        }
        String mlabel;
        if (label.isEmpty()) {
            mlabel = "";
        } else {
            mlabel = label;
        }
        if (mlabel.trim().equals("最新提问")) {
            order = "new";
            mlabel = "";
        }
        if (mlabel.trim().equals("为您推荐")) {
            order = "top";
            mlabel = "";
        }
        // Empty order stays empty and an empty key encodes to '', so order, key, label and cid
        // always appear, possibly with empty values.
        String sort = order.isEmpty() ? "" : order;
        String url = getURLAsk(context) + "&model=list&auth_token=" + auth + "&ps=" + mPs + "&pageindex="
                + pageindex + "&order=" + sort + "&key=" + URLEncoderToUTF8(key) + "&label=" +
                URLEncoderToUTF8(mlabel) + "&cid=" + cid;
        return url;
    }

    //获取帖子详情
    public String getProblemDetail(Context context, String auth_token, String ask_id) {
        return getURLAsk(context) + "&model=view" + "&auth_token=" + auth_token + "&ask_id=" + ask_id;
    }

    //获取问题回答列表
    public String getProblemHuidaList(Context context, String ask_id, String ps, String pageindex) {
        // The ask list builders share one rule: an empty ps becomes '10', while pageindex and the
        // ids are passed as given.
        String psapi = ps.isEmpty() ? "10" : ps;
        return getURLAsk(context) + "&model=relist&ask_id=" + ask_id + "&ps=" + psapi + "&pageindex=" + pageindex;
    }

    //获取追问回答列表
    public String getZhuiwenProblem(Context context, String ps, String pageindex,
                                    String userid, String ask_id) {
        String psapi = ps.isEmpty() ? "10" : ps;
        String url = getURLAsk(context) + "&model=realllist&userid=" + userid + "&ps=" + psapi + "&pageindex="
                + pageindex + "&ask_id=" + ask_id;
        return url;
    }

    //获取我的提问列表
    public String getUserProblem(Context context, String auth_token, String ps, String pageindex, String userid) {

        String psapi = ps.isEmpty() ? "10" : ps;
        return getURLAsk(context) + "&model=userlist&auth_token=" + auth_token + "&ps=" + psapi + "&pageindex=" + pageindex + "&userid=" + userid;
    }

    //活动中心 "获取我的回答"
    public String getAnwerProblem(Context context, String auth, String ps, String pageindex, String userid) {
        String psapi = ps.isEmpty() ? "10" : ps;
        String url = getURLAsk(context) + "&model=userrelist&auth_token=" + auth + "&ps=" + psapi + "&pageindex=" + pageindex
                + "&userid=" + userid;
        return url;
    }

    private String getUserAnwerProblem(Context context, String auth_token, String ps, String pageindex, String userid) {
        String psapi = ps.isEmpty() ? "10" : ps;
        String url = getURLAsk(context) + "&model=myrelist&auth_token=" + auth_token + "&ps=" + psapi + "&pageindex=" + pageindex
                + "&userid=" + userid;
        return url;
    }

    //个人中心 提交问题
    public String commitProblem(Context context, String auth_token, String coin, String content,
                                String is_privacy, String sound, String photolist) {
        // Empty is_privacy and coin both default to '0'; content and photolist are encoded, while
        // sound is appended raw.
        String mis_privacy;
        if (is_privacy.isEmpty()) {
            mis_privacy = "0";
        } else {
            mis_privacy = is_privacy;
        }
        String s = coin.isEmpty() ? "0" : coin;
        String url = getURLAsk (context)+"&model=addask&auth_token="+auth_token+"&coin="+s+"&content="+URLEncoderToUTF8(content)
                +"&is_privacy="+mis_privacy+"&sound="+sound+"&photolist="+URLEncoderToUTF8(photolist);
        return url;
    }

    //编辑提问金币
    public String editCoinProblem(Context context, String auth_token, String ask_id, String coin) {

        // An empty coin becomes '0', so the URL always carries a coin value.
        String s = coin.isEmpty() ? "0" : coin;
        return getURLAsk(context) + "&model=editcoin" + "&auth_token=" + auth_token + "&ask_id=" + ask_id + "&coin=" + s;
    }

    //删除我的提问
    public String deleteProblem(Context context, String auth_token, String ask_id) {
        return getURLAsk(context) + "&model=delask&auth_token=" + auth_token + "&ask_id=" + ask_id;
    }

    //"评论"指令
    public String controlProblem(Context context, String auth_token, String ask_id, String comm_id,
                                 String infotype, String content, String sound) {
        // Each of the four optional fields is copied through unchanged when non-empty and set to
        // '' when empty, so all of them still appear in the URL; only content is encoded, and it
        // is placed after sound.
        String mCommid;
        if (comm_id.isEmpty()) {
            mCommid = "";
        } else {
            mCommid = comm_id;
        }
        String minfotype;
        if (infotype.isEmpty()) {
            minfotype = "";
        } else {
            minfotype = infotype;
        }
        String mcontent;
        if (content.isEmpty()) {
            mcontent = "";
        } else {
            mcontent = content;
        }
        String msound;
        if (sound.isEmpty()) {
            msound = "";
        } else {
            msound = sound;
        }
        String url = getURLAsk(context) + "&model=addcomment" + "&auth_token=" + auth_token + "&ask_id=" + ask_id +
                "&comm_id=" + mCommid + "&infotype=" + minfotype + "&sound=" + msound + "&content=" + URLEncoderToUTF8(mcontent);
        return url;
    }

    //删除 评论
    public String deleteControlProblem(Context context, String auth_token, String comm_id) {
        return getURLAsk(context) + "&model=delcomment" + "&auth_token=" + auth_token + "&comm_id=" + comm_id;
    }

    //采纳回复
    public String acceptCommid(Context context, String auth_token, String ask_id, String comm_id) {
        return getURLAsk(context) + "&model=adopt" + "&auth_token=" + auth_token + "&ask_id=" + ask_id + "&comm_id=" + comm_id;
    }

    //一键采纳回复
    public String acceptMulityCommid(Context context, String auth_token, String ask_id, String comm_id) {
        // The comm_id argument is sent under the name ids, unlike acceptCommid, which sends it as
        // comm_id.
        return getURLAsk(context) + "&model=adoptall" + "&auth_token=" + auth_token + "&ask_id=" + ask_id + "&ids=" + comm_id;
    }

    //添加 回答标签
    public String addProblemLabel(Context context, String auth_token, String ask_id, String label) {
        // Adding a label uses the ask endpoint, while deleteProblemLabel uses the labels endpoint,
        // so the two calls differ in prefix as well as model.
        return getURLAsk(context) + "&model=addmylabel" + "&auth_token=" + auth_token + "&ask_id=" + ask_id + "&label=" + URLEncoderToUTF8(label);
    }

    //删除提问标签
    private String deleteProblemLabel(Context context, String auth_token, String ask_id, String label) {
        return getURLlabel(context) + "&model=delmylabel&auth_token=" + auth_token + "&ask_id=" + ask_id + "&label=" + URLEncoderToUTF8(label);
    }

    //获取用户信息下的提问统计
    private String getUserProblemConut(Context context, String auth_token) {
        return getURLAsk(context) + "&model=getaskcount" + "&auth_token=" + auth_token;
    }

    //获取个人中心提问列表
    public String getUserProblemList(Context context, String auth_token, String ps, String pageindex) {

        String psapi = ps.isEmpty() ? "10" : ps;
        return getURLAsk(context) + "&model=getmylist" + "&auth_token=" + auth_token + "&ps=" + psapi + "&pageindex=" + pageindex;
    }

    //获取私信消息列表
    public String getGcMessage(Context context, String auth_token, String ps, String pageindex) {
        String psapi = ps.isEmpty() ? "10" : ps;
        return getURLNotice(context) + "&model=list_all&auth_token=" + auth_token + "&ps=" + psapi + "&pageindex=" + pageindex;
    }

    //添加 关注私信
    public String addAtentionProblem(Context context, String auth_token, String id) {
        // Produces the same URL as AddfavUrl for the same token and id; delAtentionProblem
        // likewise matches RemoveCollectURL.
        return getURL(context) + "&model=addfav" + "&auth_token=" + auth_token + "&id=" + id;
    }

    //删除关注私信
    public String delAtentionProblem(Context context, String auth_token, String id) {
        return getURL(context) + "&model=delfav&auth_token=" + auth_token + "&id=" + id;
    }

    //我的收藏列表
    public String userShoucangList(Context context, String auth_token, String ps, String pageindex) {
        // Same model as CollectURL, but pages by pageindex instead of lastid, with ps defaulting
        // to '10'.
        String psapi = ps.isEmpty() ? "10" : ps;
        return getURL(context) + "&model=getfav&auth_token=" + auth_token + "&ps=" + psapi + "&pageindex=" + pageindex;
    }

    //获取系统提醒
    public String getSysNotice(Context context, String auth_token, String ps, String pageindex) {
        // The notice list methods from here on send ps and pageindex as given, without the '10'
        // default that getGcMessage applies.
        return getURLNotice(context) + "&model=list_sys&auth_token=" + auth_token + "&ps=" + ps + "&pageindex=" + pageindex;
    }

    //获取未读消息数
    public String getWaitingPeople(Context context, String auth_token) {
        return getURLNotice(context) + "&model=noreadcountnew&auth_token=" + auth_token;
    }

    //回复列表
    public String getAnswerMe(Context context, String auth_token, String ps, String pageindex) {
        return getURLNotice(context) + "&model=list_re&auth_token=" + auth_token + "&ps=" + ps + "&pageindex=" + pageindex;
    }

    //追问列表
    public String getAskMeAgain(Context context, String auth_token, String ps, String pageindex) {
        return getURLNotice(context) + "&model=list_again&auth_token=" + auth_token + "&ps=" + ps + "&pageindex=" + pageindex;
    }

    //赠送金币列表
    public String getCoinMeList(Context context, String auth_token, String ps, String pageindex) {
        return getURLNotice(context) + "&model=list_adopt&auth_token=" + auth_token + "&ps=" + ps + "&pageindex=" + pageindex;
    }

    //安慰列表
    public String getAnweiList(Context context, String auth_token, String ps, String pageindex) {
        return getURLNotice(context) + "&model=list_good&auth_token=" + auth_token + "&ps=" + ps + "&pageindex=" + pageindex;
    }


    //历史交易
    public String getHistoryMoneyDatas(Context context, String auth_token, String ps, String pageindex) {
        return getURL(context) + "&model=getcoinlist&auth_token=" + auth_token + "&ps=" + ps + "&pageindex=" + pageindex;
    }

    //更改接单状态
    public String changeJiedanState(Context context, String auth_token, String is_service) {
        // Wrapped in try/catch like LoginURL; on any exception the empty string is returned.
        String url = "";
        try {
            url = getURL(context) + "&model=isservice&auth_token=" + auth_token + "&is_service=" + is_service;
        } catch (Exception e) {
        }
        return url;
    }

    //擅长品类
    public String getCategory (Context context,String pid){
        // Uses the category endpoint with pid appended as given; addCategory sends the chosen cids
        // through the user endpoint instead.
        return getURLcategory(context) + "&model=list&pid=" + pid;
    }
    public String addCategory (Context context,String auth,String cids){
        return getURL(context) + "&model=classedit" + "&cids=" + cids + "&auth_token=" + auth;
    }

    //添加服务品类
    public String addServerLabel (Context context,String auth,String infotype,String label){
        String url = getURLlabel(context) + "&model=addmylabel&infotype="+infotype+"&label="
                + URLEncoderToUTF8(label) + "&auth_token=" + auth;
        return url;
    }

    //删除服务品类
    public String deleteServerLabel (Context context,String auth,String infotype,String label){
        String url = getURLlabel(context) + "&model=delmylabel&infotype="+infotype+"&label="
                + URLEncoderToUTF8(label) + "&auth_token=" + auth;
        return url;
    }

    /**
     * 天使工作、教育经历
     */
    public String getWorkAndStudyList(Context context,String auth_token,int infoType){
        String model = "explist";
        // Hard-coded prefix equal to baseUrl + 'user/?os=android&' at the current RELEASE value;
        // unlike getURL, it does not follow changes to RELEASE or baseUrl.
        String url = "http://app.sample-host.example/api/v3/"+ "user/?os=android&";
        url = url + "ver=" + getVersionName(context);

        // The parameter is spelled infoType with a capital T, unlike the infotype name used by the
        // other builders.
        return url+"&model="+model+"&auth_token="+auth_token+"&infoType="+infoType;
    }

    public String addWorkAndStudy(Context context,String auth_token,int infoType,String title,String pro,String education,
                                  String start_time,String end_time,String desc) {

        // education is encoded only when non-empty, so a null education reaches the URL as the
        // text 'null'. title, pro, the dates and desc go through URLEncoderToUTF8 and become ''
        // when null or empty.
        String educationParam = education;
        if(!TextUtils.isEmpty(educationParam)){
            educationParam = URLEncoderToUTF8(educationParam);
        }
        String model = "expadd";
        String url = "http://app.sample-host.example/api/v3/" + "user/?os=android&";
        url = url + "ver=" + getVersionName(context);

        String result = url+"&model="+model+"&auth_token="+auth_token+"&infoType="+infoType+"&title="+ URLEncoderToUTF8(title)
                +"&pro="+ URLEncoderToUTF8(pro)+"&education="+educationParam+"&start_time="+ URLEncoderToUTF8(start_time)
                +"&end_time="+URLEncoderToUTF8(end_time)+"&desc="+URLEncoderToUTF8(desc);
        return result;
    }

    public String editWorkAndStudy(Context context,String auth_token,int infoType,String title,String pro,String education,
                                   String start_time,String end_time,String desc,int id){
        String model = "expedit";
        String url = "http://app.sample-host.example/api/v3/"+ "user/?os=android&";
        url = url + "ver=" + getVersionName(context);
        // Same fields as addWorkAndStudy plus id, but education is encoded unconditionally, so a
        // null or empty value becomes ''.
        String result = url+"&model="+model+"&auth_token="+auth_token+"&infoType="+infoType+"&title="+ URLEncoderToUTF8(title)
                +"&pro="+ URLEncoderToUTF8(pro)+"&education="+URLEncoderToUTF8(education)+"&start_time="+ URLEncoderToUTF8(start_time)
                +"&end_time="+URLEncoderToUTF8(end_time)+"&desc="+URLEncoderToUTF8(desc)+"&id="+id;
        return result;
    }

    public String deleteWorkAndStudy(Context context,String auth_token,int id){
        String model = "expdel";
        String url = "http://app.sample-host.example/api/v3/"+ "user/?os=android&";
        url = url + "ver=" + getVersionName(context);

        // Deletion needs only the token and id; infoType is not sent.
        return url+"&model="+model+"&auth_token="+auth_token+"&id="+id;
    }

}
