/*
 * Assigns the six annotated view fields of AlbumActivity from a source view and clears them on
 * unbind. Each lookup uses findRequiredViewAsType with the field's name, so a missing view or one
 * of another type ends construction with an exception naming that field.
 */
package com.obsavel.album.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import com.obsavel.vcamera.R;

import butterknife.internal.Utils;

public class AlbumActivity_ViewBinding implements Unbinder {
    private AlbumActivity target;

    public AlbumActivity_ViewBinding(AlbumActivity target, View source) {
        this.target = target;

        target.contentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'contentView'", LinearLayout.class);
        target.topSpaceView = Utils.findRequiredViewAsType(source, R.id.topSpaceView, "field 'topSpaceView'", RelativeLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'mDrawerLayout'", DrawerLayout.class);
        target.action_item_loading = Utils.findRequiredViewAsType(source, R.id.action_item_loading, "field 'action_item_loading'", RelativeLayout.class);
        target.action_item_folder_list = Utils.findRequiredViewAsType(source, R.id.action_item_folder_list, "field 'action_item_folder_list'", RelativeLayout.class);
    }

    /**
     * target is cleared before the fields, so a second unbind finds it null and throws instead of
     * clearing the fields again.
     */
    public void unbind() {
        AlbumActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentView = null;
        target.topSpaceView = null;
        target.mToolbar = null;
        target.mDrawerLayout = null;
        target.action_item_loading = null;
        target.action_item_folder_list = null;
    }
}
