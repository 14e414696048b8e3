package com.branolor.woxiao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao.AppTestBase;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.StudentModel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ChildrenTest extends AppTestBase {

    @Before
    public void noChildrenYet() {
        MyChilds.studs = null; // a static list that outlives a Robolectric test
    }

    @Test
    public void childrenListedStoredRefreshedAndOpened() throws Exception {
        MyChilds childs = openChildren("13800000001", "abc12345");
        ListView list = (ListView) childs.findViewById(R.id.id_mychilds_listview);
        assertEquals("张小明", text(row(list, 0), R.id.id_item_mychilds_txt_name));
        assertEquals("阳光实验小学 - 三年级(1)班", text(row(list, 0), R.id.id_item_mychilds_info));
        assertEquals("张小红", text(row(list, 1), R.id.id_item_mychilds_txt_name));
        List<StudentModel> stored = WoXiaoDbHelper.getInstance(app).getMyChilds(1001);
        assertEquals(2, stored.size());

        // The school renames a child; pulling the list down fetches it again.
        school.school().student(3002).name = "张晓红";
        childs.onRefresh();
        waitFor("the refreshed list", () -> "张晓红".equals(text(row(list, 1), R.id.id_item_mychilds_txt_name)));
        assertEquals("张晓红", WoXiaoDbHelper.getInstance(app).getMyChild(1001, 3002).getName());

        row(list, 0).performClick();
        MyChildsInfo info = (MyChildsInfo) openNext();
        assertEquals("张小明", text(info.findViewById(android.R.id.content), R.id.id_mychilds_info_studname));
        assertEquals("2016-03-12", text(info.findViewById(android.R.id.content), R.id.id_mychilds_info_birthday));
        assertEquals("1张卡", text(info.findViewById(android.R.id.content), R.id.id_mychilds_info_timecard));
    }

    /** Logs in, opens the settings tab and its 我的孩子, and waits for the children from the server. */
    private MyChilds openChildren(String mobile, String password) throws Exception {
        MainActivity main = logIn(mobile, password);
        main.findViewById(R.id.id_tab_settings).performClick();
        idle();
        main.findViewById(R.id.id_btn_mychilds).performClick();
        MyChilds childs = (MyChilds) openNext();
        ListView list = (ListView) childs.findViewById(R.id.id_mychilds_listview);
        waitFor("the children", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return childs;
    }

    private View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
