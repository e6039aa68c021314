/*
 * Shows the user's delivery addresses in rows built from activity_address_item, and opens
 * UserAddressActivity when a row's button is tapped. fillInView fills each row and tags its button
 * with the address id. A single shared listener reads that tag and passes it to the editor as the
 * "add_id" extra. The context given to the constructor must be an Activity, because the listener
 * casts it to start the editor for a result with request code 600.
 */
package cn.raldavel.fresh.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.raldavel.fresh.common.ui.AbstractItemAdapter;
import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.UserAddressActivity;
import cn.raldavel.fresh.user.entity.AddressItem;

public class AddressAdapter extends AbstractItemAdapter<AddressItem> {
	private Context context;
	public AddressAdapter(Context context) {
		super(context, R.layout.activity_address_item);
		this.context = context;
	}
	/**
	 * One listener instance serves every row and knows the row only through the button's tag, so
	 * fillInView sets the tag before attaching it.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			Button btn = (Button)v;
			Intent inet = new Intent(context, UserAddressActivity.class);
			Bundle ble = new Bundle();
			ble.putString("add_id", btn.getTag().toString());			
			inet.putExtras(ble);
			((Activity)context).startActivityForResult(inet,600);
		}
	};
	
	@Override
	protected void fillInView(int position, View convertView, AddressItem row) {
		TextView tuserName = (TextView)convertView.findViewById(R.id.textView2);
		tuserName.setText(row.getUserName());
		
		TextView tdefault = (TextView)convertView.findViewById(R.id.textView4);
		tdefault.setText((row.isDefaultAddress())?"[默认]":"");
		
		TextView taddress = (TextView)convertView.findViewById(R.id.textView6);
		taddress.setText(row.getStrAddress());
		
		TextView tmobile = (TextView)convertView.findViewById(R.id.textView5);
		tmobile.setText(row.getStrMobile());
		
		Button btnEite = (Button)convertView.findViewById(R.id.button2);
		btnEite.setTag(row.getAddressId());
		btnEite.setOnClickListener(listener);
		
		// Both branches set a colour because a recycled row would otherwise keep the previous
		// row's background. Default addresses get the highlight colour and all others get white.
		if (row.isDefaultAddress()) {
			convertView.setBackgroundColor(Color.parseColor("#eaf3d7"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}

}
