/*
 * Builds the user profile tab. onCreateView inflates the layout, and init fills the nickname,
 * total amount and avatar views from the shared AppContext.userinfo. init also registers this
 * fragment as the click listener on seven rows. The avatar is then loaded through the image loader
 * or given a fixed background. ShareSDK is set up when the view is created and stopped in
 * onDestroy, so any share sheet opened from onClick runs between those two calls. onClick
 * dispatches on the clicked view's id to a share sheet, a confirmation dialog or one of several
 * activities; two branches depend on getIsMerchant() returning 2.
 */
package com.example.redpacket.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.activity.ApplayForActivity;
import com.example.redpacket.activity.HelpSuActivity;
import com.example.redpacket.activity.MySetingActivity;
import com.example.redpacket.activity.RedNoOpenActivity;
import com.example.redpacket.activity.ShopSetActivity;
import com.example.redpacket.activity.RedPInComeActivity;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.ToastShow;
import com.example.redpacket.view.CircleImageView;
import com.example.redpacket.view.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class UserFragment extends Fragment implements View.OnClickListener {

    LinearLayout llShare;
    LinearLayout llApplyBun;
    RelativeLayout rlIncome;
    RelativeLayout rlNoOpenRed;
    RelativeLayout rlShopSet;
    RelativeLayout rlMyInfoSet;
    RelativeLayout rlHelps;
    CircleImageView circleImageView;
    /**
     * Built only when the user has an image path, so both this and mImageLoader stay null
     * otherwise.
     */
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    private TextView tvMyIncomeMoney;
    private TextView tvNikeName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, null);
        // Called before ImageLoader.getInstance() is used below to display the avatar.
        AppContext.initImageLoader(getActivity());
        // init has to run first because it assigns circleImageView, which both avatar branches
        // below use.
        init(view);
        // A null path falls back to the stub drawable as a background. Any non-null path goes to
        // displayImage, whose options show the same drawable while loading and on failure.
        if (AppContext.userinfo.getUserUrl() != null) {
            mImageLoader = ImageLoader.getInstance();
            // RGB_565 stores 2 bytes per pixel instead of 4, and EXACTLY scales to the view size.
            // The bitmap is cached in memory and on disk so later views can reuse it.
            options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.user_topxing)
                    .showImageForEmptyUri(R.mipmap.user_topxing).showImageOnFail(R.mipmap.user_topxing).cacheInMemory(true)
                    .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
            // The stored path is prefixed with Constants.HTTP to build the request URL.
            mImageLoader.displayImage(Constants.HTTP + AppContext.userinfo.getUserUrl(), circleImageView, options);
        } else {
            circleImageView.setBackgroundResource(R.mipmap.user_topxing);
        }
        ShareSDK.initSDK(getActivity());
        return view;

    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void init(View view) {
        tvNikeName = (TextView) view.findViewById(R.id.tv_user_nikename);
        // The name is set only when it is non-empty, so a null or empty nickname leaves the
        // layout's own text.
        if (!TextUtils.isEmpty(AppContext.userinfo.getNickName())) {
            tvNikeName.setText(AppContext.userinfo.getNickName());
        }
        tvMyIncomeMoney = (TextView) view.findViewById(R.id.userf_myincome);

        // Concatenating with an empty string turns the amount into text with no formatting,
        // exactly as String.valueOf would print it.
        tvMyIncomeMoney.setText("" + AppContext.userinfo.getTotalamount());
        circleImageView = (CircleImageView) view.findViewById(R.id.user_head_uportrait);

        llShare = (LinearLayout) view.findViewById(R.id.ll_user_share);llShare.setOnClickListener(this);
        llApplyBun = (LinearLayout) view.findViewById(R.id.ll_user_applybun);llApplyBun.setOnClickListener(this);
        rlIncome = (RelativeLayout) view.findViewById(R.id.rl_user_income);
        rlNoOpenRed = (RelativeLayout) view.findViewById(R.id.rl_user_noopen);
        rlShopSet = (RelativeLayout) view.findViewById(R.id.rl_user_shopset);
        rlMyInfoSet = (RelativeLayout) view.findViewById(R.id.rl_user_myinfoset);
        rlHelps = (RelativeLayout) view.findViewById(R.id.rl_user_helps);

        rlIncome.setOnClickListener(this);
        rlNoOpenRed.setOnClickListener(this);
        rlShopSet.setOnClickListener(this);
        rlMyInfoSet.setOnClickListener(this);
        rlHelps.setOnClickListener(this);

    }

    /**
     * Only defers to the superclass, so this fragment adds nothing to the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user_share:
                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                oks.setTitle("全民摇红包");
                oks.setText("全民红包，等你参与~http://www.share-site.example/");
                // The share image is the user's avatar path when set, otherwise a fixed image URL.
                // A value starting with '/' gets Constants.HTTP in front; anything else is used as
                // given. For example, /img/a.png becomes Constants.HTTP + /img/a.png.
                String picUrl = AppContext.userinfo.getUserUrl();
                if (picUrl == null) {
                    picUrl = "http://www.image-host.example/share.png";
                }
                oks.setImageUrl(picUrl.startsWith("/") ? Constants.HTTP + picUrl : picUrl);
                oks.setUrl("http://www.share-site.example/");
                oks.setTitleUrl("http://www.share-site.example/");
                // Uses the SDK initialised in onCreateView; the sheet is attached to the hosting
                // activity.
                oks.show(getActivity());
                break;
            case R.id.ll_user_applybun:
                // When getIsMerchant() returns 2, only a toast is shown. Any other value opens the
                // two-button confirmation dialog.
                if (AppContext.userinfo.getIsMerchant() == 2) {
                    ToastShow.showMsg(getActivity(), "您已经是商家");
                } else {
                    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                    builder.setMessage("申请成为商家后，首次充值金额不得低于\n500元\n是否继续申请");

                    builder.setTitle("申请需知");

                    // Confirm starts the application activity and then dismisses the dialog;
                    // cancel only dismisses it.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent ibun = new Intent(getActivity(),
                                    ApplayForActivity.class);
                            UserFragment.this.startActivity(ibun);
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

                break;
            case R.id.rl_user_income:
                Intent iInCome = new Intent(getActivity(), RedPInComeActivity.class);
                startActivity(iInCome);
                break;
            case R.id.rl_user_noopen:
                // Both shared static collections are emptied before the unopened-packet screen
                // starts, so it begins with them empty.
                Constants.noOpenRedList.clear();
                Constants.item.clear();
                Intent iNoOpenRed = new Intent(getActivity(), RedNoOpenActivity.class);
                startActivity(iNoOpenRed);

                break;
            case R.id.rl_user_shopset:
                // The inverse of the apply branch: shop settings open only when getIsMerchant()
                // returns 2, and every other value gets a toast.
                if (AppContext.userinfo.getIsMerchant() != 2) {
                    ToastShow.showMsg(getActivity(), "您不是商家");
                } else {
                    Intent iShopSet = new Intent(getActivity(), ShopSetActivity.class);
                    startActivity(iShopSet);
                }
                break;
            case R.id.rl_user_myinfoset:
                Intent iMyset = new Intent(getActivity(), MySetingActivity.class);
                startActivity(iMyset);
                break;
            case R.id.rl_user_helps:
                Intent i = new Intent(getActivity(), HelpSuActivity.class);
                // The help page address travels as the "helpurl" string extra.
                i.putExtra("helpurl", "http://www.app-help.example/personal_help/index.html");
                startActivity(i);
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Stops the SDK that onCreateView initialised. getActivity() is still attached at this
        // point, because onDestroy runs before the fragment detaches.
        ShareSDK.stopSDK(getActivity());
        super.onDestroy();
    }
}
