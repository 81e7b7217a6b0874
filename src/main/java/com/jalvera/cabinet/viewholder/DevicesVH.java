/*
 * Fills a device row with the device name and an online or offline label. It reads data and
 * context from the RViewHolder base, and the @Bind fields name the item_device views.
 */
package com.jalvera.cabinet.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jalvera.cabinet.R;
import com.jalvera.cabinet.bean.Device;
import com.jalvera.cabinet.utils.binding.Bind;
import com.jalvera.cabinet.widget.radapter.RLayout;
import com.jalvera.cabinet.widget.radapter.RViewHolder;

@RLayout(R.layout.item_device)
public class DevicesVH extends RViewHolder<Device> {
    @Bind(R.id.tvTitle)
    private TextView tvTitle;

    @Bind(R.id.tvStatus)
    private TextView tvStatus;

    public DevicesVH(View itemView) {
        super(itemView);
    }

    @Override
    public void refresh() {
        tvTitle.setText(data.deviceName);
        String status = context.getString(R.string.online);
        // Only null and "0" read as offline. Any other value, such as "1" or "2", shows online.
        if (data.getOnlineStatus() == null || data.getOnlineStatus().equals("0")) {
            status = context.getString(R.string.offline);
        }
        tvStatus.setText(status);
    }
}
