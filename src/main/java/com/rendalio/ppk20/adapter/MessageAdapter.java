/*
 * Lists reply notifications. Each row shows the information item's image, up to three avatars of
 * the users who replied, and a line of text naming the first replier. addData appends to the
 * caller's list, removedate drops one row, and getId maps a position to the information id;
 * addData and removedate refresh the list.
 */
package com.rendalio.ppk20.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendalio.ppk20.Model.MessageListRespone;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;

import in.srain.cube.image.CubeImageView;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    Context context;

    /**
     * Holds the list passed to the constructor, so the adapter and the caller share one list
     * object and changes made through addData or removedate show up in both.
     */
    private List<MessageListRespone.MessageInfo> list = null;
    private LayoutInflater mInflater;

    public MessageAdapter(Context context, List<MessageListRespone.MessageInfo> l) {
        this.context = context;
        list = l;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_message_list, null);
            viewHolder = new ViewHolder();
            viewHolder.comment1 = (CubeImageView) view.findViewById(R.id.item_list_comment1);
            viewHolder.comment2 = (CubeImageView) view.findViewById(R.id.item_list_comment2);
            viewHolder.comment3 = (CubeImageView) view.findViewById(R.id.item_list_comment3);
            viewHolder.img = (CubeImageView) view.findViewById(R.id.item_list_img);
            viewHolder.tv = (TextView) view.findViewById(R.id.item_list_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        MessageListRespone.MessageInfo entity = list.get(i);
        viewHolder.img.loadImage(MyApplication.getImageLoaderInstance(context), entity.informationImg);
        // A recycled row still shows its former message's avatars, so they are hidden first and
        // shown again for the users who replied. With no users the text is cleared too.
        viewHolder.comment1.setVisibility(View.GONE);
        viewHolder.comment2.setVisibility(View.GONE);
        viewHolder.comment3.setVisibility(View.GONE);
        // Rows with a null or empty user list show no avatars and blank text.
        if (entity.users != null && entity.users.size() > 0) {
            // The text always names the first user; the phrasing changes once there is more than
            // one user.
            String msg_text = entity.users.get(0).userName + "回复了你";
            viewHolder.comment1.setVisibility(View.VISIBLE);
            viewHolder.comment1.loadImage(MyApplication.getImageLoaderInstance(context), entity.users.get(0).logo);
            // Each further avatar is shown only when that many users exist: two users reveal
            // comment2, three or more also reveal comment3, and users beyond the third are not
            // shown.
            if (entity.users.size() > 1) {
                msg_text = entity.users.get(0).userName + "等人回复了你";
                viewHolder.comment2.setVisibility(View.VISIBLE);
                viewHolder.comment2.loadImage(MyApplication.getImageLoaderInstance(context), entity.users.get(1).logo);

                if (entity.users.size() > 2) {
                    // Same text as the two-user case; only the third avatar is added.
                    msg_text = entity.users.get(0).userName + "等人回复了你";
                    viewHolder.comment3.setVisibility(View.VISIBLE);
                    viewHolder.comment3.loadImage(MyApplication.getImageLoaderInstance(context), entity.users.get(2).logo);
                }
            }
            viewHolder.tv.setText(msg_text);
        } else {
            viewHolder.tv.setText("");
        }

        return view;
    }

    class ViewHolder {
        CubeImageView img;
        CubeImageView comment1;

        CubeImageView comment2;

        CubeImageView comment3;
        TextView tv;
    }

    public void addData(List<MessageListRespone.MessageInfo> l) {
        list.addAll(l);
        this.notifyDataSetChanged();
    }

    /**
     * Returns an empty string when the position is at or past the end of the list.
     */
    public String getId(int i) {
        String id = "";
        if (i < list.size()) {
            id = list.get(i).informationId;
        }
        return id;
    }

    public void removedate(int i) {
        // Positions at or past the end change nothing and trigger no refresh.
        if (i < list.size()) {
            list.remove(i);
            this.notifyDataSetChanged();
        }
    }
}
