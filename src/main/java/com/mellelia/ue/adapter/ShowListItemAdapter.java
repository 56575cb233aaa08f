/*
 * Renders the show feed: each record becomes a showlist_item row. The row has the author's avatar
 * and name, the relative time, the title, a square picture one screen wide, recommend and vip
 * badges, a praise summary and the record's comments as styled HTML. The adapter serves a
 * ShowListFragment host, a UserinfoFragment host, or both, and either may be null. Clickable views
 * carry their record as a tag. onClick puts the record's id and author id into the activity's
 * tempBundle, then opens a profile, praise-list or comment fragment, or passes praise and more
 * actions to a host.
 */
package com.mellelia.ue.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.entity.FragmentEntity;
import com.mellelia.ue.entity.ShowListItemResult.Res;
import com.mellelia.ue.entity.ShowListItemResult.Res.Comment;
import com.mellelia.ue.fragment.show.ShowCommentFragment;
import com.mellelia.ue.fragment.show.ShowListFragment;
import com.mellelia.ue.fragment.show.ShowPraiseFragment;
import com.mellelia.ue.fragment.userinfo.UserinfoFragment;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.util.ImageLoader.ImageCallBack;
import com.mellelia.ue.util.TimeUtil;
import com.mellelia.ue.widget.RoundImageView;

import java.util.ArrayList;

public class ShowListItemAdapter extends BaseAdapter implements OnClickListener {
	
	private MainActivity context;
	/**
	 * Either host fragment may be null; getView and onClick test them before use, except where
	 * wiring guarantees one.
	 */
	private ShowListFragment fragment;
	private UserinfoFragment userinfo_fragment;
	private ArrayList<Res> data;
	
	private ImageLoader loader;

