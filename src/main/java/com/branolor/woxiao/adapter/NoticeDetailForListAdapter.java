/*
 * Shows NoticeEntity items in one row layout: date, sender name, link-aware content text and, when
 * an item has image IDs, a row of thumbnails built from them. Tapping a URL link opens
 * WebAppActivity. A long press on the content offers copy or delete, and a double tap shows the
 * content in a dialog. Tapping a thumbnail opens the image viewer at that index with all of the
 * item's image URLs. Binding a row has side effects too: an unread notice is marked read in memory
 * and in the database, update_HaveNew is called for the user's type-2 entry, and a read message is
 * sent through MyServerHandler.
 */
package com.branolor.woxiao.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.squareup.picasso.Picasso;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.NoticeEntity;
import com.branolor.woxiao.module.MyServerHandler;
import com.branolor.woxiao.ui.ViewPegerZomeImageActivity;
import com.branolor.woxiao.ui.WebAppActivity;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.TimeUtils;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.view.LinkTextView;
import com.branolor.woxiao.view.NoUnderlineSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticeDetailForListAdapter extends BaseAdapter {
    private List<NoticeEntity> datas;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * View-type codes from getItemViewType. getView uses them only to decide whether the image
     * strip is filled.
     */
    private final int NOTICE_DEFAULT=0;
    private final int NOTICE_IMAGE=1;
    private MyApp myApp;
    public NoticeDetailForListAdapter(Context mContext, List<NoticeEntity> datas) {
        this.mContext = mContext;
        // The cast requires the application's Application class to be MyApp.
        myApp=(MyApp) this.mContext.getApplicationContext();
        this.datas = datas;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // An item counts as having images when getImageIDs() is neither null nor empty according
        // to StringUtil.isEmpty.
        if (datas.get(position).getImageIDs()!=null &&
                !StringUtil.isEmpty(datas.get(position).getImageIDs())){
            return NOTICE_IMAGE;
        }else{
            return NOTICE_DEFAULT;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        View view;
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Both view types inflate view_noticedetail2. The type only decides further down
            // whether the image strip is shown and filled.
            view = inflater.inflate(R.layout.view_noticedetail2, null);
            viewHolder = new ViewHolder();
            viewHolder.txt_sdate=(TextView)view.findViewById(R.id.id_txt_sdate);
            viewHolder.txt_content=(LinkTextView)view.findViewById(R.id.id_txt_content);
            viewHolder.txt_TeacherName=(TextView)view.findViewById(R.id.id_txt_teachername);
            viewHolder.linear=(LinearLayout) view.findViewById(R.id.id_linear_image);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        final NoticeEntity noticeEntity=datas.get(position);
        // This plain long-click listener only returns true, consuming the event. The copy/delete
        // menu is built in the link listener's onLongClick below.
        viewHolder.txt_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        viewHolder.txt_content.setLinkClickListener(new LinkTextView.OnLinkClickListener() {
            @Override
            public void onClick(int linkType,String content) {
                // Only URL links are acted on, and other link types reported by LinkTextView are
                // ignored.
                if(linkType == LinkTextView.LINKTYPE_URL){
                    Intent intent = new Intent(mContext, WebAppActivity.class);
                    intent.putExtra("OPEN_URL", content);
                    intent.putExtra("TITLE", "学优");
                    intent.putExtra("ISZOME",true);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onLongClick(int pos) {
                // The menu acts on the notice bound when this listener was set, not on the pos
                // argument.
                final NoticeEntity entity=noticeEntity;
                String[] items = {"复制","删除"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is copy and 1 is delete, following the order of items.
                        if(which==0){
                            ToolUtils.copy(entity.getContent(),mContext);
                            DialogUitls.showToast(mContext,"已复制到粘贴板"); }
                        else if(which==1) {
                            AlertDialog.Builder dialog2 = new AlertDialog.Builder(mContext);
                            dialog2.setMessage("是否要删除该条信息内容？");
                            dialog2.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The database row is deleted first. Then the shared list is
                                    // updated and refreshed. Finally the user's remaining notice
                                    // count decides whether the chat-list row goes as well.
                                    WoXiaoDbHelper dbHelper = WoXiaoDbHelper.getInstance(mContext);
                                    //删除信息表中的当前信息
                                    dbHelper.deleteNotice(entity.getID());
                                    //删除ListView表DataSoure中的数据
                                    datas.remove(entity);
                                    //刷新Listview适配器
                                    NoticeDetailForListAdapter.this.notifyDataSetChanged();

                                    //如果信息表的通知信息在信息表中已清空，删除他在表单中
                                    if (dbHelper.getNotice_Count(myApp.getMySharedPreference().getUserID()) <= 0) {
                                        // Uses the current user's ID as both owner and target,
                                        // with type 2. This is the same key that update_HaveNew
                                        // gets when a row is bound.
                                        dbHelper.deleteChat_List(myApp.getMySharedPreference().getUserID(), myApp.getMySharedPreference().getUserID(), 2);
                                    }
                                }
                            });
                            dialog2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog2.show();
                        }
                    }
                });
                builder.show();
            }

            @Override
            public void onDoubleClick(int position) {
                // Reads the entity at the callback's own position argument, which shadows the
                // getView position. setItemPos below stores the row position in the content view.
                NoticeEntity entity=datas.get(position);
                DialogUitls.popDialog2(mContext,entity.getContent());
            }

        });
        // removeAllViews runs on both paths because a recycled row may still hold the previous
        // item's thumbnails.
        if(type == NOTICE_IMAGE){
            viewHolder.linear.setVisibility(View.VISIBLE);
            viewHolder.linear.removeAllViews();

            // IDs are separated by '|', which is escaped because split takes a regex. "11|12"
            // gives two IDs and so two thumbnails.
            String[] imgIds=datas.get(position).getImageIDs().split("\\|");
            // The full URL list is built before any thumbnail so that each click can pass every
            // image of the item along with its own index.
            List<String> imageUrls = new ArrayList<String>();
            for (int j = 0; j<imgIds.length; j++){
                imageUrls.add("https://webapi.schoolnotice.example/Woxiao_WebService/NIMG?t=2&i="+imgIds[j]);
            }
            int i=0;
            LayoutInflater inflater=LayoutInflater.from(mContext);
            for ( i = 0; i <imgIds.length;  i++) {
                // Copied into a final local so each click listener keeps its own index, 0 for the
                // first thumbnail, 1 for the second.
                final int index=i;
                final String uri="https://webapi.schoolnotice.example/Woxiao_WebService/NIMG?t=2&i="+imgIds[i];
                final View view2 = inflater.inflate(R.layout.view_gridview_image,null);
                LinearViewHolder holder=new LinearViewHolder();
                holder.img=(ImageView) view2.findViewById(R.id.id_view_gridview_image);
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ViewPegerZomeImageActivity.class);
                        intent.putExtra("IMAGES_URI", (Serializable) imageUrls);
                        intent.putExtra("IMAGE_INDEX", index);
                        mContext.startActivity(intent);
                    }
                });
                // Each thumbnail is resized to 50dp square, converted to pixels, and
                // centre-cropped. no_image shows if loading fails.
                Picasso.with(mContext).load(uri).resize(ToolUtils.dip2px(mContext,50),ToolUtils.dip2px(mContext,50)).centerCrop().error(R.mipmap.no_image).into(holder.img);
                viewHolder.linear.addView(view2);
            }
        }else {
            viewHolder.linear.setVisibility(View.GONE);
            viewHolder.linear.removeAllViews();
        }
        // Runs while the row is being bound, so scrolling an unread notice into view is enough to
        // mark it read. Its flag is set to 1 before the database and server calls, so binding the
        // same entity again skips this block.
        if(noticeEntity.getReaded()==0){
            datas.get(position).setReaded(1);
            noticeEntity.setReaded(1);
            WoXiaoDbHelper.getInstance(mContext).updateNotice(noticeEntity.getID());
            WoXiaoDbHelper.getInstance(mContext).update_HaveNew(myApp.getMySharedPreference().getUserID(),myApp.getMySharedPreference().getUserID(),2);
            MyServerHandler.getInstance(mContext).send_Message_Readed(noticeEntity.getMsg_ID(),1);
        }
        viewHolder.txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(noticeEntity.getsDate())));
        viewHolder.txt_content.setText(noticeEntity.getContent().trim());
        viewHolder.txt_content.setMovementMethod(LinkTextView.LinkTextViewMovementMethod.getInstance());
        viewHolder.txt_content.setItemPos(position);
        NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
        // A NoUnderlineSpan is laid over the whole text, from 0 to its length, but only when the
        // text is Spannable.
        if (viewHolder.txt_content.getText() instanceof Spannable) {
            Spannable s = (Spannable) viewHolder.txt_content.getText();
            s.setSpan(noUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        viewHolder.txt_TeacherName.setText(noticeEntity.getSend_UserName());
        return view;
    }
    /**
     * Per-row view cache kept in the view's tag. linear is the container that receives the
     * thumbnail views.
     */
    static class ViewHolder {
        TextView txt_sdate;
        TextView txt_TeacherName;
        LinkTextView txt_content;
        LinearLayout linear;
    }
    /**
     * Holds one thumbnail's ImageView. A new one is made for each image and is never stored in a
     * tag.
     */
    static class LinearViewHolder {
        ImageView img;
    }
}
