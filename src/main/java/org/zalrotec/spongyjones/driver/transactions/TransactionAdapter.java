/*
 * Backs the transaction list, binding each Transaction in the items list to a row inflated from
 * list_item_message, with its child views cached in a ViewHolder tag. A row with status 0 is drawn
 * as new: unread background, bold organization line and no status icon. Any other status uses the
 * read background, the normal organization line and a visible icon, which shows the cancel
 * drawable only for status 2 and is blank otherwise. removeItem and remove edit the same list
 * object the ArrayAdapter was built on, then refresh.
 */
package org.zalrotec.spongyjones.driver.transactions;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.transactions.model.Transaction;

public class TransactionAdapter extends ArrayAdapter {

	Context context;
	List items;
	LayoutInflater inflater;

	private SparseBooleanArray selectedItems = new SparseBooleanArray();
	
	private int unreadBackground;
	private int readBackground;

	public TransactionAdapter(Context context, int resourceId, List items, int unreadBackground, int readBackground) {
		super(context, resourceId, items);
		this.context = context;
		this.items = items;
		inflater =LayoutInflater.from(context);  
		this.unreadBackground = unreadBackground;
		this.readBackground = readBackground;
	}

	public void removeItem(Transaction m) {
		items.remove(m);
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		// Replaced before super.clear so no selection flags outlive the cleared rows.
		selectedItems = new SparseBooleanArray();
		super.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled row already carries its ViewHolder in its tag, so the view lookups run only
		// once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder(this);

			convertView = inflater.inflate(R.layout.list_item_message, null);

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layoutView);
			holder.line1Bold = (TextView) convertView
					.findViewById(R.id.line1_bold);
			holder.line1Normal = (TextView) convertView
					.findViewById(R.id.line1_normal);
			holder.line2 = (TextView) convertView.findViewById(R.id.line2);
			holder.line3 = (TextView) convertView.findViewById(R.id.line3);
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.line1Bold.setText(((Transaction) items.get(position)).organization);
		holder.line1Normal.setText(((Transaction) items.get(position)).organization);
		holder.line2.setText(((Transaction) items.get(position)).title);
		
		// Status 0 marks a new item; every other value takes the completed or rejected branch.
		if (((Transaction) items.get(position)).status == 0) {	// Message is NEW.
			holder.line3.setText((((Transaction) items.get(position)).summary));
			holder.layout.setBackgroundDrawable(getContext().getResources().getDrawable(unreadBackground));	
			
			holder.line1Bold.setVisibility(View.VISIBLE);
			holder.line1Normal.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.GONE);
		} 
		else { // Message is completed or rejected.
			holder.line3.setText((((Transaction) items.get(position)).summary));
			holder.layout.setBackgroundDrawable(getContext().getResources().getDrawable(readBackground));
       
			holder.line1Bold.setVisibility(View.GONE);
			holder.line1Normal.setVisibility(View.VISIBLE);
			holder.statusIcon.setVisibility(View.VISIBLE);

			if (((Transaction) items.get(position)).status == 2) {
		        holder.statusIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_cancel_black_48dp));
			} else {
				// Cleared explicitly because a recycled row may still show the cancel icon from an
				// earlier status-2 item.
				holder.statusIcon.setImageDrawable(null);
			}
		}

		return convertView;
	}
	

	@Override
	public void remove(Object object) {
		// Routed through removeItem so the backing items list shrinks and the list is redrawn.
		removeItem((Transaction) object);
	}
}
