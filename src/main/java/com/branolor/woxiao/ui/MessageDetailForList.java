/*
 * Lists the current user's notices from the local database with the newest at the bottom, and
 * grows upward: a swipe-refresh pull loads the next older page by offset, puts it at the front of
 * the list and keeps the view anchored. Notices posted on the UI event bus are appended at the
 * bottom and scrolled into view. Handler messages end the refresh spinner, and when the database
 * has no more rows they show a toast and turn off further pulls. The notices list is shared with
 * the adapter, so changes are made in place and followed by notifyDataSetChanged.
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
import com.branolor.woxiao.adapter.NoticeDetailForListAdapter;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.NoticeEntity;
import com.branolor.woxiao.event.MyServerEvent;
import com.branolor.woxiao.event.ServerEvent;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageDetailForList extends BaseWhiteBarActivity implements SwipeRefreshLayout.OnRefreshListener{

	private ImageButton btn_back;
	private ImageButton btn_right;
	private TextView txt_actionbar_title;

	private MyApp myApp;

	private SwipeRefreshLayout mRefresh;
	private NoticeDetailForListAdapter mAdapter;

	private ListView mListView;

	/**
	 * Handler code that only stops the refresh spinner.
	 */
	private final int REFRESH_COMPLETE = 256;
	/**
	 * Handler code for an exhausted history: toast, stop the spinner, and disable pulling.
	 */
	private final int REFRESH_NOTDATA_COMPLETE = 257;

	private WoXiaoDbHelper db;

	/**
	 * Same list object the adapter renders; later loads and live events change it in place.
	 */
	private List<NoticeEntity> notices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp=(MyApp) getApplicationContext();
		myApp.getUiEventBus().register(this);
		db=WoXiaoDbHelper.getInstance(this);

		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myApp.getUiEventBus().unregister(this);
	}
	
	private void initView(){
		View view =findViewById(R.id.id_message_detailforlist_include);
		btn_back=(ImageButton) view.findViewById(R.id.id_action_bar_left_imgbutton);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MessageDetailForList.this.finish();
			}
		});
		btn_right=(ImageButton) view.findViewById(R.id.id_action_bar_right_imgbutton);
		btn_right.setVisibility(View.GONE);

		txt_actionbar_title=(TextView) view.findViewById(R.id.id_action_bar_title);

		mRefresh = (SwipeRefreshLayout) findViewById(R.id.id_message_detailforlist_swiperefreshlayout);
		mRefresh.setOnRefreshListener(this);
		mListView = (ListView) findViewById(R.id.id_message_detailforlist_listview);
	}

	private void initData(){
		txt_actionbar_title.setText("通知");
		// Offset 0 loads the first page; with an empty result neither adapter nor list view is set
		// up here.
		notices=db.getNoticesList(myApp.getMySharedPreference().getUserID(),0);
		if(notices.size()>0) {
			mAdapter = new NoticeDetailForListAdapter(this , notices);
			mListView.setAdapter(mAdapter);
			// A selection at the count, past the last row, scrolls the list to its bottom, where
			// the newest notice is.
			mListView.setSelection(mAdapter.getCount());
			cleraHaveNew();
		}
	}
	private void loadHistoryMsg(){
		// Pixel offset of the first visible row, so the view can be held still after older rows
		// are put above it.
		View firstVisibleItemView = mListView.getChildAt(0);
		int top = (firstVisibleItemView == null) ? 0 : firstVisibleItemView.getTop();
		int dbCount=db.getNotice_Count(myApp.getMySharedPreference().getUserID());
		// Stops when the rows already shown match or exceed the stored total; for example 25
		// stored and 25 shown leaves 0 to load.
		if(dbCount-mListView.getCount()<=0){
			mHandler.sendEmptyMessage(REFRESH_NOTDATA_COMPLETE);
			return;
		}
		// The offset is the number of rows already shown, so each pull fetches the next older
		// page.
		List<NoticeEntity> items=db.getNoticesList(myApp.getMySharedPreference().getUserID(), mListView.getCount());
		// Reversing and then inserting each at index 0 keeps the page's own order: [a,b,c] becomes
		// [c,b,a], and inserting c, then b, then a puts [a,b,c] at the front.
		Collections.reverse(items);
		if(notices == null) notices = new ArrayList<NoticeEntity>();
		for(int i = 0 ; i < items.size();i++  ){
			notices.add(0,items.get(i));
		}

		if (mAdapter == null) {
			mAdapter = new NoticeDetailForListAdapter(MessageDetailForList.this , notices);
			mListView.setAdapter(mAdapter);
		}
		// The spinner is stopped through the handler message.
		mHandler.sendEmptyMessage(REFRESH_COMPLETE);
		mAdapter.notifyDataSetChanged();
		// the newest of the rows just loaded goes where the previously first visible row was, that row below it
		int postion = 0 ;
		// For example 4 loaded rows give index 3, and 10 or more give index 9.
		if(10 > items.size()) postion = items.size()-1;
		else postion  = 9 ;
		mListView.setSelectionFromTop(postion, top);
	}
	/**
	 * Created during construction on the main thread, so its messages run there and may touch
	 * views.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH_COMPLETE:
					mRefresh.setRefreshing(false);
					break;
				case REFRESH_NOTDATA_COMPLETE:
					DialogUitls.showToast(MessageDetailForList.this, "没有更多的" + txt_actionbar_title.getText().toString() + "了.");
					mRefresh.setRefreshing(false);
					// Disabling the layout stops further pulls once no older notices remain.
					mRefresh.setEnabled(false);
					break;
				default:
					break;
			}
		}
	};
	long mListViewOnClick = 0 ;
	@Override
	public void onRefresh() {
		loadHistoryMsg();
	}
	
	private void cleraHaveNew(){}
	/**
	 * SERVER_EXIT clears the task and returns to login; SERVER_NOTICE appends the new notice,
	 * creates the adapter if none exists yet, and scrolls to the last row.
	 */
	public void onEventMainThread(MyServerEvent myServerEvent) {
		if(myServerEvent instanceof ServerEvent) {
			ServerEvent event = (ServerEvent) myServerEvent;
			LogUtil.d("MainAcitivity","onEventMainThread:"+event.getWhat());
			switch (event.getWhat()) {
			case ServerEvent.SERVER_EXIT:
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				this.finish();
				break;
			case ServerEvent.SERVER_NOTICE:
				NoticeEntity entity = (NoticeEntity)event.getObj();
				if(notices == null)
					notices = new ArrayList<NoticeEntity>();
				notices.add(entity);
				if (mAdapter == null) {
					mAdapter = new NoticeDetailForListAdapter(this, notices);
					mListView.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				
				mListView.setSelection(mListView.getCount() - 1);
				cleraHaveNew();
				break;
			default:
				break;
			}
		}
	}
	

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_message_detailforlist;
	}

}
