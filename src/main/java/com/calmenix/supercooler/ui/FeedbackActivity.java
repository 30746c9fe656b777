/*
 * Collects feedback text, an optional email and an optional gallery image, and POSTs them as JSON
 * with Volley. bindViews wires the text watcher and click handlers. The screenshot button starts a
 * picker, and onActivityResult scales, compresses and Base64-encodes the picked image into
 * imageBase64 and imageName. The submit button shows a progress dialog and calls submitFeedback,
 * which reads the target URL, builds the form through buildFormParams and buildUrlInfo, and queues
 * the request. Both response listeners dismiss the dialog, and only success closes the screen.
 */
package com.calmenix.supercooler.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.base.BaseActivity;
import com.calmenix.supercooler.utils.AnalyticsTracker;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private TextView submitButton;
	private TextView screenshotButton;
	
	private EditText infoEditText;
	private EditText emailEditText;
	/**
	 * JPEG data from the last successful pick; null until an image decodes, and sent unchanged in
	 * the form.
	 */
	private String imageBase64;
	
	private TextView imageNameView;
	private String imageName;
	
	private TelephonyManager telephonyManager;
	private PackageInfo packageInfo;
	/**
	 * Overwritten from packageInfo on each buildUrlInfo call and sent as the "os" query value.
	 */
	private int versionCode;
	
	/**
	 * Set by submitFeedback before buildFormParams runs, because buildUrlInfo starts its string
	 * with this value.
	 */
	private String feedbackUrl;
		 
	private ProgressDialog progressDialog;
	
	private void bindViews() {
		infoEditText = (EditText)findViewById(R.id.feedback_info);
		emailEditText = (EditText)findViewById(R.id.feedback_email);
		submitButton = (TextView)findViewById(R.id.feedback_submit);
		screenshotButton = (TextView)findViewById(R.id.feedback_screenshot);
		imageNameView = (TextView)findViewById(R.id.feedback_imagename);
		
		infoEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Enables the button, then disables it again when the text is empty, so submit is
				// active only while feedback text exists.
				submitButton.setEnabled(true);
				if (TextUtils.isEmpty(infoEditText.getText())) {
					submitButton.setEnabled(false);
				}
			}
		});

		submitButton.setOnClickListener(this);
		
		screenshotButton.setOnClickListener(this);
	}
	
	private void submitFeedback() {
		// Read from the "preference" store on every submit, falling back to the built-in default
		// when nothing is saved.
		feedbackUrl = getSharedPreferences("preference", MODE_PRIVATE).getString("feedback_url", "https://api.example/feedback");
		
		JSONObject formParams = new JSONObject(buildFormParams());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, feedbackUrl, formParams
		, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// onClick showed the dialog before this request was queued, so each outcome has to
				// dismiss it.
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.menu_feedback_submit_success), Toast.LENGTH_SHORT).show();
				// Closes only on success; on error the activity stays open with the entered text
				// so it can be sent again.
				FeedbackActivity.this.finish();
			} 
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.menu_feedback_submit_fail), Toast.LENGTH_SHORT).show();
			} 
		});
		// Builds a new request queue for each submission.
		Volley.newRequestQueue(this).add(jsonObjectRequest);
	}
	 
	private Map<String, String> buildFormParams() {

		Map<String, String> params = new HashMap<String, String>();
		String formatSubmitTime = formatSubmitTime();
		params.put("feedbackInfo", infoEditText.getText().toString());
		params.put("email", emailEditText.getText().toString());
		// Null when no image has been picked, as is imageName.
		params.put("image", imageBase64);
		params.put("imageName", imageName);
		params.put("submitTime", formatSubmitTime);
		// Null when building the device string threw.
		params.put("urlInfo", buildUrlInfo());
		params.put("source", "abc_cooler");
		return params;
	}
	
	private String formatSubmitTime() {
	    long now = System.currentTimeMillis();
		// Year, month, day, then 24-hour time with seconds, formatted in the default locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
		return format.format(new Date(now));
		 
	}

	private String buildUrlInfo() {
		String strUrl = null;

		// Looked up once and cached across calls, as packageInfo is below.
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		}

		try {
			
			String imei = telephonyManager.getDeviceId();
			String versionName;
			if (packageInfo == null) {
				packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			} 
			
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;

			String manufacturer = Build.MANUFACTURER;
			String brand = Build.BRAND;
			String language = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();
			
			// Random value appended as "r", so each built string differs between submissions.
			double param = Math.random();
			
			strUrl = feedbackUrl + "?imei=" + imei
					+ "&ver=" + versionName
					+ "&os=" + versionCode
					+ "&facturer=" + manufacturer
					+ "&brand=" + brand
					+ "&alias=gp"
					+ "&lang=" + language
					+ "&country=" + country 
					+ "&r=" + param;
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in the lookups yields null rather than a partial string.
			strUrl = null;
		}
		return strUrl;
	}

	public void showProgressDialog() {

			// Created on the first submit and reused afterwards.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.menu_feedback_submit_dialog));
			}

			progressDialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the current image and name untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// Matches the request code onClick uses when it launches the image picker.
		case 2:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					try {
						if (data.getData() != null) {
							//生成bitmap
							InputStream inputStream = getContentResolver().openInputStream(data.getData());
							
							//进行简单压缩，图片宽度大于360时按比例缩小采样
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inSampleSize = 1;
							// This first pass decodes only the dimensions into opts, without
							// allocating pixels.
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeStream(inputStream, null, opts);
							// The bounds pass consumes the stream, so a fresh stream is opened for
							// the real decode below.
							inputStream.close();

							int imageWidth = opts.outWidth;			//图片的宽度

							if(imageWidth>360){
								// Integer division: a 1080-pixel-wide image gives inSampleSize 3,
								// while 700 gives 1, so images narrower than 720 decode at full
								// width.
								int sampleSize = imageWidth / 360;
								sampleSize = Math.round(sampleSize);
								opts.inSampleSize = sampleSize;
							}

							// RGB_565 stores two bytes per pixel, halving memory against the
							// default config.
							opts.inPreferredConfig = Bitmap.Config.RGB_565;
							opts.inDither = false;
							opts.inJustDecodeBounds = false;

							inputStream = getContentResolver().openInputStream(data.getData());
							Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
							inputStream.close();
							//end 进行简单压缩
							
							String uriString = data.getData().toString();
							
							//bitmap转成成字符串
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							// Quality 50 JPEG keeps the encoded payload small.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
							byte[] byteData = bos.toByteArray();
							
							Log.e("after scale", "size:" + byteData.length);
							// Encoded without trailing '=' padding and with CRLF line breaks.
							String encodedImage = Base64.encodeToString(byteData, Base64.NO_PADDING | Base64.CRLF);
							// Takes the last four characters of the picked URI as the name. A URI
							// shorter than that, or a file that does not decode, throws and is
							// caught below, leaving the previous image and name in place.
							imageName = uriString.substring(uriString.length()-4);
							imageNameView.setText(imageName + ".jpg");
							imageBase64 = encodedImage;
						}
					} catch (FileNotFoundException e) {
						Toast.makeText(getApplicationContext(), getString(R.string.menu_feedback_exception), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}
			break;
		default:
			break;
		}
	}
	 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_submit:
			// Repeats the empty-text check, so nothing is sent without feedback text.
			if (!TextUtils.isEmpty(infoEditText.getText())){
				showProgressDialog();
				submitFeedback();
			}
			break;
		case R.id.feedback_screenshot:
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The result arrives in onActivityResult under request code 2.
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity_layout);
		
		MainTitle mainTitle = (MainTitle) findViewById(R.id.main_title);
		mainTitle.setLeftButtonOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		
		AnalyticsTracker.trackScreen("feedback_screen_visit");
		
		// Runs after setContentView because bindViews looks views up by id in this layout.
		bindViews();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home finishes the screen but still passes the item on to the superclass.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
}
