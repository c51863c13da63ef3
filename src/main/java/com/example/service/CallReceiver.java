/*
 * Responds to call-state events from PhonecallReceiver by starting or stopping two overlay
 * services, and on a missed call by posting a notification. For outgoing and incoming calls, it
 * stops any leftover pre-call service and starts BeforeCallStartDialog with the number and country
 * code, but only once overlay permission is granted. A finished call starts CallEndDialogService
 * instead. A missed call is matched against the contacts list stored as JSON in AppPrefs. A match
 * notifies with the stored name; otherwise, when online, lookupCaller queries the server and
 * LookupHandler chooses a name from the reply, the address book or the raw number.
 */
package com.example.service;

import cz.msebera.android.httpclient.Header;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.example.model.ContactData;
import com.example.model.OperatorResponse;
import com.example.model.SignUpData;
import com.example.util.ApiConstants;
import com.example.util.ApiUtils;
import com.example.util.AppPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torteren.mobilenumbertracker.calleridanddialer.R;
import com.vendor.loader.Loader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallReceiver extends PhonecallReceiver {

	/**
	 * The Context of the call event being handled; each callback sets it first.
	 */
	Context context;
	TextView statusView;
	com.example.util.AccessChecker connectionChecker;
	/**
	 * Holds the last parsed server reply; each successful lookup overwrites it.
	 */
	OperatorResponse callerInfo;
	Gson gson = new Gson();
	/**
	 * Gson needs this reflected List<ContactData> type to parse the saved contacts JSON into typed
	 * elements rather than maps.
	 */
	Type contactListType = new TypeToken<List<ContactData>>() {
	}.getType();
	/**
	 * Holds the result of the most recent connectivity check made in onMissedCall.
	 */
	Boolean shouldNotify = false;
	/**
	 * Reloaded from AppPrefs on every missed call, so it reflects the latest contact sync.
	 */
	ArrayList<ContactData> savedContacts;
	private Loader defaultLoader = Loader.DEFAULT;
	/**
	 * Reflected List<SignUpData> type used by lookupCaller to parse the stored sign-up list.
	 */
	Type signUpListType = new TypeToken<List<SignUpData>>() {
	}.getType();

	/**
	 * On API 23 and above without overlay permission, opens the system overlay settings page for
	 * this package and returns false, so the caller skips starting the overlay service for this
	 * call. Below API 23 there is no runtime check and it returns true.
	 */
	public boolean checkOverlayPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(context)) {
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + context.getPackageName()));
				context.startActivity(intent);
				return false;
			}

		}
		return true;
	}

	@Override
	protected void onOutgoingCall(Context ctx, String number, String countryCode) {

		context = ctx;
		super.onOutgoingCall(ctx, number, countryCode);

		// Stops both services first so a window left over from an earlier call does not stay on
		// screen; any exception from stopService is swallowed.
		try {
			ctx.stopService(new Intent(context, BeforeCallStartDialog.class));
			ctx.stopService(new Intent(context, CallEndDialogService.class));
		} catch (Exception e) {

		}
		// With a null number no service is started, though both services have already been
		// stopped.
		if (number != null) {

			if (checkOverlayPermission()) {
				Intent mIntent = new Intent(ctx, BeforeCallStartDialog.class);
				Bundle bundle = new Bundle();
				// The number and country code travel as the extras "number" and "cc";
				// onCallFinished sends CallEndDialogService the same keys.
				bundle.putString("number", number);
				bundle.putString("cc", countryCode);
				mIntent.putExtras(bundle);
				ctx.startService(mIntent);
			}
		}
	}

	/**
	 * Same flow as onOutgoingCall, except that only BeforeCallStartDialog is stopped first and the
	 * superclass method is not called.
	 */
	@Override
	protected void onIncomingCall(Context ctx, String number, String countryCode, Date start) {

		context = ctx;
		try {
			ctx.stopService(new Intent(context, BeforeCallStartDialog.class));
		} catch (Exception e) {

		}
		if (number != null) {

			if (checkOverlayPermission()) {
				Intent mIntent = new Intent(ctx, BeforeCallStartDialog.class);
				Bundle bundle = new Bundle();
				bundle.putString("number", number);
				bundle.putString("cc", countryCode);
				mIntent.putExtras(bundle);
				ctx.startService(mIntent);
			}

		}
	}

	/**
	 * Closes the pre-call window and opens the end-of-call service. Unlike the other start paths,
	 * this one does not check overlay permission first.
	 */
	@Override
	protected void onCallFinished(Context ctx, String number, String countryCode) {

		context = ctx;
		try {
			ctx.stopService(new Intent(context, BeforeCallStartDialog.class));
		} catch (Exception e) {

		}
		if (number != null) {

			Intent mIntent = new Intent(ctx, CallEndDialogService.class);
			Bundle bundle = new Bundle();
			bundle.putString("number", number);
			bundle.putString("cc", countryCode);
			mIntent.putExtras(bundle);
			ctx.startService(mIntent);

		}

	}

	/**
	 * The whole lookup sits in one try, so a JSON parse error or a query failure is printed and
	 * the superclass call below still runs.
	 */
	@Override
	protected void onMissedCall(Context ctx, String number, String countryCode) {

		context = ctx;

		try {
			context.stopService(new Intent(context, BeforeCallStartDialog.class));

			// An empty stored string means no sync has saved contacts yet and gives an empty list;
			// a null result from Gson is caught by the size check that follows.
			if (!AppPrefs.getContacts(context).equals(""))
				savedContacts = gson.fromJson(AppPrefs.getContacts(context), contactListType);
			else
				savedContacts = new ArrayList<ContactData>();

			// With no saved contacts at all, nothing is shown, and no server lookup is made
			// either.
			if (savedContacts != null && savedContacts.size() > 0) {

				// A probe holding only the number and country code. contains and indexOf find it
				// through ContactData.equals, so saved contacts must hold the number in the same
				// split form the caller passes.
				ContactData c = new ContactData();
				c.setPhoneNumber(number);
				c.setCountryCode(countryCode);

				if (savedContacts.contains(c)) {
					// Known contact: notify with the stored name
					int position = savedContacts.indexOf(c);
					if (position != -1) {
						String name = savedContacts.get(position).getName();
						showMissedCallNotification(number, name);
					}

				} else {
					// Unknown numbers are looked up on the server only when the phone is online.
					connectionChecker = new com.example.util.AccessChecker(context);
					// Without internet no request is made and the missed call gets no
					// notification.
					shouldNotify = connectionChecker.isInternetAvailable();

					if (shouldNotify) {
						lookupCaller(number, countryCode);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onMissedCall(ctx, number, countryCode);
	}

	@Override
	protected void onIncomingCallAnswered(Context ctx, String number, String countryCode) {

		context = ctx;
		try {
			ctx.stopService(new Intent(context, BeforeCallStartDialog.class));
		} catch (Exception e) {

		}
		super.onIncomingCallAnswered(ctx, number, countryCode);
	}

	/**
	 * Uses the first sign-up entry's user id and token as credentials; if no sign-up entry is
	 * stored, no request is sent. The reply arrives later on a LookupHandler, after this method
	 * has returned.
	 */
	public void lookupCaller(String number, String ccode) {

		ArrayList<SignUpData> signupList;
		if (!AppPrefs.getSignUpList(context).equals(""))
			signupList = gson.fromJson(AppPrefs.getSignUpList(context), signUpListType);
		else
			signupList = new ArrayList<SignUpData>();

		if (signupList != null && signupList.size() > 0) {

			RequestParams param = new RequestParams();
			param.put("country_code", ccode);
			param.put("phone", number);
			param.put("user_id", signupList.get(0).getUserId());
			param.put("token", signupList.get(0).getUserToken());
			param.put("Bearer", ApiUtils.resolve(ApiConstants.TOKEN_KEY));
			Log.e("misscalled", ">>>Misscalled");
			// Only all-digit numbers are sent: "9876543210" passes, while "+919876543210" and ""
			// do not, because "[0-9]+" needs at least one digit and nothing else.
			if (number.matches("[0-9]+")) {
				AsyncHttpClient httpClient = new AsyncHttpClient();
				// Timeout in milliseconds, so the request waits up to 60 seconds.
				httpClient.setTimeout(60000);
				httpClient.get(ApiUtils.resolve(ApiConstants.MISSED_CALL_URL), param, new LookupHandler(number));
			}
		}
	}

	/**
	 * Keeps the looked-up number, because the callbacks run after lookupCaller returns and need it
	 * for the name fallback and the notification. onFailure is empty, so a failed request shows no
	 * notification.
	 */
	public class LookupHandler extends AsyncHttpResponseHandler {
		String number;

		public LookupHandler(String number) {
			this.number = number;
		}

		@Override
		public void onStart() {

			super.onStart();
		}

		@Override
		public void onFinish() {

			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {

			// Decodes the body with the platform default charset.
			String json = new String(response);
			Log.e("get location service", "" + json);
			callerInfo = new Gson().fromJson(json, OperatorResponse.class);
			// Status 1 means the server's firstName is tried first. For example, a firstName of ""
			// with no address book match makes the notification title the number itself.
			if (callerInfo.statusCode == 1) {
				String name = callerInfo.firstName;

				// Fall back to the address book name, then to the bare number
				if (name.equals("") && hasContactForNumber(context, number)) {
					name = getContactName(context, number);
				} else if (name.equals("")) {
					name = number;
				}
				showMissedCallNotification(number, name);

			}
			else{
				String name="";
				if (hasContactForNumber(context, number)) {
					name = getContactName(context, number);
				}
				 else {
					name = number;
				}
				
				showMissedCallNotification(number,name);
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
		}
	}

	
	/**
	 * PhoneLookup's filter URI matches by phone number rather than by exact string, so formatting
	 * differences can still match. The method returns true when at least one row comes back, and
	 * the finally block closes the cursor even on the early return.
	 */
	@Override
	public boolean hasContactForNumber(Context ctx, String phoneNumber) {

		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

		String[] projection = { ContactsContract.Data._ID, ContactsContract.PhoneLookup.NUMBER,
				ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor cursor = ctx.getContentResolver().query(contactUri, projection, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Returns the DISPLAY_NAME of the first matching row, or null if there is no row or the query
	 * gives no cursor. LookupHandler calls it only after hasContactForNumber returned true.
	 */
	public String getContactName(Context ctx,String phoneNumber) {
		ContentResolver cr = ctx.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return null;
		}
		String contactName = null;
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return contactName;
	}

	/**
	 * Builds a standard notification, then replaces its views with two custom layouts titled
	 * "Missed call" with the given name. Any exception in this process falls back to
	 * showFallbackNotification, so the user still gets a plain notification with actions.
	 */
	public void showMissedCallNotification(String number, String message) {
		try {
			RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.custom_notification1);
			RemoteViews bigRemoteView = new RemoteViews(context.getPackageName(), R.layout.lout_big_notification);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.iv_notification_misscalled).setContentTitle(message).setAutoCancel(true)
					.setPriority(Notification.PRIORITY_MAX);

			Notification notification = mBuilder.build();
			notification.contentView = remoteView;

			// Below API 16, bigContentView stays unset, and the big-view calls below throw into
			// the fallback path.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification.bigContentView = bigRemoteView;
			}

			notification.contentView.setImageViewResource(R.id.image, R.drawable.iv_notification_misscalled);
			notification.contentView.setTextViewText(R.id.title, "Missed call");
			notification.contentView.setTextViewText(com.google.android.gms.R.id.text, message);

			notification.bigContentView.setImageViewResource(R.id.image, R.drawable.iv_notification_misscalled);
			notification.bigContentView.setTextViewText(R.id.title, "Missed call");
			notification.bigContentView.setTextViewText(com.google.android.gms.R.id.text, message);
			notification.bigContentView.setImageViewResource(R.id.ivCallBack, R.drawable.iv_notification_call);
			notification.bigContentView.setImageViewResource(R.id.ivMessage, R.drawable.iv_notification_message);
			notification.bigContentView.setTextViewText(R.id.tvCallBack, "CallBack");
			notification.bigContentView.setTextViewText(R.id.tvSendMessage, "Message");

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			bindCallbackButtons(remoteView, number, message);
			bindCallbackButtons(bigRemoteView, number, message);
			// The fixed id 55 is shared with the fallback builder, so each new missed call
			// replaces the previous notification rather than adding another.
			notificationManager.notify(55, notification);
		} catch (Exception e) {
			showFallbackNotification(number, message);
		}

	}

	/**
	 * Uses the built-in action buttons instead of custom layouts, and shows the number rather than
	 * the name as the text.
	 */
	private void showFallbackNotification(String number, String message) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent callIntent = new Intent("com.call");
		// As in bindCallbackButtons, "num" carries the number and "name" the display name.
		callIntent.putExtra("num", "" + number);
		callIntent.putExtra("name", "" + message);
		// Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT. They stay distinct
		// because their action strings differ, and a later notification updates the extras of the
		// existing ones.
		PendingIntent callBack = PendingIntent.getBroadcast(context, 0, callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Action callAction = new NotificationCompat.Action.Builder(
				R.drawable.iv_notification_call, "CALL BACK", callBack).build();

		Intent messageIntent = new Intent("com.message");
		messageIntent.putExtra("num", "" + number);
		messageIntent.putExtra("name", "" + message);
		PendingIntent sendMessage = PendingIntent.getBroadcast(context, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Action messageAction = new NotificationCompat.Action.Builder(
				R.drawable.iv_notification_message, "MESSAGE", sendMessage).build();

		NotificationCompat.Builder nb = new NotificationCompat.Builder(context).setContentTitle("Missed call")
				.setContentText(number).setSmallIcon(R.drawable.iv_notification_misscalled).setAutoCancel(true)
				.addAction(callAction).addAction(messageAction);
		notificationManager.notify(55, nb.build());
	}

	/**
	 * Wires taps on the lout_message and lout_callback areas to the "com.message" and "com.call"
	 * broadcasts. The method is called once per view, and since the intents match each time, both
	 * views share the same PendingIntents. Concatenating with "" turns a null number or name into
	 * "null".
	 */
	public void bindCallbackButtons(RemoteViews remoteView, String number, String message) {

		Intent messageIntent = new Intent("com.message");
		messageIntent.putExtra("num", "" + number);
		messageIntent.putExtra("name", "" + message);

		Intent callIntent = new Intent("com.call");
		callIntent.putExtra("num", "" + number);
		callIntent.putExtra("name", "" + message);

		remoteView.setOnClickPendingIntent(R.id.lout_message,
				PendingIntent.getBroadcast(context, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		remoteView.setOnClickPendingIntent(R.id.lout_callback,
				PendingIntent.getBroadcast(context, 0, callIntent, PendingIntent.FLAG_UPDATE_CURRENT));

	}

}