	public ShowListItemAdapter(MainActivity context, ShowListFragment fragment,UserinfoFragment userinfo_fragment,
			ArrayList<Res> data) {
		super();
		this.fragment = fragment;
		this.userinfo_fragment = userinfo_fragment;
		this.context = context;
		this.data = data;
		loader = new ImageLoader();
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
	public View getView(int position, View convertView, final ViewGroup parent) {
		final Res res = data.get(position);
		ViewHolder holder = null;
		// A new row is inflated and its children looked up once; a recycled row reuses the holder
		// kept in its tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.showlist_item, null);
			holder = new ViewHolder();
			holder.headpic = (RoundImageView) convertView
					.findViewById(R.id.showlist_item_userimg);
			holder.headpic_bg = (ImageButton) convertView
					.findViewById(R.id.showlist_item_userimg_bg);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.showlist_item_nickname);
			holder.addtime = (TextView) convertView
					.findViewById(R.id.showlist_item_addtime);
			holder.image = (ImageView) convertView
					.findViewById(R.id.showlist_item_image);
			holder.shortcontent = (TextView) convertView
					.findViewById(R.id.showlist_item_shorcontent);
			holder.item = (TextView) convertView
					.findViewById(R.id.showlist_item_item);
			holder.recommed = (ImageView) convertView.findViewById(R.id.showlist_item_recommend);
			holder.priase = (TextView) convertView
					.findViewById(R.id.showlist_item_priase);
			holder.commend = (TextView) convertView
					.findViewById(R.id.showlist_item_commend);
			holder.praise_layout = (RelativeLayout) convertView.findViewById(R.id.show_list_item_praise_layout);
			holder.commend_layout = (RelativeLayout) convertView.findViewById(R.id.show_list_item_commend_layout);
			holder.priase_btn = (ImageButton) convertView
					.findViewById(R.id.show_list_item_praise_btn);
			holder.comment_btn = (ImageButton) convertView
					.findViewById(R.id.show_list_item_commend_btn);
			holder.more_btn = (ImageButton) convertView.findViewById(R.id.show_list_item_more_btn);
			holder.commend_count=(TextView) convertView.findViewById(R.id.showlist_item_commend_count);
			holder.vip = (ImageView) convertView.findViewById(R.id.showlist_item_vip);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags and listeners are set on every call so that a recycled row's clicks act on the
		// record it now shows.
		holder.praise_layout.setTag(res);
		holder.commend_layout.setTag(res);
		holder.priase_btn.setTag(res);
		holder.comment_btn.setTag(res);
		holder.more_btn.setTag(res);
		holder.headpic_bg.setTag(res);
		holder.nickname.setTag(res);
		holder.praise_layout.setOnClickListener(this);
		holder.commend_layout.setOnClickListener(this);
		holder.priase_btn.setOnClickListener(this);
		holder.comment_btn.setOnClickListener(this);
		holder.more_btn.setOnClickListener(this);
		// Avatar and name clicks are wired only when a ShowListFragment is present, so onClick can
		// call fragment.needLogin for them without a null check.
		if(fragment!=null){
			holder.headpic_bg.setOnClickListener(this);
			holder.nickname.setOnClickListener(this);
		}
		switch (res.recommend) {
		case 0:
			holder.recommed.setVisibility(View.GONE);
			break;
		case 1:
			holder.recommed.setVisibility(View.VISIBLE);
			break;
		}
		// Approve 1 shows the badge, and 0, 2 and 3 hide it; any other value keeps the recycled
		// row's previous visibility.
		switch (res.approve) {
			case 0:
			case 2:
			case 3:
				holder.vip.setVisibility(View.GONE);
				break;
			case 1:
				holder.vip.setVisibility(View.VISIBLE);
				break;
		}
		holder.nickname.setText(res.nickname);
		holder.addtime.setText(TimeUtil.dateDiff(context, res.addtime, 3));
		holder.shortcontent.setText(res.title);
		// The count is followed by the literal text 条评论.
		holder.commend_count.setText(res.commentscount+"条评论");
		// With prescount 2 and pres {"A","B"}, the loop builds "A、B、". The substring drops the
		// final separator, giving "2人赞过：A、B". A count of zero shows only the count prefix.
		if(res.prescount>0){
			StringBuffer sb_priase = new StringBuffer();
			for(String str : res.pres){
				sb_priase.append(str+"、");
			}
			holder.priase.setText(res.prescount+"人赞过"+"："+sb_priase.substring(0, sb_priase.length()-1));
		}else{
			holder.priase.setText(res.prescount+"人赞过");
		}
		if(res.commentscount>0){
			// Comments are appended from the last array element to the first, each as a colored
			// nickname followed by its text. A <br> follows every entry except index 0, which is
			// added last.
			StringBuffer sb = new StringBuffer();
			for(int i = res.comments.length-1;i>=0;i--){
				Comment comment = res.comments[i];
				// Escaping makes characters such as < in user text display literally instead of
				// being parsed by Html.fromHtml. String.valueOf turns a null field into the text
				// null.
				String nickname = TextUtils.htmlEncode(String.valueOf(comment.nickname));
				String content = TextUtils.htmlEncode(String.valueOf(comment.content));
				if(i==0){
					sb.append("<font color='#5C6F98'>" + nickname
							+ "：</font>" + content);
				}else{
					sb.append("<font color='#5C6F98'>" + nickname
							+ "：</font>" + content+"<br>");
				}
			}
			holder.commend.setText(Html.fromHtml(sb.toString()));
			holder.commend.setVisibility(View.VISIBLE);
		}else{
			holder.commend.setVisibility(View.GONE);
		}
		// The radius is 19.5 dp in pixels, truncated by the cast: at density 3.0, 58.5 becomes 58.
		holder.headpic
		.setRoundpix((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						19.5f, context.getResources()
						.getDisplayMetrics()));
		holder.headpic.RoundLeftDown(true);
		holder.headpic.RoundLeftUp(true);
		holder.headpic.RoundRightDown(true);
		holder.headpic.RoundRightUp(true);
		// The picture is forced to a square one screen wide; the cast relies on its parent being a
		// RelativeLayout.
		LayoutParams image_params = (LayoutParams) holder.image.getLayoutParams();
		image_params.width = MainApplication.SCREEN_WIDTH;
		image_params.height = MainApplication.SCREEN_WIDTH;
		holder.image.setLayoutParams(image_params);
		// Both image views are tagged with their URLs before loading, so each callback finds only
		// the view still showing its URL and ignores rows rebound meanwhile.
		holder.headpic.setTag("http://img.example/"+res.headimg);
		holder.image.setTag("http://img.example/"+res.pic);
		Bitmap headpic = loader.loadDrawable(context, "http://img.example/"+res.headimg,
				new ImageCallBack() {
					@Override
					public void imageLoaded(Bitmap data, String imageUrl) {
						ImageView image = (ImageView) parent.findViewWithTag(imageUrl);
						if (image != null&&data!=null) {
							image.setImageBitmap(data);
						}else if(image!=null){
							image.setImageResource(R.drawable.default_headpic);
						}
					}
					@Override
					public void imageLoaded(Bitmap data, int position) {

					}
				});
		// A bitmap returned at once is shown directly. Otherwise the default picture stays until
		// the callback sets the loaded one.
		if (headpic != null) {
			holder.headpic.setImageBitmap(headpic);
		} else {
			holder.headpic.setImageResource(R.drawable.default_headpic);
		}
		Bitmap bmp = loader.loadDrawable(context, "http://img.example/"+ res.pic,
				new ImageCallBack() {

					@Override
					public void imageLoaded(Bitmap data, String imageUrl) {
						ImageView image = (ImageView) parent.findViewWithTag(imageUrl);
						if (image != null&&data!=null) {
							image.setImageBitmap(data);
						}else if(image!=null){
							image.setImageResource(R.drawable.default_image);
						}
					}

					@Override
					public void imageLoaded(Bitmap data, int position) {

					}
				});
		if (bmp != null) {
			holder.image.setImageBitmap(bmp);
		} else {
			holder.image.setImageResource(R.drawable.default_image);
		}
		return convertView;
	}
	
