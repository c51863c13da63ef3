/*
 * Rebuilds, from the phone book, the two contact lists stored in AppPrefs as JSON. One holds
 * contacts that found location rows in CallerDatabase or have no country code; the other holds
 * unresolved numbers. Work starts only when the intent's "contactId" extra is "100" and the static
 * syncRunning flag is set. For each phone row, the service drops rows with duplicate digits,
 * splits the number into country code and national number (libphonenumber for "+" numbers,
 * otherwise the default country code from AppPrefs2), then looks up location rows. When it
 * finishes, it sends a broadcast and clears syncRunning. CallReceiver matches missed calls against
 * the saved contacts list.
 */
package com.example.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.example.model.ContactData;
import com.example.util.CallerDatabase;
import com.example.util.AppPrefs;
import com.example.util.AppPrefs2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactUploadService extends IntentService {
	Type contactListType = new TypeToken<List<ContactData>>() {}.getType();
	
	public ContactUploadService() { 
		super(ContactUploadService.class.getName());
	}
	/**
	 * Returns null because this service is only started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Static, so it is shared by everything in the process. A caller must set it true before
	 * starting the service, because onHandleIntent does nothing while it is false and
	 * uploadContacts resets it to false at the end.
	 */
	public static boolean syncRunning=false;
	

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, so the phone book and database queries stay off
		// the main thread.
		if(intent!=null)
		{ Bundle bundle = intent.getExtras();
		if(bundle!=null)
		{
			if(intent.getStringExtra("contactId").equals("100"))
			{
				if(syncRunning)
				{
					Log.e("service called 2 times","true");
					uploadContacts();
				}
			
			}
			
		  }
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * Both lists are recreated on each run. contacts receives numbers with a location row or an
	 * empty country code, and unresolvedContacts receives numbers whose lookup failed or whose
	 * first column was null.
	 */
	ArrayList<ContactData> contacts,unresolvedContacts;
	/**
	 * Holds digit-only forms seen in this run. For example, "+91 98765-43210" and "919876543210"
	 * both reduce to "919876543210", so the second row is skipped.
	 */
	ArrayList<String> seenNumbers;
	CallerDatabase helper;
	
	/**
	 * Builds the contact lists from scratch from the phone book, so a renamed or deleted contact
	 * is not kept from an earlier sync; contains() stops a number being added twice.
	 */
	public void uploadContacts() {
		seenNumbers=new ArrayList<String>();
		helper = new CallerDatabase(ContactUploadService.this);
		unresolvedContacts = new ArrayList<ContactData>();
		// Each phone row is one number, so a contact with two numbers yields two rows. Sorting by
		// upper-cased name makes the order case-insensitive.
		Cursor pCur = getContentResolver().query(Phone.CONTENT_URI, null, null, null, "upper(" + Phone.DISPLAY_NAME + ") ASC");
		
		contacts = new ArrayList<ContactData>();

		if (pCur != null && pCur.getCount()!=0) {
			try {

				for (int i = 0; i < pCur.getCount(); i++) {
							pCur.moveToPosition(i);
							String contact_id = pCur.getString(pCur.getColumnIndex(Phone.CONTACT_ID));
							String id  = pCur.getString(pCur.getColumnIndex(Phone._ID));
							String name= pCur.getString(pCur.getColumnIndex(Phone.DISPLAY_NAME));
							String number = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
                            String photoId = null;
							// PHOTO_URI exists only from API 11, so older devices keep a null
							// photo id and store "".
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							 photoId = pCur.getString(pCur.getColumnIndex(Phone.PHOTO_URI));
							// Rows without a number are dropped before any e-mail query or
							// parsing.
							if(number==null){
								continue;
							}
							ContactData contact = new ContactData();
							contact.setName(name);
							contact.setLat(0.0);
							contact.setLongi(0.0);
							contact.setTime("");

							String email = getEmailAddresses(Long.parseLong(contact_id));
							contact.setEmail(email);
							contact.setContactId(contact_id);
							contact.setOriginalNumber(number);
							contact.setSimName("");
							contact.setState("");
							contact.setCountry("");
							contact.setLocation("");

							if (photoId == null)
								contact.setPhotoId("");
							else
								contact.setPhotoId(photoId);
							
							// Any exception while handling one row is swallowed and only that row
							// is skipped, so one bad number does not end the loop.
							try {
							
								String originalNumber = contact.getOriginalNumber();
								String uniqueNumber = originalNumber.replaceAll("[^0-9]", "");
								// Duplicates are detected on the original digits, before the
								// prefix stripping below changes the number.
								if(seenNumbers.contains(uniqueNumber)){
									continue;
								}
								seenNumbers.add(uniqueNumber);
								String phone_number = number;
								// Strip a leading trunk prefix before splitting off the country code
								if (phone_number.startsWith("0")) {
									phone_number = phone_number.substring(1,
											phone_number.length());
								}
								// A "+0" prefix loses both characters, so the rest is handled like
								// a number without "+".
								if (phone_number.startsWith("+0")) {
									phone_number = phone_number.substring(2,
											phone_number.length());
								}

								// Parsing with an empty region works only because the number
								// carries its own country code. For example, "+91 98765 43210"
								// gives code 91 and national number 9876543210. On a parse error,
								// the unparsed string is kept with the default country code.
								if (phone_number.startsWith("+")) {
									PhoneNumberUtil phoneUtil = PhoneNumberUtil
											.getInstance();
									Phonenumber.PhoneNumber pNumber = null;
									try {
										pNumber = phoneUtil.parse(
												phone_number.trim(), "");

										String countryCode = String.valueOf(pNumber
												.getCountryCode());
										String nationalNumber = String.valueOf(pNumber
												.getNationalNumber());
										nationalNumber=nationalNumber.replaceAll("[^0-9]", "");
										contact.setPhoneNumber(nationalNumber);
										contact.setCountryCode(countryCode);

									} catch (NumberParseException e) {
										System.err.println("NumberParseException was thrown: "
												+ e.toString());
										contact.setPhoneNumber(phone_number);
										contact.setCountryCode(AppPrefs2
												.getString(
														getApplicationContext(),
														"param_valid_defaultcountry_code"));
									}

								}

								else if (phone_number.startsWith(AppPrefs2
										.getString(
												getApplicationContext(),
												"param_valid_defaultcountry_code"))) {
									phone_number = phone_number.replaceAll(
											"[^0-9]", "");
									if (AppPrefs2.getString(
											getApplicationContext(),
											"param_valid_defaultcountry_code").equals(
											"91")) {

										if (phone_number.length() > 10) {

											String code = phone_number
													.substring(
															0,
															AppPrefs2
																	.getString(
																			getApplicationContext(),
																			"param_valid_defaultcountry_code")
																	.length());
											phone_number = phone_number
													.substring(
															AppPrefs2
																	.getString(
																			getApplicationContext(),
																			"param_valid_defaultcountry_code")
																	.length(),
															phone_number
																	.length());
											contact.setCountryCode(code);
											contact.setPhoneNumber(phone_number);
										} else {

											contact.setCountryCode(AppPrefs2
													.getString(
															getApplicationContext(),
															"param_valid_defaultcountry_code"));
											contact.setPhoneNumber(phone_number);
										}
									} else if (AppPrefs2.getString(
											getApplicationContext(),
											"param_valid_defaultcountry_code")
											.equals("95")) {
										if (phone_number.length() > 8) {

											String code = phone_number
													.substring(
															0,
															AppPrefs2
																	.getString(
																			getApplicationContext(),
																			"param_valid_defaultcountry_code")
																	.length());
											phone_number = phone_number
													.substring(
															AppPrefs2
																	.getString(
																			getApplicationContext(),
																			"param_valid_defaultcountry_code")
																	.length(),
															phone_number
																	.length());
											contact.setCountryCode(code);
											contact.setPhoneNumber(phone_number);
										} else {
											contact.setCountryCode(AppPrefs2
													.getString(
															getApplicationContext(),
															"param_valid_defaultcountry_code"));
											contact.setPhoneNumber(phone_number);
										}
									} else if (AppPrefs2.getString(
											getApplicationContext(),
											"param_valid_defaultcountry_code")
											.equals("298")) {

										if (phone_number.length() > 5) {
											String code = phone_number
													.substring(
															0,
															AppPrefs2
																	.getString(
																			getApplicationContext(),
																			"param_valid_defaultcountry_code")
																	.length());
											phone_number = phone_number
													.substring(
															AppPrefs2
																	.getString(
																			getApplicationContext(),
																			"param_valid_defaultcountry_code")
																	.length(),
															phone_number
																	.length());
											contact.setCountryCode(code);
											contact.setPhoneNumber(phone_number);
										} else {
											contact.setCountryCode(AppPrefs2
													.getString(
															getApplicationContext(),
															"param_valid_defaultcountry_code"));
											contact.setPhoneNumber(phone_number);
										}
									} else if (AppPrefs2.getString(
											getApplicationContext(),
											"param_valid_defaultcountry_code")
											.equals("233")) {
										if (phone_number.length() > 9) {
											String code = phone_number
													.substring(
															0,
															AppPrefs2
																	.getString(
																			getApplicationContext(),
																			"param_valid_defaultcountry_code")
																	.length());
											phone_number = phone_number
													.substring(
															AppPrefs2
																	.getString(
																			getApplicationContext(),
																			"param_valid_defaultcountry_code")
																	.length(),
															phone_number
																	.length());
											contact.setCountryCode(code);
											contact.setPhoneNumber(phone_number);
										} else {
											contact.setCountryCode(AppPrefs2
													.getString(
															getApplicationContext(),
															"param_valid_defaultcountry_code"));
											contact.setPhoneNumber(phone_number);
										}
									} else if (AppPrefs2.getString(
											getApplicationContext(),
											"param_valid_defaultcountry_code")
											.equals("39")) {
										if (phone_number.length() > 10) {
											String code = phone_number
													.substring(
															0,
															AppPrefs2
																	.getString(
																			getApplicationContext(),
																			"param_valid_defaultcountry_code")
																	.length());
											phone_number = phone_number
													.substring(
															AppPrefs2
																	.getString(
																			getApplicationContext(),
																			"param_valid_defaultcountry_code")
																	.length(),
															phone_number
																	.length());
											contact.setCountryCode(code);
											contact.setPhoneNumber(phone_number);
										} else {
											contact.setCountryCode(AppPrefs2
													.getString(
															getApplicationContext(),
															"param_valid_defaultcountry_code"));
											contact.setPhoneNumber(phone_number);
										}
									} else {
										String code = phone_number
												.substring(
														0,
														AppPrefs2
																.getString(
																		getApplicationContext(),
																		"param_valid_defaultcountry_code")
																.length());
										phone_number = phone_number
												.substring(
														AppPrefs2
																.getString(
																		getApplicationContext(),
																		"param_valid_defaultcountry_code")
																.length(),
														phone_number
																.length());

										contact.setCountryCode(code);
										contact.setPhoneNumber(phone_number);
									}
								} else {
									phone_number = phone_number.replaceAll(
											"[^0-9]", "");
									contact.setPhoneNumber(phone_number);
									contact.setCountryCode(AppPrefs2
											.getString(
													getApplicationContext(),
													"param_valid_defaultcountry_code"));
								}

								// An empty country code skips the database lookup, and the contact
								// goes straight into contacts. In every branch, numbers of 14 or
								// more characters are left out of both lists.
								if (contact.getCountryCode().equals("")) {
									if (!contacts.contains(contact)&& contact.getPhoneNumber().length()<14) {
										contacts.add(contact);
									}
								} else {
									
									// The helper is opened per contact and closed on every path
									// below, including the early continues.
									helper.open();
									Cursor locations = null;
									try{
									 // A non-numeric country code makes parseInt throw, which
									 // leaves locations null, so the contact is filed as
									 // unresolved.
									 locations = helper.queryByNumber(
											Integer.parseInt(contact
													.getCountryCode()),
											contact.getPhoneNumber());
									}catch(Exception e){}
									// Each early continue closes the helper, and the cursor when
									// there is one, as the end of this block does.
									try{
									if (locations == null) {
										if (!unresolvedContacts
												.contains(contact)&& contact.getPhoneNumber().length()<14) {
											unresolvedContacts.add(contact);
										}

										helper.close();
										continue;
									}

									else if (locations.getCount() <= 0) {
										locations.close();
										helper.close();
										continue;
									}
									}catch(Exception e){
										helper.close();
										continue;
									}
									
									try {
										if (locations.moveToFirst()) {
											// For each location row, a null first column marks the
											// contact unresolved. Otherwise columns 4, 2 and 5
											// fill the SIM name, country, state and location
											// (column 5 fills both of the last two), and later
											// rows overwrite these fields on the same object.
											while (true) {

												if (locations.getString(0) == null) {
													if (!unresolvedContacts.contains(contact)&& contact.getPhoneNumber().length()<14) {
														unresolvedContacts.add(contact);
													}

												} else {

													String simName = locations
															.getString(4);
													String country = locations
															.getString(2);
													String state = locations
															.getString(5);
													String region = locations
															.getString(5);

													contact.setSimName(simName);
													contact.setCountry(country);
													contact.setState(state);
													contact.setLocation(region);
												
													if (!contacts
															.contains(contact)&& contact.getPhoneNumber().length()<14) {
														contacts.add(contact);
													}
												}
												if (!locations.moveToNext())
												break;
											}
										}
									} finally {
										locations.close();
									}
									helper.close();
								}
							} catch (Exception e) {
							}
						}

				// Saving and the broadcast happen only when the cursor had rows. With an empty
				// phone book, or after an exception here, the previously stored lists stay
				// unchanged.
				AppPrefs.setContacts(getApplicationContext(), new Gson().toJson(contacts));
				
				AppPrefs.setUnresolvedContacts(getApplicationContext(), new Gson().toJson(unresolvedContacts));
				
				sendBroadcast(new Intent("com.torteren.locationtracker.mobilenumbertracker"));
		
			} catch (Exception e) {
			}
	
		}
		if (pCur != null) {
			pCur.close();
		}
		// Cleared on every path, including an empty or null cursor, so the next start needs the
		// flag set again.
		syncRunning=false;
	}

	public String getEmailAddresses(long id) {
		String emails = "";
		String projection[] = { ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.CommonDataKinds.Email.TYPE };
		try {
			Cursor cursor = getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					projection,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + "="
							+ id, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int emailIndex = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

					while (!cursor.isAfterLast()) {
						String email = cursor.getString(emailIndex);
						emails = emails + email;
						cursor.moveToNext();
					}
				}
				cursor.close();
			} else {
				emails = "";
			}
		} catch (Exception e) {
		}

		return emails;
	}

}
