/*
 * Main documents screen: it shows a card image taken from stored documents, a list of transactions
 * and a bar of menu buttons. DocumentUpdateTask is run from reloadTransactions, and
 * showTransactions fills the list and picks the first document that has a "_DG8" image in
 * PreviewCache. loadDocumentImages fills that cache from the TLV data of stored documents. Swipes
 * start two-part flip animations: the first half's end in onAnimationEnd swaps the bitmap and
 * starts the second half. Gyroscope readings switch images on the visible side while no flip is
 * running. The shared state for all of this is currentDocumentId, documentIds, frontShown and
 * animating.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import org.zalrotec.spongyjones.tlv.DataElement;
import org.zalrotec.spongyjones.tlv.HexUtils;
import org.zalrotec.spongyjones.tlv.TlvParser;
import org.zalrotec.spongyjones.driver.ActivityApplication;
import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.camera.barcode.CameraBarcodeActivity;
import org.zalrotec.spongyjones.driver.documents.store.Document;
import org.zalrotec.spongyjones.driver.documents.store.DocumentStore;
import org.zalrotec.spongyjones.driver.documents.store.PreviewCache;
import org.zalrotec.spongyjones.driver.transactions.TransactionAdapter;
import org.zalrotec.spongyjones.driver.transactions.TransactionListFragment;
import org.zalrotec.spongyjones.driver.transactions.model.Transaction;
import org.zalrotec.spongyjones.driver.views.ListViewUtils;
import org.zalrotec.spongyjones.driver.views.OnUpdateListener;
import org.zalrotec.spongyjones.driver.views.UpdatableFragment;
import org.zalrotec.spongyjones.logging.LogManager;

public class DocumentListFragment extends UpdatableFragment implements SensorEventListener, Animation.AnimationListener, SwipeListener, OnUpdateListener
{
	private static LogManager logger = new LogManager("spongy");
	/**
	 * Reset to -1 by every constructor, and onResume reloads only while it is still negative.
	 */
	public static long lastLoadTime = -1;
	View previewLayout;
	View downloadLayout;
	private View mailNotificationLayout;
	private String currentDocumentId;
	private Animation cardFlipAnim1;
	private Animation cardFlipAnim2;
	private Animation cardFlipUpAnim1;
	private Animation cardFlipUpAnim2;
	private Animation cardFlipDownAnim1;
	private Animation cardFlipDownAnim2;
	private boolean frontShown = true;
	private boolean animating = false;
	TextView statusText = null;
	private TextView cardTitleTop = null;
	private TextView cardTitleBottom = null;
	private ImageView cardPreview = null;
	/**
	 * UUIDs of the documents that have a "_DG8" preview in the cache, in store order; rebuilt by
	 * showTransactions and walked by selectNextDocument.
	 */
	private ArrayList documentIds = null;
	ListView messageList = null;
	TransactionAdapter messageAdapter = null;
	View btnQuit = null;
	View btnShare = null;
	View btnControl = null;
	View btnMessage = null;
	View btnMore = null;
	View btnNewMail = null;
	private SensorManager sensorManager;
	private Sensor gyroSensor;
	private String startMarker = "FFD8FFE0";
	private String endMarker = "FF4FFF51";
	android.support.v4.view.GestureDetectorCompat gestureDetector;
	private BroadcastReceiver notificationReceiver = new DocumentListReceiver(this);

	public DocumentListFragment()
	{
		lastLoadTime = -1;
	}

	/**
	 * Runs only when PreviewCache is empty, so a cache that is already filled is never refreshed
	 * here. Documents whose key starts with "GRA" add entries named uuid + "_DG8" … "_DG11", with
	 * the document name as title. Those starting with "EDOC" add a single "user_portrait" entry,
	 * and the last DG2 or DG6 element seen wins. Any exception stops the loop, so the cache may be
	 * left partly filled.
	 */
	final void loadDocumentImages()
	{
		try
		{
			if(!PreviewCache.getInstance().isNotEmpty())
			{
				ArrayList documentList = DocumentStore.create().listAll();
				for(int documentIndex = 0; documentList != null && documentIndex < documentList.size(); documentIndex++)
				{
					Document document = (Document) documentList.get(documentIndex);
					if(document.key.startsWith("GRA"))
					{
						for(DataElement datael : TlvParser.parse(document.data).elements)
						{
							if("DG8".equalsIgnoreCase(datael.tag) || "DG9".equalsIgnoreCase(datael.tag) || "DG10".equalsIgnoreCase(datael.tag) || "DG11".equalsIgnoreCase(datael.tag))
							{
								byte[] bytes = HexUtils.hexToBytes(datael.value);
								String key = document.uuid + "_" + datael.tag;
								String title = document.name;
								PreviewCache.getInstance().put(key, title, bytes);
							}
						}
					}
					else if(document.key.startsWith("EDOC"))
					{
						for(DataElement datael : TlvParser.parse(document.data).elements)
						{
							if("DG2".equalsIgnoreCase(datael.tag) || "DG6".equalsIgnoreCase(datael.tag))
							{
								byte[] bytes = HexUtils.hexToBytes(parseDocumentPayload(datael.value));
								PreviewCache.getInstance().put("user_portrait", "user_portrait", bytes);
							}
						}
					}
				}
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Removes four wrapper tags in a fixed order, then, if the remaining hex starts with the given
	 * marker, skips to the image data. All offsets count hex characters, two per byte.
	 */
	private String parseDocumentPayload(String payload)
	{
		payload = HexUtils.stripTag(payload, "75");
		payload = HexUtils.stripTag(payload, "7F61");
		payload = HexUtils.stripTag(payload, "7F60");
		payload = HexUtils.stripTag(payload, "5F2E");
		if(payload.startsWith("46414300"))
		{
			// skip the record header, the listed 8-byte entries and the following header block to reach the image data
			String styleHdr = payload.substring(28);
			// The entry count is the 16-bit hex value in characters 8 to 11 of the 40-character
			// header. For example a count of "0002" is 2, so after the header 2×16 = 32 characters
			// are skipped, and then 24 more before the image data.
			int styleLen = Integer.parseInt(styleHdr.substring(0,40).substring(8,12), 16);
			styleHdr = styleHdr.substring(40);
			if(styleLen > 0)
				styleHdr = styleHdr.substring(styleLen*16);
			payload = styleHdr.substring(24);
		}
		return payload;
	}

	/**
	 * Anchors the dialog window to the bottom of the screen before showing it; the menu, control,
	 * share and HCE dialogs in onUpdated all open this way.
	 */
	private void showBottomDialog(Dialog dialog)
	{
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);
		dialog.show();
	}

	private void loadCardFlipAnimations(Context context)
	{
		cardFlipAnim1 = AnimationUtils.loadAnimation(context, R.anim.x_card_flip_anim_1);
		cardFlipAnim1.setAnimationListener(this);
		cardFlipAnim2 = AnimationUtils.loadAnimation(context, R.anim.x_card_flip_anim_2);
		cardFlipAnim2.setAnimationListener(this);
		cardFlipUpAnim1 = AnimationUtils.loadAnimation(context, R.anim.y_card_flip_up_1);
		cardFlipUpAnim1.setAnimationListener(this);
		cardFlipUpAnim2 = AnimationUtils.loadAnimation(context, R.anim.y_card_flip_up_2);
		cardFlipUpAnim2.setAnimationListener(this);
		cardFlipDownAnim1 = AnimationUtils.loadAnimation(context, R.anim.y_card_flip_down_1);
		cardFlipDownAnim1.setAnimationListener(this);
		cardFlipDownAnim2 = AnimationUtils.loadAnimation(context, R.anim.y_card_flip_down_2);
		cardFlipDownAnim2.setAnimationListener(this);
	}

	private void bindMenuButtons(Context context, View view)
	{
		btnQuit = view.findViewById(R.id.btn_menu_bar_quit);
		btnMore = view.findViewById(R.id.btn_menu_bar_more);
		btnShare = view.findViewById(R.id.btn_menu_bar_share);
		btnControl = view.findViewById(R.id.btn_menu_bar_control);
		btnMessage = view.findViewById(R.id.btn_menu_bar_message);
		btnQuit.setOnClickListener(new MenuBarQuitListener(this));
		btnMore.setOnClickListener(new MenuBarMoreListener(this));
		btnShare.setOnClickListener(new MenuBarShareListener(this));
		btnMessage.setOnClickListener(new MenuBarMessagesListener(this));
		btnControl.setOnClickListener(new MenuBarControlListener(this));
	}

	/**
	 * Ends the activity when no account exists, so nothing is filled in for a signed-out user.
	 * Otherwise it appends the given transactions to the adapter, then rebuilds documentIds and
	 * shows the first document's front image. Exceptions are only printed, so the screen may be
	 * left partly updated.
	 */
	void showTransactions(ArrayList messageList)
	{
		if(!AccountManager.getInstance(getActivity()).hasAccount())
		{
			getActivity().finish();
			return;
		}
		try
		{
			if(messageList != null && messageList.size() > 0)
			{
				int i = 0;
				while(messageList != null && i < messageList.size())
				{
					Transaction item = (Transaction) messageList.get(i);
					messageAdapter.add(item);
					i++;
				}
				ListViewUtils.setHeightToContent(this.messageList);
				mailNotificationLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mailNotificationLayout.setVisibility(View.GONE);
			}
			ArrayList documentList = DocumentStore.create().listAll();
			documentIds = new ArrayList();
			if(documentList != null && documentList.size() > 0)
			{
				Iterator iterator = documentList.iterator();
				while(iterator.hasNext())
				{
					Document document = (Document) iterator.next();
					// Only documents with a cached "_DG8" image can be shown or flipped to, so
					// documents without a preview are left out of documentIds.
					if(PreviewCache.getInstance().contains(document.uuid + "_DG8"))
					{
						documentIds.add(document.uuid);
					}
				}
			}
			if(documentIds.size() > 0)
			{
				currentDocumentId = (String) documentIds.get(0);
				Bitmap bitmap = PreviewCache.getInstance().get(currentDocumentId + "_DG8");
				if(bitmap != null)
				{
					// The card is 90% of the display width and keeps the bitmap's aspect ratio.
					// For example, a 1080-pixel display gives width 972, and a 600×400 bitmap then
					// gives height 400×972/600 = 648.
					int width = (int) ((90 * ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()) / 100.0);
					int height = (int) ((bitmap.getHeight() * 1.0f) * width / bitmap.getWidth());
					cardPreview.setMinimumHeight(height);
					cardPreview.setMinimumWidth(width);
					cardPreview.setImageBitmap(bitmap);
					previewLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Empties the list and hides the mail notice before starting the task, so old entries are not
	 * shown alongside the reloaded ones.
	 */
	void reloadTransactions(boolean recheck)
	{
		messageAdapter.clear();
		ListViewUtils.setHeightToContent(messageList);
		mailNotificationLayout.setVisibility(View.GONE);
		new DocumentUpdateTask(this, recheck).execute(new String[0]);
	}
	
	/**
	 * frontBack true turns the same card over; otherwise nextPrev picks the next (true) or
	 * previous (false) document. Each path starts only the first half of an animation, and
	 * onAnimationEnd continues it.
	 */
	private synchronized void flipCard(boolean frontBack, boolean nextPrev)
	{
		try
		{
			animating = true;
			previewLayout.clearAnimation();
			if(frontBack)
			{
				previewLayout.setAnimation(cardFlipAnim1);
				previewLayout.startAnimation(cardFlipAnim1);
			}
			else if(selectNextDocument(nextPrev))
			{
				// A newly selected document always starts face up, which onAnimationEnd relies on
				// when it loads the "_DG8" image.
				frontShown = true;
				if(nextPrev)
				{
					previewLayout.setAnimation(cardFlipUpAnim1);
					previewLayout.startAnimation(cardFlipUpAnim1);
				}
				else
				{
					previewLayout.setAnimation(cardFlipDownAnim1);
					previewLayout.startAnimation(cardFlipDownAnim1);
				}
			}
			else
			{
				// No document could be selected, so no animation will end to clear the flag and it
				// is cleared here.
				animating = false;
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	private void initSensorsAndGestures(Context context, View view)
	{
		gestureDetector = new android.support.v4.view.GestureDetectorCompat(context, new SwipeGestureListener(this));
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The gyroscope listener is registered only when an accelerometer is present;
		// onDestroyView unregisters this fragment from all sensors.
		if(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
		{
			gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		cardPreview.setOnTouchListener(new SwipeTouchListener(this));
	}

	private void onPreviewCreated(View view)
	{
	}

	/**
	 * Finds currentDocumentId in documentIds, case-insensitively, and moves to its neighbour with
	 * wrap-around. Returns false if the list is null or the current id is not in it.
	 */
	private boolean selectNextDocument(boolean nextPrev)
	{
		if(this.documentIds != null)
		{
			int index = 0;
			for(; index < this.documentIds.size(); index++)
			{
				String key = (String) this.documentIds.get(index);
				if(key.equalsIgnoreCase(this.currentDocumentId))
				{
					// Adding size-1 steps back one place modulo size. For example, with 3 ids and
					// the current one at index 0, the previous is (0+2)%3 = 2, and from index 2
					// the next is (2+1)%3 = 0.
					index = (index + (nextPrev ? 1 : this.documentIds.size() - 1)) % this.documentIds.size();
					this.currentDocumentId = (String) this.documentIds.get(index);
					return true;
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public void onResume()
	{
		logger.info(getClass().getName() + " OnResume: " + getActivity());
		super.onResume();
		if(lastLoadTime < 0)
		{
			reloadTransactions(false);
		}
		// Registered here and unregistered in onPause, so the two calls stay paired; unregistering
		// a receiver that was never registered throws IllegalArgumentException.
		getActivity().registerReceiver(this.notificationReceiver, new IntentFilter("gcm.notification.received"));
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getActivity().unregisterReceiver(this.notificationReceiver);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void reload()
	{
		reloadTransactions(false);
	}

	@Override
	public void refresh()
	{
		previewLayout.clearAnimation();
	}

	/**
	 * Horizontal swipes turn the current card over in either direction; swipeDown selects the next
	 * document and swipeUp the previous one.
	 */
	@Override
	public void swipeLeft()
	{
		flipCard(true, false);
	}

	@Override
	public void swipeDown()
	{
		flipCard(false, true);
	}

	@Override
	public void swipeUp()
	{
		flipCard(false, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void swipeRight()
	{
		flipCard(true, true);
	}

	/**
	 * Dispatches menu and dialog result codes to screens or dialogs. An invalid session finishes
	 * the activity, but the switch below still runs for this call.
	 */
	@Override
	public void onUpdated(int code, String message)
	{
		if(!AccountManager.getInstance(getActivity()).isSessionValid())
		{
			getActivity().finish();
		}
		previewLayout.setVisibility(View.VISIBLE);
		switch(code)
		{
			case 10:
			{
				showBottomDialog(new MoreMenuDialog(getActivity(), this));
				break;
			}
			case 11:
			{
				showBottomDialog(new ControlMenuDialog(getActivity(), this));
				break;
			}
			case 12:
			{
				showBottomDialog(new ShareDialog(getActivity(), this));
				break;
			}
			case 13:
			{
				((ActivityApplication) getActivity()).showFragment(new EmergencyDetailsFragment());
				break;
			}
			case 111:
			{
				showBottomDialog(new HceProgressDialog(getActivity(), this));
				break;
			}
			case 112:
			{
				try
				{
					Intent otherActivity = new Intent(getActivity(), CameraBarcodeActivity.class);
					// Only the principal document's UUID, followed by ";", is passed to the camera
					// activity; any failure, such as no principal document, shows a toast.
					String documentList = DocumentStore.create().findPrincipal().uuid + ";";
					otherActivity.putExtra("share.documents", documentList);
					startActivity(otherActivity);
				}
				catch(Exception exception)
				{
					Toast.makeText(getActivity(), "The document could not be shared", Toast.LENGTH_LONG).show();
				}
				break;
			}
			case 14:
			{
				mailNotificationLayout.setVisibility(View.GONE);
				((ActivityApplication) getActivity()).showFragment(new TransactionListFragment());
				break;
			}
			case 19:
			{
				((ActivityApplication) getActivity()).confirmExit();
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		reloadTransactions(false);
	}

	/**
	 * Finds the views and hides the preview, download and mail areas until data arrives, then
	 * wires buttons, loads animations and starts sensors. The animations must be loaded before any
	 * swipe, because flipCard uses them directly.
	 */
	protected void initViews(View view)
	{
		previewLayout = view.findViewById(R.id.layoutPreview);
		previewLayout.setVisibility(View.GONE);
		cardPreview = (ImageView) view.findViewById(R.id.cardPreview);
		cardTitleTop = (TextView) view.findViewById(R.id.cardTitle1);
		cardTitleBottom = (TextView) view.findViewById(R.id.cardTitle2);
		cardTitleTop.setText("");
		cardTitleBottom.setText("");
		downloadLayout = view.findViewById(R.id.layout_download);
		downloadLayout.setVisibility(View.GONE);
		mailNotificationLayout = view.findViewById(R.id.layout_mail_notification);
		mailNotificationLayout.setVisibility(View.GONE);
		messageList = (ListView) view.findViewById(R.id.listview_messages);
		messageAdapter = new TransactionAdapter(view.getContext(), R.layout.list_item_message, new ArrayList(), R.drawable.button_mail, R.drawable.button_mail);
		messageList.setAdapter(messageAdapter);
		messageList.setOnItemClickListener(new MessageItemClickListener(this));
		btnNewMail = view.findViewById(R.id.img_new_mail);
		btnNewMail.setOnClickListener(new ToggleVisibilityClickListener(this));
		statusText = (TextView) view.findViewById(R.id.text_update_status);
		onPreviewCreated(view);
		bindMenuButtons(getActivity(), view);
		loadCardFlipAnimations(getActivity());
		initSensorsAndGestures(getActivity(), view);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		try
		{
			// Stays true while the first half of a flip hands over to the second half; only the
			// end of a second-half animation reaches the else branch and clears it.
			animating = true;
			if(animation.equals(cardFlipAnim1))
			{
				Bitmap front = PreviewCache.getInstance().get(currentDocumentId + "_DG8");
				Bitmap back = PreviewCache.getInstance().get(currentDocumentId + "_DG9");
				// frontShown still holds the side being left, so the other side's bitmap is loaded
				// and the flag is toggled after the second half starts.
				if(!frontShown)
				{
					cardPreview.setImageBitmap(front);
				}
				else
				{
					cardPreview.setImageBitmap(back);
				}
				cardPreview.invalidate();
				previewLayout.clearAnimation();
				previewLayout.setAnimation(cardFlipAnim2);
				previewLayout.startAnimation(cardFlipAnim2);
				frontShown = !frontShown;
			}
			else if(animation.equals(cardFlipUpAnim1))
			{
				if(currentDocumentId != null)
				{
					Bitmap front = PreviewCache.getInstance().get(currentDocumentId + "_DG8");
					cardPreview.setImageBitmap(front);
					cardPreview.invalidate();
					previewLayout.clearAnimation();
					previewLayout.setAnimation(cardFlipUpAnim2);
					previewLayout.startAnimation(cardFlipUpAnim2);
				}
			}
			else if(animation.equals(cardFlipDownAnim1))
			{
				if(currentDocumentId != null)
				{
					Bitmap front = PreviewCache.getInstance().get(currentDocumentId + "_DG8");
					cardPreview.setImageBitmap(front);
					cardPreview.invalidate();
					previewLayout.clearAnimation();
					previewLayout.setAnimation(cardFlipDownAnim2);
					previewLayout.startAnimation(cardFlipDownAnim2);
				}
			}
			else
			{
				animating = false;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		String title = PreviewCache.getInstance().getTitle(currentDocumentId + "_DG8");
		// A title with a newline after its first character is split into the two title lines at
		// the first newline. A title without one, or starting with one, goes whole into the top
		// line; a null title sets null text.
		if(title != null && title.indexOf("\n") > 0)
		{
			String title1 = title.substring(0, title.indexOf("\n"));
			String title2 = title.substring(title.indexOf("\n") + "\n".length());
			cardTitleTop.setText(title1);
			cardTitleBottom.setText(title2);
		}
		else
		{
			cardTitleTop.setText(title);
			cardTitleBottom.setText("");
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		try
		{
			// Readings are scaled by 100, so the ±20 thresholds below mean ±0.2 in the sensor's
			// units; between them the image is left as it is.
			float x = 100 * event.values[0];
			float y = 100 * event.values[1];
			float z = 100 * event.values[2];
			Bitmap frontPortrait = PreviewCache.getInstance().get(this.currentDocumentId + "_DG8");
			Bitmap backPortrait = PreviewCache.getInstance().get(this.currentDocumentId + "_DG9");
			Bitmap frontSign = PreviewCache.getInstance().get(this.currentDocumentId + "_DG10");
			Bitmap backSign = PreviewCache.getInstance().get(this.currentDocumentId + "_DG11");
			// tilting the device switches between the two images of the visible side
			if(!animating)
			{
				// Switching happens only when the visible side has a sign image ("_DG10" for the
				// front, "_DG11" for the back); negative y shows that side's first image and
				// positive y its sign image.
				if(frontShown)
				{
					if(frontSign != null)
					{
						if(y < -20)
						{
							cardPreview.setImageBitmap(frontPortrait);
						}
						if(y > 20)
						{
							cardPreview.setImageBitmap(frontSign);
						}
					}
				}
				else if(backSign != null)
				{
					if(y < -20)
					{
						cardPreview.setImageBitmap(backPortrait);
					}
					if(y > 20)
					{
						cardPreview.setImageBitmap(backSign);
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Titles are refreshed on every sensor event, and always from the "_DG8" entry of the
		// current document.
		String title = PreviewCache.getInstance().getTitle(currentDocumentId + "_DG8");
		if(title != null && title.indexOf("\n") > 0)
		{
			String title1 = title.substring(0, title.indexOf("\n"));
			String title2 = title.substring(title.indexOf("\n") + "\n".length());
			cardTitleTop.setText(title1);
			cardTitleBottom.setText(title2);
		}
		else
		{
			cardTitleTop.setText(title);
			cardTitleBottom.setText("");
		}
	}
}