	private class ViewHolder{
		public RoundImageView headpic;
	    public TextView nickname,addtime,shortcontent,item,priase,commend, commend_count;
	    public ImageView image;
	    public RelativeLayout praise_layout,commend_layout;
	    public ImageButton priase_btn,comment_btn,more_btn,headpic_bg;
	    public ImageView recommed,vip;
	}

	@Override
	public void onClick(View v) {
		Res res = (Res) v.getTag();
		// The bundle is attached to tempBundle before the switch, so later puts such as count in
		// the praise branch still reach it. Here uid holds the record's aid.
		Bundle b = new Bundle();
		b.putString("id", res.id);
		b.putString("uid", res.aid);
		context.tempBundle = b;
		switch (v.getId()) {
		case R.id.showlist_item_userimg_bg:
		case R.id.showlist_item_nickname:
			// Without a signed-in UID the host is asked to show login. Tapping one's own avatar or
			// name clears tempBundle and opens nothing.
			if(TextUtils.isEmpty(AppInforUtil.getUID(context))){
				fragment.needLogin();
				return;
			}
			if(res.aid.equals(AppInforUtil.getUID(context))){
				context.tempBundle = null;
				return;
			}
			// Appending the current time in milliseconds gives each profile open a distinct entity
			// key.
			context.change_fragment(new FragmentEntity(UserinfoFragment.class.getName()+System.currentTimeMillis(),
					new UserinfoFragment()), false,
					false, false, true , 0, 0);
			context.needBack = true;
			break;
		case R.id.show_list_item_praise_layout:
			b.putInt("count", res.prescount);
			context.change_fragment(MainApplication.getFragmentEntity(ShowPraiseFragment.class.getName()), false,false, false, true , 0, 0);
			context.needBack = true;
			break;
		case R.id.show_list_item_commend_layout:
		case R.id.show_list_item_commend_btn:
			// This branch can run under either host, so needLogin goes to whichever fragment is
			// non-null.
			if(TextUtils.isEmpty(AppInforUtil.getUID(context))){
				(fragment != null ? fragment : userinfo_fragment).needLogin();
				return;
			}else{
				context.change_fragment(MainApplication.getFragmentEntity(ShowCommentFragment.class.getName()), false,false, false, true , 0, 0);
				context.needBack = true;
			}
			break;
		case R.id.show_list_item_praise_btn:
			// Both hosts are notified when both are set, unlike the more button below, which
			// prefers the ShowListFragment.
			if(fragment!=null){
				fragment.submitPriase(res.id);
			}
			if(userinfo_fragment!=null){
				userinfo_fragment.submitPriase(res.id);
			}
			break;
		case R.id.show_list_item_more_btn:
			if(fragment!=null){
				fragment.show_more(res);
			}else if(userinfo_fragment!=null){
				userinfo_fragment.show_more(res);
			}
			break;
		}
	}

}
