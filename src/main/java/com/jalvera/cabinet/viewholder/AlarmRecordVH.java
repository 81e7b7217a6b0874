/*
 * Fills an alarm-record row in item_open_log with an alarm message and the formatted alarm time.
 * The base class supplies context and data, and the @Bind fields name the views they stand for.
 */
package com.jalvera.cabinet.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jalvera.cabinet.R;
import com.jalvera.cabinet.bean.AlarmRecord;
import com.jalvera.cabinet.utils.DateUtil;
import com.jalvera.cabinet.utils.binding.Bind;
import com.jalvera.cabinet.widget.radapter.RLayout;
import com.jalvera.cabinet.widget.radapter.RViewHolder;

@RLayout(R.layout.item_open_log)
public class AlarmRecordVH extends RViewHolder<AlarmRecord.DataBean.RowsBean> {
    public AlarmRecordVH(View itemView) {
        super(itemView);
    }

    @Bind(R.id.tvText)
    private TextView tvText;

    @Bind(R.id.tvDate)
    private TextView tvDate;

    @Override
    public void refresh() {
        // The record's type indexes this array: 0 shows pass_error, 1 move_warn and 2 shake_warn.
        // Any other value throws ArrayIndexOutOfBoundsException.
        int[] texts = new int[]{R.string.pass_error, R.string.move_warn, R.string.shake_warn};
        String text = context.getString(texts[data.getType()]);
        tvText.setText(text);
        tvDate.setText(DateUtil.format(data.getTimes()));
    }
}
