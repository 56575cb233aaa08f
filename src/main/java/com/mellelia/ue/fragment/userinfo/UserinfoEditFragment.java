/*
 * Lets the user edit their profile: it shows the stored nickname, label and head image, and opens
 * the password, nickname and label screens. For a new head image, the header row reveals a picker
 * panel. Choosing the album launches a cropping picker, while the camera option first captures
 * into a temp file and then crops it via startPhotoZoom. Both paths come back as PHOTO_PICKED,
 * which starts the upload task. Views are refreshed only through edithandler: USERINFO_RESULT is
 * sent on creation and on every onShow, and UP_HEADER_RESULT is sent when an upload succeeds.
 */
package com.mellelia.ue.fragment.userinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.entity.FragmentEntity;
import com.mellelia.ue.entity.UserinfoResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.UserinfoUpLoadHeadAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.FileHelper;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * Suppresses the lint warning for the anonymous Handler subclass assigned to edithandler.
 */
@SuppressLint("HandlerLeak")
public class UserinfoEditFragment extends BaseFragment implements ImageLoader.ImageCallBack
{
    /**
     * Message codes for edithandler; they only need to differ from each other.
     */
    private final int USERINFO_RESULT = 100;
    private final int UP_HEADER_RESULT = 101;
    private TextView back_text;
    private TextView titlebar_text;
    private ImageView titlebar_back;
    private RoundImageView image;
    private TextView nickname;
    private TextView label;
    private RelativeLayout change_psw;
    private RelativeLayout change_nickname;
    private RelativeLayout header_layout;
    private RelativeLayout change_label;
    private RelativeLayout userinfo_edit_get_pic_layout;

    private ImageLoader loader;

    private TextView album;
    private TextView takephoto;
    private TextView cancel;

    private FragmentEntity lastfragment;

    /**
     * Request codes for onActivityResult; a crop from either the album or the camera returns under
     * PHOTO_PICKED.
     */
    private static final int PHOTO_CAMERA = 98;
    private static final int PHOTO_PICKED = 99;

    /**
     * Both crop output sides use the screen width, so the result is square and matches the 1:1
     * aspect; on a 720 px wide screen the cropper is asked for 720x720.
     */
    protected int outputX = MainApplication.SCREEN_WIDTH;

    protected int outputY = MainApplication.SCREEN_WIDTH;

    protected int aspectX = 1;

    protected int aspectY = 1;

    /**
     * Kept false, so onActivityResult never reads a bitmap from the returned intent; only its
     * non-null check is used before uploading.
     */
    protected boolean return_data = false;

    protected boolean scale = true;

    /**
     * Sent inverted, as the "noFaceDetection" extra.
     */
    protected boolean faceDetection = true;

    /**
     * The "circleCrop" extra is only added when this is true, so by default it is never sent.
     */
    protected boolean circleCrop = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.userinfo_edit, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The loader and views must exist before USERINFO_RESULT is handled, because the handler
        // uses both.
        loader = new ImageLoader();
        // Captured once, so back always returns to the screen that was showing when this fragment
        // was created.
        lastfragment = mActivity.last_fragment;

