/*
 * Shows the monthly and yearly subscription offer opened from the filter (source 0) or
 * picture-in-picture (source 1) tools. Button text comes from the billing inventory, and offers
 * whose purchase state is already 0 are hidden. A tap goes through startPurchase to BillingManager
 * when the network and billing are available; otherwise a connection-failure dialog appears. The
 * result returns through onActivityResult, which parses the purchase JSON, patches the inventory
 * record and the stored subscription flag, logs analytics, and shows a success dialog that
 * finishes the activity. sourceType and purchaseType pick the analytics labels, and a receiver
 * registered in onCreate and unregistered in onDestroy handles install and download broadcasts.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.billing.util.BillingInventory;
import com.obsavel.billing.util.PurchaseRecord;
import com.obsavel.billing.util.SkuInfo;
import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import app.log.AppLog;
import app.log.ToastHelper;
import app.camera.media.UserPrefs;
import app.util.DialogFactory;
import app.util.NetworkUtils;

import org.json.JSONObject;

/**
 * tools 里广告页面
 *  */
public class MaterialPlayOrAdActivity extends BaseActivity {

    /**
     * 充值被跳转页面源数据  0,滤镜; 1,画中画
     */
    private int sourceType;

    /**
     * Stays 0 until a purchase button is tapped, becomes 1 after the monthly button and 2 after
     * the yearly one; onActivityResult reads it to choose the MONTH or YEAR failure event, and any
     * other value logs no failure event.
     */
    private int purchaseType = 0;
	
	/**
	 * Assigned in onCreate and used by analytics, dialogs and the receiver, so it is null before
	 * onCreate runs.
	 */
	private Context activityContext;

	private Toolbar toolbar;

	private LinearLayout priceLayout;
	
