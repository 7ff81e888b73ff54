package com.cylelin.others;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cylelin.BaseActivity;

/**
 * 图片下载任务
 */
public class yTask {
	public String kImageUrl;
	public Bitmap bitmap;
	public BaseActivity kBasePage;
	public ImageView imageView;
	/** My3DGallery */
	public View view;
	/** true：经My3DGallery.BitmapCallBack送回 */
	public boolean download;
	/** 大图，下载后缩小 */
	public boolean isZoomBmp;
	public int kTaskType;
	public int defaultImageId;

	/**
	 * Fields are public and filled by the caller; the page-taking constructor sets only kBasePage.
	 */
	public yTask() {
	}

	public yTask(BaseActivity page) {
		kBasePage = page;
	}
}
