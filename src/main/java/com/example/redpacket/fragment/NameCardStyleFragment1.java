/*
 * Shows the first business-card layout filled from the logged-in user's profile in
 * AppContext.userinfo. onCreateView first initialises the shared image loader and builds the
 * avatar display options, then calls init, which needs both to load the avatar. init looks up each
 * view by id and copies one profile field into each.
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

public class NameCardStyleFragment1 extends Fragment{
	
	CircleImageView toppic;
	TextView tvfullName,tvPosition;
	TextView tvCompany;//公司
	TextView tvUsername;//电话
	TextView tvMailbox;//邮箱
	TextView tvuserAdress;//地址
	TextView tvTitles;

	/**
	 * Shared singleton from ImageLoader.getInstance(), used only after AppContext.initImageLoader
	 * has run.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.f_namecard_style1, null);
		AppContext.initImageLoader(getActivity());
		mImageLoader = ImageLoader.getInstance();
		// One placeholder drawable covers loading, empty URI and failed load. Images are cached in
		// memory and on disk, decoded as RGB_565 (2 bytes per pixel, no alpha), and scaled to the
		// target view size.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.mipmap.user_topxing) // resource or drawable
			.showImageForEmptyUri(R.mipmap.user_topxing) // resource or drawable
			.showImageOnFail(R.mipmap.user_topxing) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
		// Must run after mImageLoader and options are set, because init loads the avatar with
		// them.
		init(view);
		return view;
	}
	private void init(View v) {
		toppic=(CircleImageView)v.findViewById(R.id.Template1_toppic);
		tvfullName=(TextView)v.findViewById(R.id.Template1_fullname);
		tvPosition=(TextView)v.findViewById(R.id.Template1_position);
		tvCompany=(TextView)v.findViewById(R.id.Template1_company);
		tvUsername=(TextView)v.findViewById(R.id.Template1_userName);
		tvMailbox=(TextView)v.findViewById(R.id.Template1_mailbox);
		tvuserAdress=(TextView)v.findViewById(R.id.Template1_userAdress);
		tvTitles=(TextView)v.findViewById(R.id.Template1_titles);
		
		// The avatar URL is Constants.HTTP with the stored head-portrait path appended; the
		// placeholder covers the time until that image arrives.
		mImageLoader.displayImage(Constants.HTTP+AppContext.userinfo.getHeadportrait(), toppic, options);
		tvfullName.setText(AppContext.userinfo.getFullName());
		tvPosition.setText(AppContext.userinfo.getPosition());
		tvCompany.setText(AppContext.userinfo.getCompany());
		tvUsername.setText(AppContext.userinfo.getUserName());
		tvMailbox.setText(AppContext.userinfo.getMailbox());
		tvuserAdress.setText(AppContext.userinfo.getUserAdress());
		// The signature from getAutograph goes into the titles view.
		tvTitles.setText(AppContext.userinfo.getAutograph());
	}

}
