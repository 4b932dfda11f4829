package com.soldalin.platform.single.pay.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.platform.single.control.ViewCommand;
import com.soldalin.platform.single.control.ViewType;
import com.soldalin.platform.single.item.GamePropsInfo;
import com.soldalin.platform.single.item.XLOrderInfoData;
import com.soldalin.platform.single.ui.XLContainerActivity;
import com.soldalin.platform.single.view.BaseView;

/**
 * The pay center's main view: the order's item and price, and a button that pays it. Its type is
 * the "sdk_view_id" of the intent it shows.
 */
public class PayMainView extends BaseView {
	private final boolean halfWidth;
	private final LinearLayout layout;
	private final TextView orderText;
	private ViewType viewType;
	private XLOrderInfoData order;

	public PayMainView(final XLContainerActivity container, boolean halfWidth) {
		this.halfWidth = halfWidth;
		layout = new LinearLayout(container);
		layout.setOrientation(LinearLayout.VERTICAL);
		orderText = new TextView(container);
		layout.addView(orderText);
		Button pay = new Button(container);
		pay.setText("确认支付");
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// viewType and order are read at click time, so setData must run before the button
				// is pressed.
				container.dispatchViewCommand(viewType, ViewCommand.ET_Pay, order, getHash());
			}
		});
		layout.addView(pay);
	}

	@Override
	public void setData(Object data) {
		Intent intent = (Intent) data;
		// A missing extra reads as 0, which matches no ViewType and leaves viewType null. If ids
		// repeat, the last matching type wins.
		int id = intent.getIntExtra("sdk_view_id", 0);
		for (ViewType type : ViewType.values()) {
			if (type.getId() == id) {
				viewType = type;
			}
		}
		// The intent must carry "props", since its title and price are read right away.
		GamePropsInfo props = (GamePropsInfo) intent.getSerializableExtra("props");
		// "sdk_data" may be absent. The order then holds a null Bundle.
		order = new XLOrderInfoData(props, intent.getBundleExtra("sdk_data"));
		orderText.setText(props.getTitle() + "  ￥" + props.getPrice());
	}

	@Override
	public View getView() {
		return layout;
	}

	@Override
	public ViewType getViewType() {
		return viewType;
	}

	@Override
	public boolean isHalfWidth() {
		return halfWidth;
	}
}
