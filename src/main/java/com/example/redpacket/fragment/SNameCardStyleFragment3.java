/*
 * Shows one user's card in the third layout style: avatar, name, position, company, phone,
 * landline, email, address and a web field. init reads the Userinfo from the "userinfo" argument,
 * finds the views, and attaches the dial dialog to the phone field. It then copies the Userinfo
 * getters into the views. onCreateView must build the loader options before init, since init
 * starts the avatar load with them.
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

public class SNameCardStyleFragment3 extends Fragment {
    //头像
    CircleImageView mCivAvatar;
    //姓名
    TextView mTvName;
    //职位
    TextView mTvPosition;
    //公司
    TextView mTvFrims;
    //手机号
    TextView mTvPhone;
    //固定电话
    TextView mTvTel;
    //邮箱
    TextView mTvEmail;
    //地址
    TextView mTvAddress;
    //网址
    TextView mTvWeb;
    /**
     * Filled once in init from the arguments. If the "userinfo" key is missing it stays null, and
     * the avatar load line throws before any text is set.
     */
    Userinfo namecinfo; 
    private ImageLoader mImageLoader;
	private DisplayImageOptions options;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the inflated view is returned unattached, and the fragment framework
        // places it in the container.
        View view = inflater.inflate(R.layout.f_namecard_style3, null);
        AppContext.initImageLoader(getActivity());
		mImageLoader = ImageLoader.getInstance();
		// The same placeholder covers pending, empty-URI and failed loads. RGB_565 halves memory
		// against ARGB_8888: a 200x200 avatar needs 80,000 bytes instead of 160,000.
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
    	
    	namecinfo =(Userinfo) getArguments().getSerializable("userinfo");
        mCivAvatar = (CircleImageView) view.findViewById(R.id.civ_template_3_avatar);
        mTvName = (TextView) view.findViewById(R.id.tv_template_3_name);
        mTvPosition = (TextView) view.findViewById(R.id.tv_template_3_position);
        mTvFrims = (TextView) view.findViewById(R.id.tv_template_3_firms);
        mTvPhone = (TextView) view.findViewById(R.id.tv_template_3_phone);
        mTvTel  = (TextView) view.findViewById(R.id.tv_template_3_tel);
        // The click handler reads mTvPhone's text only when tapped, so registering it before the
        // view is filled is fine.
        mTvPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 CustomDialog.Builder builder = new CustomDialog.Builder(
						 getActivity());
					     builder.setMessage("");
					builder.setTitle(mTvPhone.getText().toString());
					 //拨打按钮
					builder.setPositiveButton("拨打", new android.content.DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							 Intent mIntent =new Intent("android.intent.action.DIAL");
							 Uri mData=Uri.parse("tel:"+mTvPhone.getText());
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
        mTvEmail = (TextView) view.findViewById(R.id.tv_template_3_email);
        mTvAddress = (TextView) view.findViewById(R.id.tv_template_3_address);
        mTvWeb = (TextView) view.findViewById(R.id.tv_template_3_web);
        // URL built by concatenation: path "a.jpg" gives Constants.HTTP + "a.jpg". A null path
        // yields the text "null", so the empty-URI placeholder does not apply to it.
        mImageLoader.displayImage(Constants.HTTP+namecinfo.getHeadportrait(), mCivAvatar, options);
        mTvName.setText(namecinfo.getFullName());
        mTvPosition.setText(namecinfo.getPosition());
        mTvFrims.setText(namecinfo.getCompany());
        // The phone field shows getUserName, and that value is what the dialog dials.
        mTvPhone.setText(namecinfo.getUserName());
        mTvEmail.setText(namecinfo.getMailbox());
        mTvAddress.setText(namecinfo.getUserAdress());
        // The web field is filled from getAutograph.
        mTvWeb.setText(namecinfo.getAutograph());
        mTvTel.setText(namecinfo.getLandline());

       

    }
   
}
