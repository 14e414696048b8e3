/*
 * Shows one notice from the local database, picked by the numeric id in the "MSG_ID" string extra,
 * with its date, content and sender name, then calls updateNotice for that id. A long press on the
 * content opens a one-item menu that copies the text, and a double tap on it within a second opens
 * a dialog with the same text.
 */
package com.branolor.woxiao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao.BaseWhiteBarActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.NoticeEntity;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.TimeUtils;
import com.branolor.woxiao.util.ToolUtils;

public class MessageDetail extends BaseWhiteBarActivity implements
		View.OnClickListener {

	private ImageButton btn_back;
	private ImageButton btn_right;
	private RelativeLayout rl_view;
	
	private TextView txt_actionbar_title , txt_sdate ,txt_content;
	private TextView txt_TeacherName;
	
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myApp=MyApp.getInstance();
		btn_back=(ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(this);
		
		btn_right=(ImageButton) findViewById(R.id.id_action_bar_right_imgbutton);
		btn_right.setVisibility(View.GONE);
		
		txt_actionbar_title=(TextView) findViewById(R.id.id_action_bar_title);
		
		txt_sdate=(TextView) findViewById(R.id.id_txt_sdate);
		txt_content = (TextView) findViewById(R.id.id_txt_content);
		txt_TeacherName = (TextView) findViewById(R.id.id_txt_teachername);
		rl_view = (RelativeLayout) findViewById(R.id.id_view_rl);
		initData();
	}

	void initData(){
		// The id comes in as a string and is parsed to an int; a non-numeric extra makes
		// Integer.valueOf throw NumberFormatException.
		final int msgId= Integer.valueOf(getIntent().getStringExtra("MSG_ID"));
		final WoXiaoDbHelper db=WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
		txt_actionbar_title.setText("通知");
		 NoticeEntity notice= db.getNotice(msgId);
		// The stored date string is parsed into a Date and then formatted for display by
		// TimeUtils.
		txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(notice.getsDate())));
		txt_content.setText(notice.getContent().trim());
		txt_content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetail.this);
				String[] items = new String[]{"复制"};
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ToolUtils.copy(txt_content.getText().toString().trim(),MessageDetail.this);
						DialogUitls.showToast(MessageDetail.this,"复制成功");
					}
				});
				builder.show();
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
		// The touch listener works alongside the long-click listener because it never consumes
		// events.
		txt_content.setOnTouchListener(new onDoubleClick());
		txt_TeacherName.setText(notice.getSend_UserName());
		// Runs after the notice fields have been read and shown.
		db.updateNotice(msgId);	
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_bar_left_imgbutton:
			finish();
			break;
		}
	}



	@Override
	protected int getLayoutResource() {
		return R.layout.activity_messagedetail2;
	}



	class onDoubleClick implements View.OnTouchListener{
		int count = 0;
		int firClick = 0;
		int secClick = 0;
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(count == 1 && (int)System.currentTimeMillis() - firClick >= 1000){
					count = 0;	// 上一次单击已过时，本次重新算第一次
				}
				count++;
				if(count == 1){
					firClick = (int)System.currentTimeMillis();
				}else if(count == 2){
					secClick = (int)System.currentTimeMillis();
					if(secClick - firClick < 1000){
						DialogUitls.popDialog(MessageDetail.this,txt_content.getText().toString().trim());
					}
					count = 0;
					firClick = 0;
					secClick = 0;
				}
			}
			// Returning false lets the view keep handling the touch, so long clicks still work.
			return false;
		}
	}
}
