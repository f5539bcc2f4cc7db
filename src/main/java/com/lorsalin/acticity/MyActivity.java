/*
 * Gives every screen a handler on the main looper for worker threads to post results to, a shared
 * image loader with a default-image fallback, and the user read from preferences at creation.
 * Objects are stored with Java serialisation: saveProduct writes an object as Base64 text under a
 * key and readEntity reverses it, so only Serializable objects round-trip.
 */
package com.lorsalin.acticity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.telmelio.R;
import com.lorsalin.entity.UserEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base of the app's screens. Holds the reply of the last request, the handler that threads post
 * to, and the saved user. The user is kept serialised and Base64-encoded in the "base64"
 * preferences under its key; a cleared file means logged out.
 */
public class MyActivity extends Activity {
	public String RESULT;
	/**
	 * Bound to the main looper, so posted Runnables may touch views whichever thread posts them.
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper());
	public ProgressDialog progressDialog;
	public Object object;
	public UserEntity userEntity;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	public String temptype;
	public File tempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		// Read once, at creation; a login or logout made in another screen shows up here only
		// after this activity is created again.
		object = readEntity(this, "UserEntity");
		userEntity = (UserEntity) object;
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so init runs once and later screens reuse that
		// first configuration.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defultimage)
				.showImageOnFail(R.drawable.defultimage)
				.cacheInMemory(true).build();
	}

	/** The saved user, or null when logged out. */
	public static Object getObject() {
		return new MyActivity().readEntity(AppApplication.getContext(), "UserEntity");
	}

	/**
	 * Gives null for a missing key and also when the Base64 is malformed or the stream fails to
	 * deserialise, so callers cannot tell a broken entry from being logged out.
	 */
	public Object readEntity(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		String base64 = preferences.getString(key, "");
		if (base64.length() == 0) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(base64, Base64.DEFAULT)));
			Object entity = in.readObject();
			in.close();
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Goes through the application context, so any instance can save; commit waits until the file
	 * is written. Any failure is only printed, and the value already under the key stays.
	 */
	public void saveProduct(Object entity, String key) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(entity);
			out.close();
			AppApplication.getContext().getSharedPreferences("base64", Context.MODE_PRIVATE).edit()
					.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
