/*
 * Builds the app's modal dialogs and a chat drop-down menu from inflated layouts, and reports the
 * user's choices through small callback interfaces. Each dialog method inflates a layout, creates
 * and shows an AlertDialog, then replaces the window content with that layout and sizes it to a
 * fraction of a width, usually Constant.SCEENWITH, through setShowWith. Text-entry dialogs also
 * call setEndle so the soft keyboard can open. Many views and contexts are kept in static fields,
 * so helpers such as setBackground, setattention and the year, month and day list builders only
 * work after a dialog method has filled those fields. Most entry points are static; only the
 * rating-comment dialog is an instance method, reached through getInstance.
 */
package com.dalrolix.jingjing.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hyphenate.chatuidemo.Constant;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 自定义对话框
 */

public class DialogTool {
    /**
     * Private so that instances come only from getInstance; the static dialog methods need no
     * instance at all.
     */
    private DialogTool() {
    }

    /**
     * Lazily created single instance, used only to reach the instance method
     * setGradeAngelContextDialog.
     */
    private static DialogTool singleton;
    private static Context timeContext;
    private static List<TextView> mItemBackList = new ArrayList<>();

    /**
     * Uses double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from each creating one.
     */
    public static DialogTool getInstance() {
        if (singleton == null) {
            synchronized (DialogTool.class) {
                if (singleton == null) {
                    singleton = new DialogTool();
                }
            }
        }
        return singleton;
    }

    /**
     * AlertDialog windows are not focusable for the input method by default when their layout is
     * swapped in after creation, so clearing these two flags lets an EditText in the custom layout
     * take focus; the soft input mode then asks for the keyboard to be shown.
     */
    private static void setEndle(Window mWindow) {
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }


