/*
 * Fills a door-record row with the fixed close label and the record's formatted time. It uses the
 * same item_open_log layout and the same @Bind ids as OpenRecordVH, and differs only in the label
 * string.
 */
package com.jalvera.cabinet.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jalvera.cabinet.R;
import com.jalvera.cabinet.bean.OpenDoorRecordBean;
import com.jalvera.cabinet.utils.DateUtil;
import com.jalvera.cabinet.utils.binding.Bind;
import com.jalvera.cabinet.widget.radapter.RLayout;
import com.jalvera.cabinet.widget.radapter.RViewHolder;

@RLayout(R.layout.item_open_log)
public class CloseRecordVH extends RViewHolder<OpenDoorRecordBean.DataBean.RowsBean> {
    public CloseRecordVH(View itemView) {
        super(itemView);
    }

    @Bind(R.id.tvText)
    private TextView tvText;

    @Bind(R.id.tvDate)
    private TextView tvDate;

    @Override
    public void refresh() {
        tvText.setText(R.string.close);
        tvDate.setText(DateUtil.format(data.getTimes()));
    }
}
