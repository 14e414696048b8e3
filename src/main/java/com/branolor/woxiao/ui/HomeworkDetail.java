/*
 * Shows one stored homework record, chosen by the MSG_ID intent extra, and then calls
 * db.updateHomeWork for that id. The record is read through the WoXiaoDbHelper singleton. The
 * teacher name needs a second lookup keyed by the logged-in user id and the record's teacher id. A
 * long press on the content offers a single 复制 item, which passes the trimmed text to
 * ToolUtils.copy and shows a toast.
 */
package com.branolor.woxiao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao.BaseWhiteBarActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.HomeWorkEntity;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.TimeUtils;
import com.branolor.woxiao.util.ToolUtils;

public class HomeworkDetail extends BaseWhiteBarActivity implements View.OnClickListener{

    private ImageButton btn_back;
	private ImageButton btn_right;
	private TextView txt_actionbar_title;
	private TextView txt_coursename;
	private TextView txt_sectname;
	private TextView txt_studname;
	private TextView txt_schoolname;
	private TextView txt_teachername;
	private TextView txt_sdate;
	private TextView txt_content;
	private MyApp myApp;


	@Override
	protected int getLayoutResource() {
		// Supplies the layout that BaseWhiteBarActivity inflates for this screen.
		return R.layout.activity_homework_detail;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myApp = MyApp.getInstance();
		
		// Order matters: initData writes into the TextViews that initView looks up, so reversing
		// these calls would dereference null fields.
		initView();
		initData();
	}
    void initView(){
    	btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(this);
		btn_right = (ImageButton) findViewById(R.id.id_action_bar_right_imgbutton);
		// This screen has no right-hand action, so the shared bar's right button is removed from
		// the layout.
		btn_right.setVisibility(View.GONE);
		txt_actionbar_title = (TextView) findViewById(R.id.id_action_bar_title);
		txt_coursename = (TextView)findViewById(R.id.id_txt_coursename);
		txt_sectname = (TextView)findViewById(R.id.id_txt_sectname);
		txt_studname = (TextView)findViewById(R.id.id_txt_studname);
		txt_schoolname = (TextView)findViewById(R.id.id_txt_schoolname);
		txt_sdate = (TextView)findViewById(R.id.id_txt_sdate);
		txt_content = (TextView)findViewById(R.id.id_txt_content);
		txt_content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(HomeworkDetail.this);
				// The list holds one item, so which is always 0 and is not checked.
				builder.setItems(new String[]{"复制"},new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ToolUtils.copy(txt_content.getText().toString().trim(),HomeworkDetail.this);
						DialogUitls.showToast(HomeworkDetail.this,"复制成功");

					}
				});
				builder.show();
				// Returning false reports the long press as not consumed to the view.
				return false;
			}
		});
		txt_teachername = (TextView)findViewById(R.id.id_txt_teachername);
    }
    
    void initData(){
    	txt_actionbar_title.setText("作业");
    	// MSG_ID arrives as a string and is parsed here. Integer.valueOf throws
    	// NumberFormatException when the extra is absent or not numeric.
    	int id = Integer.valueOf(getIntent().getStringExtra("MSG_ID"));
    	WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
    	HomeWorkEntity homeWork = db.getHomeWork(id);
    	txt_coursename.setText(homeWork.getCourseName());
    	// The stored section id is turned into display text by ToolUtils.convetSectName rather
    	// than shown raw.
    	txt_sectname.setText(ToolUtils.convetSectName(homeWork.getSectID()));
    	txt_schoolname.setText(homeWork.getSchoolName());
		txt_studname.setText(homeWork.getStudName());
		// The stored date string is first parsed into a Date, then formatted for display.
		txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(homeWork.getsDate())));
		txt_content.setText(homeWork.getContent().trim());
		LogUtil.e("xxxxx",homeWork.getTeacherID() + " " +db.getTeacherName(myApp.getMySharedPreference().getUserID(),homeWork.getTeacherID()));
		txt_teachername.setText(db.getTeacherName(myApp.getMySharedPreference().getUserID(),homeWork.getTeacherID()));
    	// Runs last, after every field has been filled from the entity read above.
    	db.updateHomeWork(id);
    }

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; it closes the screen.
		switch (v.getId()) {
		case R.id.id_action_bar_left_imgbutton:
			finish();
			break;

		default:
			break;
		}
	}
}
