/*
 * Feeds an endlessly scrolling picture pager: getCount reports the largest int, and
 * instantiateItem wraps the pager position onto the picture list with a modulo, so swiping keeps
 * cycling through the same pictures. Each page is a grey RelativeLayout holding a full-size
 * ImageView that shows a placeholder drawable until ImageLoader loads the picture URL. The list is
 * supplied through setmDataArrayList after construction, and destroyItem removes the page view
 * that instantiateItem added.
 */
package cn.alvirex.fenqi.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.model.FocusPicturesModel;
import cn.alvirex.fenqi.ui.activity.H5Activity;
import cn.alvirex.fenqi.ui.activity.ProductDetailActivity;
import cn.alvirex.fenqi.utils.ShowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FocusViewPagerAdapter<T> extends PagerAdapter {

	private ArrayList<FocusPicturesModel> mDataArrayList;
	public Context mContext;

	public FocusViewPagerAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		final int posi;
		RelativeLayout backgroundRela = null;
		// With no list set, or an empty one, nothing is added to the pager and null is returned as
		// the page key.
		if (getmDataArrayList() != null && getmDataArrayList().size() > 0) {
			RelativeLayout.LayoutParams fatherReParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			backgroundRela = new RelativeLayout(mContext);
			backgroundRela.setBackgroundColor(0xFFD5D9DE);
			backgroundRela.setLayoutParams(fatherReParams);
			// Example: with 3 pictures, pager position 7 maps to 7 % 3 = 1, the second picture.
			posi = position % getmDataArrayList().size();
			ImageView ivFocusBack = new ImageView(mContext);
			ivFocusBack.setScaleType(ImageView.ScaleType.FIT_XY);
			ivFocusBack
					.setImageResource(R.drawable.sohu_icon_detail_default_horizontal);
			ImageLoader.getInstance().displayImage(mDataArrayList.get(posi).getFocus(),
					ivFocusBack);
			// Only the wrapped index is captured. The click reads whatever list is set at click
			// time, and does nothing when a shorter list has been set since.
			ivFocusBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getmDataArrayList() != null && posi < getmDataArrayList().size()
							&& getmDataArrayList().get(posi) != null) {
						// Jump type 1 passes the entry's jump data to the product detail screen, 2
						// opens it as a web page with a fixed title, and any other value shows an
						// error toast.
						if (getmDataArrayList().get(posi).getJump_type() == 1) {

							ProductDetailActivity.launchActivity(mContext,mDataArrayList.get(posi).getJump_data());
						} else if (getmDataArrayList().get(posi).getJump_type() == 2) {
							// 跳转到网页
							H5Activity.launchActivity(mContext,mDataArrayList.get(posi).getJump_data(),"示例商城");

						} else {
							ShowToast.show(mContext,R.string.notice_support_error);
						}
					}

				}
			});

			ivFocusBack.setLayoutParams(fatherReParams);
			backgroundRela.addView(ivFocusBack);

			((ViewPager) container).addView(backgroundRela);
		}
		return backgroundRela;
	}

	@Override
	public int getCount() {
		// Reported as the largest int so the pager never reaches an end; the real picture count
		// only matters in the modulo in instantiateItem.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's key is the view that instantiateItem returned, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View view) {

	}

	@Override
	public void finishUpdate(View view) {

	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	public ArrayList<FocusPicturesModel> getmDataArrayList() {
		return mDataArrayList;
	}

	public void setmDataArrayList(ArrayList<FocusPicturesModel> mDataArrayList) {
		this.mDataArrayList = mDataArrayList;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

}
