/*
 * Grid adapter for one page of emoji: each cell is an ImageView inflated from item_face and reused
 * through the view's tag, showing either the emoji drawable or an invisible blank.
 */
package com.branolor.woxiao.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.branolor.woxiao.R;

import java.util.List;

/**
 * 类描述：一页表情的 GridView 适配器
 */
public class FaceAdapter extends BaseAdapter {

    private List<ChatEmoji> data;
    private LayoutInflater inflater;

    public FaceAdapter(Context context, List<ChatEmoji> list) {
        this.inflater = LayoutInflater.from(context);
        this.data = list;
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
        ImageView iv_face;
        // Recycled cells keep their ImageView in the tag, so findViewById runs only when a new
        // cell is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_face, null);
            iv_face = (ImageView) convertView.findViewById(R.id.item_iv_face);
            convertView.setTag(iv_face);
        } else {
            iv_face = (ImageView) convertView.getTag();
        }
        ChatEmoji emoji = data.get(position);
        // Id 0 marks a padding cell added by FaceConversionUtil.getPage; the drawable is cleared
        // so a recycled cell does not keep the previous image, and the cell keeps its grid slot
        // but is invisible.
        if (emoji.getId() == 0) {
            // 补位的空格子
            iv_face.setImageDrawable(null);
            convertView.setVisibility(View.INVISIBLE);
        } else {
            iv_face.setImageResource(emoji.getId());
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
