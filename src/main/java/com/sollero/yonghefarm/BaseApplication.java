/*
 * Keeps two cart lists for the whole process and sets up the shared image loader once. Adapters
 * receive this object and edit the lists in place, so every screen sees the same entries.
 */
package com.sollero.yonghefarm;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sollero.yonghefarm.entity.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
	/** 蔬菜配送购物车 */
	public List<ProductInfo> cacheCart = new ArrayList<ProductInfo>();
	/** 商城购物车 */
	public List<ProductInfo> shoppingCart = new ArrayList<ProductInfo>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity starts, so screens can use the loader straight away.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public List<ProductInfo> getCacheCart() {
		return cacheCart;
	}

	public List<ProductInfo> getShoppingCart() {
		return shoppingCart;
	}
}
