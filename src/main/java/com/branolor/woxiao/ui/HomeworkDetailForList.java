/*
 * Lists homework for one course, taken from the CourseID and Title extras, and pages older entries
 * in from the database on swipe-to-refresh. The first page is read with offset 0. Each later load
 * passes the current row count as offset and puts the new page above the existing rows. Completion
 * goes through mHandler messages, which stop the spinner and, once nothing is left, turn pulling
 * off. The activity also listens on the app's UI event bus. Homework pushed for this course is
 * appended at the bottom, and a server exit event sends the user to LoginActivity on a new task.
 */
package com.branolor.woxiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao.BaseWhiteBarActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.adapter.HomeworkDetailForListAdapter;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.HomeWorkEntity;
import com.branolor.woxiao.event.MyServerEvent;
import com.branolor.woxiao.event.ServerEvent;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 课程作业列表
 */
public class HomeworkDetailForList extends BaseWhiteBarActivity implements SwipeRefreshLayout.OnRefreshListener{
	
    private ImageButton btn_back;
	private ImageButton btn_right;
	private TextView txt_actionbar_title;
	private MyApp myApp;
	/**
	 * Set from the intent in initData; both paging and event filtering compare against it.
	 */
	private int courseID;
	private WoXiaoDbHelper db;
	/**
	 * Stays null when the first read is empty; loadHistoryMsg and the event handler create it on
	 * demand.
	 */
	private List<HomeWorkEntity> homeworks;
	private SwipeRefreshLayout mRefresh;
	private ListView mListView;
	private HomeworkDetailForListAdapter mAdapter;

	/**
	 * Codes for mHandler: the first only stops the refresh spinner, while the second also tells
	 * the user there is nothing more and disables pulling.
	 */
	private final int REFRESH_COMPLETE = 0X100;
	private final int REFRESH_NOTDATA_COMPLETE = 0X101;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_homework_detailforlist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getApplicationContext();
		// Registered here and unregistered in onDestroy, so onEventMainThread only receives events
		// while this activity is alive.
		myApp.getUiEventBus().register(this);
		db = WoXiaoDbHelper.getInstance(this);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		myApp.getUiEventBus().unregister(this);
	}

	private void initView() {
		View view = findViewById(R.id.id_homework_detailforlist_include);
		btn_back = (ImageButton)view.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right = (ImageButton) view.findViewById(R.id.id_action_bar_right_imgbutton);
		btn_right.setVisibility(View.GONE);
		txt_actionbar_title = (TextView)view.findViewById(R.id.id_action_bar_title);

		mRefresh = (SwipeRefreshLayout)findViewById(R.id.id_homework_detailforlist_swiperefreshlayout);
		mRefresh.setOnRefreshListener(this);

		mListView = (ListView)findViewById(R.id.id_homework_detailforlist_listview);

	}

	private void initData() {
		Intent intent = getIntent();
		txt_actionbar_title.setText(intent.getStringExtra("Title")+"作业");
		// Defaults to 0 when the CourseID extra is absent.
		courseID = intent.getIntExtra("CourseID",0);
		homeworks = db.getHomeWorkList(myApp.getMySharedPreference().getUserID(),courseID,0);

		// With no rows, no adapter is set; the list stays empty until a refresh or a pushed event
		// creates one.
		if(homeworks.size() > 0){
			mAdapter = new HomeworkDetailForListAdapter(this,homeworks);
			mListView.setAdapter(mAdapter);
			mListView.setSelection(mAdapter.getCount());

			cleraHaveNew();
		}
	}

	private long mListViewOnClick = 0;

	private void cleraHaveNew() {
	}

	private void loadHistoryMsg() {
		// Remembers the pixel offset of the first visible row, so the list can be re-anchored
		// after rows are inserted above it. The offset is 0 when no row is shown.
		View view = mListView.getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		int dbCount = db.getHomeWork_Count(myApp.getMySharedPreference().getUserID(), courseID);
		// Rows stored but not yet shown. Example: 25 stored and 10 shown gives 15, so another page
		// is read. 10 stored and 10 shown gives 0, which ends paging.
		int count = dbCount - mListView.getCount();
		if(count<=0){ //没有更多的作业
			mHandler.sendEmptyMessage(REFRESH_NOTDATA_COMPLETE);
			return;
		}
		List<HomeWorkEntity> list = db.getHomeWorkList(myApp.getMySharedPreference().getUserID(), courseID,mListView.getCount()); //从数据库取数据
		// Reversed, then each element is inserted at index 0, so the page lands at the top in its
		// original order. Example: [a,b,c] becomes [c,b,a], then inserting c, b, a gives
		// [a,b,c,…].
		Collections.reverse(list);//反转
		if(homeworks == null){
			homeworks = new ArrayList<HomeWorkEntity>();
		}
		for (int i = 0; i < list.size(); i++) {
			homeworks.add(0, list.get(i));
		}
		if(mAdapter == null){
			mAdapter = new HomeworkDetailForListAdapter(this,homeworks);
			mListView.setAdapter(mAdapter);
		}
		mHandler.sendEmptyMessage(REFRESH_COMPLETE); //停止刷新动画
		mAdapter.notifyDataSetChanged();
		// Keeps the user near the old position. With 10 or more new rows it selects index 9,
		// otherwise the last new row; for example, 4 rows gives 3 and 12 rows gives 9. Either way
		// the saved top offset is applied.
		int position = 10 > list.size() ? list.size() - 1 : 9;
		mListView.setSelectionFromTop(position, top);
	}

	@Override
	public void onRefresh() {
		loadHistoryMsg();//加载更多的历史信息
	}

	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the activity. The
	 * view updates below therefore run on that thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case REFRESH_COMPLETE:
					mRefresh.setRefreshing(false);
					break;
				case REFRESH_NOTDATA_COMPLETE:
					DialogUitls.showToast(HomeworkDetailForList.this,"没有更多的"+txt_actionbar_title.getText().toString()+"了.");
					mRefresh.setRefreshing(false);
					// Disabling the layout stops further pull gestures, so no more empty loads are
					// attempted.
					mRefresh.setEnabled(false);
					break;
			}

		}
	};

	public void onEventMainThread(MyServerEvent event) {
		if(event instanceof ServerEvent){
			ServerEvent serverEvent = (ServerEvent) event;
			LogUtil.d("MainAcitivity", "onEventMainThread:"+serverEvent.getWhat());
			switch (serverEvent.getWhat()) {
				case ServerEvent.SERVER_EXIT: {
					Intent intent = new Intent(HomeworkDetailForList.this, LoginActivity.class);
					// Opens login on a fresh task and clears the current task's stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
					break;
				}
				case ServerEvent.SERVER_HOMEWORK:
					HomeWorkEntity homeworkEntity = (HomeWorkEntity) serverEvent.getObj();
					// Homework for any other course is ignored on this screen.
					if (courseID == homeworkEntity.getCourseID()){
						if(homeworks==null){
							homeworks = new ArrayList<HomeWorkEntity>();
						}
						homeworks.add(homeworkEntity);
						if(mAdapter == null){
							mAdapter = new HomeworkDetailForListAdapter(this,homeworks);
							mListView.setAdapter(mAdapter);
						}
						mAdapter.notifyDataSetChanged();
						// Scrolls to the row that was just appended at the bottom.
						mListView.setSelection(mListView.getCount()-1);
						cleraHaveNew();
					}
					break;
				default:
					break;
			}
		}
	}
}
