/*
 * Looks up contacts in the Android contacts provider by phone number and loads their display names
 * and photos. It also lists every phone row, sorted by display name. Every query, including those
 * in the static methods, goes through the static context field, which only the constructor sets,
 * so a ContactUtils must be constructed before getContactNameAndPhotoUri is called. The photo
 * methods fall back to bundled drawables when no contact matches or no photo stream is found.
 * getContactsPhoto also passes its result through getRoundCornerBitmap.
 */
package com.dalrotix.sweettel.contacts.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;

import com.dalrotix.sweettel.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactUtils {
    /**
     * Shared by all instances and static methods; it stays null until a ContactUtils has been
     * constructed.
     */
    public static Context context;

    public ContactUtils(Context context) {
        // Sets the shared static field, so the newest instance's context replaces the earlier one
        // for every caller.
        ContactUtils.context = context;
    }

    /**
     * Runs two PhoneLookup queries on the same filter URI: the first fills name and the second
     * fills photoUri. A field stays null when its query returns no row.
     */
    public static StoredContacts getContactNameAndPhotoUri(String phoneNumber) {
        StoredContacts contact = new StoredContacts();

        // Uri.encode escapes characters such as '+' or spaces, so the whole number becomes one
        // path segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

        if (cursor.moveToFirst()) {
            contact.name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        cursor.close();

        int sdk = Build.VERSION.SDK_INT;

        // Below Honeycomb the third column falls back to _ID, so photoUri then holds the contact
        // id as a string instead of a thumbnail URI.
        cursor = context.getContentResolver().query(
                uri,
                new String[]{
                        ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup.LOOKUP_KEY,
                        ((sdk >= Build.VERSION_CODES.HONEYCOMB) ? ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI :
                                ContactsContract.PhoneLookup._ID)

                },
                null,
                null,
                null);
        // Only the first matching row is used.
        if (cursor != null && cursor.moveToNext()) {
            // Index 2 is the third projection entry, the thumbnail URI on newer SDKs.
            contact.photoUri = cursor.getString(2);
        }

        cursor.close();

        return contact;
    }

    /**
     * Draws an opaque rounded rectangle on a transparent ARGB_8888 canvas of the same size, then
     * draws the source over it. roundPixels is both the x and the y corner radius; for example, 20
     * on a 96x96 image cuts each corner along a 20-pixel arc.
     */
    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float roundPixels) {
        Bitmap roundBitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(roundBitmap);
        // Clears every pixel to fully transparent, so the area outside the rounded shape ends up
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        final int color = Color.BLACK;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);


        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);
        // SRC_IN keeps a source pixel only where the destination already has alpha, which is
        // inside the rounded rectangle, so the image is clipped to that shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundBitmap;
    }

    /**
     * Returns one entry per phone-number row, so a contact with two numbers appears twice. Entries
     * are ordered by display name ascending. The elapsed time and row count are logged at the end.
     */
    public ArrayList<StoreContacts> getAllContacts() {
        long time = SystemClock.uptimeMillis();
        int count = 0;
        ArrayList<StoreContacts> contactsArray = new ArrayList<>();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID,
                ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.PhoneLookup.LOOKUP_KEY, ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI, ContactsContract.PhoneLookup.PHOTO_URI};

        // A bare column name as the selection passes every row whose HAS_PHONE_NUMBER value is
        // nonzero.
        String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER;

        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, sortOrder);

        // If reading throws, the stack trace is printed and the entries added so far are still
        // returned.
        try {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                count++;
                String phoneNumber = cursor.getString(cursor.getColumnIndex(projection[0]));
                String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                int phoneContactID = cursor.getInt(cursor.getColumnIndex(projection[3]));
                long contactID = cursor.getInt(cursor.getColumnIndex(projection[2]));

                StoreContacts storeContacts = new StoreContacts();
                storeContacts.setContactName(name);
                storeContacts.setContactNumber(phoneNumber);
                storeContacts.setContactID(contactID);
                storeContacts.setPhoneContactID(phoneContactID);
                // Indexes 5 and 6 follow the projection order: the thumbnail URI, then the full
                // photo URI.
                storeContacts.setPhotoUri(cursor.getString(5));
                storeContacts.setLargePhotoUri(cursor.getString(6));
                contactsArray.add(storeContacts);
                cursor.moveToNext();

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The timer started before the query, so the logged milliseconds include both the query
        // and the cursor walk.
        Log.e("END","TimeForContacts "+(SystemClock.uptimeMillis() - time) + " ms--total contacts fetched----"+count);

        return contactsArray;
    }

    /**
     * Resolves the number to a contact _ID and opens that contact's photo stream, which the
     * provider serves as the thumbnail. The decoded image gets corners of radius 20. The platform
     * ic_menu_report_image is returned when no contact matches or the contact has no photo.
     */
    public Bitmap getContactsPhoto(String PhoneNumber) {


        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(PhoneNumber));
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(phoneUri, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        Bitmap bitmap;
        if (cursor.moveToFirst()) {
            // Only the first matching contact is used.
            long userId = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            Uri photourl = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);

            cursor.close();
            if (photourl != null) {
                InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, photourl);
                if (photoStream != null) {
                    bitmap = BitmapFactory.decodeStream(photoStream);
                    bitmap = getRoundCornerBitmap(bitmap, 20);
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_report_image);
                }
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_report_image);
            }
        } else {
            cursor.close();
            bitmap = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_report_image);
        }

        return bitmap;
    }

    /**
     * Works like getContactsPhoto but reads the full-size display photo through an
     * AssetFileDescriptor and applies no rounding. The fallback image is the app's ic_empty_image.
     */
    public Bitmap getLargeContactsPhoto(String phoneNumber) {
        Bitmap photo = null;
        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(phoneUri, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor.moveToFirst()) {
            long userId = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            Uri userUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
            // Appending DISPLAY_PHOTO to the contact URI addresses the full-size photo rather than
            // the thumbnail.
            Uri photoUri = Uri.withAppendedPath(userUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
            cursor.close();
            if (photoUri != null) {
                try {
                    AssetFileDescriptor fd =
                            context.getContentResolver().openAssetFileDescriptor(photoUri, "r");

                    InputStream photoDataStream = fd.createInputStream();

                    if (photoDataStream != null) {
                        photo = BitmapFactory.decodeStream(photoDataStream);
                    } else {
                        photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_empty_image);
                    }
                    fd.close();
                } catch (IOException e) {
                    // If opening the descriptor fails, nothing has been decoded yet and null is
                    // returned. A failure at fd.close instead returns the already decoded photo.
                    return photo;
                }
            } else {
                photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_empty_image);
            }
        } else {
            cursor.close();
            photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_empty_image);
        }

        return photo;

    }


    /**
     * Returns the display name of the first contact matching the number, or null when none
     * matches.
     */
    public String getName(String Number){
        String name = null;
        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(Number));
        Cursor cursor = context.getContentResolver().query(phoneUri, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if(cursor.moveToFirst()){
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        cursor.close();
        return name;
    }



}
