/*
 * Fills a user card laid out with its own view ids: eight text views for name, position, landline,
 * phone, email, home, company and address, plus a round avatar. onCreateView finds the views and
 * sets up ImageLoader options. Each onResume picks a Userinfo and calls loadUserInfo, so the card
 * is refreshed every time the screen comes back into view.
 */
package com.example.redpacket.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.entity.Userinfo;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.utils.LogUtils;
import com.example.redpacket.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class TemplateFragment6 extends Fragment {

    private TextView mUserName;
    private TextView mPosotion;
    private TextView mTEL;
    private TextView mPhone;
    private TextView mEmail;
    private TextView mHomePager;
    private TextView mFirm;
    private TextView mAddress;
    private View mRootView;
    private CircleImageView mAvatar;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;


    /**
     * The empty argument Bundle keeps getArguments() non-null for onResume, which reads "userinfo"
     * from it.
     */
    public static TemplateFragment6 newInstance() {
        Bundle args = new Bundle();
        TemplateFragment6 fragment = new TemplateFragment6();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_template_6, null);
        mUserName = (TextView) mRootView.findViewById(R.id.tv_template_6_name);
        mPosotion = (TextView) mRootView.findViewById(R.id.tv_template_6_position);
        mTEL = (TextView) mRootView.findViewById(R.id.tv_template_6_tel);
        mPhone = (TextView) mRootView.findViewById(R.id.tv_template_6_phone);
        mEmail = (TextView) mRootView.findViewById(R.id.tv_template_6_email);
        mHomePager = (TextView) mRootView.findViewById(R.id.tv_template_6_home);
        mFirm = (TextView) mRootView.findViewById(R.id.tv_template_6_firms);
        mAddress = (TextView) mRootView.findViewById(R.id.tv_template_6_address);
        mAvatar = (CircleImageView) mRootView.findViewById(R.id.civ_template_6_avatar);
        mImageLoader = ImageLoader.getInstance();
        // The same avatar drawable covers loading, an empty URI and a failed load. Memory and disk
        // caching avoid downloading the avatar again on each resume, and RGB_565 halves bitmap
        // memory compared with ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.template_5_avatar)                // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.template_5_avatar)        // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.template_5_avatar)            // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                        // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)//设置图片比例
                .build();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When no Userinfo was stored under "userinfo", as with newInstance, this falls back to
        // the logged-in AppContext.userinfo.
        Userinfo userinfo = (Userinfo) getArguments().getSerializable("userinfo");
        if(userinfo == null) {
            userinfo = AppContext.userinfo;
        }
        loadUserInfo(userinfo);
    }

    /**
     * All view fields must be set by onCreateView before this is called. The phone view takes the
     * value of getUserName and the home view takes getAutograph.
     */
    public void loadUserInfo(Userinfo userinfo) {
        LogUtils.e("Event","加载数据");
        mUserName.setText(userinfo.getFullName());
        mPosotion.setText(userinfo.getPosition());
        mTEL.setText(userinfo.getLandline());
        mPhone.setText(userinfo.getUserName());
        mEmail.setText(userinfo.getMailbox());
        mHomePager.setText(userinfo.getAutograph());
        mFirm.setText(userinfo.getCompany());
        mAddress.setText(userinfo.getUserAdress());

        // Builds a full URL by putting Constants.HTTP before the stored avatar path.
        mImageLoader.displayImage(Constants.HTTP + userinfo.getHeadportrait(), mAvatar,options);
    }
}
