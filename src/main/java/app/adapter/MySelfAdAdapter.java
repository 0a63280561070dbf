/*
 * Lists promoted apps, each with an icon, a name, a short description and a download or open
 * button. Which button shows depends on the item's install_app value. Tapping a row for an app
 * that is not installed records its package name with AdMySelfControl and opens a store page.
 * Tapping an installed app launches it through its launch intent. setItems replaces the data and
 * refreshes the list.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ImageLoaderHelper;
import app.image.DisplayOptions;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdMySelfControl;
import com.obsavel.videoeditor.bean.MySelfAdResponse;

import java.util.ArrayList;
import java.util.List;

public class MySelfAdAdapter extends BaseAdapter {

    private Context context;
	/**
	 * Starts empty, so the list can be shown before any data arrives.
	 */
	public List<MySelfAdResponse.HomeAppListBean> items = new ArrayList<>();

	private DisplayOptions iconOptions;

	public MySelfAdAdapter(Context context) {
        this.context = context;
        if (iconOptions == null) {
			iconOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.homead_img_loading, true, true, true);
        }
    }

    /**
     * On the Google Play channel the intent targets the Play Store activity with the given URI.
     * Otherwise the URI is a market details link for the running app's own package, and the
     * argument is not used. If no activity resolves, the data is switched to googlePlayUrl and the
     * intent is started anyway.
     */
    private void openStoreLink(String appPkg) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        if (VideoEditorApplication.isGooglePlayChannel()) {
            intent.setClassName("com.android.vending",
                    "com.android.vending.AssetBrowserActivity");
            intent.setData(Uri.parse(appPkg));
        } else {
            intent.setData(Uri.parse("market://details?id="
                    + VideoEditorApplication.getInstance().getApplicationContext()
                    .getPackageName()));
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
        }
        context.startActivity(intent);
    }

    /**
     * Any exception while starting the app's launch intent is caught and printed, so a failed
     * launch does nothing on screen.
     */
    private void launchApp(String pkgName) {
        try {
            Intent intent = new Intent();
            PackageManager pm = context.getPackageManager();
            intent = pm.getLaunchIntentForPackage(pkgName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Null replaces the list too, but the view is refreshed only for a non-null list.
	 */
	public void setItems(List<MySelfAdResponse.HomeAppListBean> infoLst) {
		items = infoLst;
		if (items != null) {
			this.notifyDataSetChanged();
		}
	}

	@Override
    public int getCount() {
		return items.size();
	}

	@Override
    public Object getItem(int position) {
		return items.get(position);
	}

	@Override
    public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		AdHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_self_ad, null);
			holder = new AdHolder();
            holder.container = convertView.findViewById(R.id.la_share_ad);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.im_share_ad_icon);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_share_ad_title);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.tv_share_ad_content);
            holder.actionView = convertView.findViewById(R.id.btn_ad_action_share_item);
            convertView.setTag(holder);
        } else {
            holder = (AdHolder) convertView.getTag();
        }

		// Each field is read from the list at the current position on every bind, so a recycled
		// row always shows its new item.
		VideoEditorApplication.getInstance().displayImage(items.get(position).getIcon_url(), (ImageView)holder.iconView, iconOptions);
        holder.titleView.setText(items.get(position).getApp_name());
        holder.contentView.setText(items.get(position).getApp_brief());
        if(items.get(position).getInstall_app()==0){
        	//未安装显示下载
			holder.actionView.setBackgroundResource(R.drawable.btn_ad_download);
		}else{
			//已安装显示打开
			holder.actionView.setBackgroundResource(R.drawable.btn_ad_open);
		}
		// The captured position is looked up in the list again when the tap happens, so the
		// current install state decides the action.
		holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				if(items.get(position).getInstall_app()==0){
					// The package name is recorded before the store page opens.
					AdMySelfControl.getInstace().setHoemClickPackageName(items.get(position).getPackage_name());
					openStoreLink(items.get(position).getClick_url());
				}else{
					launchApp(items.get(position).getPackage_name());
				}
			}
        });
		return convertView;
	}

    /**
     * Caches the row's views; actionView's background shows either the download or the open state.
     */
    private class AdHolder {
		public ImageView actionView;
		public LinearLayout container;
        public ImageView iconView;
        public TextView titleView;
        public TextView contentView;
	}

}
