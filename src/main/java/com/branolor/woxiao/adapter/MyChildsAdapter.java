/*
 * Binds StudentModel entries to item_mychilds rows, each showing the name, "school - section" text
 * and a student icon read from local storage. Tapping a row opens MyChildsInfo and passes the
 * whole model as the STUDENTMODEL extra. Rows are recycled through a ViewHolder kept in the view's
 * tag. The icon file is named from the app's student-icon path and the student ID, and
 * no_body_icon shows while it loads or when it cannot be read.
 */
package com.branolor.woxiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.entity.StudentModel;
import com.branolor.woxiao.ui.MyChildsInfo;
import com.branolor.woxiao.view.RoundImageView;

import java.io.File;
import java.util.List;

public class MyChildsAdapter extends BaseAdapter {
    private Context mContext;
    private List<StudentModel> data = null;
    private LayoutInflater layoutInflater;
    private MyApp myApp;
    public MyChildsAdapter(Context context, List<StudentModel> data){
        this.mContext = context;
        this.data = data;
        layoutInflater=LayoutInflater.from(mContext);
        myApp = MyApp.getInstance();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // Declared final so the click listener below captures this row's student even after the
        // view is recycled.
        final StudentModel stud = data.get(position);
        if(convertView==null){
            convertView=layoutInflater.inflate(R.layout.item_mychilds,null);
            holder = new ViewHolder();
            holder.icon=(RoundImageView)convertView.findViewById(R.id.id_item_mychilds_icon);
            holder.name=(TextView)convertView.findViewById(R.id.id_item_mychilds_txt_name);
            holder.memo=(TextView)convertView.findViewById(R.id.id_item_mychilds_info);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,MyChildsInfo.class);
                // For this putExtra overload to compile, StudentModel must be Serializable or
                // Parcelable.
                intent.putExtra("STUDENTMODEL",stud);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when mContext is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        holder.name.setText(stud.getName().trim());
        // Name, school name and section name are trimmed without null checks, so each must be
        // non-null. School "A " and section " B" give "A - B".
        holder.memo.setText(stud.getSchoolName().trim()+" - "+stud.getSectName().trim());
        // Student ID 7 maps to <student icon path>/stud_icon_7.jpg.
        File IconFile=new File(myApp.getMySharedPreference().getAppStudIconPath()+"/stud_icon_"+stud.getStudID()+".jpg");
        Picasso.with(mContext)
                .load(IconFile)
                .placeholder(R.mipmap.no_body_icon)
                .error(R.mipmap.no_body_icon)
                .into(holder.icon);
        return convertView;
    }
    static class ViewHolder{
        RoundImageView icon;
        TextView name;
        TextView memo;
    }
}
