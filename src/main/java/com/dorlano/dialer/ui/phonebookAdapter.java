/*
 * List adapter that fills contact rows from a cursor and wires up two actions per row. bindView
 * sets the contact photo, read from the contacts provider for the row's contact id. A tap on the
 * row area moves the pager in SipHome to the first page and writes the number into
 * DialerFragment's digits. The image button starts a call with a "csip" URI built from the row's
 * number.
 */
package com.dorlano.dialer.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlano.dialer.R;
import com.dorlano.dialer.api.SipUri;
import com.dorlano.dialer.ui.dialpad.DialerFragment;

public class phonebookAdapter extends SimpleCursorAdapter{
   
    
	
    Context context;
    /**
     * Cursor from the constructor. loadContactPhoto looks up the _ID column index on it but reads
     * the value from the bound row, so both cursors must share the same columns.
     */
    Cursor cursor;
    
    /**
     * Wraps IncomingHandler, which overrides handleMessage only to call the default Handler
     * behaviour.
     */
    Messenger mMessenger = new Messenger(new IncomingHandler());
	public phonebookAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		this.context=context;
		cursor=c;
	}
   
	/**
	 * Returns null when the photo query gives no cursor. It returns the default contact bitmap
	 * when there is no photo row or the blob is null, and otherwise a decoded photo.
	 */
	private Bitmap loadContactPhoto(ContentResolver cr, Cursor c) {
    		Bitmap photo = null;
            Uri photoUri = Uri.withAppendedPath(ContentUris
                    .withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID))),
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            
                
            Cursor fd = cr.query(photoUri, new String[] {
                    ContactsContract.CommonDataKinds.Photo.PHOTO
                }, null, null, null);
            if(fd!=null){
            try {
                // Without a stored photo, fall back to the default contact picture
                if (!fd.moveToFirst())
                    return ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_contact_picture_180_holo_dark)).getBitmap();
                byte[] photoBlob = fd.getBlob(0);
                if (photoBlob == null)
                    return ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_contact_picture_180_holo_dark)).getBitmap();
                Bitmap bmp = BitmapFactory.decodeByteArray(photoBlob, 0, photoBlob.length);
                // copy with true gives a mutable ARGB_8888 bitmap separate from the decoded one.
                photo = bmp.copy(Bitmap.Config.ARGB_8888, true);
            }
            finally {
            	// Closes the cursor on every path, including both early returns.
            	fd.close();
            }
            
           
        }
		return photo;
		
	}
	
	class IncomingHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		
		final ImageButton imb=(ImageButton) view.findViewById(R.id.imb);
		ImageView img= (ImageView) view.findViewById(R.id.img);
		final TextView num= (TextView) view.findViewById(R.id.num);
		final TextView name= (TextView) view.findViewById(R.id.name);
		LinearLayout condis=(LinearLayout) view.findViewById(R.id.condisp);
		condis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves the pager to page 0 only when it shows another page. The number is then
				// stripped of separators, e.g. "(555) 123-4567" becomes "5551234567".
				if(SipHome.mTabsAdapter.mCurrentPosition>0){
					SipHome.mViewPager.setCurrentItem(0, true); 
				}
				DialerFragment.digits.setText(PhoneNumberUtils.stripSeparators(num.getText().toString()));
			}
		});
		
		// The photo is queried again on every bind, on the thread that binds the view.
		img.setImageBitmap(loadContactPhoto(context.getContentResolver(), cursor));
		imb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Rows with an empty number start no call.
				if(!TextUtils.isEmpty(num.getText().toString())){
					
					Intent it= new Intent(Intent.ACTION_CALL);
					
					// The number becomes a canonical SIP contact under the "csip" scheme.
					// FLAG_ACTIVITY_NEW_TASK is needed because the call starts from the adapter's
					// Context, which may not be an Activity.
					it.setData(Uri.fromParts("csip", SipUri.getCanonicalSipContact(num.getText().toString(),false), null));
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				}
			}
		});
		
	}
	
}