        initView();
        // Posted rather than run inline, so the fields are filled on a later turn of the handler.
        edithandler.sendEmptyMessage(USERINFO_RESULT);
    }

    @Override
    public void onResume()
    {
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(mActivity);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(mActivity);
    }

    @Override
    public void onBackPress()
    {
        // Flags the main screen to refresh, because the name, label or head image may have changed
        // here.
        mActivity.show_fragment(lastfragment, 0, 0);
        MainApplication.needRefrshMain = true;
    }

    @Override
    public void OnSuccess(BaseAsyncTask task, String result)
    {
        // Only the head upload task is handled here; results from any other task are ignored.
        if (task instanceof UserinfoUpLoadHeadAsyncTask)
        {
            UserinfoResult res = mActivity.gson.fromJson(result,
                    UserinfoResult.class);
            // A null from CheckResultCode means success. Any other result forwards res.code in
            // arg2 to mHandler under what ERROR_MESSAGE.
            if (MainApplication.CheckResultCode(mActivity, res.code) == null)
            {
                // On success the parsed result goes to edithandler as obj; UP_HEADER_RESULT reads
                // the new image URL from it.
                Message msg = this.edithandler.obtainMessage();
                msg.obj = res;
                msg.what = UP_HEADER_RESULT;
                this.edithandler.sendMessage(msg);
            }
            else
            {
                Message msg = mHandler.obtainMessage();

                msg.arg2 = res.code;
                msg.what = ERROR_MESSAGE;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void OnFailed(BaseAsyncTask task, String result)
    {
        // The upload failed: the network error is shown, as for other failures.
        Message msg = mHandler.obtainMessage();
        msg.arg2 = 999;
        msg.what = ERROR_MESSAGE;
        mHandler.sendMessage(msg);
    }

    /**
     * Called only with the camera temp file. It opens the system crop action with that same Uri as
     * both input and EXTRA_OUTPUT, so the crop overwrites the photo in place.
     */
    public void startPhotoZoom(Uri uri)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁

        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例

        intent.putExtra("aspectX", aspectX);

        intent.putExtra("aspectY", aspectY);

        // outputX,outputY 是剪裁图片的宽高

        intent.putExtra("outputX", outputX);

        intent.putExtra("outputY", outputY);

        intent.putExtra("scale", scale);

        intent.putExtra("return-data", return_data);

        // return_data The true, to return the corp of the data (intent to carry a small picture)

        // return_data False, then the incoming output (large image)

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", !faceDetection); // no face detection

        intent.setDataAndType(uri, "image/*");

        if (circleCrop)
        {
            intent.putExtra("circleCrop", true);
        }

        // Uses PHOTO_PICKED, so the cropped camera photo joins the album path and is uploaded.
        startActivityForResult(intent, PHOTO_PICKED);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled result or an unknown request code does nothing. PHOTO_CAMERA leads to a
        // crop, and PHOTO_PICKED leads to an upload.
        switch (requestCode)
        {
        case PHOTO_CAMERA:
            if (resultCode == Activity.RESULT_OK)
            {
                startPhotoZoom(Uri.fromFile(FileHelper.getTempFile()));
            }
            break;
        case PHOTO_PICKED:
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    // A null result intent uploads nothing. Any exception from starting the upload
                    // is printed and swallowed, leaving the current image unchanged.
                    if (data != null)
                    {
                        submitHeadimage();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            break;
        }

    }

    /**
     * Posts the local photo file to the upload endpoint. Because this fragment is the listener,
     * the outcome arrives in OnSuccess or OnFailed.
     */
    private void submitHeadimage()
    {
        UserinfoUpLoadHeadAsyncTask task = new UserinfoUpLoadHeadAsyncTask(
                mActivity);
        task.setResultListener(this);
        task.execute("http://app.server.example/index.php?g=api20&m=user&a=upheadimg", Environment
                .getExternalStorageDirectory()
                + "/com.mellelia.ue/photo/tempphoto.jpg");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v)
    {
        // Dispatches by view identity, so each registered view from initView needs its own branch
        // here.
        if (v == back_text)
        {
            onBackPress();
        }
        else if (v == change_psw)
        {
            // Weibo-linked accounts only get a toast and cannot open the password screen.
            if (AppInforUtil.getIsWeibo(mActivity))
            {
                mActivity.mToast.setText(R.string.weibo_change_pass_enable)
                        .show();
            }
            else
            {
                mActivity
                        .change_fragment(
                                MainApplication
                                        .getFragmentEntity(UserinfoChangePasswordFragment.class
                                                .getName()), false, false,
                                false, true, 0, 0);
                // Set after switching, so the back key is handled by the newly shown screen.
                mActivity.needBack = true;
            }
        }
        else if (v == header_layout)
        {
            // Only reveals the picker panel; each of its three choices hides it again.
            userinfo_edit_get_pic_layout.setVisibility(View.VISIBLE);
        }
        else if (v == album)
        {
            userinfo_edit_get_pic_layout.setVisibility(View.GONE);
            try
            {
                // Carries the same crop extras as startPhotoZoom, so the picker crops directly and
                // returns PHOTO_PICKED without a separate crop step.
                Intent intent = new Intent(
                        Intent.ACTION_GET_CONTENT, null);

                intent.setType("image/*"); // 选择图片

                intent.putExtra("crop", "true");

                // aspectX aspectY 是宽高的比例

                intent.putExtra("aspectX", aspectX);

                intent.putExtra("aspectY", aspectY);

                // outputX outputY 是剪裁图片的宽高

                intent.putExtra("outputX", outputX);

                intent.putExtra("outputY", outputY);

                intent.putExtra("scale", scale);

                intent.putExtra("return-data", return_data);

                // return_data The true, to return the corp of the data (intent to carry a small picture)

                // return_data False, then the incoming output (large image)

                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                        .fromFile(FileHelper.getTempFile()));

                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
                        .toString());

                intent.putExtra("noFaceDetection", !faceDetection); // no face detection

                // setDataAndType replaces the type set above and points the picker at the external
                // image collection.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");

                if (circleCrop)
                {
                    intent.putExtra("circleCrop", true);
                }

                startActivityForResult(intent, PHOTO_PICKED);
            } catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        else if (v == takephoto)
        {
            userinfo_edit_get_pic_layout.setVisibility(View.GONE);
            // The camera writes into the temp file, and the PHOTO_CAMERA result then crops that
            // same file.
            Uri cacheCameraUri = Uri.fromFile(FileHelper.getTempFile());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cacheCameraUri);
            startActivityForResult(intent, PHOTO_CAMERA);
        }
        else if (v == cancel)
        {
            userinfo_edit_get_pic_layout.setVisibility(View.GONE);
        }
        else if (v == change_label)
        {
            mActivity
                    .change_fragment(
                            MainApplication
                                    .getFragmentEntity(UserinfoChangeLabelFragmeny.class
                                            .getName()), false, false, false,
                            true, 0, 0);
            mActivity.needBack = true;
        }
        else if (v == change_nickname)
        {
            mActivity
                    .change_fragment(
                            MainApplication
                                    .getFragmentEntity(UserinfoChangeNicknameFragment.class
                                            .getName()), false, false, false,
                            true, 0, 0);
            mActivity.needBack = true;
        }
    }

    @Override
    protected void initView()
    {
        // Needs getView() to be non-null, so it must run after onCreateView, as onActivityCreated
        // does.
        titlebar_text = (TextView) getView().findViewById(R.id.titlebar_text);
        titlebar_back = (ImageView) getView().findViewById(
                R.id.titlebar_leftslidebtn);

        back_text = (TextView) getView().findViewById(
                R.id.titlebar_leftslidetext);

        image = (RoundImageView) getView().findViewById(
                R.id.userinfo_edit_head_image);
        nickname = (TextView) getView().findViewById(R.id.userinfo_edit_nickname);
        label = (TextView) getView().findViewById(R.id.userinfo_edit_label);

        change_psw = (RelativeLayout) getView().findViewById(
                R.id.userinfo_edit_changepas_item);
        header_layout = (RelativeLayout) getView().findViewById(
                R.id.userinfo_edit_head_item);
        change_label = (RelativeLayout) getView().findViewById(
                R.id.userinfo_edit_label_item);
        change_nickname = (RelativeLayout) getView().findViewById(
                R.id.userinfo_edit_nickname_item);

        album = (TextView) getView().findViewById(R.id.pic_album);
        takephoto = (TextView) getView().findViewById(R.id.pic_takephoto);
        cancel = (TextView) getView().findViewById(R.id.pic_cancel);
        userinfo_edit_get_pic_layout = (RelativeLayout) getView().findViewById(
                R.id.userinfo_edit_get_pic_layout);

        titlebar_text.setText(R.string.userinfo_edit_title);
        back_text.setText(R.string.back);

        titlebar_back.setVisibility(View.GONE);
        back_text.setVisibility(View.VISIBLE);
        back_text.setBackgroundResource(R.drawable.back_btn_selector);

        // The corner radius is 33.5 dp converted to pixels and truncated by the cast; at a density
        // of 2.0 it becomes 67 px.
        image.setRoundpix((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 33.5f, getResources()
                        .getDisplayMetrics()));
        image.RoundLeftDown(true);
        image.RoundLeftUp(true);
        image.RoundRightDown(true);
        image.RoundRightUp(true);

        back_text.setOnClickListener(this);
        change_psw.setOnClickListener(this);
        header_layout.setOnClickListener(this);
        takephoto.setOnClickListener(this);
        album.setOnClickListener(this);
        cancel.setOnClickListener(this);
        change_label.setOnClickListener(this);
        change_nickname.setOnClickListener(this);
    }

    @Override
    public void onHide()
    {

    }

    @Override
    public void onShow()
    {
        // Re-reads the profile on every show, so edits made in the nickname or label screens
        // appear when returning here.
        mActivity.needBack = true;
        edithandler.sendEmptyMessage(USERINFO_RESULT);
    }

    /**
     * Runs all view updates, both the initial fill and the refresh after an upload.
     */
    private Handler edithandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case USERINFO_RESULT:
                nickname.setText(AppInforUtil.getUname(mActivity));
                label.setText(AppInforUtil.getUlabel(mActivity));
                Bitmap bmp;
                // A URL beginning with "http:" is used as is; anything else is treated as a
                // relative path and prefixed with the fixed server base, so "upload/a.jpg" becomes
                // that base plus "upload/a.jpg".
                if (AppInforUtil.getImg_url(mActivity).startsWith("http:"))
                {
                    bmp = loader.loadDrawable(mActivity, AppInforUtil
                            .getImg_url(mActivity), UserinfoEditFragment.this);
                }
                else
                {
                    bmp = loader
                            .loadDrawable(mActivity, "http://manage.server.example/"
                                    + AppInforUtil.getImg_url(mActivity),
                                    UserinfoEditFragment.this);
                }
                // A null bitmap shows the default picture for now; this fragment is passed as the
                // callback, so imageLoaded can replace it later.
                if (bmp != null)
                {
                    image.setImageBitmap(bmp);
                }
                else
                {
                    image.setImageResource(R.drawable.default_headpic);
                }
                break;
            case UP_HEADER_RESULT:
                UserinfoResult result = (UserinfoResult) msg.obj;
                // A null result changes nothing. Otherwise the new URL is saved first and then
                // always prefixed with the server base.
                if (result != null)
                {
                    AppInforUtil
                            .setImg_url(mActivity, result.res.img_url);
                    Bitmap bmp_2 = loader
                            .loadDrawable(mActivity, "http://manage.server.example/"
                                    + AppInforUtil.getImg_url(mActivity),
                                    UserinfoEditFragment.this);
                    if (bmp_2 != null)
                    {
                        image.setImageBitmap(bmp_2);
                    }
                    else
                    {
                        image.setImageResource(R.drawable.default_headpic);
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void imageLoaded(Bitmap data, String imageUrl)
    {
        // ImageLoader callback; a null bitmap falls back to the default head picture.
        if (data != null)
        {
            image.setImageBitmap(data);
        }
        else
        {
            image.setImageResource(R.drawable.default_headpic);
        }
    }

    @Override
    public void imageLoaded(Bitmap data, int position)
    {

    }

    @Override
    public void delete_show()
    {

    }
}
