/*
 * Gathers values shared across the app, on top of those inherited from EaseConstant. These are
 * string keys (AboutMeActivity, for one, uses some as stored-preference keys), integer request
 * codes and image sizes. A few fields are mutable statics, such as the screen size, labelArray and
 * mPicturesDatas, which any code in the process can overwrite, so they hold whatever was last
 * written. The static helpers use none of that state. One starts an activity with a slide
 * animation; the others format milliseconds, read the current year, split a delimited date into
 * ints, and build fresh label and category lists on each call.
 */
package com.hyphenate.chatuidemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.R;
import com.dalrolix.jingjing.entity.Category;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class Constant extends EaseConstant {
    public static final String ANGEL_PHOTOLIST = "angel_photolist";

    /**
     * Not final and never set here: both read 0 until other code assigns them.
     */
    public static int SCEENHEIGHT;
    public static int SCEENWITH;

    public static final String HOME_MAIN_FINISH = "com.dalrolix.jingjing.HOME_MAIN_FINISH";

    public static final String UN_READ_MESSAGE = "UN_READ_MESSAGE";

    public static final String NEW_SYSTEM_MESSAGE = "com.dalrolix.jingjing.NEW_SYSTEM_MESSAGE";

    public static final String MUSIC_PLAY_NEXT = "music_play_next";
    public static final String MUSIC_PLAY_NEW_URL = "com.dalrolix.jingjing.MUSIC_PLAY_NEW_URL";
    public static final String MUSIC_PLAY_PAUSE = "com.dalrolix.jingjing.MUSIC_PLAY_PAUSE";
    public static final String MUSIC_PLAY_REPLAY = "com.dalrolix.jingjing.MUSIC_PLAY_PALY";
    public static final String MUSIC_PLAY_STOP = "com.dalrolix.jingjing.MUSIC_PLAY_STOP";
    public static final String MUSIC_PLAY_PREPARE = "com.dalrolix.jingjing.MUSIC_PLAY_PREPARE";
    public static final String MUSIC_PLAY_COMPLATED = "com.dalrolix.jingjing.MUSIC_PLAY_COMPLETE";

    public static final String JJ_MESSAGE_FRESH = "com.dalrolix.jingjing.JJ_MESSAGE_FRESH";

    //朋友数量
    public static final String FRIENDCOUNT = "friendCount";
    //关注数
    public static final String GUANZHUCOUNT = "guanzhuCount";

    //共同常量
    public static final String TIMESURE = "timesure";
    public static final String CANCLE = "cancel";
    public static final String SURE = "sure";

    //性别页面
    public static final String SEXCANCLE = "sexcancle";
    public static final String SEXSURE = "sexsure";
    public static final String SEX = "sex";
    //昵称页面
    public static final String NICKSURE = "nicksure";

    public static final String NICKNAME = "nickname";
    //用户头像
    public static final String HEADIMAGE = "headimage";
    //    生日
    public static final String BIRTHDAY = "birthday";
    public static final String Bangzhucount = "bangzhucount";
    public static final String LEVEL = "level";
    public static final String STAR = "star";
    //积分
    public static final String Points = "points";


    public static final String USERID = "userid";
    public static final String COIN = "coin";

    public static final String QQ = "qq";
    public static final String Phone = "phone";
    //服务错误信息
    public static final String ERRMSG = "errmsg";
    public static final String ISWEIBO = "isweibo";
    public static final String ISQQ = "isqq";
    public static final String ISANGEL = "isangle";
    public static final String ISWEIXIN = "isweixin";

    public static final String CATtEGRORYCANCLE = "categorycancle";
    //修改封面
    public static final String COVERONE = "coverone";
    public static final String COVERTWO = "covertwo";
    public static final String COVERTHREE = "coverthree";
    public static final String COVERCANCLE = "covercancle";
    //修改标签编辑个人简介
    public static final String DESCRIBESURE = "describesure";
    public static final String LABLESURE = "lablesure";
    public static final String INTRODUCESURE = "introducesure";
    //标签
    public static final String USERLABEL = "user_label";
    //个人状态
    public static final String STATUS = "status";

    public static final String USERNAME = "username";

    public static final String WXAppId = "YOUR_WX_APP_ID";
    public static final String WXAppKey = "YOUR_WX_APP_KEY";

    // SinaId
    public static final String SINAKEY = "YOUR_SINA_APP_KEY";
    public static final String SINASTREET = "YOUR_SINA_APP_SECRET";

    // QQID
    public static final String QQAppId = "YOUR_QQ_APP_ID";
    public static final String QQAppKey = "YOUR_QQ_APP_KEY";

    /**
     * AboutMeActivity reads the token under this key and sends it as auth_token with each profile
     * edit.
     */
    public static final String AUTH_KEY = "auth_key";


    public static final String ps = "10";

    public static final String LABEL_ARRAY_key = "label_array_key";
    public static final String LABEL_ARRAY_SIZE = "label_array_size";

    public static final String CHAT_ROBOT = "item_robots";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String CHAT_ROOM = "item_chatroom";

    /**
     * 环信robot扩充字段
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    /**
     * Null until assigned elsewhere. It is unrelated to the local lists of the same name inside
     * the helpers below.
     */
    public static JSONArray labelArray;

    /**
     * In decimal these codes run 0x100 = 256 through 0x119 = 281, while 0X97, 0X98 and 0X99 are
     * 151, 152 and 153.
     */
    public static final int CLOSE_ADD_PLACE = 0x100;
    public static final int CLOSE_RETURN_REG = 0X101;
    //忘记密码返回修改密码
    public static final int CLOSE_RETURN_SETNEWPD = 0X102;
    public static final int CLOSE_RETURN_FOTGETPD = 0X103;
    public static final int CLOSE_SELECT_IMAGE_USE = 0x104;
    public static final int CLOSE_SELECT_IMAGE = 0x105;

    public static final int CLOSE_ADD_MUSIC_INFO = 0X106;
    //登陆成功
    public static final int CLOSE_LOGIN_SUCCEES = 0X107;

    //重新申请音能灵
    public static final int CLOSE_RECOMMIT_ANGEL = 0X108;

    //关闭录音页面（返回音能灵）
    public static final int CLOSE_RECORD_AUDIO = 0x109;

    //从个人中心设置绑定手机号
    public static final int CLOSE_BING_PHONE = 0X97;
    //绑定提现卡
    public static final int CLOSE_MOUEY_BAY = 0X99;
    //启用音乐
    public static final int CLOSE_USE_MUSIC = 0X98;

    public static final int CLOSE_CODE_SELECT_VIDEO = 0x110;

    public static final int CLOSE_ADD_MUSIC_BACKGROUNDD = 0x111;

    //编辑个人资料界面
    public final static int CLOSE_MODI_USER_INFO = 0x112;
    //编辑界面修改头像
    public static final int CLOSE_MODI_USER_PHOTOS = 0x113;
    //申请成为音能灵界面关闭
    public static final int CLOSE_APPLY_ANGEL = 0x114;

    //通过个人主页发送消息到音能灵
    public static final int CLOSE_SEND_MSG_APGEL = 0x115;

    // 从个人中心进入音能灵
    public static final int CLOSE_PERSONAL_SET = 0x116;
    /**
     * Has the same value, 0x116 = 278, as CLOSE_PERSONAL_SET, so a result handler cannot tell the
     * two apart by code, and one switch cannot list both as cases.
     */
    public static final int CLOSE_PERSONAL_ALL = 0x116;

    public static final int CLOSE_HOT_ANGEL_INFO = 0x117;

    //打赏界面关闭
    public static final int CLOSE_PUTMONEY = 0X118;

    public static final int CLOSE_RECORD = 0x119;

    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String ACCOUNT_REMOVED = "account_removed";

    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String ACTION_OTHER_LOGIN = "action_other_login";

    public static final String IS_SERVICE = "is_service";

    // 微信的支付结果广播
    public static final String WX_PAY_RESULT = "WX_PAY_RESULT";

    /**
     * Head images use a 150 by 150 square; general images use 800 by 800.
     */
    public final static int HEADWIDTH = 150;
    public final static int HEADHEIGHT = 150;

    public static final int IMAGEWIDTH = 800;
    public static final int IMAGEHEIGHT = 800;

    /**
     * 640 by 360 is a 16:9 ratio; TAB3 at 320 by 180 keeps that ratio at half the size on each
     * side.
     */
    public static final int BEATUTI_IMAGEWIDTH = 640;
    public static final int BEATUTI_IMAGEHEIGHT = 360;

    public static final int TAB3_WIDTH = 320;
    public static final int TAB3_HEIGHT = 180;

    //音能灵的字段
    public static final String ANGEL_ID = "angel_id";
    public static final String ANGEL_HELLO = "angel_hello";
    public static final String ANGEL_COMPANY = "company";
    public static final String ANGEL_PRO = "angel_pro";
    public static final String ANGEL_INFO = "angel_intro";
    /**
     * The value "angel_detail" serves as the preference key for the saved description and also
     * matches the form field AboutMeActivity posts it under.
     */
    public static final String ANGEL_DEPICT = "angel_detail";
    public static final String ANGEL_SOUND = "angel_sound";
    /**
     * Has the same string as LABEL_ARRAY_key, so both constants address one entry wherever they
     * are used as keys.
     */
    public static final String ANGEL_RANK = "label_array_key";
    public static final String ANGEL_LABEL = "angel_label";
    public static final String ANGEL_CLASS = "angel_class";
    public static final String ANGEL_VIDEO = "angel_video";
    public static final String ANGEL_ClASS_list = "classlist";
    public static final String ANGEL_MSG = "angel_msg";

    /**
     * overridePendingTransition exists only on Activity, so from any other Context the activity
     * starts with the default transition.
     */
    public static void JumpToActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    /**
     * A single list shared by the whole process; callers see each other's additions and removals.
     */
    public static ArrayList<String> mPicturesDatas = new ArrayList<String>();

    //毫秒转为 分:秒
    public static String toTime(int time) {
        int minute;
        int second;
        // Integer division drops the sub-second part, so 1999 ms gives 1 second.
        time = time / 1000;
        minute = time / 60;
        second = time % 60;
        // Whole hours are dropped. For example, 3,725,000 ms is 3725 s, which gives minute 62 and
        // second 5; minute becomes 2, and the result is " 02:05 ", with the spaces included.
        minute %= 60;
        return String.format(" %02d:%02d ", minute, second);
    }

    //获取当前年份
    public static int getStringYear() {
        // Formats now in the device's default time zone and parses the four-digit year back to an
        // int.
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String dateString = formatter.format(currentTime);
        int i;
        i=Integer.parseInt(dateString);
        return i;
    }

    //默认标签数组
    public static ArrayList<Category> getDefaultLabel()
    {
        // Returns a new list on each call, so callers may change it freely. The second constructor
        // argument runs "-1", then "-2", then "1" to "7".
        ArrayList<Category> labelArray = new ArrayList<>();
        //标签数组初始化
        Category category0 = new Category("", "-1", "最新");
        labelArray.add(category0);

        Category category8 = new Category("", "-2", "高悬赏");
        labelArray.add(category8);

        Category category1 = new Category("", "1", "情感心理");
        labelArray.add(category1);

        Category category2 = new Category("", "2", "生活休闲");
        labelArray.add(category2);

        Category category3 = new Category("", "3", "行业经验");
        labelArray.add(category3);

        Category category4 = new Category("", "4", "职场发展");
        labelArray.add(category4);

        Category category5 = new Category("", "5", "人际关系");
        labelArray.add(category5);

        Category category6 = new Category("", "6", "健康养生");
        labelArray.add(category6);

        Category category7 = new Category("", "7", "教育学习");
        labelArray.add(category7);

        return labelArray;
    }

    //默认标签数组
    public static ArrayList<Category> getDefaultCategory()
    {
        // Unlike getDefaultLabel, this has no "-1" or "-2" entries and ends with a "0" entry after
        // "1" to "7". It also returns a new list on each call.
        ArrayList<Category> labelArray = new ArrayList<>();
        //标签数组初始化
        Category category1 = new Category("", "1", "情感心理");
        labelArray.add(category1);
        Category category2 = new Category("", "2", "生活休闲");
        labelArray.add(category2);
        Category category3 = new Category("", "3", "行业经验");
        labelArray.add(category3);
        Category category4 = new Category("", "4", "职场发展");
        labelArray.add(category4);
        Category category5 = new Category("", "5", "人际关系");
        labelArray.add(category5);
        Category category6 = new Category("", "6", "健康养生");
        labelArray.add(category6);
        Category category7 = new Category("", "7", "教育学习");
        labelArray.add(category7);
        Category category8 = new Category("", "0", "全部分类");
        labelArray.add(category8);


        return labelArray;
    }

    //音能灵个人资料页标签
    public static ArrayList<String> getAngelInfoLabel()
    {
        // Three fixed tab titles in display order; getUserInfoLabel below returns two.
        ArrayList<String> labelArray = new ArrayList<>();
        //标签数组初始化
        labelArray.add("服务");
        labelArray.add("评价");
        labelArray.add("关于TA");

        return labelArray;
    }

    //普通用户个人资料页标签
    public static ArrayList<String> getUserInfoLabel()
    {
        ArrayList<String> labelArray = new ArrayList<>();
        //标签数组初始化
        labelArray.add("提问");
        labelArray.add("回答");

        return labelArray;
    }


    //将日期字符串拆分为整数数组
    public static int[] getYMDArray(String datetime, String splite) {
        // Five slots, zero-filled. Null or empty input returns all zeros, and parts beyond those
        // given stay 0, so "12-5-3" with "-" gives {12, 5, 3, 0, 0}.
        int[] date = {0, 0, 0, 0, 0};
        if (datetime != null && datetime.length() > 0) {
            // split takes a regular expression. With "." every character matches, all the
            // resulting pieces are empty and dropped, and the array stays all zeros.
            String[] dates = datetime.split(splite);
            int position = 0;
            for (String temp : dates) {
                // More than five parts overflows the array and throws. A part that is not a plain
                // integer, such as " 5" with a space, throws NumberFormatException.
                date[position] = Integer.valueOf(temp);
                position++;
            }
        }
        return date;
    }


}
