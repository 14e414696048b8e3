/*
 * Shows one child's profile, taken from the StudentModel in the launching intent, and lets the
 * user change each field. Name, address and appellation are edited in MyChildsInfoEditor, which
 * saves them to the server itself and returns the new value here. Sex and birthday are posted to
 * the server straight from this screen, and cards are managed in MyChildsICCards. The icon goes
 * through image selection, cropping, a local JPEG and an upload. Each change this screen keeps is
 * written into stud, the one model all these paths share, and stud is handed to
 * MyChilds.updateStudentModel when the user leaves by the back key or the bar button.
 */
package com.branolor.woxiao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.squareup.picasso.Picasso;
import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.entity.StudentModel;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.util.DateUtils;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.util.okhttp.OkHttpClientManager;
import com.branolor.woxiao.view.LoadingDialog;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.ClipImageActivity;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class MyChildsInfo extends BaseActivity implements View.OnClickListener {


    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each child
     * screen's result comes back under its own code.
     */
    public static final int MYCHILDS_INFO_IC_CARD_RESULT = 100;
    public static final int MYCHILDS_INFO_EDITOR_RESULT = 99;
    public static final int REQUST_PHOTO = 200;//调用拍照/相册
    public static final int REQUST_CROP_PHOTO = 201;


    private TextView title;
    private ImageButton btn_back;

    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_birthday;
    private TextView tv_address;
    private TextView tv_appellation;
    private TextView tv_timecard;
    private ImageView icon_Stud;


    private RelativeLayout btn_studname;
    private RelativeLayout btn_sex;
    private RelativeLayout btn_birthday;
    private RelativeLayout btn_address;
    private RelativeLayout btn_appellation;
    private RelativeLayout btn_timecard;

    View vMasker;

    /**
     * Index of the sex choice, 0 for 男 and 1 for 女. It is set from the current text before the
     * dialog opens, changed by the radio items, and read again by mHandler when the save reply
     * arrives.
     */
    private int sexSelectIndex = 0;

    private TimePickerView pvTime;
    private MyHttpHandler httpHandler;
    private MyApp myApp;

    /**
     * The child being shown; edits that this screen keeps are copied here so that MyChilds gets
     * the current state on exit.
     */
    private StudentModel stud;
    /**
     * Birthday as it was before the latest picker choice, so that a failed save can put it back.
     */
    private String oldBirthDay;//保存失败时恢复的生日

    /**
     * 保存日期到服务器，处理日期结果
     */
    Handler dateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading dialog opened in onTimeSelect closes on any reply, before the result is
            // checked.
            LoadingDialog.dismissLoadingDialog();
            if (msg.what == MyHttpHandler.HTTP_UPDATEMYCHILDSINFO) {
                String retStr = msg.getData().getString("Result");
                // The new birthday was already shown and stored in stud before the request went
                // out. Any reply other than "0" rolls both back to oldBirthDay, while "0" leaves
                // them as set.
                if (!"0".equals(retStr.toString().trim())) {
                    DialogUitls.showToast(MyChildsInfo.this, "保存失败");
                    tv_birthday.setText(oldBirthDay.trim());
                    stud.setBirthDay(oldBirthDay);
                }
            }
        }

    };
    /**
     * 保存信息到服务器，处理结果
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissLoadingDialog();
            if (msg.what == MyHttpHandler.HTTP_UPDATEMYCHILDSINFO) {
                String retStr = msg.getData().getString("Result");
                LogUtil.e("MyInfos", "JSON:" + retStr);
                // Sex changes in the view and in stud only after the server answers "0", and it
                // uses sexSelectIndex as it stands when the reply arrives.
                if ("0".equals(retStr.toString().trim())) {
                    tv_sex.setText(sexSelectIndex == 0 ? "男" : "女");
                    stud.setSex(sexSelectIndex == 0 ? "男" : "女");
                } else {
                    DialogUitls.showToast(MyChildsInfo.this, "保存失败");
                }
            } else if (msg.what == MyHttpHandler.HTTP_PUT_STUDICON) {
                String retStr = msg.getData().getString("Result");
                LogUtil.e("MyInfos", "JSON:" + retStr);
                // The icon file was already written locally and shown before the upload, so a
                // failed upload only shows a toast and leaves the new picture on screen.
                if (!"0".equals(retStr.toString().trim())) {
                    DialogUitls.showToast(MyChildsInfo.this, "上传头像失败，请重试...");
                }
            }
        }

    };


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mychilds_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is cast to MyApp for its shared preferences, which supply the
        // session key and the icon folder.
        myApp = (MyApp) getApplicationContext();
        httpHandler = new MyHttpHandler(this.getApplicationContext());

        View view = findViewById(R.id.id_mychilds_info_include);
        title = (TextView) view.findViewById(R.id.id_action_bar_title);
        title.setText("我的孩子");
        btn_back = (ImageButton) view.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.id_mychilds_info_studname);
        tv_sex = (TextView) findViewById(R.id.id_mychilds_info_sex);
        tv_birthday = (TextView) findViewById(R.id.id_mychilds_info_birthday);
        tv_address = (TextView) findViewById(R.id.id_mychilds_info_address);
        tv_appellation = (TextView) findViewById(R.id.id_mychilds_info_appellation);
        tv_timecard = (TextView) findViewById(R.id.id_mychilds_info_timecard);

        icon_Stud = (ImageView) findViewById(R.id.id_mychilds_info_icon);
        icon_Stud.setOnClickListener(this);

        btn_studname = (RelativeLayout) findViewById(R.id.id_mychilds_info_btn_studname);
        btn_studname.setOnClickListener(this);
        btn_sex = (RelativeLayout) findViewById(R.id.id_mychilds_info_btn_sex);
        btn_sex.setOnClickListener(this);
        btn_birthday = (RelativeLayout) findViewById(R.id.id_mychilds_info_btn_birthday);
        btn_birthday.setOnClickListener(this);
        btn_address = (RelativeLayout) findViewById(R.id.id_mychilds_info_btn_address);
        btn_address.setOnClickListener(this);
        btn_appellation = (RelativeLayout) findViewById(R.id.id_mychilds_info_btn_appellation);
        btn_appellation.setOnClickListener(this);
        btn_timecard = (RelativeLayout) findViewById(R.id.id_mychilds_info_btn_timecard);
        btn_timecard.setOnClickListener(this);

        vMasker = findViewById(R.id.id_mychilds_info_vMasker);
        // Year-month-day picker for the birthday; choosing a date saves it at once, with no
        // separate confirm step on this screen.
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                LoadingDialog.showLoadingDialog(MyChildsInfo.this, "保存数据中...");
                String URI = httpHandler.getJSONUrl(MyHttpHandler.HTTP_UPDATEMYCHILDSINFO, MyChildsInfo.this.myApp.getMySharedPreference().getSessionKey());
                // Request fields are StudID of this child, VType set to VTYPE_BIRTHDAY (3), and
                // DValue as the chosen date formatted yyyy-MM-dd.
                OkHttpClientManager.Param[] parmas = new OkHttpClientManager.Param[]{
                        new OkHttpClientManager.Param("StudID", String.valueOf(stud.getStudID())),
                        new OkHttpClientManager.Param("VType", String.valueOf(MyChildsInfoEditor.VTYPE_BIRTHDAY)),
                        new OkHttpClientManager.Param("DValue", DateUtils.getDateToString(date, "yyyy-MM-dd"))};
                httpHandler.postHttp(URI, parmas, dateHandler, MyHttpHandler.HTTP_UPDATEMYCHILDSINFO);
                // oldBirthDay is captured before the view and stud change, so dateHandler can
                // restore it if the reply is not "0".
                oldBirthDay = stud.getBirthDay();
                tv_birthday.setText(DateUtils.getDateToString(date, "yyyy-MM-dd"));
                stud.setBirthDay(DateUtils.getDateToString(date, "yyyy-MM-dd"));

            }
        });
        // initData fills the views found above, so it has to run after them.
        initData();
    }

    void initData() {
        // The caller must put a StudentModel under STUDENTMODEL. Its name, sex, birthday, address
        // and appellation are trimmed below, so none of them may be null here.
        stud = (StudentModel) this.getIntent().getSerializableExtra("STUDENTMODEL");
        tv_name.setText(stud.getName().trim());
        tv_sex.setText(stud.getSex().trim());
        tv_birthday.setText(stud.getBirthDay().trim());
        tv_address.setText(stud.getAddress().trim());
        tv_appellation.setText(stud.getAppellation().trim());
        // Shows the number of bound cards, or 0 when the list is null; two cards give "2张卡".
        tv_timecard.setText((stud.getStudTimeCard() != null ? stud.getStudTimeCard().size() : "0") + "张卡");

        initIcon();

    }

    void initIcon() {
        // The icon is read from a local file named by student ID; ID 12 gives stud_icon_12.jpg in
        // the app's icon folder, the same name the crop step writes. Picasso shows no_body_icon
        // while loading and when the file cannot be loaded.
        File f = new File(this.myApp.getMySharedPreference().getAppStudIconPath() + "/stud_icon_" + stud.getStudID() + ".jpg");
        Picasso.with(MyChildsInfo.this).
                load(f).
                placeholder(R.mipmap.no_body_icon).
                error(R.mipmap.no_body_icon).
                into(icon_Stud
                );

    }

    @Override
    public void onBackPressed() {
        // stud is handed back after the default back handling, just as the bar's back button does
        // before finish.
        super.onBackPressed();
        MyChilds.updateStudentModel(stud);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.id_action_bar_left_imgbutton:
                MyChilds.updateStudentModel(stud);
                finish();
                break;
            case R.id.id_mychilds_info_icon:
                // Tapping the icon offers two actions: replace it through the selector and crop
                // steps, or open it enlarged in ZoomImageActivity.
                AlertDialog.Builder picDialog = new AlertDialog.Builder(this);
                picDialog.setItems(new String[]{"更新头像", "查看大图"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                Intent intent = new Intent(MyChildsInfo.this, MultiImageSelectorActivity.class);
                                intent.putExtra("show_camera", true);
                                intent.putExtra("select_count_mode", 0);
                                // The selected path returns in onActivityResult under REQUST_PHOTO
                                // and is sent on to cropping.
                                startActivityForResult(intent, REQUST_PHOTO);
                                break;
                            }
                            case 1: {
                                Intent intent = new Intent(MyChildsInfo.this, ZoomImageActivity.class);
                                intent.setAction("STUDICON");
                                intent.putExtra("targetType", 3);
                                intent.putExtra("targetID", stud.getStudID());
                                startActivity(intent);
                                MyChildsInfo.this.overridePendingTransition(R.anim.head_in, android.R.anim.fade_out);

                                break;
                            }
                        }
                    }
                });
                picDialog.show();
                break;
            case R.id.id_mychilds_info_btn_studname:
                // Name, address and appellation all open the same editor. VTYPE tells it which
                // field to edit, and it starts from the current text. The editor saves to the
                // server and returns the value under MYCHILDS_INFO_EDITOR_RESULT.
                intent = new Intent(this, MyChildsInfoEditor.class);
                intent.putExtra("VTYPE", MyChildsInfoEditor.VTYPE_STUDNAME);
                intent.putExtra("STUDID", stud.getStudID());
                intent.putExtra("Title", "更改姓名");
                intent.putExtra("Remark", "");
                intent.putExtra("EditContent", tv_name.getText().toString().trim());
                startActivityForResult(intent, MyChildsInfo.MYCHILDS_INFO_EDITOR_RESULT);
                break;
            case R.id.id_mychilds_info_btn_sex:
                String items[] = new String[]{"男", "女"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("更改性别");
                builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only index 1 maps to 女, and any other value saves 男. The view is not
                        // changed here; mHandler does that after a "0" reply.
                        String sex = sexSelectIndex == 1 ? "女" : "男";
                        LoadingDialog.showLoadingDialog(MyChildsInfo.this, "保存数据中...");
                        String URI = httpHandler.getJSONUrl(MyHttpHandler.HTTP_UPDATEMYCHILDSINFO, MyChildsInfo.this.myApp.getMySharedPreference().getSessionKey());
                        OkHttpClientManager.Param[] parmas = new OkHttpClientManager.Param[]{
                                new OkHttpClientManager.Param("StudID", String.valueOf(stud.getStudID())),
                                new OkHttpClientManager.Param("VType", String.valueOf(MyChildsInfoEditor.VTYPE_SEX)),
                                new OkHttpClientManager.Param("DValue", sex)};
                        httpHandler.postHttp(URI, parmas, mHandler, MyHttpHandler.HTTP_UPDATEMYCHILDSINFO);
                    }
                });
                // The checked item comes from the displayed text, so the dialog opens on the
                // current sex; any text other than 女 selects 男.
                sexSelectIndex = "女".equals(tv_sex.getText().toString()) ? 1 : 0;
                builder.setSingleChoiceItems(items, sexSelectIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sexSelectIndex = which;
                            }
                        });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;
            case R.id.id_mychilds_info_btn_birthday:
                // An empty birthday opens the picker on today. Otherwise the shown text is parsed
                // back to a Date, so it must be in the short date form the picker writes.
                if ("".equals(tv_birthday.getText().toString().trim())) {
                    pvTime.setTime(new Date());
                } else {
                    pvTime.setTime(DateUtils.getStringToShortDate(tv_birthday.getText().toString().trim()));
                }
                pvTime.show();
                break;
            case R.id.id_mychilds_info_btn_address:
                intent = new Intent(this, MyChildsInfoEditor.class);
                intent.putExtra("VTYPE", MyChildsInfoEditor.VTYPE_ADDRESS);
                intent.putExtra("STUDID", stud.getStudID());
                intent.putExtra("Title", "更改家庭地址");
                intent.putExtra("Remark", "");
                intent.putExtra("EditContent", tv_address.getText().toString().trim());
                startActivityForResult(intent, MyChildsInfo.MYCHILDS_INFO_EDITOR_RESULT);
                break;
            case R.id.id_mychilds_info_btn_appellation:

                intent = new Intent(this, MyChildsInfoEditor.class);
                intent.putExtra("VTYPE", MyChildsInfoEditor.VTYPE_APPELATION);
                intent.putExtra("STUDID", stud.getStudID());
                intent.putExtra("Title", "我是孩子的");
                intent.putExtra("Remark", "");
                intent.putExtra("EditContent", tv_appellation.getText().toString().trim());
                startActivityForResult(intent, MyChildsInfo.MYCHILDS_INFO_EDITOR_RESULT);
                break;
            case R.id.id_mychilds_info_btn_timecard:
                intent = new Intent(this, MyChildsICCards.class);
                // The current card list goes to the card screen, which returns the updated list
                // under MYCHILDS_INFO_IC_CARD_RESULT.
                intent.putExtra("STUDTIMECARD", (Serializable) stud.getStudTimeCard());    //传递当前已绑定列表
                intent.putExtra("STUDID", stud.getStudID());
                intent.putExtra("STUDNAME", stud.getName().trim());
                startActivityForResult(intent, MyChildsInfo.MYCHILDS_INFO_IC_CARD_RESULT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MyChildsInfo.MYCHILDS_INFO_EDITOR_RESULT) {
            if (resultCode == RESULT_OK && data != null) {
                // The editor returns the field code and the value it saved; a code other than
                // name, address or appellation leaves the screen unchanged.
                int vtype = data.getIntExtra("vType", 0);
                String val = data.getStringExtra("value");
                switch (vtype) {
                    case MyChildsInfoEditor.VTYPE_STUDNAME:
                        tv_name.setText(val);
                        stud.setName(val);
                        break;
                    case MyChildsInfoEditor.VTYPE_ADDRESS:
                        tv_address.setText(val);
                        stud.setAddress(val);
                        break;
                    case MyChildsInfoEditor.VTYPE_APPELATION:
                        tv_appellation.setText(val);
                        stud.setAppellation(val);
                        break;
                }
            }
        } else if (requestCode == MyChildsInfo.MYCHILDS_INFO_IC_CARD_RESULT) {
            if (resultCode == RESULT_OK && data != null) {
                // The returned list replaces stud's list entirely, and the count text is rebuilt
                // the same way as in initData.
                List cards = (List) data.getSerializableExtra("STUDTIMECARD");
                stud.setStudTimeCard(cards);
                tv_timecard.setText((stud.getStudTimeCard() != null ? stud.getStudTimeCard().size() : "0") + "张卡");
            }
        } else if (requestCode == REQUST_PHOTO) {
            if (resultCode == RESULT_OK) {
                // Only the first selected path is used. It goes to ClipImageActivity, whose result
                // comes back under REQUST_CROP_PHOTO.
                List<String> pathList = data.getStringArrayListExtra("select_result");
                String path = pathList.get(0);
                Intent intent = new Intent(this, ClipImageActivity.class);
                intent.putExtra("path", path);
                startActivityForResult(intent, REQUST_CROP_PHOTO);
            }
        }
        if (requestCode == REQUST_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("crop_image");
                // The cropped image is decoded and saved again as a JPEG at quality 100, under the
                // file name initIcon reads. That file is then uploaded with the form name
                // student_icon.
                Bitmap b = BitmapFactory.decodeFile(path);
                //将图像保存在本地
                ToolUtils.SaveImageToJPEG(b, MyChildsInfo.this.myApp.getMySharedPreference().getAppStudIconPath(), "stud_icon_" + stud.getStudID() + ".jpg", 100);
                String URI = httpHandler.getPutImageUrl(MyHttpHandler.HTTP_PUT_STUDICON, myApp.getMySharedPreference().getSessionKey());
                File f = new File(myApp.getMySharedPreference().getAppStudIconPath(), "stud_icon_" + stud.getStudID() + ".jpg");
                MyChildsInfo.this.httpHandler.postFile(URI, f, "student_icon", mHandler, MyHttpHandler.HTTP_PUT_STUDICON);//保存到服务器

                // Picasso caches images, so this path's cache entry is cleared before initIcon
                // reloads it; otherwise the old picture could stay on screen.
                Picasso.with(MyChildsInfo.this).invalidate(f);
                initIcon();
                // mHandler dismisses this dialog when the upload reply arrives.
                LoadingDialog.showLoadingDialog(MyChildsInfo.this, "上传头像中...");
            }
        }
    }

}