    /**
     * 天使评分 对话框
     * */
    public static Dialog setGradeAngelDialog(final Context context, final onDialogEvent listener) {
        // The layout is inflated with no parent, so its root layout params are not applied until
        // the dialog window hosts it.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialogtool_angel_grade, null);

        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(true);
        // The content view is set only after show(), because the AlertDialog installs its own
        // layout when first shown and would replace a view set earlier.
        dialog.getWindow().setContentView(layout);
        RadioButton chapin = (RadioButton) layout.findViewById(R.id.dialogtool_angel_grade_chapin);
        RadioButton zhongpin = (RadioButton) layout.findViewById(R.id.dialogtool_angel_grade_zhongpin);
        RadioButton haopin = (RadioButton) layout.findViewById(R.id.dialogtool_angel_grade_haopin);
        TextView mQuxiao = (TextView) layout.findViewById(R.id.dialogtool_angel_grade_quxiao);
        // Only this cancel text gets a listener here; it reports "OK" and does not dismiss, so
        // closing the dialog is up to the listener or to a back press, since the dialog is
        // cancelable.
        mQuxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick("OK");
            }
        });
        return dialog;
    }



    /**
     * 退出登录 对话框
     */
    public static Dialog LogoutDialog(Context context, final LogoutListener listener) {

        // Final copy of the listener so the anonymous click handler below can capture it.
        final LogoutListener lis = listener;
        View layout = LayoutInflater.from(context).inflate(
                R.layout.dialogtool_logout, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(true);
        Window mWindow = dialog.getWindow();

        mWindow.setContentView(layout);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Width is 70 percent of the screen width constant, truncated to int; for example 1080
        // gives 756 pixels.
        lp.width = (int) (0.7 * Constant.SCEENWITH); // 宽度
        mWindow.setAttributes(lp);

        TextView mLogout = (TextView) layout.findViewById(R.id.dialogtool_logout_guanbi);
        TextView mClose = (TextView) layout.findViewById(R.id.dialogtool_logout_tuichu);
        // One handler serves both texts and branches on the clicked view's id, so which callback
        // fires depends on the layout id, not on the Java variable the view was stored in.
        View.OnClickListener mLoglistener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialogtool_logout_tuichu:
                        lis.onLogoutClick();
                        break;
                    case R.id.dialogtool_logout_guanbi:
                        lis.onCloseClick();
                        break;
                }

            }
        };
        mLogout.setOnClickListener(mLoglistener);
        mClose.setOnClickListener(mLoglistener);
        return dialog;
    }

    /**
     * Generic confirm dialog that reuses the unwrap layout with a caller-supplied message; the
     * cancel button only dismisses and the confirm button dismisses and then calls onCommitClick.
     */
    public static Dialog DialoCommit(final Context context,
                                     String message, final DialogCommitListeren listeren) {

        View layout = LayoutInflater.from(context).inflate(R.layout.dialogtool_unwrap, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(true);
        Window mWindow = dialog.getWindow();


        mWindow.setContentView(layout);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = (int) (0.67 * Constant.SCEENWITH); // 宽度
        mWindow.setAttributes(lp);

        Button mCancel = (Button) layout.findViewById(R.id.dialogtool_unwrap_mquxioa);
        Button mSure = (Button) layout.findViewById(R.id.dialogtool_unwrap_quding);

        TextView txtMsgTextView = (TextView) layout.findViewById(R.id.dialogtool_unwrap_context);
        txtMsgTextView.setText(message);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the callback may safely open
                // another dialog; a null listener simply makes the confirm button a close button.
                dialog.dismiss();
                if (listeren!=null){
                    listeren.onCommitClick();
                }
            }
        });
        return dialog;
    }

    /**
     * 选择头像
     */
    static PopupWindow popuTakePhotoWindow = null;

    /**
     * Despite using a Dialog rather than a popup, this is shown as a bottom sheet at 95 percent
     * width; the parent view argument is not consulted.
     */
    public static void showTakePhotoWindow(final Context context,
                                           View parent,
                                           final TakePhotolsListener listener) {

        View layout = LayoutInflater.from(context).inflate(
                R.layout.dialog_select_photo, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(true);
        Window mWindow = dialog.getWindow();

        // Bottom gravity is applied before the content view so the window is anchored at the
        // screen bottom.
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setContentView(layout);

        mWindow.getAttributes();

        // With a screen width of 1080 this gives (int)(0.95 * 1080) = 1026 pixels.
        setShowWith(Constant.SCEENWITH, mWindow, 0.95);

        // These views are stored in static fields, so they always refer to the most recently built
        // photo dialog.
        txtCancel = (TextView) layout.findViewById(R.id.dialog_select_photo_cancel);
        btnCamera = (Button) layout.findViewById(R.id.dialog_select_photo_camera);
        btnPhotos = (Button) layout.findViewById(R.id.dialog_select_photo_photots);

        // 取消
        txtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 拍照
        btnCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Both action buttons dismiss first, then notify the listener only if one was
                // supplied.
                if (listener != null) {
                    listener.onTakePhotoFromCamera();
                }
            }
        });

        // 从相册中选取
        btnPhotos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                if (listener != null) {
                    listener.onTakePhotoFromPhotos();
                }
            }
        });
    }

    /**
     * 设置窗口大小
     * */
    private static void setShowWith(int mWidth,Window mWindow,double d) {
        // Reads the current window attributes, overwrites only the width with d times mWidth
        // truncated to int, and writes them back; height and gravity are untouched. For example d
        // = 0.7 and mWidth = 720 give 504.
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = (int) (d * mWidth); // 宽度
        mWindow.setAttributes(lp);
    }

    /**
     * 输入昵称 对话框
     * */
    private static EditText mNichen;

    /**
     * Nickname dialog: getName pre-fills the field and must be non-null, because isEmpty is called
     * on it. The confirm button sends the action key "nicksure" with the trimmed text but does not
     * dismiss, so the caller decides when input is accepted; the close icon only dismisses.
     */
    public static Dialog setInputNameDialog(final Context context,final onInputNameEvent listener,String getName,int mWidth){
        View layout = LayoutInflater.from(context).inflate(R.layout.dialogtool_input_name, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(true);
        Window mWindow = dialog.getWindow();

        mWindow.setContentView(layout);
        // Needed because the layout holds an EditText; without it the keyboard would not open for
        // the field.
        setEndle(dialog.getWindow());

        // Width comes from the mWidth argument here rather than the screen constant.
        setShowWith(mWidth, mWindow, 0.7);


        TextView mSure= (TextView) layout.findViewById(R.id.dialogtool_input_name_quding);
        mNichen= (EditText) layout.findViewById(R.id.dialogtool_input_name_nicheng);
        // An empty name leaves the field blank so any hint in the layout stays visible.
        if (!getName.isEmpty()){
            mNichen.setText(getName);
        }
        ImageView mClose= (ImageView) layout.findViewById(R.id.dialogtool_level_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read and trimmed at click time, so leading or trailing spaces never
                // reach the listener; the field is the static mNichen, shared with later calls.
                String context=mNichen.getText().toString().trim();
                listener.onClick("nicksure", context);
            }
        });
        return  dialog;
    }

    /**
     * 设置性别 对话框
     */
    public static Dialog setGenderDialog(final Context context,
                                         final onInputNameEvent listener,
                                         int mWidth) {
        // Full-width bottom sheet with male, female and cancel buttons; none of them dismisses the
        // dialog, so the listener must close it.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialogtool_setgender, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(true);
        Window mWindow = dialog.getWindow();

        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setContentView(layout);

        mWindow.getAttributes();

        setShowWith(mWidth, mWindow, 1);
        Button mNan = (Button) layout.findViewById(R.id.dialogtool_setgender_nan);
        Button mWoman = (Button) layout.findViewById(R.id.dialogtool_setgender_nv);
        Button mCancle = (Button) layout.findViewById(R.id.dialogtool_setgender_quxiao);
        mNan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the localized boy or girl string resource as the value under the key
                // "sexsure", so the caller receives display text, not a code.
                listener.onClick("sexsure", context.getResources().getString(R.string.boy));
            }
        });
        mWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick("sexsure", context.getResources().getString(R.string.girl));
            }
        });
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is reported as "sexcancle" with an empty value instead of dismissing
                // directly.
                listener.onClick("sexcancle", "");
            }
        });
        return dialog;
    }

    /**
     * 自我介绍 对话框
     * */
    private static EditText mJieshao;
    /**
     * Shows an editable text box with a caller-supplied title and hint, pre-filled from
     * getduction, which must be non-null. On confirm the trimmed text is sent under
     * "introducesure" when isshow is true and "describesure" otherwise, so one layout serves two
     * fields.
     */
    public static Dialog setIntroductionDialog(final Context context,String title,String message, final onInputNameEvent listener,String getduction,final boolean isshow){
        View layout = LayoutInflater.from(context).inflate(R.layout.dialogtool_self_introduction, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(true);
        Window mWindow = dialog.getWindow();

        mWindow.setContentView(layout);

        setEndle(mWindow);

        setShowWith(Constant.SCEENWITH, mWindow, 0.8);

        TextView mTitle= (TextView) layout.findViewById(R.id.dialogtool_self_introduction_title);
        TextView mSure= (TextView) layout.findViewById(R.id.dialogtool_self_introduction_sure);
        mJieshao= (EditText) layout.findViewById(R.id.dialogtool_self_introduction_ziwo);

        mTitle.setText(title);
        mJieshao.setHint(message);
        // Pre-fills only non-empty text, so an empty value keeps the hint set just above.
        if (!getduction.isEmpty()){
            mJieshao.setText(getduction);
        }

        ImageView mClose= (ImageView) layout.findViewById(R.id.dialogtool_level_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message=mJieshao.getText().toString().trim();
                // isshow was captured as final at creation, so the key is fixed for the life of
                // the dialog.
                if (isshow){
                    listener.onClick("introducesure", message);
                }else {
                    listener.onClick("describesure", message);
                }
            }
        });
        return  dialog;
    }

    /**
     * 选择时间 对话框
     */
    private static String Year, Month, Day;
    /**
     * Wheel views are static and are reassigned by both time dialogs, so each confirm handler
     * reads the views of whichever time dialog was built last.
     */
    private static WheelView mWheelYear, mWheelMonth, mWheelDay;

    /**
     * Date picker with year, month and day wheels filled from the list builders below; birthday,
     * in year-month-day form split on "-", selects the starting entries, and confirm sends
     * "timesure" with a zero-padded yyyy-MM-dd string.
     */
    public static Dialog setTimeDialog(Context context, final onInputNameEvent listener, String birthday) {
        int mYearbefore, mDefaultyear;
        // Must be set before getYearData and the other lists are built, because they read this
        // static timeContext for the suffix strings.
        timeContext = context;
        View layout = LayoutInflater.from(timeContext).inflate(R.layout.dialogtool_time_picker, null);
        final Dialog dialog = new AlertDialog.Builder(timeContext).create();
        dialog.show();
        dialog.setCancelable(true);
        Window mWindow = dialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setContentView(layout);

        setShowWith(Constant.SCEENWITH, mWindow, 0.95);

        mWheelYear = (WheelView) layout.findViewById(R.id.year);
        mWheelMonth = (WheelView) layout.findViewById(R.id.month);
        mWheelDay = (WheelView) layout.findViewById(R.id.day);

        mWheelYear.setData(getYearData());
        mWheelMonth.setData(getMonthData());
        mWheelDay.setData(getDayData());

        // An empty birthday, or any exception while parsing or indexing it, puts all three wheels
        // on their first entry: the year 1900, month 1 and day 1.
        if (!birthday.isEmpty())
            try {
                int[] date = Constant.getYMDArray(birthday, "-");
                String Defaultyear = date[0] + "";
                // The year is split into its first two digits and last two digits so that an index
                // into the 1900-based year list can be computed.
                mYearbefore = Integer.parseInt(Defaultyear.substring(0, 2));
                mDefaultyear = Integer.parseInt(Defaultyear.substring(2, 4));

                // Index rule: for years 1900 to 1999 the last two digits are the index, and for
                // 2000 onward 100 is added. For example 1995 gives 19 and 95, so the index is 95
                // and the entry is 1900 + 95; 2003 gives 20 and 3, so the index is 103 and the
                // entry is 2003; 2000 gives 20 and 0, so the index is 100.
                if (mDefaultyear == 0
                        && mYearbefore < 20) {
                    mDefaultyear = 0;
                } else if (mYearbefore > 19) {
                    mDefaultyear = mDefaultyear + 100;
                }
                mWheelYear.setDefault(mDefaultyear);
                // Months and days are 1-based in the date but the wheel indices are 0-based, so
                // month 3 maps to index 2, which holds the entry for 3.
                mWheelMonth.setDefault(date[1] - 1);
                mWheelDay.setDefault(date[2] - 1);

            } catch (Exception e) {
                mWheelYear.setDefault(0);
                mWheelMonth.setDefault(0);
                mWheelDay.setDefault(0);
            }
        else {
            mWheelYear.setDefault(0);
            mWheelMonth.setDefault(0);
            mWheelDay.setDefault(0);
        }

        Button mSure = (Button) layout.findViewById(R.id.dialogtool_time_select_sure);
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no padding branch below matches, mTime stays empty and the listener receives
                // an empty string.
                String mTime = "";
                // A year entry containing "至今" is sent as that text alone, with no month or day.
                if (mWheelYear.getSelectedText().toString().contains("至今")) {
                    mTime = "至今";
                    listener.onClick("timesure", mTime);
                } else {
                    // The localized year, month and day suffixes are stripped to leave the bare
                    // numbers; this reads timeContext again at click time, so it must still be the
                    // context of the dialog.
                    Year = mWheelYear.getSelectedText().replace(timeContext.getResources().getString(R.string.year), "");
                    Month = mWheelMonth.getSelectedText().replace(timeContext.getResources().getString(R.string.mouth), "");
                    Day = mWheelDay.getSelectedText().replace(timeContext.getResources().getString(R.string.day), "");
                    // Pads single-digit months and days with a leading zero. For example year
                    // 1995, month "3" and day "8" give "1995-03-08", and month "12" with day "5"
                    // gives "1995-12-05".
                    if (Month.length() == 1 && Day.length() == 1) {
                        mTime = Year + "-0" + Month + "-0" + Day;
                    } else if (Month.length() == 2 && Day.length() == 1) {
                        mTime = Year + "-" + Month + "-0" + Day;
                    } else if (Month.length() == 2 && Day.length() == 2) {
                        mTime = Year + "-" + Month + "-" + Day;
                    } else if (Month.length() == 1 && Day.length() == 2) {
                        mTime = Year + "-0" + Month + "-" + Day;
                    }
                    listener.onClick("timesure",mTime);
                }
            }
        });
        return dialog;
    }

    /**
     * One entry per year from 1900 through Constant.getStringYear() inclusive, so entry i is year
     * 1900 + i. Requires the static timeContext to be set.
     */
    private static ArrayList<String> getYearData() {
        // The list grows with the value of Constant.getStringYear(), so the computed year index
        // stays valid only while it is at most that year minus 1900.
        ArrayList<String> list = new ArrayList<String>();

        for (int i = 1900; i <= Constant.getStringYear(); i++) {
            list.add(String.valueOf(i) + timeContext.getResources().getString(R.string.year));
        }
        return list;
    }

    /**
     * Twelve entries, "1" through "12", each followed by the localized month suffix; entry i is
     * month i + 1.
     */
    private static ArrayList<String> getMonthData() {
        ArrayList<String> list = new ArrayList<String>();

        for (int i = 1; i <= 12; i++) {
            list.add(String.valueOf(i) + timeContext.getResources().getString(R.string.mouth));
        }
        return list;
    }

    /**
     * Always 31 entries, "1" through "31", whatever month is chosen, so the picker itself never
     * checks day ranges.
     */
    private static ArrayList<String> getDayData() {
        ArrayList<String> list = new ArrayList<String>();

        for (int i = 1; i < 32; i++) {
            list.add(String.valueOf(i) + timeContext.getResources().getString(R.string.day));
        }
        return list;
    }

    /**
     * 选择时间 对话框
     */
    private static String mYear, mMonth, mDay;
    private static WheelView mmWheelYear, mmWheelMonth, mmWheelDay;

    /**
     * Month picker built on the same layout: the year list gains an extra "至今" entry at its end,
     * the day wheel is hidden, and confirm sends "timesure" with only the year and month part of
     * the formatted date.
     */
    public static Dialog setMyTimeDialog(Context context, final onInputNameEvent listener, String birthday) {
        int mYearbefore, mDefaultyear;
        timeContext = context;
        View layout = LayoutInflater.from(timeContext).inflate(R.layout.dialogtool_time_picker, null);
        final Dialog dialog = new AlertDialog.Builder(timeContext).create();
        dialog.show();
        dialog.setCancelable(true);
        Window mWindow = dialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setContentView(layout);

        setShowWith(Constant.SCEENWITH, mWindow, 0.95);

        // A "至今" birthday is replaced with a fixed date so the default index can still be
        // computed; 2016 gives 20 and 16, so the index is 116.
        if (birthday.contains("至今")){
            birthday="2016-1-1";
        }
        mWheelYear = (WheelView) layout.findViewById(R.id.year);
        mWheelMonth = (WheelView) layout.findViewById(R.id.month);
        mWheelDay = (WheelView) layout.findViewById(R.id.day);

        // "至今" is appended after the last numeric year, so it sits at index current year minus
        // 1900 plus 1 and never collides with the computed year indices.
        ArrayList<String> dataYear = getYearData();
        dataYear.add("至今");
        mWheelYear.setData(dataYear);
        mWheelMonth.setData(getMonthData());
        mWheelDay.setData(getDayData());

        // The day wheel is only hidden; its selection still feeds the formatting below, so the day
        // must not be removed from the layout.
        mWheelDay.setVisibility(View.GONE);
        if (!birthday.isEmpty())
            try {
                int[] date = Constant.getYMDArray(birthday, "-");
                String Defaultyear = date[0] + "";
                mYearbefore = Integer.parseInt(Defaultyear.substring(0, 2));
                mDefaultyear = Integer.parseInt(Defaultyear.substring(2, 4));

                if (mDefaultyear == 0
                        && mYearbefore < 20) {
                    mDefaultyear = 0;
                } else if (mYearbefore > 19) {
                    mDefaultyear = mDefaultyear + 100;
                }
                mWheelYear.setDefault(mDefaultyear);
                mWheelMonth.setDefault(date[1] - 1);
                mWheelDay.setDefault(date[2] - 1);

            } catch (Exception e) {
                mWheelYear.setDefault(0);
                mWheelMonth.setDefault(0);
                mWheelDay.setDefault(0);
            }
        else {
            mWheelYear.setDefault(0);
            mWheelMonth.setDefault(0);
            mWheelDay.setDefault(0);
        }

        Button mSure = (Button) layout.findViewById(R.id.dialogtool_time_select_sure);
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mTime = "";
                // These results go into the static Year, Month and Day fields that the other time
                // dialog also writes.
                Year = mWheelYear.getSelectedText().replace(timeContext.getResources().getString(R.string.year), "");
                Month = mWheelMonth.getSelectedText().replace(timeContext.getResources().getString(R.string.mouth), "");
                Day = mWheelDay.getSelectedText().replace(timeContext.getResources().getString(R.string.day), "");
                if (Month.length() == 1 && Day.length() == 1) {
                    mTime = Year + "-0" + Month + "-0" + Day;
                } else if (Month.length() == 2 && Day.length() == 1) {
                    mTime = Year + "-" + Month + "-0" + Day;
                } else if (Month.length() == 2 && Day.length() == 2) {
                    mTime = Year + "-" + Month + "-" + Day;
                } else if (Month.length() == 1 && Day.length() == 2) {
                    mTime = Year + "-0" + Month + "-" + Day;
                }

                // Keeps the first two pieces of the padded date, for example "1995-03-08" becomes
                // "1995-03". If no padding branch matched, mTime is empty, split gives a single
                // empty piece and reading split[1] throws.
                String[] split = mTime.split("-");
                String temp = "";
                temp += split[0] + "-" + split[1];
                listener.onClick("timesure", temp);
            }
        });
        return dialog;
    }

    /**
     * 学历
     * */
    public static Dialog setEducationDialog(final Context context,final onInputNameEvent listener,int mWidth) {
        // Education picker: each of five buttons sends the key "学历" with a fixed Chinese degree
        // label, and only cancel dismisses, so the listener has to close the dialog after a
        // choice.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialogtool_education, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(true);
        Window mWindow = dialog.getWindow();

        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setContentView(layout);

        mWindow.getAttributes();

        setShowWith(mWidth, mWindow, 1);
        Button boshihou = (Button) layout.findViewById(R.id.dialogtool_boshihou);
        Button boshi = (Button) layout.findViewById(R.id.dialogtool_boshi);
        Button benke = (Button) layout.findViewById(R.id.dialogtool_benke);
        Button zhuanke = (Button) layout.findViewById(R.id.dialogtool_zhuanke);
        Button other = (Button) layout.findViewById(R.id.dialogtool_setgender_other);
        Button cancel = (Button) layout.findViewById(R.id.dialogtool_setgender_quxiao);
        // The values are hard-coded strings rather than resources, so callers compare against
        // these exact texts.
        boshihou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick("学历", "博士后");
            }
        });
        boshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick("学历", "博士");
            }
        });
        benke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick("学历", "本科");
            }
        });
        zhuanke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick("学历", "专科");
            }
        });
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick("学历","其他");
            }
        });
        // Cancel dismisses directly and sends no callback, unlike the gender dialog.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**聊天窗口菜单*/
    private static TextView txtJuBao,txtGuanZhu;
    /**
     * Context that built the current chat popup; it is also read by setBackground for the
     * unselected text color, so the rating dialog overwrites it too.
     */
    private static Context mContext;
    /**
     * Shows the chat menu under parent, with the follow label set from isfriend and both items
     * wired to the given listener.
     */
    public static void showChatWindow(int isfriend, final Context context,
                                      View parent,
                                      final ChatWindowListener listener) {
        // The popup and its views are built with the calling screen's context, and again when a
        // call comes from another screen. Calls from the same screen reuse them and only refresh
        // the label and listeners.
        if (popuChatWindow == null || mContext != context) {
            View layout = LayoutInflater.from(context).inflate(
                    R.layout.activity_popuwindw_menu, null);
            popuChatWindow = new PopupWindow(context);
            popuChatWindow.setContentView(layout);
            popuChatWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popuChatWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popuChatWindow.setFocusable(true);
            popuChatWindow.setClippingEnabled(true);

            ColorDrawable dw = new ColorDrawable(0xB0000000);
            popuChatWindow.setBackgroundDrawable(dw);

            txtJuBao = (TextView) layout
                    .findViewById(R.id.activity_popuwindw_menu_jubao);
            txtGuanZhu = (TextView) layout
                    .findViewById(R.id.activity_popuwindw_menu_guanzhu);
        }
        // Stored after the rebuild check so the next call can tell whether the screen changed;
        // setGradeAngelContextDialog also writes this field, which then forces a rebuild on the
        // next chat call.
        mContext = context;
        // Must come after the views exist, because setattention writes into the static txtGuanZhu.
        setattention(isfriend);

        popuChatWindow.showAsDropDown(parent, 0, 0);
        popuChatWindow.update();

        // Listeners are reattached on every call, so a reused popup always reports to the latest
        // listener; a null listener turns the items into no-ops.
        txtJuBao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onBtnJuBaoClick();
                }
            }
        });
        txtGuanZhu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onBtnGuanZhuClick();
                }
            }
        });

    }
    /**
     * Precondition: showChatWindow has run at least once, otherwise txtGuanZhu is null. The value
     * 1 shows "已关注" and any other value shows "关注", so callers can refresh the label after a
     * follow action.
     */
    public static void setattention(int isfriend) {
        if (isfriend==1){
            txtGuanZhu.setText("已关注");
        }else {
            txtGuanZhu.setText("关注");
        }
    }
    /**
     * Chat popup reused across calls from the same context; null until the first showChatWindow.
     */
    static PopupWindow popuChatWindow = null;

    /**
     * 解绑 对话框
     */
    public static Dialog setUnwrapDialog(final Context context, final boolean isSetTnter, final int ruqestCode) {

        // Same unwrap layout as DialoCommit but with its default message text. Confirm either
        // finishes the hosting activity, when isSetTnter is true, or opens SplashActivity; context
        // must be an Activity for the finish branch, because the cast is unchecked there.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialogtool_unwrap, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(true);
        Window mWindow = dialog.getWindow();
        mWindow.setContentView(layout);

        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = (int) (0.67 * Constant.SCEENWITH); // 宽度
        mWindow.setAttributes(lp);

        Button mCancel = (Button) layout.findViewById(R.id.dialogtool_unwrap_mquxioa);
        Button mSure = (Button) layout.findViewById(R.id.dialogtool_unwrap_quding);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this branch the dialog is not dismissed before the activity finishes.
                if (isSetTnter) {
                    ((Activity) context).finish();
                } else {
                    Intent intent = new Intent(context, SplashActivity.class);
                    // Only whether ruqestCode is nonzero matters: a nonzero value starts
                    // SplashActivity for a result with a fixed request code, and only from an
                    // Activity context, while zero starts it normally.
                    if (ruqestCode != 0) {
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 0x107);
                        }
                    } else {
                        context.startActivity(intent);
                    }
                    // The dismissal comes before the transition override, and the transition is
                    // applied only when the context is an Activity, since
                    // overridePendingTransition exists only there.
                    dialog.dismiss();
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left);
                    }
                }
            }
        });
        return dialog;
    }

    /**
     * 发送评价 对话框
     */
    Dialog dialogPingJia = null;
    /**
     * Instance fields for the rating dialog; they are overwritten by each call, so only the latest
     * dialog is reachable through them.
     */
    EditText edtConText;
    RatingBar ratingbar;
    Button btnCancel, btnCommit, btnChaping, btnZhongping, btnHaoping;

    /**
     * Rating-and-comment dialog: three buttons set the rating bar to 1, 3 or 5 and highlight
     * themselves, cancel dismisses, and commit dismisses and reports the comment text and rating.
     * Reached through getInstance because it uses instance fields.
     */
    public void setGradeAngelContextDialog(final Context context, final DialogPingJiaListener listener) {
        // Set first because setBackground, called below, reads mContext for the unselected text
        // color.
        mContext = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.dialogtool_angel_grade_context, null);

        dialogPingJia = new AlertDialog.Builder(context).create();
        dialogPingJia.show();
        dialogPingJia.setCancelable(true);
        dialogPingJia.getWindow().setContentView(layout);
        setEndle(dialogPingJia.getWindow());
        setShowWith(Constant.SCEENWITH, dialogPingJia.getWindow(), 0.8);


        btnChaping = (Button) layout.findViewById(R.id.dialogtool_angel_grade_chapin);
        btnZhongping = (Button) layout.findViewById(R.id.dialogtool_angel_grade_zhongpin);
        btnHaoping = (Button) layout.findViewById(R.id.dialogtool_angel_grade_haopin);
        ratingbar = (RatingBar) layout.findViewById(R.id.dialogtool_angel_grade_artingbar);
        btnCancel = (Button) layout.findViewById(R.id.dialogtool_angel_grade_cancel);
        btnCommit = (Button) layout.findViewById(R.id.dialogtool_angel_grade_commit);
        edtConText = (EditText) layout.findViewById(R.id.calibration_record_layout_describe);
        // Fills the static array that setBackground walks; it must exist before the first
        // setBackground call two lines below.
        mText = new TextView[]{btnChaping, btnZhongping, btnHaoping};
        // Starts at 5 with the third button highlighted, so the button state and the bar agree
        // before any click.
        ratingbar.setRating((float) 5);
        setBackground(btnHaoping);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPingJia.dismiss();
            }
        });
        btnChaping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingbar.setRating((float) 1);
                setBackground(btnChaping);
            }
        });
        btnZhongping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingbar.setRating((float) 3);
                setBackground(btnZhongping);
            }
        });
        btnHaoping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingbar.setRating((float) 5);
                setBackground(btnHaoping);
            }
        });

        // The rating is sent as float text, for example a 3-star choice arrives as "3.0"; the
        // comment is not trimmed, unlike the other text dialogs.
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPingJia.dismiss();
                if (listener != null) {
                    listener.onCommitClick(edtConText.getText().toString(), ratingbar.getRating() + "");
                }
            }
        });
    }

    /**
     * The rating buttons of the latest rating dialog, in the order 1, 3 and 5 stars; null until
     * setGradeAngelContextDialog runs.
     */
    private static TextView[] mText;

    /**
     * Highlights one button and resets the rest. It compares by reference, so the argument must be
     * one of the views in mText, or every button ends up unselected.
     */
    private static void setBackground(Button mTextView) {
        // Walks all entries: the matching one gets the pink stroke and fixed text color, each
        // other one gets the tint stroke and the dialog_font color, so exactly one is highlighted
        // per call.
        for (int i = 0; i < mText.length; i++) {
            if (mTextView == mText[i]) {
                mTextView.setBackgroundResource(R.drawable.stroke_button_pink);
                mTextView.setTextColor(Color.parseColor("#Febe00"));
            } else {
                mText[i].setBackgroundResource(R.drawable.stroke_button_tint);
                mText[i].setTextColor(mContext.getResources().getColor(R.color.dialog_font));
            }
        }
    }

    /**
     * Callback for the rating dialog; context is the typed comment and grade is the rating as
     * float text.
     */
    public interface DialogPingJiaListener {
        void onCommitClick(String context, String grade);
    }


    private static Button btnPhotos, btnCamera;
    private static TextView txtCancel;


    /**
     * 解绑 接口
     * */
    public interface DialogCommitListeren {
        /**
         * Called after the confirm dialog has already been dismissed.
         */
        void onCommitClick();
    }

    /**
     * Shared callback for the input dialogs: the first argument is an action key such as
     * "nicksure", "sexsure", "timesure" or "学历", and the second is the chosen or typed value.
     */
    public interface onInputNameEvent {
        void  onClick(String time, String datatime);

    }

    /**
     * 调用相册/拍照 监听接口
     */
    public interface TakePhotolsListener {
        /**
         * Each method is called after the photo dialog has already been dismissed.
         */
        void onTakePhotoFromCamera();

        void onTakePhotoFromPhotos();
    }


    /**
     * Callback used by the grade dialog, whose cancel text sends the fixed content "OK".
     */
    public interface onDialogEvent {
        void  onClick(String content);
    }
    /**
     * 退出登录 监听接口
     */
    public interface LogoutListener {
        /**
         * Which method fires depends on the clicked view's id in the logout layout.
         */
        void onLogoutClick();

        void onCloseClick();
    }
    /**
     * 聊天窗口监听接口
     */
    public interface ChatWindowListener {
        /**
         * Called from the chat menu items; the items stay wired to the listener of the latest
         * showChatWindow call.
         */
        void onBtnJuBaoClick();

        void onBtnGuanZhuClick();
    }
}
