/*
 * Caches a row's views and ImageLoader as its tag, and recycled makes getView cancel the loader's
 * earlier task.
 */
package com.nd.dianjin.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.dianjin.utility.ImageLoader;

final class ViewHolder {

    TextView titleView;
    TextView detailView;
    ImageView iconView;
    Button installButton;

    ImageLoader imageLoader;

    boolean recycled;

}
