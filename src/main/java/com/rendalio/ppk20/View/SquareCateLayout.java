/*
 * Builds one category card from a SquareAllInfo.SquareCate: it inflates a fixed layout, shows the
 * category name and up to the first two entries of informationList as thumbnail and title, and
 * opens screens on tap. The constructor fills the views and attaches this object as the click
 * listener. onClick then tells the three tappable views apart by identity. Thumbnail taps open
 * ConsuiltDetailActivity with that entry's id. The "more" label opens MoreActivity with the
 * category's typeId and typeName.
 */
package com.rendalio.ppk20.View;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendalio.ppk20.Model.SquareAllInfo;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;
import com.rendalio.ppk20.activity.ConsuiltDetailActivity;
import com.rendalio.ppk20.activity.MoreActivity;

import in.srain.cube.image.CubeImageView;

public class SquareCateLayout extends LinearLayout implements View.OnClickListener {
    private final Context context;
    private TextView tv_cate_title;
    private TextView tv_cate_more;
    private CubeImageView img_cate_item1;
    private CubeImageView img_cate_item2;
    private TextView tv_cate_item1;
    private TextView tv_cate_item2;
    /**
     * Kept after construction because onClick reads informationList and the type fields again on
     * each tap.
     */
    private final SquareAllInfo.SquareCate info;


    public SquareCateLayout(Context context,final SquareAllInfo.SquareCate info) {
        super(context);
        this.context =context;
        this.info =info;
        // Inflated with no parent and then added as a child, so this LinearLayout wraps the
        // layout's root view.
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_square_cate, null);
        addView(inflate);

        tv_cate_title  = (TextView) inflate.findViewById(R.id.tv_cate_title);
        tv_cate_more = (TextView) inflate.findViewById(R.id.tv_cate_more);
        img_cate_item1 = (CubeImageView) inflate.findViewById(R.id.img_cate_item1);
        img_cate_item2 = (CubeImageView) inflate.findViewById(R.id.img_cate_item2);
        tv_cate_item1 = (TextView) inflate.findViewById(R.id.tv_cate_item1);
        tv_cate_item2 = (TextView) inflate.findViewById(R.id.tv_cate_item2);

        tv_cate_title.setText(info.typeName);
        // An empty list leaves both item slots blank and without listeners. Because of this, the
        // item branches in onClick can only run when the entries they index exist.
        if (info.informationList.size() > 0) {
            img_cate_item1.loadImage(MyApplication.getImageLoaderInstance(context),info.informationList.get(0).thumbImg);
            tv_cate_item1.setText(info.informationList.get(0).title);
            img_cate_item1.setOnClickListener(this);
            // With exactly one entry, only the first slot gets an image, a title and a listener.
            if (info.informationList.size() > 1) {
            img_cate_item2.loadImage(MyApplication.getImageLoaderInstance(context),info.informationList.get(1).thumbImg);
            tv_cate_item2.setText(info.informationList.get(1).title);
            img_cate_item2.setOnClickListener(this);

            }
        }

        // Attached whatever the list size, so "more" works even for a category with no entries.
        tv_cate_more.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, not by id, so only the exact instances held in the
        // fields are matched.
        if(v==img_cate_item1){
            Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), ConsuiltDetailActivity.class);
            // Only the id is passed; the detail screen is expected to load the rest itself.
            intent.putExtra("id",info.informationList.get(0).id);
            context.startActivity(intent);
        }else if(v==img_cate_item2){
            Intent intent = new Intent(MyApplication.getInstance().getCurrentActivity(), ConsuiltDetailActivity.class);
            intent.putExtra("id",info.informationList.get(1).id);
            context.startActivity(intent);
        } else if(v ==tv_cate_more){
            Intent intent =new Intent(context, MoreActivity.class);
            intent.putExtra("id",info.typeId);
            intent.putExtra("title",info.typeName);
            context.startActivity(intent);
        }
    }
}
