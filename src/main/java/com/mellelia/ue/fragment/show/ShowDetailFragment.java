/*
 * Shows one shared post, whose id is read from the activity's tempBundle. The buttons open the
 * author's profile, the praise list and the comments, send a praise, or open the "more" menu.
 * initView binds every view into holder, and getData then starts ShowListAsyncTask. Replies from
 * that task, the praise task and the delete task all return through OnSuccess, which posts either
 * to showdetailHandler or, on error, to the base mHandler. showdetailHandler stores the post in
 * res and fills the views. onClick needs res, and pictures reach their views through the URL tags
 * that imageLoaded looks up.
 */
package com.mellelia.ue.fragment.show;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.entity.BaseResult;
import com.mellelia.ue.entity.FragmentEntity;
import com.mellelia.ue.entity.ShowListItemResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.userinfo.UserinfoFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.PriaseAsyncTask;
import com.mellelia.ue.task.ShowDeleteAsyncTask;
import com.mellelia.ue.task.ShowListAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.util.TimeUtil;
import com.mellelia.ue.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * 共享秀详情
 */
@SuppressLint("HandlerLeak")
public class ShowDetailFragment extends BaseFragment implements ImageLoader.ImageCallBack{

	/**
	 * Message codes for showdetailHandler only; failures go to mHandler with what = ERROR_MESSAGE instead.
	 */
	private final int DATA_RESULT = 100;
	/**
	 * PRAISE_RESULT and DELETE_RESULT carry no payload and are sent with sendEmptyMessage.
	 */
	private final int PRAISE_RESULT = 101;
	private final int DELETE_RESULT = 102;
	
	private ImageView titlebar_back;
	private TextView titlebar_text, back_text;
	private ImageLoader loader;

	/**
	 * This id goes into every fetch, into the praise request and into the delete request; only
	 * onActivityCreated sets it.
	 */
	private String id;
	
	/**
	 * Holds the last post delivered by DATA_RESULT and stays null until then; onClick and the more
	 * menu (through mActivity.show_res) read it.
	 */
	private ShowListItemResult.Res res;
	
