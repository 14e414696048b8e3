/*
 * Contacts tab listing the current user's stored teachers from the local database. Once the
 * activity is created it registers itself with MainActivity as the refresh listener, forwards list
 * touches to an optional touch listener and opens a teacher's detail screen on tap. The list is
 * reloaded from the database on first display, when MainActivity calls onRefresh, and when the
 * detail screen returns result code 98.
 */
package com.branolor.woxiao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.adapter.ContactsAdapter;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.Contacts_TeacherEntity;
import com.branolor.woxiao.event.ContactsFragmentListener;
import com.branolor.woxiao.event.MyFragmentTouchListener;

import java.util.List;

/**
 * 通讯录：本地保存的老师，按拼音首字母排列
 */
public class ContactsFragment extends Fragment implements ContactsFragmentListener {

    /**
     * Request code for the detail screen; onActivityResult checks it together with result code 98.
     */
    private static final int REQUEST_TEACHER_DETAIL = 98;

    private ListView listView;
    private ContactsAdapter contactsAdapter;
    private MyFragmentTouchListener myFragmentTouchListener;
    private MyApp myApp;

    /**
     * Optional; while it is null, touches on the list are not forwarded.
     */
    public void setMyFragmentTouchListener(MyFragmentTouchListener myFragmentTouchListener) {
        this.myFragmentTouchListener = myFragmentTouchListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myApp = MyApp.getInstance();
        ((MainActivity) getActivity()).setContactsFragmentListener(this);

        View actionbar = getActivity().findViewById(R.id.id_contacts_include);
        ((TextView) actionbar.findViewById(R.id.id_action_bar_title)).setText("通讯录");

        listView = (ListView) getActivity().findViewById(R.id.id_contacts_listview);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (myFragmentTouchListener != null) {
                    myFragmentTouchListener.onFragmentTouchEvent(event);
                }
                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // handles item clicks after forwarding.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TeacherDetail_Activity.class);
                // The entity travels as an Intent extra, so Contacts_TeacherEntity has to match a
                // putExtra overload such as Serializable or Parcelable.
                intent.putExtra("Entity", (Contacts_TeacherEntity) contactsAdapter.getItem(position));
                startActivityForResult(intent, REQUEST_TEACHER_DETAIL);
            }
        });
        initData();
    }

    private void initData() {
        List<Contacts_TeacherEntity> teachers = WoXiaoDbHelper.getInstance(getActivity())
                .getContacts_TeacherList(myApp.getMySharedPreference().getUserID());
        // The first call builds and attaches the adapter; later calls only swap the data through
        // updateListView and keep the same adapter on the ListView.
        if (contactsAdapter == null) {
            contactsAdapter = new ContactsAdapter(getActivity(), teachers);
            listView.setAdapter(contactsAdapter);
        } else {
            contactsAdapter.updateListView(teachers);
        }
    }

    /**
     * 详细资料返回：老师资料可能已更新
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 98 triggers a reload; a cancelled or other result leaves the list
        // unchanged.
        if (requestCode == REQUEST_TEACHER_DETAIL && resultCode == 98) {
            initData();
        }
    }

    /**
     * Called through the ContactsFragmentListener set in onActivityCreated; it relies on listView
     * and myApp, which are set there.
     */
    @Override
    public void onRefresh() {
        initData();
    }
}