	private Button monthButton;
	private Button yearButton;
	private TextView poorPriceText;
	
	
	/**
	 * Inventory taken from BillingManager in showPrices; if it stays null, updateButtonVisibility
	 * returns without changing anything.
	 */
	private BillingInventory billingHelper;

	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// Saves sourceType under the same "fromType" key the launching intent uses, so
		// onRestoreInstanceState can read it back.
		super.onSaveInstanceState(bundle);
		// 保存数据
		bundle.putInt("fromType", sourceType);
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// The platform calls this after onCreate, so the title and the show events were already
		// chosen from the intent value; the restored value only affects later taps, results and
		// broadcasts.
		if (savedInstanceState != null) {
			// 重启恢复数据
			sourceType = savedInstanceState.getInt("fromType");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_play_ad);
		activityContext = this;

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to 0, the filter source; any value other than 0 or 1 leaves
			// the toolbar title unset and skips every source-specific analytics event.
			sourceType = intent.getIntExtra("fromType", 0);
		}
		// The order matters: initViews must find the buttons before listeners are attached, and
		// showPrices must run before updateButtonVisibility because it assigns billingHelper.
		initViews();
		setClickListeners();
		showPrices();
		updateButtonVisibility();
		
		if(sourceType==0){
			MobclickAgent.onEvent(activityContext, "SUB_PAGE_FILTER_SHOW");
		}else if(sourceType==1){
			MobclickAgent.onEvent(activityContext, "SUB_PAGE_PIP_SHOW");
		}
		
	    		// All three actions go to adInstallReceiver, which stays registered until
	    		// onDestroy.
	    		IntentFilter filter=new IntentFilter();
	    		filter.addAction(AdConfig.AD_INSTALL_FILTER);
	    		filter.addAction(AdConfig.AD_INSTALL_PIP);
	    		filter.addAction(AdConfig.AD_DOWNLOAD_TO_GP);
	    		registerReceiver(adInstallReceiver, filter);
    		
    		// Sent for every source, in addition to the source-specific event above.
    		MobclickAgent.onEvent(activityContext, "SUB_PAGE_MATERIAL_SHOW");
    		
	}

	private void initViews() {
		toolbar= (Toolbar) findViewById(R.id.toolbar);
		if(sourceType==0){
			toolbar.setTitle(getResources().getText(R.string.vip_but_top_tip_filter));
		}else if(sourceType==1){
			toolbar.setTitle(getResources().getText(R.string.vip_but_top_tip_pip));
		}
		toolbar.setBackgroundColor(getResources().getColor(R.color.white));
		toolbar.setTitleTextColor(getResources().getColor(R.color.black_26));
		toolbar.setNavigationIcon(R.drawable.ic_back_black);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);



		priceLayout = (LinearLayout) findViewById(R.id.ll_price);
		monthButton = (Button) findViewById(R.id.tv_price_month_btn);
		yearButton = (Button) findViewById(R.id.tv_price_year_btn);
		poorPriceText = (TextView) findViewById(R.id.tv_price_poor);
		
	}

	private void showPrices() {
		// Reads the singleton's inventory field directly, so the prices shown are whatever it
		// holds right now; a SKU with no details keeps the layout's default button text.
		billingHelper = com.obsavel.billing.core.BillingManager.getInstance().inventory;
		if (billingHelper != null) {
			SkuInfo skuDetails;
			skuDetails = billingHelper.getSkuDetails("camera.month");
			if (skuDetails != null) {
				// The label, a colon, a line break, then price and title; for example, price
				// "$1.99" and title "Pro" give "<month label>:\n$1.99 Pro".
				monthButton.setText(getString(R.string.home_premium_month_buy) + ":\n" +
									skuDetails.getPrice() + " " + skuDetails.getTitle());
			}

			skuDetails = billingHelper.getSkuDetails("camera.year");
			if (skuDetails != null) {
				yearButton.setText(getString(R.string.home_premium_year_buy) + ":\n" +
						skuDetails.getPrice() + " " + skuDetails.getTitle());
			}
		}
		else {
			return;
		}
	}

	private void updateButtonVisibility() {
		if(billingHelper == null) {
			return;
		}
		PurchaseRecord productState = billingHelper.getPurchase("camera.month");
		// A monthly record in state 0 counts as subscribed: the month button and poorPriceText
		// become INVISIBLE, so they keep their space, and the button stops taking clicks.
		if(productState!=null&&productState.getPurchaseState()==0) {
			monthButton.setVisibility(View.INVISIBLE);
			poorPriceText.setVisibility(View.INVISIBLE);
			monthButton.setClickable(false);

		}
		productState = billingHelper.getPurchase("camera.year");
		if (productState!=null&&productState.getPurchaseState()==0) {
			// An active yearly subscription removes the whole price layout, month button included,
			// so it overrides the monthly check.
			priceLayout.setVisibility(View.GONE);
		}
	}

	private void setClickListeners() {

		// purchase button click
		monthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// A purchase starts only when both the network and billing are available;
				// otherwise the failure dialog opens and purchaseType keeps its old value.
				if(NetworkUtils.isNetworkAvailable(MaterialPlayOrAdActivity.this) && VideoEditorApplication.isBillingAvailable()) {
					// Recorded before the flow starts so onActivityResult can tell which plan
					// failed.
					purchaseType = 1;
					if(sourceType==0){
						MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_MONTH_CLICK", "FILTER");
					}else if(sourceType==1){
						MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_MONTH_CLICK", "PIP");
					}
					startPurchase("camera.month","subs");
				} else {
					showSubscribeDialog();
				}

			}
		});

		yearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// Same flow as the month button, with purchaseType 2 and the yearly SKU.
				if (NetworkUtils.isNetworkAvailable(MaterialPlayOrAdActivity.this) && VideoEditorApplication.isBillingAvailable()) {
					purchaseType = 2;
					if(sourceType==0){
						MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_YEAR_CLICK", "FILTER");
					}else if(sourceType==1){
						MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_YEAR_CLICK", "PIP");
					}
					startPurchase("camera.year","subs");
				} else {
					showSubscribeDialog();
				}

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar up arrow behaves like the system back button.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 当点击按钮购买时
	 */
	@SuppressLint("HandlerLeak")
	private void startPurchase(final String productId,String type) {
		// Whatever msg.what is, the handler only logs it and shows a toast when getPurchasedSku
		// returns exactly productId; the on-screen changes for a purchase are made in
		// onActivityResult.
		com.obsavel.billing.core.BillingManager.getInstance().purchase(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				AppLog.debug("googleplay", "" + msg.what);
				if (com.obsavel.billing.core.BillingManager.getInstance().getPurchasedSku(MaterialPlayOrAdActivity.this,productId).equals(productId)) {
					ToastHelper.showText("成功", -1, Toast.LENGTH_LONG);
				}
			}
		}, productId,type);
	}
	
    /**
     * Set when a download broadcast arrives and dismissed when an install broadcast arrives; null
     * until the first download broadcast.
     */
    private Dialog downloadDialog=null;

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered; the exception is only
		// printed, so destruction continues.
		try {
    			unregisterReceiver(adInstallReceiver);
		} catch (Exception e) {
    			e.printStackTrace();
		}
	}
    /**
     * 接收安装广播，刷新菜单并关闭下载提示
     * 
     */
    private BroadcastReceiver adInstallReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.debug("test", "Shareactity has reached ");
			
			// Install actions refresh the options menu and close the download tip if it is
			// showing. The download action opens that tip, with the same title and message for
			// both sources and nothing for any other source.
			String action = intent.getAction();
			if(action.equals(AdConfig.AD_INSTALL_FILTER)||action.equals(AdConfig.AD_INSTALL_PIP)){
				invalidateOptionsMenu();
				if(downloadDialog!=null&&downloadDialog.isShowing()){
					downloadDialog.dismiss();
				}
			}else if(action.equals(AdConfig.AD_DOWNLOAD_TO_GP)){
				if(sourceType==0){
					// Each download broadcast replaces downloadDialog, so only the most recent tip
					// can be dismissed by a later install broadcast.
					downloadDialog= DialogFactory.showTipsDialogSimple(activityContext, getString(R.string.gp_down_success_dialog_title), getString(R.string.gp_down_success_dialog_3),true,false,null,null);
				}else if(sourceType==1){
					downloadDialog= DialogFactory.showTipsDialogSimple(activityContext, getString(R.string.gp_down_success_dialog_title), getString(R.string.gp_down_success_dialog_3),true,false,null,null);
				}
			}
			
		}
	};
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only results for request code 10001 that carry data are handled here; everything
			// else goes only to the superclass.
			if (requestCode == 10001 && data != null) {

				// Defaults to 0 when absent and is read only on the failure paths below.
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

				if (resultCode == RESULT_OK) {
					try {
						// Unparsable data or a missing key jumps to the catch block, which logs a
						// failure event and may query purchases again.
						JSONObject purchaseJO = new JSONObject(purchaseData);
						String sku = purchaseJO.getString("productId");
						boolean autoRenewing = purchaseJO.getBoolean("autoRenewing");
						int purchaseState = purchaseJO.getInt("purchaseState");
						// Success means state 0 for camera.month or camera.year; any other SKU or
						// state falls to the else branch, which clears the stored subscription
						// flag.
						if (sku.equals("camera.month")&&purchaseState==0) {
							AppLog.debug("googletest", "========购买成功========");

							if(sourceType==0){
								MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_MONTH_SUCCESS", "FILTER");
							}else if(sourceType==1){
								MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_MONTH_SUCCESS", "PIP");
							}

	        				// Applies the same hiding as updateButtonVisibility for a monthly
	        				// purchase, without reading the inventory again.
	        				monthButton.setVisibility(View.INVISIBLE);
							poorPriceText.setVisibility(View.INVISIBLE);
	        				monthButton.setClickable(false);
	        				UserPrefs.setGooglePlaySub(activityContext,true);		
	        					

	        				// 添加订阅购买的状态
	        				try {
								// Patches the cached inventory record so later checks see the new
								// state; if the inventory or record is missing, the exception is
								// swallowed and the stored flag set above still holds.
								com.obsavel.billing.core.BillingManager.getInstance().inventory.getPurchase("camera.month").setAutoRenewing(autoRenewing);
								com.obsavel.billing.core.BillingManager.getInstance().inventory.getPurchase("camera.month").setPurchaseState(purchaseState);
	        				} catch (Exception e) {
	        					e.printStackTrace();
	        				}
	        				// The success dialog appears only while the activity is alive, and
	        				// dismissing it finishes the activity.
	        				if(!isFinishing()&&!VideoEditorApplication.isActivityDestroyed(this)){
	        					Dialog dialog=DialogFactory.showTipsDialogSimple(activityContext, "", getString(R.string.vip_purchase_success), false, true, null, null);
	        					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
									@Override
									public void onDismiss(DialogInterface dialog) {
										 finish();
									}
								});
	        					dialog.show();
	        				}
						} else if (sku.equals("camera.year")&&purchaseState==0) {

							AppLog.debug("googletest", "========购买成功========");
							if(sourceType==0){
								MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_YEAR_SUCCESS", "FILTER");
							}else if(sourceType==1){
								MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_YEAR_SUCCESS", "PIP");
							}

							// A yearly purchase removes the whole price layout, matching
							// updateButtonVisibility.
							priceLayout.setVisibility(View.GONE);
	        				UserPrefs.setGooglePlaySub(activityContext,true);

	        				// 添加订阅购买的状态
	        				try {
								com.obsavel.billing.core.BillingManager.getInstance().inventory.getPurchase("camera.year").setAutoRenewing(autoRenewing);
								com.obsavel.billing.core.BillingManager.getInstance().inventory.getPurchase("camera.year").setPurchaseState(purchaseState);
	        				} catch (Exception e) {
	        					e.printStackTrace();
	        				}
	        	
	        				if(!isFinishing()&&!VideoEditorApplication.isActivityDestroyed(this)){
	        					Dialog dialog=DialogFactory.showTipsDialogSimple(activityContext, "", getString(R.string.vip_purchase_success), false, true, null, null);
	        					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
									@Override
									public void onDismiss(DialogInterface dialog) {
										finish();
									}
								});
	        					dialog.show();
	        				}
	        			}else {
							AppLog.debug("googletest", "========Failed to purchase========");
							UserPrefs.setGooglePlaySub(activityContext,false);
	        			}
						// Runs after every parsed result; the flag is true here only after a
						// success branch, because the else branch just cleared it, so the
						// sub_su_sp_pager broadcast follows successes only.
						if(UserPrefs.getGooglePlaySub(activityContext)){
							AppLog.debug("googletest", "SUB_SU_UP_PAGER");
							Intent intentBroadcast = new Intent("sub_su_sp_pager");
							sendBroadcast(intentBroadcast);
						}
					} catch (Exception e) {
						e.printStackTrace();

	        			AppLog.debug("googletest", "====e====Failed to purchase========");
						// purchaseType picks the MONTH or YEAR event; if no button was tapped in
						// this instance it is still 0 and nothing is logged.
						if (purchaseType == 1) {
							if(sourceType==0){
								MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_MONTH_FAIL", "FILTER:Failed to parse purchase data.");
							}else if(sourceType==1){
								MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_MONTH_FAIL", "PIP:Failed to parse purchase data.");
							}
		        			
	        			} else if (purchaseType == 2) {
							if(sourceType==0){
								MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_YEAR_FAIL", "FILTER:Failed to parse purchase data.");
							}else if(sourceType==1){
								MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_YEAR_FAIL", "PIP:Failed to parse purchase data.");
							}
	        			}
						// A response code of 0, which is also the default when absent, triggers a
						// subscription purchase query; any other code clears the stored flag.
						if (responseCode == 0) {
	        				com.obsavel.billing.core.BillingManager.getInstance().queryPurchases(new Handler() {
	        					
	        					@Override
	        					public void handleMessage(Message msg) {
	        						super.handleMessage(msg);
									// Case 1 shows a check-failed toast; cases 2 and 3 set the
									// stored flag; case 4 sends the broadcast if the flag is set,
									// then refreshes prices and button visibility; other values
									// are ignored.
									switch (msg.what) {
										case 1:
											ToastHelper.showText(activityContext.getString(R.string.remove_ads_checking_failed), -1, Toast.LENGTH_LONG);
											break;
										case 2:
										case 3:
											UserPrefs.setGooglePlaySub(activityContext,true);
											break;
										case 4:
											if (UserPrefs.getGooglePlaySub(activityContext)) {
												AppLog.debug("googletest", "SUB_SU_UP_PAGER");
												Intent intentBroadcast = new Intent("sub_su_sp_pager");
												sendBroadcast(intentBroadcast);
											}

											// showPrices reassigns billingHelper first, so
											// updateButtonVisibility checks the refreshed
											// inventory.
											showPrices();
											updateButtonVisibility();
											break;

										default:
											break;
									}

	        					}
	        				}, activityContext, "subs");
						}else{
							UserPrefs.setGooglePlaySub(activityContext,false);
						}
					}
				} else {
					// A non-OK result only logs a failure event carrying both codes, for example
					// "FILTER-resultCode:0==responseCode:1"; neither the screen nor the stored
					// flag changes.
					if (purchaseType == 1) {
						if(sourceType==0){
							MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_MONTH_FAIL", "FILTER"+"-resultCode:" + resultCode + "==responseCode:" + responseCode);
						}else if(sourceType==1){
							MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_MONTH_FAIL", "PIP"+"-resultCode:" + resultCode + "==responseCode:" + responseCode);
						}
						
					} else if (purchaseType == 2) {
						if(sourceType==0){
							MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_YEAR_FAIL", "FILTER"+"-resultCode:" + resultCode + "==responseCode:" + responseCode);
						}else if(sourceType==1){
							MobclickAgent.onEvent(activityContext, "SUB_PAGE_SUBSCRIBE_YEAR_FAIL", "PIP"+"-resultCode:" + resultCode + "==responseCode:" + responseCode);
						}
						
					}
				}
			}
		}
	    
    
    /**
     * Created on first need and reused on later taps.
     */
    private Dialog subscribeDialog;

    /**
     * 显示订阅充值Dialog
     */
    private void showSubscribeDialog() {
    	if(sourceType==0){
			MobclickAgent.onEvent(activityContext, "PURCHASE_SHOW_INITIATE_WINDOW", "FILTER" );
		}else if(sourceType==1){
			MobclickAgent.onEvent(activityContext, "PURCHASE_SHOW_INITIATE_WINDOW", "PIP" );
		}
        if(subscribeDialog==null){
            subscribeDialog = DialogFactory.showGoogleConnFailDialog(activityContext, true, null,null,null);
        }
        subscribeDialog.show();
    }
	
}
