/*
 * Shows one comment as a row: name, optional reply label, avatar, time and text, read from a
 * ConsuiltDetailInfo.Comment. Clicking the row passes that comment to the ReListener given to the
 * constructor.
 */
package com.rendalio.ppk20.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendalio.ppk20.Model.ConsuiltDetailInfo;
import com.rendalio.ppk20.MyApplication;
import com.rendalio.ppk20.R;

import in.srain.cube.image.CubeImageView;

public class CommentLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Both fields are fixed at construction; onClick hands back exactly this comment object.
	 */
	private final Context context;
	private final ConsuiltDetailInfo.Comment info;
	private ReListener reListener;
	private CubeImageView img_comment;
	private TextView tv_comment_name;
	private TextView tv_comment_time;
	private TextView tv_comment_text;
	private TextView tv_comment_re;

	public CommentLayout(Context context, ConsuiltDetailInfo.Comment info, ReListener reListener) {
		super(context);
		this.context = context;
		this.info = info;
		this.reListener = reListener;

		// The inflated row goes in as a child of this LinearLayout, so the outer layout adds one
		// wrapping level.
		View convertView = LayoutInflater.from(context).inflate(R.layout.layout_comment, null);
		addView(convertView);

		tv_comment_name = (TextView) convertView.findViewById(R.id.tv_comment_name);
		tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
		tv_comment_text = (TextView) convertView.findViewById(R.id.tv_comment_text);
		tv_comment_re = (TextView) convertView.findViewById(R.id.tv_comment_re);
		img_comment = (CubeImageView) convertView.findViewById(R.id.img_comment);
		// With a null or empty respondent, the row is a top-level comment: the reply label is
		// hidden and the initiator's name and logo are shown. Otherwise the respondent's name and
		// logo are shown, with "回复<initiator>:" as the label. Any missing name becomes "匿名".
		if ( info.respondent == null || info.respondent.equals("") ) {
			tv_comment_re.setVisibility(View.GONE);
			if ( info.initiatorName != null && !info.initiatorName.equals("") ) {
				tv_comment_name.setText(info.initiatorName);
			} else {
				tv_comment_name.setText("匿名");
			}
			img_comment.loadImage(MyApplication.getImageLoaderInstance(context), info.initiatorLogo);
		} else {
			if ( info.respondentName != null && !info.respondentName.equals("") ) {
				tv_comment_name.setText(info.respondentName);
			} else {
				tv_comment_name.setText("匿名");
			}
			if ( info.initiatorName != null && !info.initiatorName.equals("") ) {
				tv_comment_re.setText("回复" + info.initiatorName + ":");
			} else {
				tv_comment_re.setText("回复 匿名:");
			}
			img_comment.loadImage(MyApplication.getImageLoaderInstance(context), info.respondentLogo);
		}
		tv_comment_time.setText(info.time);
		tv_comment_text.setText(info.content);

		// Only the inflated child gets the listener, so taps land there rather than on this
		// layout.
		convertView.setOnClickListener(this);
	}

	public interface ReListener {
		public void re_comment(ConsuiltDetailInfo.Comment info);
	}

	@Override
	public void onClick(View v) {
		// A null listener is allowed; the click is then ignored.
		if ( reListener != null ) {
			reListener.re_comment(info);
		}
	}
}
