/*
 * Shows one product's details: a WebView page with down payment, price, struck-through original
 * price and a buy button above it. The activity starts either from a ready GoodsModel plus a
 * detail URL, or from a product id alone. With only an id, it fetches the product through the
 * Volley queue and builds the URL from the parsed product's id. Both paths end in setData, which
 * fills the views from the model field, so the model must be set first. The activity pushes itself
 * onto ActivityManage in onCreate and pops itself in onDestroy.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.manage.ActivityManage;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.GoodsModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.LoadingView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 商品详情页
 */
public class ProductDetailActivity extends Activity implements
		View.OnClickListener {

	private WebView mWebView;
	private ImageView mBackImage, mMoreImage;
	private TextView mFirstText, mNameText, mFrontNoticeText, mPriceText,
			mOriginalText, mBuyBtn;
	private LoadingView mLoading;

	/**
	 * Extra keys shared by the two launchActivity overloads and onCreate. The first overload sets
	 * the product, URL and title keys; the second sets only the id key.
	 */
	private static final String INTENT_URL_KEY = "intent_url_key";
	private static final String INTENT_PRODUCT_KEY = "intent_product_key";
	private static final String INTENT_TITLE_KEY = "intent_title_key";
	private static final String INTENT_PRODUCT_ID = "intent_product_id";
	/**
	 * Product on screen, taken from the intent or from the detail response. setData and the buy
	 * button both read it.
	 */
	private GoodsModel model;

	/**
	 * Opens the page with a product already loaded. onCreate uses the product directly only if its
	 * down payment string is non-empty; otherwise it falls back to the id extra, which this
	 * overload does not set.
	 */
	public static void launchActivity(Context cxt, GoodsModel model, String url,
			String title) {
		Intent intent = new Intent(cxt, ProductDetailActivity.class);
		intent.putExtra(INTENT_PRODUCT_KEY, model);
		intent.putExtra(INTENT_URL_KEY, url);
		intent.putExtra(INTENT_TITLE_KEY, title);
		cxt.startActivity(intent);
	}

	/**
	 * Opens the page from a product id alone, so onCreate sends a detail request.
	 */
	public static void launchActivity(Context cxt, String id) {
		Intent intent = new Intent(cxt, ProductDetailActivity.class);
		intent.putExtra(INTENT_PRODUCT_ID, id);
		cxt.startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layout_activity_product_detail);
		// titlebar相关
		mBackImage = (ImageView) findViewById(R.id.detail_back_image);
		mMoreImage = (ImageView) findViewById(R.id.detail_more_image);
		// 内容相关
		mFirstText = (TextView) findViewById(R.id.detail_first_text);
		mNameText = (TextView) findViewById(R.id.detail_first_name_text);
		mFrontNoticeText = (TextView) findViewById(R.id.detail_front_notice_text);
		mPriceText = (TextView) findViewById(R.id.detail_price_text);
		mOriginalText = (TextView) findViewById(R.id.detail_original_price_text);
		mBuyBtn = (TextView) findViewById(R.id.detail_buy_btn);
		mWebView = (WebView) findViewById(R.id.webView);
		mLoading = (LoadingView) findViewById(R.id.loading);

		mBackImage.setOnClickListener(this);
		mMoreImage.setOnClickListener(this);
		mFrontNoticeText.setOnClickListener(this);
		mBuyBtn.setOnClickListener(this);

		// The more button gets a click listener above but stays hidden on this page.
		mMoreImage.setVisibility(View.GONE);

		// 启用JavaScript
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each navigation, including redirects and followed links, shows the loading
				// overlay until onPageFinished hides it.
				showLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hiddenLoading();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = false;
				// Only http and https links load inside the WebView. Any other scheme goes to the
				// system as an ACTION_VIEW intent, and returning true stops the WebView from
				// trying to load it. A link that no installed app opens is ignored.
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
					flag = true;
				}
				return flag;
			}

		});
		String url = getIntent().getStringExtra(INTENT_URL_KEY);
		getIntent().getStringExtra(INTENT_TITLE_KEY);
		model = (GoodsModel) getIntent().getSerializableExtra(INTENT_PRODUCT_KEY);
		ActivityManage.push(this);
		// A model counts as complete only with a non-empty down payment. If there is no complete
		// model and no id either, nothing is requested and the views stay unfilled.
		if(model != null && !TextUtils.isEmpty(model.getDownpayment())) {
			setData(url);
		} else {
			id = getIntent().getStringExtra(INTENT_PRODUCT_ID);
			if(!TextUtils.isEmpty(id)) {
				requestDetail();
			}
		}
	}

	// 商品ID
	private String id;

	/**
	 * Enqueues the detail request for id. On a successful envelope it parses the product into
	 * model and calls setData with the URL that Constants builds from the product's id. A failed
	 * request, an unsuccessful envelope or a null product only hides the loading view.
	 */
	private void requestDetail() {
		Request<String> request = HttpApi.getInstance().productDetailRequest(id,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						hiddenLoading();
						BaseModel bm = ParseTool.parseBase(result);
						if (bm.isSuccess()) {
							model = ParseTool.parseProduct(bm.getData());
							if(model != null) {
								setData(Constants.getUrlProductDetail(model.getId() + ""));
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hiddenLoading();
					}
				});
		FenqiApplication.getQueue(this).add(request);
		// The overlay is shown right after enqueueing, and either listener hides it when Volley
		// delivers the result.
		showLoading();
	}

	/**
	 * Loads the URL only when it is non-empty, then fills the text views from model, which must
	 * already be set.
	 */
	public void setData(String url) {
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
		// 将String定金转换成Float比较是否小于1
		
		if (Float.valueOf(model.getDownpayment()) < 1) {
			mNameText.setVisibility(View.GONE);
			mFrontNoticeText.setVisibility(View.GONE);
			mFirstText.setText("¥" + model.getPrice());
		} else {
			mFirstText.setText("¥" + model.getDownpayment());
		}
		mNameText.setText("定金");
		mPriceText.setText("尊享价: ¥" + model.getPrice());
		if(model != null) {
			// Status 0 keeps the button enabled with the book-now text. Any other status shows
			// sold-out text, disables the button and greys it out.
			if(model.getProduct_status() == 0) {
				mBuyBtn.setText("立即预约");
			} else {
				mBuyBtn.setText("已抢光");
				mBuyBtn.setEnabled(false);
				mBuyBtn.setBackgroundColor(getResources().getColor(R.color.ymj_666_color));
				mBuyBtn.setTextColor(getResources().getColor(R.color.ymj_input_hint_color));
			}
		}
		Spannable spanStrikethrough = new SpannableString("¥"
				+ model.getOriginal_price());
		StrikethroughSpan stSpan = new StrikethroughSpan();
		// 原价整体显示为删除线
		spanStrikethrough.setSpan(stSpan, 0, spanStrikethrough.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mOriginalText.setText(spanStrikethrough);
	}

	private void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
		mLoading.startAnimation();
	}

	private void hiddenLoading() {
		mLoading.setVisibility(View.GONE);
		mLoading.stopLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back_image:
			// 返回
			finish();
			break;
		case R.id.detail_front_notice_text:
			dialog();
			break;
		case R.id.detail_buy_btn:
			// "立即预约"
			UserModel user = UserApi.getUser(this);
			if (user != null && !TextUtils.isEmpty(user.getToken())) {
				FirmOrderActivity.launchActivity(this, model);
			} else {
				LoginActivity.launchActivity(this);
			}
			break;
		default:
			break;
		}
	}

	private void dialog() {
		// The four leading spaces indent the first line of the explanation text.
		String info = "    " + getString(R.string.order_down_payment_content);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.order_down_payment);
		builder.setMessage(info);
		builder.setNegativeButton(R.string.btn_i_know,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the push in onCreate, so the manager drops this activity when it is destroyed.
		ActivityManage.pop(this);
	}
}
