/*
 * Shows the third business-card layout from AppContext.userinfo. Besides the fields of the other
 * styles it shows the landline number. onCreateView sets up the shared image loader and avatar
 * options before init loads the avatar and copies one profile field into each view found by id.
 */
package com.example.redpacket.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class NameCardStyleFragment3 extends Fragment{
	
	CircleImageView toppic;//上部的头像
	/**
	 * Only mTvTel is the landline view; tvfullName and tvPosition hold the name and job title.
	 */
	TextView mTvTel,tvfullName,tvPosition;//座机
	TextView tvCompany;//公司
	TextView tvUsername;//手机
	TextView tvMailbox;//邮箱
	TextView tvuserAdress;//地址
	TextView tvTitles;//签名

	/**
	 * Loader singleton, valid once AppContext.initImageLoader has been called just before it.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.f_namecard_style3, null);
		AppContext.initImageLoader(getActivity());
		mImageLoader = ImageLoader.getInstance();
		// Placeholder for stub, empty URI and failure; memory and disk caching; RGB_565 decoding
		// at 2 bytes per pixel; exact scaling to the avatar view.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.mipmap.user_topxing) // resource or drawable
			.showImageForEmptyUri(R.mipmap.user_topxing) // resource or drawable
			.showImageOnFail(R.mipmap.user_topxing) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
		// Needs the loader and options already assigned, since init loads the avatar through them.
		init(view);
		return view;
	}
	private void init(View v) {
		toppic=(CircleImageView)v.findViewById(R.id.civ_template_3_avatar);
		tvfullName=(TextView)v.findViewById(R.id.tv_template_3_name);
		tvPosition=(TextView)v.findViewById(R.id.tv_template_3_position);
		tvCompany=(TextView)v.findViewById(R.id.tv_template_3_firms);
		tvUsername=(TextView)v.findViewById(R.id.tv_template_3_phone);
		tvMailbox=(TextView)v.findViewById(R.id.tv_template_3_email);
		tvuserAdress=(TextView)v.findViewById(R.id.tv_template_3_address);
		// The view whose id ends in web is stored as tvTitles and later receives the signature
		// text.
		tvTitles=(TextView)v.findViewById(R.id.tv_template_3_web);
		mTvTel=(TextView)v.findViewById(R.id.tv_template_3_tel);
		
		// Avatar URL is Constants.HTTP with the head-portrait path appended.
		mImageLoader.displayImage(Constants.HTTP+AppContext.userinfo.getHeadportrait(), toppic, options);
		tvfullName.setText(AppContext.userinfo.getFullName());
		tvPosition.setText(AppContext.userinfo.getPosition());
		tvCompany.setText(AppContext.userinfo.getCompany());
		tvUsername.setText(AppContext.userinfo.getUserName());
		tvMailbox.setText(AppContext.userinfo.getMailbox());
		tvuserAdress.setText(AppContext.userinfo.getUserAdress());
		tvTitles.setText(AppContext.userinfo.getAutograph());
		// getLandline fills the landline view, separate from the mobile number from getUserName
		// above.
		mTvTel.setText(AppContext.userinfo.getLandline());
	}
	
}
