/*
 * Shows one user's card in the fourth layout style: avatar, name, bracketed position, company,
 * user name, mailbox, address and titles, with no landline field. init takes the Userinfo from the
 * "userinfo" argument, finds the views and hooks the dial dialog onto the user-name field. It then
 * fills the views from the Userinfo. The image options are built in onCreateView before init,
 * since init passes them to displayImage.
 */
package com.example.redpacket.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.redpacket.AppContext;
import com.example.redpacket.R;
import com.example.redpacket.entity.Userinfo;
import com.example.redpacket.utils.Constants;
import com.example.redpacket.view.CircleImageView;
import com.example.redpacket.view.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class SNameCardStyleFragment4 extends Fragment {
	CircleImageView toppic;
	TextView tvfullName;
	TextView  tvPosition;
	TextView tvCompany;
	TextView tvUsername;
	TextView tvMailbox;
	TextView tvuserAdress;
	TextView tvTitles;
	Userinfo namecinfo; 
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_namecard_style4, null);
		AppContext.initImageLoader(getActivity());
		mImageLoader = ImageLoader.getInstance();
		// Loading, empty-URI and failure all show the same placeholder. Images are cached in
		// memory and on disk, decoded at 2 bytes per pixel and scaled exactly to the view.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.mipmap.user_topxing)
		.showImageForEmptyUri(R.mipmap.user_topxing)
		.showImageOnFail(R.mipmap.user_topxing)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY).build();
		init(view);
		return view;
	}
	private void init(View view) {
		// Null arguments throw here. A missing key leaves this null, so the displayImage line
		// throws before any text is set.
		namecinfo =(Userinfo) getArguments().getSerializable("userinfo");
		
		toppic=(CircleImageView)view.findViewById(R.id.Template4_toppic);
		tvfullName=(TextView) view.findViewById(R.id.Template4_fullname);
		tvPosition=(TextView) view.findViewById(R.id.Template4_position);
		tvCompany =(TextView) view.findViewById(R.id.Template4_company);
		tvUsername=(TextView) view.findViewById(R.id.Template4_userName);
		// Registering before the text is set works because the handler reads tvUsername's text
		// only at click time.
		tvUsername.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 CustomDialog.Builder builder = new CustomDialog.Builder(
						 getActivity());
					     builder.setMessage("");
					builder.setTitle(tvUsername.getText().toString());
					 //拨打按钮
					builder.setPositiveButton("拨打", new android.content.DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							 Intent mIntent =new Intent("android.intent.action.DIAL");
							 // Builds a tel: URI from the shown user name and opens the dialer
							 // prefilled. The user still confirms the call there.
							 Uri mData=Uri.parse("tel:"+tvUsername.getText());
							 mIntent.setData(mData);
							 startActivity(mIntent);
							 dialog.dismiss();
						 }
					 });
					 builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					});
				 
					 builder.create().show();
				

				
			}
		});
		tvMailbox=(TextView) view.findViewById(R.id.Template4_mailbox);
		tvuserAdress=(TextView) view.findViewById(R.id.Template4_userAdress);
		tvTitles=(TextView) view.findViewById(R.id.Template4_titles);
		
		// URL is Constants.HTTP plus the stored path. A null path is appended as "null", so the
		// URI is never empty here.
		mImageLoader.displayImage(Constants.HTTP+namecinfo.getHeadportrait(), toppic, options);
		tvfullName.setText(namecinfo.getFullName());
		// Wraps the position in brackets, so "Manager" shows as "(Manager)" and a null position
		// shows as "(null)".
		tvPosition.setText("("+namecinfo.getPosition()+")");
	     tvCompany.setText(namecinfo.getCompany());
		tvUsername.setText(namecinfo.getUserName());
		tvMailbox.setText(namecinfo.getMailbox());
		tvuserAdress.setText(namecinfo.getUserAdress());
		tvTitles.setText(namecinfo.getAutograph());
	}
	
}