	/**
	 * Created with the fragment; initView fills its fields, and the handler and imageLoaded read
	 * them back.
	 */
	private ViewHolder holder = new ViewHolder(); 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_detail, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.setTitlebar(true);
		loader = new ImageLoader();
		// Whatever opens this screen must first place the post id under "id" in
		// mActivity.tempBundle.
		id = mActivity.tempBundle.getString("id");
		// The entity is reused, so a show opened before must not answer for this one.
		res = null;
		initView();
		// initView must run first, because the DATA_RESULT handling writes straight into the views
		// held by holder.
		getData();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName()); 
		MobclickAgent.onResume(mActivity);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName()); 
		MobclickAgent.onPause(mActivity);
	}
	
	@Override
	public void onBackPress() {
		// Back, and a successful delete, both show the ShowMessageFragment entry kept by
		// MainApplication.
		mActivity.show_fragment(MainApplication.getFragmentEntity(ShowMessageFragment.class.getName()), 0, 0);
	}
	
	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if (task instanceof ShowListAsyncTask) {
			// Only the first element of the reply's res array is passed on and displayed.
			ShowListItemResult itemresult = mActivity.gson.fromJson(result, ShowListItemResult.class);
    		// A null result from CheckResultCode counts as success; any other result sends the
    		// server code to the error path.
    		if(MainApplication.CheckResultCode(mActivity, itemresult.code) == null){
    			Message msg = showdetailHandler.obtainMessage();
    			msg.what = DATA_RESULT;
    			msg.obj = itemresult.res[0];
    			showdetailHandler.sendMessage(msg);
    		} else {
    			Message msg = mHandler.obtainMessage();
    			// Error path: the server code travels in arg2 with what = ERROR_MESSAGE for the base
    			// handler.
    			msg.arg2 = itemresult.code;
    			msg.what = ERROR_MESSAGE;
    			mHandler.sendMessage(msg);
    		}
		} else if(task instanceof PriaseAsyncTask) {
			// Praise and delete replies are parsed with ShowListItemResult, but only their code
			// field is read.
			BaseResult priaseresult = mActivity.gson.fromJson(result, ShowListItemResult.class);
			if(MainApplication.CheckResultCode(mActivity, priaseresult.code) == null){
				showdetailHandler.sendEmptyMessage(PRAISE_RESULT);
    		} else {
    			Message msg = mHandler.obtainMessage();
    			msg.arg2 = priaseresult.code;
    			msg.what = ERROR_MESSAGE;
    			mHandler.sendMessage(msg);
    		}
		} else if(task instanceof ShowDeleteAsyncTask) {
			BaseResult deleteresult = mActivity.gson.fromJson(result, ShowListItemResult.class);
			if(MainApplication.CheckResultCode(mActivity, deleteresult.code) == null){
				showdetailHandler.sendEmptyMessage(DELETE_RESULT);
    		} else {
    			Message msg = mHandler.obtainMessage();
    			msg.arg2 = deleteresult.code;
    			msg.what = ERROR_MESSAGE;
    			mHandler.sendMessage(msg);
    		}
		}
	}
	
	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
		
	}

	@Override
	public void onClick(View v) {
		 if (v == back_text) {
			 onBackPress();
		 } else if (res != null) {
			 // Every click except back replaces tempBundle, so the next fragment reads this show's
			 // "id" and author "uid". Until DATA_RESULT has set res, the other buttons do nothing.
			 Bundle b = new Bundle();
			 b.putString("id",res.id);
			 b.putString("uid", res.aid);
			 mActivity.tempBundle  = b; 
			 switch (v.getId()) {
				 case R.id.showlist_item_userimg_bg:
				 case R.id.showlist_item_nickname:
					// When the author is the logged-in user, tempBundle is reset to null, so
					// UserinfoFragment receives neither id nor uid.
					if(res.aid.equals(AppInforUtil.getUID(mActivity))){
						 mActivity.tempBundle = null;
					 }
					// Each tap builds a new UserinfoFragment under a tag ending in the current
					// millisecond, so no earlier instance is reused; the other targets reuse
					// entries from MainApplication.
					mActivity.change_fragment(new FragmentEntity(UserinfoFragment.class.getName() + System.currentTimeMillis(),new UserinfoFragment()), 
							 false, false, false, true, 0, 0);
					 mActivity.needBack = true;
					 break;
	            case R.id.show_list_item_praise_layout:
	           	 // b is the same object that tempBundle now points to, so "count" still reaches
	           	 // ShowPraiseFragment even though it is added after the assignment.
	           	 b.putInt("count", res.prescount);
	           	 mActivity.change_fragment(MainApplication.getFragmentEntity(ShowPraiseFragment.class.getName()), false, false, false, true, 0, 0);
	            	 mActivity.needBack = true;
	                break;
	            case R.id.show_list_item_commend_layout:
	            	mActivity.change_fragment(MainApplication.getFragmentEntity(ShowCommentFragment.class.getName()), false, false, false, true, 0, 0);
	                mActivity.needBack = true;
	                break;
	            case R.id.show_list_item_praise_btn:
	            	submitPriase();
	                break;
	            case R.id.show_list_item_commend_btn:
	            	mActivity.change_fragment(MainApplication.getFragmentEntity(ShowCommentFragment.class.getName()), false, false, false, true, 0, 0);
	                mActivity.needBack = true;
	                break;
	            case R.id.show_list_item_more_btn:
	            	// Delete is offered in the more menu only when the post's author id equals the
	            	// logged-in UID.
	            	if(res.aid.equals(AppInforUtil.getUID(mActivity))){
	            		mActivity.setDeleteEnablede(true);
	            	} else {
	            		mActivity.setDeleteEnablede(false);
	            	}
	            	mActivity.show_res = this.res;
	            	mActivity.showMoreLayout();
	                break;
	            default:
	                break;
	        }
		 }
	}

	@Override
	protected void initView() {
		titlebar_text = (TextView) getView().findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView) getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text = (TextView)getView().findViewById(R.id.titlebar_leftslidetext);
		holder.headpic = (RoundImageView) getView().findViewById(R.id.showlist_item_userimg);
		holder.headpic_bg = (ImageButton) getView().findViewById(R.id.showlist_item_userimg_bg);
		holder.nickname = (TextView) getView().findViewById(R.id.showlist_item_nickname);
		holder.addtime = (TextView) getView().findViewById(R.id.showlist_item_addtime);
		holder.image = (ImageView) getView().findViewById(R.id.showlist_item_image);
		holder.shortcontent = (TextView) getView().findViewById(R.id.showlist_item_shorcontent);
		holder.priase = (TextView) getView().findViewById(R.id.showlist_item_priase);
		holder.commend = (TextView) getView().findViewById(R.id.showlist_item_commend);
		holder.praise_layout = (RelativeLayout) getView().findViewById(R.id.show_list_item_praise_layout);
		holder.commend_layout = (RelativeLayout) getView().findViewById(R.id.show_list_item_commend_layout);
		holder.priase_btn = (ImageButton) getView().findViewById(R.id.show_list_item_praise_btn);
		holder.comment_btn = (ImageButton) getView().findViewById(R.id.show_list_item_commend_btn);
		holder.more_btn = (ImageButton) getView().findViewById(R.id.show_list_item_more_btn);
		holder.commend_count = (TextView) getView().findViewById(R.id.showlist_item_commend_count);
		holder.vip = (ImageView) getView().findViewById(R.id.showlist_item_vip);
		
		titlebar_text.setText(R.string.show_detail_title);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		
		// The 19.5 dp corner radius becomes pixels, and the int cast truncates it: at density 2.0
		// the radius is 39 px, and at 1.5 it is 29.25, which becomes 29 px.
		holder.headpic.setRoundpix((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19.5f, getResources().getDisplayMetrics()));
		holder.headpic.RoundLeftDown(true);
		holder.headpic.RoundLeftUp(true);
		holder.headpic.RoundRightDown(true);
		holder.headpic.RoundRightUp(true);
		RelativeLayout.LayoutParams image_params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
		// Width and height both take the screen width, so the picture is drawn as a square as wide
		// as the screen.
		image_params.width = MainApplication.SCREEN_WIDTH;
		image_params.height = MainApplication.SCREEN_WIDTH;
		holder.image.setLayoutParams(image_params);
		back_text.setOnClickListener(this);
		holder.praise_layout.setOnClickListener(this);
		holder.commend_layout.setOnClickListener(this);
		holder.priase_btn.setOnClickListener(this);
		holder.comment_btn.setOnClickListener(this);
		holder.more_btn.setOnClickListener(this);
		holder.headpic_bg.setOnClickListener(this);
		holder.nickname.setOnClickListener(this);
	}

	private void getData() {
		ShowListAsyncTask showlistTask = new ShowListAsyncTask(mActivity);
		showlistTask.setResultListener(this);
		String[] keys = new String[3];
		keys[0] = "1";
		keys[1] = "1";
		// The third key is the post id; the first two are fixed.
		keys[2] = this.id;
		showlistTask.execute(keys);
	}
	
	@Override
	public void onHide() {
	}

	@Override
	public void onShow() {
		mActivity.needBack = true;
		mActivity.setTitlebar(true);
		// The post is fetched again each time this fragment is shown, so changes to praise and
		// comment counts made on other screens appear.
		getData();
	}
	
	@SuppressWarnings("unused")
	private class ViewHolder {
		public RoundImageView headpic;
		public ImageButton headpic_bg;
		public TextView nickname, addtime, shortcontent, priase, commend, commend_count;
		public ImageView image, vip;
		public RelativeLayout praise_layout, commend_layout;
		public ImageButton priase_btn, comment_btn, more_btn;
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler showdetailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each DATA_RESULT replaces res and rewrites every view. A null payload leaves the
			// screen unchanged.
			case DATA_RESULT:
				ShowListItemResult.Res res = (ShowListItemResult.Res) msg.obj;
				if(res != null){
					ShowDetailFragment.this.res = res;
					// A value of 1 shows the vip badge, and 0, 2 or 3 hide it. Any other value
					// leaves the badge as the last post left it.
					switch (res.approve) {
						case 0:
						case 2:
						case 3:
							holder.vip.setVisibility(View.GONE);
							break;
						case 1:
							holder.vip.setVisibility(View.VISIBLE);
							break;
						default:
							break;
					}
					holder.nickname.setText(res.nickname);
					holder.addtime.setText(TimeUtil.dateDiff(mActivity, res.addtime, 3));
					holder.shortcontent.setText(res.nickname + ":" +res.title);
					holder.commend_count.setText(res.commentscount + "条评论");
					if(res.prescount > 0) {
						StringBuffer sb_priase = new StringBuffer();
						for(String str : res.pres) {
							sb_priase.append(str +"、");
						}
						// Each name gets a trailing "、", and the substring then drops the final
						// one. With prescount 2 and pres ["A","B"] the buffer holds "A、B、", and
						// the text becomes "2人赞过：A、B".
						holder.priase.setText(res.prescount + "人赞过" +"：" +sb_priase.substring(0,sb_priase.length() - 1));
					} else {
						holder.priase.setText(res.prescount + "人赞过");
					}
					if(res.commentscount > 0) {
						StringBuffer sb = new StringBuffer();
						// The comments array is walked from its end, so the last element is shown
						// first. Each line is a coloured nickname, then the content, then <br>,
						// and the whole string is rendered with Html.fromHtml.
						for(int i = res.comments.length - 1; i >= 0; i--) {
							ShowListItemResult.Res.Comment comment = res.comments[i];
							sb.append("<font color='#5C6F98'>" + comment.nickname +"："+"</font>" +comment.content + "<br>");
						}
						holder.commend.setText(Html.fromHtml(sb.toString()));
						holder.commend.setVisibility(View.VISIBLE);
					} else {
						holder.commend.setVisibility(View.GONE);
					}
					// The tags are set before loading starts, so imageLoaded can find these views
					// by URL through findViewWithTag.
					holder.headpic.setTag("http://media.example/"+res.headimg);
					holder.image.setTag("http://media.example/"+res.pic);
					// A bitmap returned at once is shown directly. Otherwise a placeholder is set,
					// and imageLoaded replaces it when it is called with this URL.
					Bitmap headpic = loader.loadDrawable(mActivity, "http://media.example/"+res.headimg, ShowDetailFragment.this);
	        		if (headpic != null) {
	        			holder.headpic.setImageBitmap(headpic);
	        		} else {	
	        			holder.headpic.setImageResource(R.drawable.default_headpic);
	        		}
	        		Bitmap bmp = loader.loadDrawable(mActivity, "http://media.example/"+res.pic, ShowDetailFragment.this);
	        		if (bmp != null) {
	        			holder.image.setImageBitmap(bmp);
	        		} else {	
	        			holder.image.setImageResource(R.drawable.default_image);
	        		}
				}
				break;
			case PRAISE_RESULT: //赞点击
				mActivity.mToast.setText(R.string.priase_success).show();
            	// After a praise the whole post is fetched again, so the count and the list of
            	// names include the new praise.
            	getData();
				break;
			case DELETE_RESULT: //删除共享秀
				onBackPress();
				break;
			default:
				
				break;
			}
		}};
		
	public void submitPriase() {
		if(TextUtils.isEmpty(AppInforUtil.getUID(mActivity))){
   		 // An empty UID means no user is logged in, so needLogin is called and no request is sent.
   		 needLogin();
   	 } else {
   		 PriaseAsyncTask task = new PriaseAsyncTask(mActivity);
   		 task.setResultListener(this);
   		 task.execute(this.id);
   	 }
	}

	@Override
	public void imageLoaded(Bitmap data, String imageUrl) {
		 // The view is found by its URL tag. If another post's URL has since replaced that tag,
		 // nothing is found and nothing changes.
		 ImageView image = (ImageView) getView().findViewWithTag(imageUrl); //通过tag来找到imageview.
		 if ((image != null) && (data != null)) {
			 image.setImageBitmap(data);
		 } else if(image != null) {
			 // When data is null, the matching placeholder is chosen by comparing view ids: the
			 // avatar gets default_headpic and every other view gets default_image.
			 if(image.getId() == holder.headpic.getId()) {
				 image.setImageResource(R.drawable.default_headpic);
			 } else {
				 image.setImageResource(R.drawable.default_image);
			 }
		 }
	}

	@Override
	public void imageLoaded(Bitmap data, int position) {
	}

	@Override
	public void delete_show() {
		ShowDeleteAsyncTask task = new ShowDeleteAsyncTask(mActivity);
		task.setResultListener(this);
		// The delete request carries the post id and the logged-in user's UID.
		task.execute(this.id,AppInforUtil.getUID(mActivity));
	}
	
}
